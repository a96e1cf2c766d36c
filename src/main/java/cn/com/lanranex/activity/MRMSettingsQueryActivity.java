/*
 * Switches the "query" option on or off. The check box starts from MRMApplication.isQuery. Each
 * change shows a short toast, updates that static flag and commits the same value under
 * "ControlQuery" in the LocalData preferences. The screen closes from the return button or the
 * back key.
 */
package cn.com.lanranex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanranex.R;
import cn.com.lanranex.global.MRMApplication;

/**
 * Audio查询管理
 *
 *
 */
public class MRMSettingsQueryActivity extends MRMBaseActivity {
	private LinearLayout layout;
	private TextView returnButton;
	private SharedPreferences sp;
	private Editor editor;
	private CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_query_activity);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MRMApplication.app.isFromSettingItem = true;
	}

	private void init() {
		layout = (LinearLayout) findViewById(R.id.ll_query_activity);
		if (MRMApplication.themeChecked != null) {
			layout.setBackgroundDrawable(MRMApplication.themeChecked
					.getBackground());
		}

		sp = this.getSharedPreferences("LocalData", Context.MODE_PRIVATE);
		editor = sp.edit();

		returnButton = (TextView) findViewById(R.id.tv_return_query_activity);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		checkBox = (CheckBox) findViewById(R.id.cb_query_activity);
		// The box is set before the listener is attached, so this initial state shows no toast and
		// writes nothing.
		if (MRMApplication.isQuery) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// The two branches mirror each other. After any change, the static flag and the
				// stored value both equal the box state.
				if (isChecked == true) {
					Toast.makeText(
							MRMSettingsQueryActivity.this,
							getResources().getString(
									R.string.query_tips_open), Toast.LENGTH_SHORT)
							.show();
					// The in-memory flag is set before the preference is written, so it changes
					// even if the commit fails.
					MRMApplication.isQuery = true;

					editor.putBoolean("ControlQuery", true);
					editor.commit();
				} else {
					Toast.makeText(
							MRMSettingsQueryActivity.this,
							getResources().getString(
									R.string.query_tips_close), Toast.LENGTH_SHORT)
							.show();
					MRMApplication.isQuery = false;

					editor.putBoolean("ControlQuery", false);
					editor.commit();
				}
			}
		});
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
}
