/*
 * Fetches lesson files over FTP using the host, user name and password from GetInfor, and also
 * places a banner ad and checks the storage permission. Both download methods follow the same
 * steps: connect, check the greeting reply, log in, switch to binary and passive mode, transfer,
 * then log out. Both end in disconnect, so the socket is closed on every path.
 * downloadFileIfMissing skips the transfer when the file already exists locally. downloadAndVerify
 * writes to a temporary path and succeeds only when the local length equals a nonzero remote size
 * taken from a listing.
 */
package japanese.minano.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import japanese.minano.vocabulary.study.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class DownloadHelper {
    private static long getFileLength(String filePath) {
        File langFile = new File(filePath);
        return langFile.length();
    }

    /**
     * Returns 0 unless the listing holds exactly one plain file, so a missing path, a directory or
     * several matches all read as 0, which downloadAndVerify treats as failure.
     */
    private static long getRemoteFileSize(FTPClient ftpClient, String remoteFile) throws IOException {
        long fileSize = 0;
        FTPFile[] files = ftpClient.listFiles(remoteFile);
        if (files.length == 1 && files[0].isFile())
            fileSize = files[0].getSize();
        Log.i("AA", "File size = " + fileSize);

        return fileSize;
    }

    /**
     * layout must contain a RelativeLayout with id ads_layout, or the cast or addView throws; the
     * ad spans the full width and takes its own height.
     */
    public static AdView createBannerAd(Activity activity, View layout){
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.adds_banner));
        adView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout adsLayout = (RelativeLayout) layout.findViewById(R.id.ads_layout);
        adsLayout.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adView.loadAd(new AdRequest.Builder()
                .build());
        return adView;
    }

    /**
     * Returns true only when the permission is already held; on API 23 and up without it, this
     * starts the system request with code 1 and returns false, so the outcome arrives later in the
     * activity's permission callback.
     */
    public static boolean checkStoragePermission(Activity activity) {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("AA", "Permision is granted");
                isGranted = true;
            } else {
                Log.v("AA", "Permision is revoked");
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("AA", "Permission is granted");
            isGranted = true;
        }
        return isGranted;
    }

    public static boolean downloadFileIfMissing(String lessonPath, String remotePath, String fileName) {
        boolean isOK = false;
        // Paths are joined without a separator, so lessonPath and remotePath must end with one.
        File file = new File(lessonPath + fileName);
        boolean isExisted = file.exists();
        if (isExisted) {
            isOK = true;
        } else {
            FTPClient ftp = new FTPClient();
            try {
                ftp.connect(GetInfor.getHostName(), FTP.DEFAULT_PORT);

                int response = ftp.getReplyCode();
                // A negative greeting leaves isOK false, so the file is deleted below; a refused
                // login returns at once, after finally but before the delete, and no local file
                // has been opened at that point.
                if (FTPReply.isPositiveCompletion(response)) {
                    if (ftp.login(GetInfor.getUserName(), GetInfor.getPassword())) {
                        ftp.setFileType(FTP.BINARY_FILE_TYPE);
                        ftp.enterLocalPassiveMode();
                        try (OutputStream output = new BufferedOutputStream(new FileOutputStream(lessonPath + fileName))) {
                            isOK = ftp.retrieveFile(remotePath + fileName, output);
                        }

                        ftp.logout();
                        ftp.disconnect(); // close connection
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOK = false;
            } finally {
                disconnect(ftp);
            }
            // A transfer that failed or broke off leaves no partial file, which the next call would
            // take for the downloaded one.
            if (!isOK) {
                file.delete();
            }
        }
        return isOK;
    }

    public static boolean downloadAndVerify(String tempFileName, String remotePath, String fileName) {
        FTPClient ftp = new FTPClient();
        try {
            // 60000 ms here, while downloadFileIfMissing keeps the library's default connect
            // timeout.
            ftp.setConnectTimeout(60000);

            ftp.connect(GetInfor.getHostName(), FTP.DEFAULT_PORT);
            long remoteSize = 0;
            int reply = ftp.getReplyCode();
            if (FTPReply.isPositiveCompletion(reply)) {
                if (ftp.login(GetInfor.getUserName(), GetInfor.getPassword())) {
                    ftp.setFileType(FTP.BINARY_FILE_TYPE);
                    ftp.enterLocalPassiveMode();

                    remoteSize = getRemoteFileSize(ftp, remotePath + fileName);
                    try (OutputStream output = new BufferedOutputStream(new FileOutputStream(tempFileName))) {
                        // The transfer result is not used; the size check decides, e.g. remote
                        // 52340 bytes and a 52340-byte temp file give true, while a transfer that
                        // stopped at 40000 bytes gives false.
                        ftp.retrieveFile(remotePath + fileName, output);
                    }

                    ftp.logout();
                    ftp.disconnect(); // close connection
                }
                // Also reached when login was refused; remoteSize is then still 0, so the method
                // returns false whatever the temp file holds.
                long localSize = getFileLength(tempFileName);
                Log.d("AA", "local file size: " + localSize);
                if (remoteSize > 0 && remoteSize == localSize)
                    return true;
            }

            return false;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            disconnect(ftp);
        }
        return false;
    }

    /** Closes the connection that a refused login, a negative reply or an error left open. */
    private static void disconnect(FTPClient ftp) {
        if (ftp.isConnected()) {
            try {
                ftp.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
