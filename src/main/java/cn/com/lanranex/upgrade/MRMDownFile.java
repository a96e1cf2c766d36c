/*
 * Downloads an upgrade package over HTTP on a background thread into a fixed file on external
 * storage. While the bytes are copied, the progress dialog of the shared activity is updated. On
 * success the package is handed to the system installer through an ACTION_VIEW intent. On failure
 * the file is deleted and a toast is shown. The static context must be assigned before downFile is
 * called, because every method reaches the dialog and the activity through it.
 */
package cn.com.lanranex.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import cn.com.lanranex.R;
import cn.com.lanranex.activity.MRMTabChannelActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MRMDownFile {

    /**
     * Read without a null check by every method, so a null value here makes downFile throw
     * NullPointerException on its first line.
     */
    public static MRMTabChannelActivity context = null;
    /**
     * Shows the dialog on the calling thread, then does all network and file work on a new thread,
     * so the method returns at once.
     */
    public static void downFile(final String url) {
        if (context.mProgressDialog != null) {
            context.mProgressDialog.show();
        }
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                // Same path that setup hands to the installer; FileOutputStream truncates it, so
                // each download replaces the previous package.
                File file = new File(
                    Environment.getExternalStorageDirectory(),
                    "LanraNex.apk");
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    // A reply other than 200 OK, such as 404, carries no package.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        throw new IOException(response.getStatusLine().toString());
                    }
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    is = entity.getContent();
                    if (is != null) {
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1028];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            // The running byte count drives the percentage: after 514 of 2056
                            // bytes, precent is (514/2056)*100 = 25.
                            count += ch;
							// An unknown length (-1) shows no progress.
							int precent = length > 0 ? (int)(((double)count/(double)length)*100) : 0;
                            if (context.mProgressDialog != null) {
                                context.mProgressDialog.setProgress(precent);
                            }
                        }
                    }
                    // The file is flushed and closed before the installer is launched, so the
                    // installer reads a complete file; the finally block closes it once more.
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    // Still on the worker thread; reached only when the reply was 200 and no read
                    // or write threw.
                    finishDownFile();
                } catch (IOException e) { // also ClientProtocolException
                    e.printStackTrace();
                    failDownFile(file);
                } finally {
                    // Closes both streams on every path, including when an exception skipped the
                    // close above.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    /** A failed download leaves no partial file, closes the progress dialog and says so. */
    private static void failDownFile(File file) {
        file.delete();
        context.runOnUiThread(new Runnable() {
            public void run() {
                if (context.mProgressDialog != null) {
                    context.mProgressDialog.cancel();
                }
                Toast.makeText(context, R.string.upgrade_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Closes the progress dialog, then starts the installer for the downloaded file.
     */
    private static void finishDownFile() {
        if (context.mProgressDialog != null) {
            context.mProgressDialog.cancel();
        }
        setup();
    }
    /**
     * Rebuilds the same external-storage path used by downFile; the package-archive MIME type
     * routes the intent to the package installer.
     */
    private static void setup() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                        "LanraNex.apk")),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
