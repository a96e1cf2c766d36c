package cn.com.lanranex.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.com.lanranex.activity.MRMTabChannelActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MRMDownFile {

    public static MRMTabChannelActivity context = null;
    public static void downFile(final String url) {
        if (context.mProgressDialog != null) {
            context.mProgressDialog.show();
        }
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File file = new File(
                            Environment.getExternalStorageDirectory(),
                            "LanraNex.apk");
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1028];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
							int precent = (int)(((double)count/(double)length)*100);
                            if (context.mProgressDialog != null) {
                                context.mProgressDialog.setProgress(precent);
                            }
                        }
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    finishDownFile();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    private static void finishDownFile() {
        if (context.mProgressDialog != null) {
            context.mProgressDialog.cancel();
        }
        setup();
    }
    private static void setup() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                        "LanraNex.apk")),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
