package cn.com.lanranex.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;

public class MRMXmlVersionUtil {

    // versionName of this app, or null when the package manager does not know it
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
