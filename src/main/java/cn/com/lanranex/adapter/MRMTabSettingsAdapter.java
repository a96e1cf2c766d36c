/*
 * Shows a caller-supplied list of settings as rows with alternating backgrounds and each entry's
 * getSetNameList text. A null list is swapped for an empty one, so the adapter then reports zero
 * rows.
 */
package cn.com.lanranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.entity.MRMSettingEntity;

import java.util.ArrayList;
import java.util.List;

public class MRMTabSettingsAdapter extends BaseAdapter {

	private List<MRMSettingEntity> mListData = null;// 数据
	private LayoutInflater mLayoutInflater = null;
	private Context mContext;

	public MRMTabSettingsAdapter(Context context, List<MRMSettingEntity> listData) {
		// Without this substitution, getCount would throw on a null list.
		if(listData == null){
			this.mListData = new ArrayList<MRMSettingEntity>();
		}else{
			// The caller's list is kept by reference, so changes to it appear after
			// notifyDataSetChanged.
			this.mListData = listData;
		}	
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched before the view is prepared; each row shows the entity at its own position.
		MRMSettingEntity setting = mListData.get(position);
		ViewHolderSetting viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolderSetting();
			convertView = mLayoutInflater.inflate(
					R.layout.tab_settings_list_item, null);
			viewHolder.settingName = (TextView) (convertView.findViewById(R.id.tv_name_settings_activity));
			viewHolder.settingDetail = (TextView) (convertView.findViewById(R.id.tv_itemdetail_settings_activity));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolderSetting)convertView.getTag();
		}
		
		
		
		//添加背景色
		convertView.setBackgroundDrawable(mContext.getResources().getDrawable(
				(position % 2 == 0) ? R.drawable.list_item_bg1
						: R.drawable.list_item_bg2));
		// Only the name is bound; settingDetail is looked up when the row is created but not
		// filled here.
		viewHolder.settingName.setText(setting.getSetNameList());

		return convertView;
	}

	
	public class ViewHolderSetting {
		TextView settingName;
		TextView settingDetail;
	}

}
