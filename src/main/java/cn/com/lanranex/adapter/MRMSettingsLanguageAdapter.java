/*
 * Fills the settings language list from the string array given to the constructor, one row per
 * language name, and ticks only the row at MRMApplication.languagCheckedIndex.
 */
package cn.com.lanranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.global.MRMApplication;

/*
 * 此文件作用：
 * 填充界面的ListView语言列表的数据	
 * */

public class MRMSettingsLanguageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private String[] languageName;

	public class ViewHolderLanguage {
		TextView languageText;
		CheckBox isCheckL;
	}
	//适配器的构造函数
	public MRMSettingsLanguageAdapter(Context context, String[] languages) {
		// The array is kept by reference and must not be null, since getCount reads its length.
		languageName = languages;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	//获取条目的个数
	@Override
	public int getCount() {
		return languageName.length;
	}
	//根据位置获取对象
	@Override
	public Object getItem(int position) {
		// Returns the language name itself, while the id below is simply the position.
		return languageName[position];
	}
	//获取条目ID
	@Override
	public long getItemId(int position) {
		return position;
	}
	//得到视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderLanguage viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolderLanguage();
			convertView = inflater.inflate(R.layout.settings_language_list_item,
					null);
			viewHolder.languageText = (TextView) convertView
					.findViewById(R.id.tv_languageshow_language_activity);
			viewHolder.isCheckL = (CheckBox) convertView
					.findViewById(R.id.cb_languagecheck_langauge_activity);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderLanguage) convertView.getTag();
		}
		// Even positions get list_item_bg1 and odd ones get list_item_bg2, so rows 0, 1 and 2 show
		// bg1, bg2 and bg1.
		convertView.setBackgroundDrawable(context.getResources().getDrawable(
				(position % 2 == 0) ? R.drawable.list_item_bg1
						: (R.drawable.list_item_bg2)));
		viewHolder.languageText.setText(languageName[position]);
		// The tick is cleared before the index test because a recycled row may still show the tick
		// of the language it held before.
		viewHolder.isCheckL.setChecked(false);
		if (MRMApplication.languagCheckedIndex == position) {
			viewHolder.isCheckL.setChecked(true);
		}
		return convertView;
	}
}
