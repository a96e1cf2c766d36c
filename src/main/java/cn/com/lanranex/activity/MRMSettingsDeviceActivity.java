/*
 * Lists the known devices and makes one of them the current device. Tapping a different row stores
 * its index, marks the device as changed and records its model. It then resets the device data and
 * the previous channel ID list on the application object. Tapping the row that is already checked
 * does nothing. The static handler redraws the list when a message's arg1 is UPDATEDEVICELIST.
 * onResume registers this activity on the application object, and onDestroy clears it.
 */
package cn.com.lanranex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.adapter.MRMSettingsDeviceAdapter;
import cn.com.lanranex.global.MRMApplication;

public class MRMSettingsDeviceActivity extends MRMBaseActivity {
	private SharedPreferences sp;
	private Editor editor;
	private LinearLayout layout = null;
	private ListView listDeivce = null;
	private TextView returnButton;

	/**
	 * This is static so the static handler can refresh it. It is replaced each time init runs.
	 */
	private static MRMSettingsDeviceAdapter adapter;

	public static final int UPDATEDEVICELIST = 1;
	public static Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Log.i("2322", "dfsajfhsjaq2ewe");
			switch (msg.arg1) {
			case UPDATEDEVICELIST:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_device_list_activity);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MRMApplication.app.isFromSettingItem = true;
		MRMApplication.app.SettingDeviceActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MRMApplication.app.SettingDeviceActivity = null;
	}

	private void init() {
		sp = getSharedPreferences("LocalData", Context.MODE_PRIVATE);
		editor = sp.edit();
		layout = (LinearLayout) findViewById(R.id.ll_device_activity);

		// Unlike the about and channel screens, only the theme itself is checked for null here,
		// not its background.
		if (MRMApplication.themeChecked != null) {
			layout.setBackgroundDrawable(MRMApplication.themeChecked
					.getBackground());
		}

		listDeivce = (ListView) findViewById(R.id.listview_device_activity);
		adapter = new MRMSettingsDeviceAdapter(this);
		listDeivce.setAdapter(adapter);
		listDeivce.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Repeated taps on the checked row are ignored, so device data is reset only when
				// the choice really changes.
				if (position != MRMApplication.app.deviceCheckedIndex) {
					// The index is stored first because the model lookup below reads deviceList at
					// deviceCheckedIndex. The position must therefore be within deviceList.
					MRMApplication.app.deviceCheckedIndex = position;
					MRMApplication.app.deviceHasChanged = true;
					MRMApplication.app.curDeviceModel = MRMApplication.app.deviceList
							.get(MRMApplication.app.deviceCheckedIndex)
							.getDeviceModel();
					MRMApplication.app.resetDeviceData();
					MRMApplication.app.PrechanCheckedIDList.clear();
					// The adapter is redrawn only after all the application state above has been
					// updated.
					adapter.notifyDataSetChanged();
				}

			}
		});

		returnButton = (TextView) findViewById(R.id.tv_return_device_activity);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}	
}
