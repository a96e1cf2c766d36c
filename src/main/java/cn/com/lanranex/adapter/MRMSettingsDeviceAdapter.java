/*
 * Fills the settings device list from MRMApplication.app.deviceList, one row per device showing
 * its name, and ticks only the row whose position equals deviceCheckedIndex.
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
 * 填充界面的ListView设备列表的数据	
 * */
public class MRMSettingsDeviceAdapter extends BaseAdapter {
	private LayoutInflater inflater;//一个用于创建视图布局的填充器 
	private Context context;
	public class ViewHolderDevice{
		TextView nameTV;//设备列表名称
		CheckBox checkCB;//选中标记
	}
	
	/**
	 * Keeps context so getView can look up row backgrounds.
	 */
	public MRMSettingsDeviceAdapter(Context context) {
		inflater = LayoutInflater.from(context);//实例化这个填充器
		this.context = context;
	}

	@Override
	public int getCount() {
		return MRMApplication.app.deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the device's name, not the device entity itself.
		return MRMApplication.app.deviceList.get(position).getDeviceName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
   /*根据position(位置)获取视图*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderDevice viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolderDevice();
			convertView = inflater.inflate(R.layout.settings_device_list_item,
					null);
			viewHolder.nameTV = (TextView) convertView
					.findViewById(R.id.tv_item_device_activity);
			viewHolder.checkCB = (CheckBox) convertView
					.findViewById(R.id.cb_item_device_activity);
			convertView.setTag(viewHolder);//给view绑定一组数据
		} else {
			viewHolder = (ViewHolderDevice) convertView.getTag();//取出绑定的数据
		}
		// Backgrounds alternate by position: even rows use list_item_bg1 and odd rows use
		// list_item_bg2, so row 1 gets bg2.
		convertView.setBackgroundDrawable(context.getResources().getDrawable(
				(position % 2 == 0) ? R.drawable.list_item_bg1
						: (R.drawable.list_item_bg2)));
		viewHolder.nameTV.setText(MRMApplication.app.deviceList.get(position).getDeviceName());
		// The tick is reset first because a recycled row may keep the tick from its earlier
		// position. A deviceCheckedIndex of -1, or one past the end of the list, matches no row
		// and leaves every box cleared.
		viewHolder.checkCB.setChecked(false);
		if (MRMApplication.app.deviceCheckedIndex == position) {
			viewHolder.checkCB.setChecked(true);
		}
		return convertView;
	}

}
