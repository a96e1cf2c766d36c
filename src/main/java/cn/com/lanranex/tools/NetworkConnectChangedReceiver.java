/*
 * On every broadcast it receives, recomputes the shared isWifiConnected flag and logs the new
 * value. The flag is true only when an active network exists, is connected and is Wi-Fi; mobile
 * data or no network both give false.
 */
package cn.com.lanranex.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.lanranex.global.MRMApplication;

/**
 * Follows Wi-Fi and connectivity changes into MRMApplication.app.isWifiConnected.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		MRMApplication.app.isWifiConnected = info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
		MRMPrintLog.i("LanraNex", "isWifiConnected : " + MRMApplication.app.isWifiConnected);
	}
}
