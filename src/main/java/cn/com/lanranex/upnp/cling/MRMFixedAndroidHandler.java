/*
 * Forwards java.util.logging records to Android's log, using the logger name as the tag, or UPnP
 * when it has none. SEVERE, WARNING and INFO map to error, warn and info, anything lower goes to
 * debug, and the stack trace of any thrown exception is appended.
 */
package cn.com.lanranex.upnp.cling;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A java.util.logging handler that writes the records (the UPnP stack's log) to android.util.Log.
 */
public class MRMFixedAndroidHandler extends Handler {

	@Override
	public void publish(LogRecord record) {
		String tag = record.getLoggerName() == null ? "UPnP" : record.getLoggerName();
		// Keeps the last 23 characters, so a 30-character logger name loses its first 7.
		if (tag.length() > 23) {
			tag = tag.substring(tag.length() - 23);
		}
		int level = record.getLevel().intValue();
		int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
				: level >= Level.WARNING.intValue() ? Log.WARN
				: level >= Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
		String msg = record.getMessage();
		if (record.getThrown() != null) {
			msg += "\n" + Log.getStackTraceString(record.getThrown());
		}
		Log.println(priority, tag, String.valueOf(msg));
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
