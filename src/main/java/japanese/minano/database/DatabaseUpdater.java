package japanese.minano.database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import japanese.minano.common.DownloadHelper;
import japanese.minano.common.UiHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to check whether the user device's having this application
 * needs Database upgrade or not.
 */
public class DatabaseUpdater
{
    /**
     * SharedPreference instance for storing a short key-value pairs so we could keep
     * track of the Database version.
     */
    private SharedPreferences preferences;

    /**
     * Version of the local Database.
     */
    private int localVersion;

    /**
     * Version of the server Database.
     */
    private int serverVersion = 0;

    private ProgressDialog progressDialog;

    private Activity activity;

    private boolean databaseUpdated = false;

    /**
     * Each updater owns one progress dialog, shown by the version check and dismissed by whichever
     * step finishes last.
     */
    public DatabaseUpdater(Activity activity)
    {
        this.activity = activity;
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(activity);
        }
    }

    /**
     * Delete the old file, if exists and create a new empty one in the databases directory.
     * @param newFilePath Name of the new File once it is recreated.
     * @return The file of type File, or null if it could not be created.
     */
    private File recreateFile(String newFilePath)
    {
        // The databases directory must exist first, since createNewFile does not create missing
        // parent folders.
        ensureDatabaseDirectory();
        File databaseFile = null;
        try
        {
            // The same databases folder that ensureDatabaseDirectory makes and Japanese.mid is in.
            databaseFile = activity.getDatabasePath(newFilePath);

            // A failed delete is only logged, because on first use the file does not exist yet. If
            // it still exists, createNewFile returns false and this method returns null.
            if (!databaseFile.delete()) {
                Log.d("createNewDataFile", "xoa file that bai");
            }

            if (databaseFile.createNewFile()) {
                return databaseFile;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Call this function when we first attempt to do anything related with the database
     * so we make sure that the database directory exists in the right place in the user's
     * device.
     * @return Whether the database directory was missing and got created by this call.
     */
    private boolean  ensureDatabaseDirectory()
    {
        PackageManager m = activity.getPackageManager();
        String packageName = activity.getPackageName();
        String dataDir;
        File databaseDir = null;
        try
        {
            PackageInfo p = m.getPackageInfo(packageName, 0);
            dataDir = p.applicationInfo.dataDir;

            // mkdir creates only the last folder, so the app data directory itself must already
            // exist.
            databaseDir = new File(dataDir + File.separator + "databases");

            Log.d("AA", "main: " + databaseDir.toString());
            if (!databaseDir.exists())
            {
                return databaseDir.mkdir();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.w("AA", "Error Package name not found ", e);
        }
        // Returns false both when the folder already exists and when the package lookup fails.
        return false;
    }

    /**
     * Connects to the server and fetches the database version information.
     * The data_version is a file hosted on the server whose content is a JSON object
     * containing the database version.
     * @return The content of that file, or an empty string if it could not be read.
     */
    private String fetchServerVersionJson()
    {
        String line;
        String json = "";
        HttpURLConnection con = null;

        try
        {
            URL url = new URL("http://" + System.getProperty("minano.update.host", "203.0.113.10") + "/json/data_version.html");

            con = (HttpURLConnection) url.openConnection();
            // Gives up after 2 seconds if the server cannot be reached and after 30 seconds of
            // silence while reading. Either ends in an IOException and an empty result.
            con.setConnectTimeout(2000);
            con.setReadTimeout(30000);
            con.connect();

            Log.d("AA", "before getJsonConnect");

            InputStream input = new BufferedInputStream(con.getInputStream());
            Log.d("AA", "after getInputStream");

            BufferedReader connectionReader = new BufferedReader(new InputStreamReader(input));
            StringBuilder connectionBuilder = new StringBuilder();
            // Lines are joined without separators, which keeps a one-line JSON object intact.
            while ((line = connectionReader.readLine()) != null)
            {
                connectionBuilder.append(line);
            }

            input.close();
            connectionReader.close();

            json = connectionBuilder.toString();
            con.disconnect();

            Log.d("AA", "after getJsonConnect");

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Also after an error while reading, which skips the calls above.
            if (con != null)
            {
                con.disconnect();
            }
        }

        return json;
    }

    /**
     * Shown whenever the database could not be loaded from the server, so the user
     * can try again.
     */
    private void showRetrySnackbar()
    {
        final Snackbar retrySnackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                "Tải bài học thất bại,kiểm tra kết nối internet!", 200000);
        retrySnackbar.setAction("RETRY", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retrying reruns the whole check, reloading the local version and showing the
                // dialog again.
                checkForUpdate();
            }
        });
        retrySnackbar.setActionTextColor(Color.parseColor("#76FF03"));
        View snackbarView = retrySnackbar.getView();
        snackbarView.setBackgroundColor(Color.parseColor("#009688"));
        retrySnackbar.show();

    }

    public boolean isDatabaseUpdated()
    {
        return this.databaseUpdated;
    }

    /**
     * Check if an update is needed for the database, and if it is, then download the
     * Database from the server.
     */
    public void checkForUpdate()
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void ... params)
            {
                String jsonData = fetchServerVersionJson();
                JSONObject jsonObject;
                // An empty body means the fetch failed, so no update is attempted.
                if (!jsonData.isEmpty())
                {
                    try
                    {
                        jsonObject = new JSONObject(jsonData);
                        // A body without an integer "minano" field throws and counts as no update.
                        serverVersion = jsonObject.getInt("minano");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        return false;
                    }
                    // Only a strictly newer server version triggers a download: local 3 with
                    // server 4 does, 4 with 4 does not.
                    return serverVersion > localVersion;// para: need to update.
                }
                return false;// para: the jsonData is empty, can't update.
            }

            @Override
            protected void onPostExecute(Boolean doNeedUpdate)
            {
                super.onPostExecute(doNeedUpdate);
                if (doNeedUpdate)
                {
                    final DatabaseCopyTask copyTask = new DatabaseCopyTask();
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // A cancelled AsyncTask skips onPostExecute, so DB_VER is not
                            // advanced.
                            copyTask.cancel(true);
                        }
                    });
                    copyTask.execute();
                }
                else
                {
                    // Version 0 is the stored default, meaning no database was ever downloaded, so
                    // a retry is offered. Any positive version means a usable copy already exists.
                    if (localVersion == 0)
                    {
                        showRetrySnackbar();
                    }
                    else if (localVersion > 0)
                    {
                        databaseUpdated = true;
                    }
                    // In the update branch the copy task dismisses the dialog instead.
                    progressDialog.dismiss();
                }
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progressDialog.setMessage("Updating database ...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);

                preferences = activity.getSharedPreferences
                        (UiHelper.vocabPrefName, Context.MODE_PRIVATE);
                // Read here, before doInBackground runs, so the comparison uses the version saved
                // by the last successful copy.
                localVersion = preferences.getInt("DB_VER", 0);

                progressDialog.show();
            }
        }.execute();
    }

    private class DatabaseCopyTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void ... params)
        {
            String databasePath = activity.getDatabasePath("Japanese.mid").toString();

            File databaseFile = new File(databasePath);
            // With a database already present, the download goes to a temp file first, so a failed
            // download leaves the existing copy in place.
            if (databaseFile.exists())
            {
                File tempDatabaseFile = recreateFile("temp_file");
                if (tempDatabaseFile != null)
                {
                    String localFileName = tempDatabaseFile.getAbsolutePath();
                    if (!DownloadHelper.downloadAndVerify(localFileName, "/home/appuser/minano/database/",
                            "Japanese.mid"))
                    {
                        if (!tempDatabaseFile.delete())
                        {
                            Log.d("LoadDataFromServer", "xoa file that bai");
                        }
                        return false;//Error when loading file from server
                    }
                    else
                    {
                        // The old file is deleted before the rename. If the rename then fails, the
                        // next check finds no database and downloads straight to the final path.
                        Log.d("AA", "des_del " + databaseFile.delete());
                        if (tempDatabaseFile.exists())// rename file to Japanese.mid
                        {
                            if (!tempDatabaseFile.renameTo(databaseFile))
                            {
                                return false;
                            }
                        }
                        return true;// new Japanese.mid load successful
                    }
                }
                return false;// Error create new temp_file!
            }
            else
            {
                // With no current database, the download goes directly to its final path.
                return DownloadHelper.downloadAndVerify(databasePath, "/home/appuser/minano/database/",
                        "Japanese.mid");
            }
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            databaseUpdated = success;
            progressDialog.dismiss();
            if (success)
            {
                // The version is saved only after a successful copy, so a failed copy is tried
                // again on the next check.
                preferences.edit().putInt("DB_VER", serverVersion).apply();
            }
            else
            {
                showRetrySnackbar();
            }
        }
    }

}
