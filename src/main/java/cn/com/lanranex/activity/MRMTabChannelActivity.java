/*
 * Shows the room list for the selected device, lets the user tick powered-on rooms into the
 * app-wide checked ID list, and checks for an app upgrade in the background. A static handler
 * redraws the title and the list: onResume posts to it, and an EventBus device_change event
 * replaces the shared channel list and refreshes whichever list screen is registered. The
 * AppUpgrade thread first checks the network, then fetches the remote version XML and compares it
 * with the installed version name. On a mismatch it posts a confirm dialog to the UI thread, and
 * confirming starts the download.
 */
package cn.com.lanranex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanranex.R;
import cn.com.lanranex.adapter.MRMTabChannelAdapter;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.entity.MRMDeviceEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMCommomMethod;
import cn.com.lanranex.global.MRMConstant;
import cn.com.lanranex.tools.MRMPrintLog;
import cn.com.lanranex.upgrade.MRMDownFile;
import cn.com.lanranex.upgrade.MRMNetworkConnectStatus;
import cn.com.lanranex.upgrade.MRMXmlParseUtils;
import cn.com.lanranex.upgrade.MRMXmlVersionInfo;
import cn.com.lanranex.upgrade.MRMXmlVersionUtil;

import com.auxdiodemo.eventbus.CustomEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 房间列表
 *
 */
public class MRMTabChannelActivity extends MRMBaseActivity{
	
	/**
	 * Value the handler matches against msg.arg1, not msg.what; onResume sends it.
	 */
	public static final int UPDATECHANNELLIST = 1;
	/**
	 * Static so the static handler and the event method can notify it; it is only created in init,
	 * so both need onCreate to have run.
	 */
	public static MRMTabChannelAdapter channelListAdapter;
	private ListView channelList = null;
	private LinearLayout zoneListLayout = null;
	/**
	 * Static title view used by the static handler; it stays null until init runs.
	 */
	public static TextView titleChannel = null;
	public static Intent intent;
	/**
	 * Loaded in init; the handler plays it on the title only while no device is selected.
	 */
	public static Animation anim = null;	// 标题文本的动画
	
	/**
	 * init runs before EventBus registration, so channelListAdapter exists before
	 * onEventMainThread can run. The upgrade check runs on its own thread because it does network
	 * I/O.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_channel_list_activity);
		init();
		EventBus.getDefault().register(this);
		// onEventMainThread checks this reference, and onDestroy clears it again.
		MRMApplication.channelListActivity = this;
		// 升级
		new Thread(new AppUpgrade()).start();
	}
	
	private void init(){
		anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.text_translate);	// 载入动画文件
        titleChannel = (TextView)findViewById(R.id.tv_devicename_channellist_activity);
        zoneListLayout = (LinearLayout) findViewById(R.id.ll_top_channellist_activity);
		channelList = (ListView) findViewById(R.id.lv_channellsit_activity);
		channelListAdapter = new MRMTabChannelAdapter(this);
		channelList.setAdapter(channelListAdapter);
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any change to the selection resets the tab bar's confirm flag, so its multi-room
				// warning appears again on the next switch to the control tab.
				MRMTabbarActivity.isClickConfirm = false;
				// A null result makes the click do nothing.
				MRMChannelEntity channelModel = MRMApplication.app.getSelectedChannel(position);
				if(channelModel != null){
					// A powered-off room cannot be selected; the user only gets a toast.
					if(channelModel.isPowerOn() == false){
						Toast.makeText(MRMTabChannelActivity.this, R.string.channel_open, Toast.LENGTH_SHORT).show();
					}else{
					    // IDs are stored as strings, and a tap toggles them. For example, a tap on
					    // channel 3 adds "3", and a second tap removes it; the contains check
					    // keeps duplicates out.
					    if(MRMApplication.app.chanCheckedIDList.contains(String.valueOf(channelModel.getChannelID()))){
					        MRMApplication.app.chanCheckedIDList.remove(String.valueOf(channelModel.getChannelID()));
					    }else{
					        MRMApplication.app.chanCheckedIDList.add(String.valueOf(channelModel.getChannelID()));
					    }
					    channelListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	/**************************************************
	 * 初始加载后动态刷新
	 **************************************************/
	@Override
	protected void onResume() {
		super.onResume();
		MRMPrintLog.i("TAG22", "DEVICELIST");
		// Going through the handler places the refresh after the current resume work on the main
		// looper.
		Message msgSelect = Message.obtain();
		msgSelect.arg1 = UPDATECHANNELLIST;
		handler.sendMessage(msgSelect);
	}
	public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case UPDATECHANNELLIST:
            	// The device name is shown only when an index is set and the list is non-empty.
            	// For example, with index -1 the animated searching text is shown instead. The
            	// index is assumed to be within the list's range.
            	if(MRMApplication.app.deviceCheckedIndex != -1 && !MRMApplication.app.deviceList.isEmpty()){
            	    // Stops any searching animation left from the previous state before the name
            	    // is shown.
            	    titleChannel.clearAnimation();
            		MRMDeviceEntity deviceEntitys = MRMApplication.app.deviceList.get(MRMApplication.app.deviceCheckedIndex);
                    titleChannel.setText(deviceEntitys.getDeviceName());
            	}else{
            		titleChannel.setGravity(Gravity.CENTER);
            		titleChannel.setAnimation(anim);	// 文本框设置动画
                    titleChannel.startAnimation(anim);	// 开始动画
                    MRMPrintLog.i("LanraNex","------------------------searching_device:2");
                    MRMPrintLog.i("LanraNex","-------index : "+MRMApplication.app.deviceCheckedIndex+", deviceList : "+MRMApplication.app.deviceList.size());
                    titleChannel.setText(R.string.searching_device);
            	}
            	// Both branches end by refreshing the room list.
            	channelListAdapter.notifyDataSetChanged();
                break;
            }
        }
    };
	
	/**************************************************
	 * 销毁
	 **************************************************/
	
	protected void onDestroy() {
		super.onDestroy();
		MRMApplication.channelListActivity = null;
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
	
	/*******************************************************
	 * 检测新版本并升级
	 *******************************************************/
	// 版本升级
	public class AppUpgrade implements Runnable {
		@Override
		public void run() {
			// With no network the check is skipped, and nothing is shown.
			if (MRMNetworkConnectStatus.isNetworkConnected(MRMTabChannelActivity.this) != true) {
		    	return;
		    }
			MRMXmlVersionInfo versionInfo = getRemoteVersionInfo(MRMCommomMethod.getServerUrl(MRMConstant.UPDATE_URL));
			// getRemoteVersionInfo returns null on a connection or I/O error, and that ends the
			// check quietly.
			if (versionInfo == null || versionInfo.getVersion() == null){
		    	return;
			}
			// This is a plain string comparison, so any mismatch prompts, not only a higher remote
			// version.
			if(!versionInfo.getVersion().equals(MRMXmlVersionUtil.getVersionName(MRMTabChannelActivity.this))){
		    	wantToUpgrade(versionInfo.getVersion());
			}
		}
	}
	
	// 提示是否升级
	private void wantToUpgrade(String updateVersion) {
		// The text is built on the worker thread, but the dialog has to be created on the UI
		// thread, hence runOnUiThread.
		final String text = String.format("%s%s, %s", getResources().getString(R.string.new_version), updateVersion, getResources().getString(R.string.want_to_upgrade));
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MRMTabChannelActivity.this);
				// The dialog cannot be cancelled, so the user must pick one of the two buttons.
				builder.setTitle(getResources().getString(R.string.app_upgrade)).setMessage(text).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.update_now), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The progress dialog is configured as a determinate horizontal bar and
						// stored in mProgressDialog; this method does not show it.
						mProgressDialog = new ProgressDialog(MRMTabChannelActivity.this);
						mProgressDialog.setTitle(getResources().getString(R.string.upgrading));
						mProgressDialog.setCancelable(false);
						mProgressDialog.setIndeterminate(false);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					    // The static context is set before downFile is called.
					    MRMDownFile.context = MRMTabChannelActivity.this;
					    MRMDownFile.downFile(MRMCommomMethod.getServerUrl(MRMConstant.APK_URL));
					}
				}).setNegativeButton(getResources().getString(R.string.next_time), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
	}
	
	/***************************************
	 * 获取服务器上的升级信息
	 */
	private MRMXmlVersionInfo getRemoteVersionInfo(String path){
		// Stays null if an exception is caught, which run treats as no update.
		MRMXmlVersionInfo update = null;
		URL url;
		HttpURLConnection conn = null;
		try {
		    url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			// The connect timeout is 5000 ms; a failed connect raises an IOException, which is
			// caught below.
			conn.setConnectTimeout(5*1000);
			InputStream xmlIs = conn.getInputStream();
			update = MRMXmlParseUtils.parseXml(xmlIs,"LanraNex",MRMXmlVersionUtil.getVersionName(MRMTabChannelActivity.this),1,(byte) 1);
		    } catch (MalformedURLException e) {
			e.printStackTrace();
		    } catch (IOException e) {
			e.printStackTrace();
		    } finally {
			// Disconnects on both success and failure.
			if (conn != null) {
				conn.disconnect();
			}
		    }
		return update;
	}
	
	public ProgressDialog mProgressDialog;
	
	// 事件订阅调用的方法 同步设备列表时更新相应的列表信息，并分发adapter更新UI
	public void onEventMainThread(CustomEvent.device_change change) {
		if (change.getMsg() == "add") {
			Log.i("1", "post search_container_minidevice2");
			// Locks the shared list so that clear and addAll happen as one step for any code that
			// also synchronizes on it.
			synchronized (MRMApplication.app.channelList) {
				MRMApplication.app.channelList.clear();
				MRMApplication.app.channelList.addAll((List<MRMChannelEntity>) change.getObject());
			}
			// The settings channel screen takes priority, and only one of the two adapters is
			// notified.
			if (MRMApplication.app.SettingChannelActivity != null) {
				MRMSettingsChannelActivity.adapter.notifyDataSetChanged();
			} else if (MRMApplication.channelListActivity != null) {
				channelListAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
