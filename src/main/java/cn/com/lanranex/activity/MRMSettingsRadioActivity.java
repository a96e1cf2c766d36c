/*
 * Shows the application's radio type list in an expandable list, with the theme background and a
 * return button. The instance handler shows a "searching device" toast when a message with arg1
 * equal to DEVICE_NOT_EXIST arrives. Because the handler is per instance, code must hold this
 * activity to post to it.
 */
package cn.com.lanranex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanranex.R;
import cn.com.lanranex.adapter.MRMSettingsRadioAdapter;
import cn.com.lanranex.global.MRMApplication;

public class MRMSettingsRadioActivity extends MRMBaseActivity {
	private LinearLayout layout = null;
	private ExpandableListView listChannel = null;
	private TextView returnButton;
	private MRMSettingsRadioAdapter adapter;
	public static final int DEVICE_NOT_EXIST = 1;
	/**
	 * This handler is not static, so it can use this activity as the context for the toast.
	 */
	public Handler addOrDelRadioHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case DEVICE_NOT_EXIST:
				Toast.makeText(MRMSettingsRadioActivity.this,
						R.string.searching_device, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_radio_list_activity);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MRMApplication.app.isFromSettingItem = true;
	}

	private void init() {
		layout = (LinearLayout) findViewById(R.id.ll_addordelradio_activity);
		if (MRMApplication.themeChecked != null) {
			layout.setBackgroundDrawable(MRMApplication.themeChecked
					.getBackground());
		}
		listChannel = (ExpandableListView) findViewById(R.id.lv_channelall_addordel_radio_activity);
		// The adapter is given the app-wide radioTypeList itself, not a list built here.
		adapter = new MRMSettingsRadioAdapter(this,
				MRMApplication.app.radioTypeList);
		listChannel.setAdapter(adapter);
		returnButton = (TextView) findViewById(R.id.tv_return_addordel_radio_activity);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
