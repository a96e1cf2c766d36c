package cn.com.lanranex.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.global.MRMApplication;

/**
 * about界面
 * 
 * 
 */
public class MRMSettingsAboutActivity extends MRMBaseActivity {
	private RelativeLayout relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_about_activity);
		relativeLayout = (RelativeLayout) findViewById(R.id.setting_about_rl);
		// The background is replaced only when a theme is chosen and that theme has a drawable;
		// otherwise the layout keeps the background from its XML.
		if (MRMApplication.themeChecked != null
				&& MRMApplication.themeChecked.getBackground() != null) {
			relativeLayout.setBackgroundDrawable(MRMApplication.themeChecked
					.getBackground());
		}
		TextView topTextView = (TextView) findViewById(R.id.settings_about_activity_top_text);
		topTextView.setText(R.string.about);
		TextView retButton = (TextView) findViewById(R.id.tv_return_top_about_activity);
		retButton.setOnClickListener(new ReturnButtonClickListener());

		TextView appNameTextView = (TextView) findViewById(R.id.tv_appname_about_activity);
		TextView versionTextView = (TextView) findViewById(R.id.tv_appversion_about_activity);
		appNameTextView.setText(R.string.app_name);
		// The version text is read from the application object's appVersion field.
		versionTextView.setText(MRMApplication.app.appVersion);

		TextView urlTextView = (TextView) findViewById(R.id.tv_url_about_activity);
		urlTextView.setText("http://www.vendor.example/");

		TextView copyRightTextView = (TextView) findViewById(R.id.tv_copyright_about_activity);
		copyRightTextView.setText("Copyright (c) 2014 \nSample Sound Company");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only on create, so the flag is set again when the user
		// comes back to this screen from another one.
		MRMApplication.app.isFromSettingItem = true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen here, and the key event is still passed on to the base handler
		// afterwards.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ReturnButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
