package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Stand-in for the analytics service's agent: the members the app calls, sending nothing anywhere.
 */
public class TCAgent {

	public static void init(Context context) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}
}
