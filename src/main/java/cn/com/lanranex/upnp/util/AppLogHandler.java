package cn.com.lanranex.upnp.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's own log capture: an uncaught exception is logged under the app's tag before the
 * default handler runs.
 */
public class AppLogHandler implements Thread.UncaughtExceptionHandler {

	private static AppLogHandler instance = new AppLogHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static AppLogHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("LanraNex", context.getPackageName() + " crashed in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
