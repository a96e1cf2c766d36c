/*
 * Shows the themes in a grid and applies the tapped theme at once. A new choice saves its index
 * under "LelectedTheme" and sets MRMApplication.themeChecked from the app's themeList. It then
 * repaints this screen's background. The other settings screens read themeChecked when they build
 * their layouts.
 */
package cn.com.lanranex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.adapter.MRMSettingsThemeAdapter;
import cn.com.lanranex.global.MRMApplication;

/**
 * 主题管理界面
 * 
 * 
 */
public class MRMSettingsThemeActivity extends MRMBaseActivity {

	private MRMSettingsThemeAdapter adapter;
	private SharedPreferences sp;
	private Editor editor;
	private GridView gridView;
	private TextView returnButton;
	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_theme_activity);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// linearLayout is found in init, which runs in onCreate before the first onResume, so it
		// is set by the time this runs.
		if (MRMApplication.themeChecked != null) {
			linearLayout.setBackgroundDrawable(MRMApplication.themeChecked
					.getBackground());
		}

		MRMApplication.app.isFromSettingItem = true;

	}

	private void init() {
		sp = this.getSharedPreferences("LocalData", Context.MODE_PRIVATE);
		linearLayout = (LinearLayout) findViewById(R.id.ll_theme_activity);
		gridView = (GridView) findViewById(R.id.gv_themeall_theme_activity);
		// A transparent selector keeps the grid's default press highlight from drawing over the
		// theme tiles.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		returnButton = (TextView) findViewById(R.id.tv_return_theme_activity);
		returnButton.setText(R.string.back);

		adapter = new MRMSettingsThemeAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The grid position is used directly as the themeList index, so the grid's items
				// must be in that list's order.
				if (position != MRMApplication.themeCheckedIndex) {
					MRMApplication.themeCheckedIndex = position;
					// A fresh editor is taken for each change, because init only opens the
					// preferences.
					editor = sp.edit();
					editor.putInt("LelectedTheme",
							MRMApplication.themeCheckedIndex);
					editor.commit();
					adapter.notifyDataSetChanged();

					MRMApplication.themeChecked = MRMApplication.app.themeList
							.get(position);

					linearLayout.setBackgroundDrawable(MRMApplication.themeChecked
							.getBackground());

				}

			}
		});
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
			// Back closes the screen here, and the key event is still passed on to the base
			// handler afterwards.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
