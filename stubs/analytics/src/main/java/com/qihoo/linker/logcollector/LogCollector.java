package com.qihoo.linker.logcollector;

import android.content.Context;

/**
 * Stand-in for the log-collector service: the member the app calls, uploading nothing anywhere.
 */
public class LogCollector {

	public static void init(Context context, String uploadUrl, Object params) {
	}
}
