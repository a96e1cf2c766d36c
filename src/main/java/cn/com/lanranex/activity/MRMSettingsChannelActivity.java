/*
 * Lets the user pick which rooms (channels) are shown. Each row of the app's channel list has a
 * selected flag, and a tap only flips that flag. On the return button, the app-wide
 * selectedChannels list is rebuilt from the flags and saved per device. The channel tab's adapter
 * is then refreshed. The static handler and adapter let other code redraw this list while it is
 * open. onResume registers this activity on the application object, and onDestroy clears it.
 */
package cn.com.lanranex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.lanranex.R;
import cn.com.lanranex.adapter.MRMSettingsChannelAdapter;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.entity.MRMDeviceEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.tools.MRMPrintLog;

public class MRMSettingsChannelActivity extends MRMBaseActivity {
	private SharedPreferences sp;
	private Editor editor;
	private LinearLayout layout = null;
	private ListView listChannel = null;
	/**
	 * This is static so the static handler can reach it. After construction, it holds the flag
	 * array this screen reads back on return.
	 */
	public static MRMSettingsChannelAdapter adapter;

	/**
	 * onCreate logs this value and then resets it to zero; nothing else in this file changes it.
	 */
	public static int clickPopupCount = 0;
	private boolean[] isSelected;
	private TextView returnButton;

	public static final int UPDATECHANNELLIST = 1;
	/**
	 * Messages are dispatched on arg1, not on what. A value of UPDATECHANNELLIST (1) redraws the
	 * list, so init must have built the adapter before such a message arrives.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case UPDATECHANNELLIST:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_channel_list_activity);
		MRMPrintLog.i("TAG22", "Modify channel onCreate---->clickPopupCount="
				+ clickPopupCount);
		clickPopupCount = 0;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MRMApplication.app.isFromSettingItem = true;
		MRMApplication.app.SettingChannelActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MRMApplication.app.SettingChannelActivity = null;
	}

	private void init() {
		layout = (LinearLayout) findViewById(R.id.ll_modifychannel_activity);
		if (MRMApplication.themeChecked != null
				&& MRMApplication.themeChecked.getBackground() != null) {
			layout.setBackgroundDrawable(MRMApplication.themeChecked
					.getBackground());
		}

		listChannel = (ListView) findViewById(R.id.lv_channelall_modify_channel_activity);
		// There is one flag per entry of the app's channel list, and all start false. Each
		// selected channel sets the flag at its own index. Indexes past the end are skipped: with
		// 4 channels, a saved channel with index 6 is ignored rather than throwing.
		isSelected = new boolean[MRMApplication.app.channelList.size()];
		for (MRMChannelEntity channel : MRMApplication.app.selectedChannels) {
			int index = channel.getIndex();
			if (index < isSelected.length) {
				isSelected[index] = true;
			}
		}
		adapter = new MRMSettingsChannelAdapter(this, isSelected);
		listChannel.setAdapter(adapter);
		sp = getSharedPreferences("LocalData", Context.MODE_PRIVATE);
		editor = sp.edit();
		listChannel.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Toggles only the flags, the adapter's (it replaces them when the room count
				// changes). The app-wide selection is untouched until the return button is pressed.
				isSelected = adapter.isChannelSelected;
				isSelected[position] = !isSelected[position];
				adapter.notifyDataSetChanged();
			}
		});
		returnButton = (TextView) findViewById(R.id.tv_return_modify_channel_activity);
		returnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both lists are cleared here. selectedChannels is rebuilt just below;
				// chanCheckedIDList is left empty by this handler.
				MRMApplication.app.selectedChannels.clear();
				MRMApplication.app.chanCheckedIDList.clear();

				// The array is read back from the adapter, which may hold a newer array than the
				// one built in init.
				isSelected = adapter.isChannelSelected;
				// The channels are added in list order. For example, the flags [true, false, true]
				// add channels 0 and 2, in that order.
				for (int i = 0; i < isSelected.length; i++) {
					if (isSelected[i]) {
						MRMApplication.app.selectedChannels
								.add(MRMApplication.app.channelList.get(i));
					}
				}

				// Saved only when a device is checked and the device list is not empty. A copy of
				// the list is stored under the device MAC (the live one is cleared on a device
				// reset), and the whole map is written under "SelectedRooms".
				if (MRMApplication.app.deviceCheckedIndex != -1
						&& !MRMApplication.app.deviceList.isEmpty()) {
					MRMDeviceEntity curDevice = MRMApplication.app.deviceList
							.get(MRMApplication.app.deviceCheckedIndex);
					MRMApplication.app.localChannels.put(curDevice.getMac(),
							new ArrayList<MRMChannelEntity>(MRMApplication.app.selectedChannels));
					MRMApplication.app.writeLocalObjectData(editor,
							"SelectedRooms", MRMApplication.app.localChannels);
				}

				// This refresh reads the channel tab's static adapter, so that adapter must
				// already exist when the return button is pressed.
				finish();
				MRMTabChannelActivity.channelListAdapter
						.notifyDataSetChanged();
			}
		});

	}
}
