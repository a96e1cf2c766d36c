/*
 * Tab host with three tabs: the room list, play control and settings. It also listens for
 * connectivity changes. A tab change listener guards the play control tab: it needs Wi-Fi, at
 * least one checked room, and a confirmation when two or more rooms are checked while the query
 * flag is set. When there is no Wi-Fi, the receiver clears the app's network state, tells the open
 * control screens that channels are offline, and returns to the room list. onPause applies a
 * pending custom transition once.
 */
package cn.com.lanranex.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanranex.R;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.tools.MRMAnimComm;
import cn.com.lanranex.tools.MRMExitApp;
import cn.com.lanranex.tools.MRMPrintLog;

/**
 * Tabbar
 * 
 */
public class MRMTabbarActivity extends TabActivity {

	public static TabHost tabHost = null;
	/**
	 * Static; the settings screen uses it to make the tab strip visible.
	 */
	public static TabWidget tabWidget;
	public static int srcDialogCount = 0;
	/**
	 * Set true once the user confirms multi-room control; the room list resets it on every tap.
	 */
	public static boolean isClickConfirm = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The orientation does not follow the device sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); // 不随传感器旋转
		setContentView(R.layout.tab_bar_activity);
		// onDestroy clears this only if it still points at this instance.
		MRMApplication.tabActivity = this;
		MRMExitApp.getInstance().addActivity(this);
		init();
	}

	private NetStateChangeRecevicer receiverNetwork;

	private void init() {

		receiverNetwork = new NetStateChangeRecevicer();
		IntentFilter filterNetwork = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		// Unregistered in onDestroy.
		registerReceiver(receiverNetwork, filterNetwork);

		tabHost = getTabHost();
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// These tags must match the strings the listener and the receiver compare against.
		initTabWidget("DEVICELIST", MRMTabChannelActivity.class, getResources().getString(R.string.channel), R.drawable.tab_channel_icon);
		initTabWidget("PLAYCONTROL", MRMTabControlActivity.class, getResources().getString(R.string.control), R.drawable.tab_control_icon);
		initTabWidget("APPSET", MRMTabSettingsActivity.class, getResources().getString(R.string.setting_list), R.drawable.tab_setting_icon);

		// A one-shot flag: after a language change the settings tab opens, and the flag is reset
		// so later starts show the first tab.
		if (MRMApplication.isFromLanguageAct) {
			MRMApplication.isFromLanguageAct = false;
			tabHost.setCurrentTabByTag("APPSET");
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(final String tabTag) {
				// The listener runs after the switch has happened, so a rejection switches back to
				// DEVICELIST.
				if (tabTag.equalsIgnoreCase("PLAYCONTROL")) {
					if (MRMApplication.app.netStateNow != MRMApplication.app.netStateWifi) {
						Toast.makeText(MRMTabbarActivity.this, R.string.wifi_unable, Toast.LENGTH_SHORT).show();
						tabHost.setCurrentTabByTag("DEVICELIST");
					} else if (MRMApplication.app.chanCheckedIDList.isEmpty()) {
						Toast.makeText(MRMTabbarActivity.this, R.string.select_rooms, Toast.LENGTH_SHORT).show();
						tabHost.setCurrentTabByTag("DEVICELIST");
					} else if (MRMApplication.app.chanCheckedIDList.size() >= 2 && MRMApplication.isQuery && isClickConfirm == false) {
						tabHost.setCurrentTabByTag("DEVICELIST");
						AlertDialog.Builder builder = new AlertDialog.Builder(MRMTabbarActivity.this);
						builder.setTitle(getResources().getString(R.string.attention)).setMessage(getResources().getString(R.string.control_rooms))
								.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										isClickConfirm = true;
										tabHost.setCurrentTabByTag(tabTag);
									}
								}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
					}
				}
			}
		});
	}

	/**
	 * Builds a custom indicator view; the Intent content makes the host run the activity inside
	 * the tab.
	 */
	private void initTabWidget(String tag, Class toView, String textContent, int topDrawable) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_bar_item, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_tabwidget);
		textView.setBackgroundResource(R.drawable.tabwidget_bgs);
		textView.setCompoundDrawablesWithIntrinsicBounds(0, topDrawable, 0, 0);
		textView.setText(textContent);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(view).setContent(new Intent(this, toView)));
	}

	/**************************************************
	 * 初始加载后动态刷新
	 **************************************************/
	@Override
	protected void onResume() {
		super.onResume();
		MRMApplication.app.isAppStarted = true;
		// The host is fetched again, and the background comes from the chosen theme if one is set.
		tabHost = getTabHost();
		if (tabHost != null && MRMApplication.themeChecked != null) {
			tabHost.setBackgroundDrawable(MRMApplication.themeChecked.getBackground());// 首页主题背景
		}
	}

	@Override
	protected void onPause() {
		MRMPrintLog.i("TAG22", "MRMAnimComm.inID != 0 && MRMAnimComm.outID != 0--->" + (MRMAnimComm.inID != 0) + "--->" + (MRMAnimComm.outID != 0));
		// Both IDs are set by the settings screen before it starts a child screen. They are
		// applied once and cleared, so later pauses use the default transition.
		if (MRMAnimComm.inID != 0 && MRMAnimComm.outID != 0) {
			super.overridePendingTransition(MRMAnimComm.inID, MRMAnimComm.outID);
			MRMAnimComm.clearAnim();
		}
		super.onPause();
	}

	/**************************************************
	 * 销毁
	 **************************************************/
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiverNetwork);
		// A language change starts a new tab bar; the older one must not clear it.
		if (MRMApplication.tabActivity == this) {
			MRMApplication.tabActivity = null;
		}
		MRMExitApp.getInstance().removeActivity(this);
	}

	/**************************************************
	 * 监听网络变化
	 **************************************************/
	public class NetStateChangeRecevicer extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Assumes Wi-Fi first and overwrites the state in the offline branch. For example, a
			// mobile-only network has a non-Wi-Fi type, so netStateNow becomes -1.
			MRMApplication.app.netStateNow = MRMApplication.app.netStateWifi;
			ConnectivityManager netManager = (ConnectivityManager) MRMTabbarActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfos = netManager.getActiveNetworkInfo();
			if (networkInfos != null && (networkInfos.getType() == ConnectivityManager.TYPE_WIFI)) {
				Log.i("222", "WIFI已连接");
			} else {
				MRMApplication.app.isExistChannel = false;
				MRMApplication.app.netStateNow = -1;
				MRMApplication.app.handleOfflineData();
				tabHost.getCurrentTabTag().equalsIgnoreCase("DEVICELIST");
				// Each control screen is notified only if it exists and its handler is set.
				if (MRMApplication.DlnaControlActivity != null && MRMApplication.DlnaControlActivity.myHandler2 != null) {
					Message msg = Message.obtain();
					msg.what = MRMDLNAControlActivity.CHANNEL_OFFLINE;
					MRMApplication.DlnaControlActivity.myHandler2.sendMessage(msg);
				}
				if (MRMApplication.playControlActivity != null && MRMApplication.playControlActivity.myHandler2 != null) {
					Message msg = Message.obtain();
					msg.what = MRMTabControlActivity.CHANNEL_OFFLINE;
					MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
				}
				// The listener only guards PLAYCONTROL, so this switch always succeeds.
				tabHost.setCurrentTabByTag("DEVICELIST");
			}
		}
	}

}
