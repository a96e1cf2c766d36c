package cn.com.lanranex.tools;

import android.util.Log;

/**
 * The app's log wrapper over android.util.Log.
 */
public class MRMPrintLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
