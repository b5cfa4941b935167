/*
 * Shared UI helpers for the app's activities: preference file names and keys, a banner ad placed
 * in an ads_layout container, dialogs and snackbars, and a lookup of the app's data directory. It
 * also closes a database only after pending AsyncTasks finish, and re-links a restored fragment
 * after recreation. The class keeps no state of its own. The SharedPreferences passed to the
 * dialogs hold the flags that stop them from showing again.
 */
package japanese.minano.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import japanese.minano.vocabulary.study.R;

public class UiHelper {

    /**
     * These strings are the names stored on the device, so renaming one leaves values already
     * saved under the old name unread.
     */
    public static String vocabPrefName = "Minnano_VocPreFerence";
    public static String grammarPrefName = "GrammarPreFerence";
    public static String currTableKey = "CURR_TABLE_NAME";
    public static String currLevelKey = "currLevel";
    public static String lessonKey = "lesson";
    public static String currentTimePosKey = "current_time_pos";
    public static String showWordPosKey = "showWordPos";
    public static String currentIndexKey = "currentIndex";
    public static String showWordKey = "showWord";
    public static String tutorialReadKey = "dadochuongdan";
    public static String kanjiPrefName = "KanjiPreFerence";
    public static String kaiwaListPointKey = "kaiwa_list_current_point";

    /**
     * Same placement as DownloadHelper.createBannerAd, but the caller supplies the ad unit id; the
     * listener only calls the default onAdLoaded.
     */
    public static AdView addBannerAd(Activity activity, View view, String adUnitId) {
        AdView adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout adsLayout = (RelativeLayout) view.findViewById(R.id.ads_layout);
        adsLayout.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Returns the package name itself when the package lookup throws NameNotFoundException.
     */
    public static String getDataDirPath(Activity activity) {
        PackageManager m = activity.getPackageManager();
        String s = activity.getPackageName();
        String dataDirectory = s;
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            dataDirectory = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return dataDirectory;
    }

    public static void showAllWordsLearnedDialog(int currentLevel, Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.chuc_mung));
        // The level number is appended straight after the congratulation text, followed by two
        // more lines.
        builder.setMessage(activity.getString(R.string.chuc_mung_hoc_het_tu_vung) + currentLevel + "\n" +
                activity.getString(R.string.hay_chuyen_bai_tiep_theo) +"\n"+activity.getString(R.string.ne_muon_hoc_lai));
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showRestoredSnackbar(int currentLevel, View coordinatorLayoutView) {
        // The message is built in code rather than from resources, with the level number at its
        // end.
        Snackbar.make(coordinatorLayoutView,"Đã phục hồi tất cả các từ đã ẩn của bài "+currentLevel,Snackbar.LENGTH_LONG).show();
    }

    /**
     * The positive button opens the guide in a browser and stores tutorialReadKey as true; the
     * negative button only closes the dialog, so the flag is left as it was.
     */
    public static void showReadFirstDialog(final Activity activity, final SharedPreferences pres) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Chú ý");
        builder.setMessage(activity.getResources().getString(R.string.doc_truoc_khi_dung))
                .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-guide.example/2015/06/huong-dan-su-dung-app-minna-no-nihongo.html"));
                        activity.startActivity(browseIntent);
                        pres.edit().putBoolean(UiHelper.tutorialReadKey, true).apply();                    }
                })
                .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }


    /**
     * Shows nothing once key is true in prefs. The flag is set only when the user ticks the
     * checkbox with id skip in layoutId and then presses OK. Closing the dialog any other way
     * brings it back next time.
     */
    public static void showOnceDialog(final SharedPreferences prefs, Context context, int layoutId, int stringId, final String key) {
        boolean alreadyShow = prefs.getBoolean(key, false);
        if (!alreadyShow) {
            LayoutInflater factory = LayoutInflater.from(context);
            final View book_information = factory.inflate(layoutId, null);
            final CheckBox checkbox = (CheckBox) book_information.findViewById(R.id.skip);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(book_information);
            builder.setTitle("Chú ý");
            builder.setMessage(context.getResources().getString(stringId)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (checkbox.isChecked()) {
                        SharedPreferences.Editor e = prefs.edit();
                        e.putBoolean(key, true);
                        e.apply();
                    }
                }
            });
            builder.create().show();
        }
    }

    public static void showUnmarkedSnackbar(View coordinatorLayoutView) {
        Snackbar.make(coordinatorLayoutView, "Đã hũy các từ đánh dấu ☆", Snackbar.LENGTH_LONG).show();
    }

    public static void showUnmarkedSnackbarWithIndex(int index, View coordinatorLayoutView) {
        Snackbar.make(coordinatorLayoutView, "Đã hũy các từ đánh dấu ☆", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Closes the database once the AsyncTasks queued before this call are done: execute() runs them
     * one at a time on SERIAL_EXECUTOR, so a load or search still running keeps it open.
     */
    public static void closeAfterTasks(final SQLiteDatabase database) {
        // Only tasks started with execute() share this queue; tasks run through executeOnExecutor
        // on another executor are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                database.close();
            }
        });
    }

    /**
     * On recreation, puts the fragment restored in content_frame in the place of the new one of its
     * class, so that the drawers act on the fragment shown, and returns that place.
     */
    public static int restoreShownFragment(FragmentActivity activity, Fragment[] fragments) {
        // content_frame must hold a fragment; when it holds none, shown is null and the getClass
        // call below throws.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        int index = 0;
        // With no matching class, fragments stays as it was and 0 is returned; when two entries
        // share the class, the last one is replaced and its index returned.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i].getClass() == shown.getClass()) {
                fragments[i] = shown;
                index = i;
            }
        }
        return index;
    }

    /**
     * The dialog has no buttons, so it closes only by Back or by a touch outside.
     */
    static public void showAboutDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("About");
        builder.setMessage(activity.getResources().getString(R.string.copy_right));
        builder.create().show();
    }
}
