/*
 * Lists sources through MRMSettingsSourceAdapter, which is given only this context. The screen
 * itself adds just the theme background and a return button, and it resets the public counter
 * clickPopupCount on each create.
 */
package cn.com.lanranex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.adapter.MRMSettingsSourceAdapter;
import cn.com.lanranex.global.MRMApplication;

public class MRMSettingsSourceActivity extends MRMBaseActivity {
	private LinearLayout layout = null;
	private ListView listSource = null;

	private MRMSettingsSourceAdapter adapter;
	private TextView returnButton;
	public static int clickPopupCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_source_list_activity);
		// The counter is reset before init, so each new screen starts from zero; nothing in this
		// file increments it.
		clickPopupCount = 0;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MRMApplication.app.isFromSettingItem = true;
	}

	private void init() {
		layout = (LinearLayout) findViewById(R.id.ll_source_activity);
		if (MRMApplication.themeChecked != null) {
			layout.setBackgroundDrawable(MRMApplication.themeChecked
					.getBackground());
		}
		listSource = (ListView) findViewById(R.id.listview_source_activity);
		adapter = new MRMSettingsSourceAdapter(this);
		listSource.setAdapter(adapter);
		
		returnButton = (TextView) findViewById(R.id.tv_return_source_activity);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
