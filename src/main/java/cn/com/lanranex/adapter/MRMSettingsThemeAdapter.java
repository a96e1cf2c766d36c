/*
 * Supplies a list view with theme rows. The adapter keeps the list object it finds in the
 * constructor. Items added to that same list appear after a refresh. Assigning a different list to
 * MRMApplication.app.themeList later does not reach this adapter.
 */
package cn.com.lanranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.com.lanranex.R;
import cn.com.lanranex.entity.MRMThemeEntity;
import cn.com.lanranex.global.MRMApplication;

import java.util.List;

/**
 * Shows the backgrounds of the app's themes (MRMApplication.app.themeList, filled by
 * MRMCommomMethod.getThemeList) and checks only the row whose position equals
 * MRMApplication.themeCheckedIndex.
 */
public class MRMSettingsThemeAdapter extends BaseAdapter{
	
	private List<MRMThemeEntity> themeList = null;
	private LayoutInflater inflater = null;
	
	public MRMSettingsThemeAdapter(Context context) {
		// A reference, not a copy, so the count and rows follow later edits made to this list.
		themeList = MRMApplication.app.themeList;

		this.inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return themeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the theme entity itself, unlike row ids, which are just positions.
		return themeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderTheme viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.settings_theme_list_item,null);
			viewHolder = new ViewHolderTheme();
			viewHolder.themeBg = (ImageView)(convertView.findViewById(R.id.iv_themeshow_theme_activity));
			viewHolder.checkBox = (CheckBox)(convertView.findViewById(R.id.cb_themecheck_theme_activity));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolderTheme)convertView.getTag();
		}
		
		// A copy of the background, since the screen itself shows the same drawable.
		viewHolder.themeBg.setImageDrawable(themeList.get(position).getBackground().getConstantState().newDrawable());
		// Cleared first because a recycled row may still be checked from an earlier position.
		// Exactly one row is then checked, and none if the index is outside the list.
		viewHolder.checkBox.setChecked(false);
		if(position == MRMApplication.themeCheckedIndex){
			viewHolder.checkBox.setChecked(true);
		}
		
		
		return convertView;
	}
	
	public class ViewHolderTheme{
		ImageView themeBg;
		CheckBox checkBox;
	}

}
