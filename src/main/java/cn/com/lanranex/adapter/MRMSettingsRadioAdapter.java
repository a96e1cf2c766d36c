/*
 * Binds the radio settings screen's two-level list, where each group is a radio type from
 * radioTypeList and each child is a station in that type's radio list. Group rows show the type
 * name and an expand or collapse icon. Child rows show the station name with add and delete links.
 * Both links call MRMRequestPackage.addOrDelRadio for the device at deviceCheckedIndex in
 * MRMApplication.app.deviceList, passing true to add or false to delete, along with the station's
 * name and address.
 */
package cn.com.lanranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanranex.R;
import cn.com.lanranex.entity.MRMRadioTypeEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.protocal.MRMRequestPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * 类别：ExpandableListView适配器.
 * 类说明：该类用于把界面中的分组列表和孩子列表的数据结构和界面组件绑定。
 */
public class MRMSettingsRadioAdapter extends BaseExpandableListAdapter {
	/**列表的上下文对象*/
	private Context context = null;
	/**布局填充器*/
	private LayoutInflater inflater = null;
	/**分组列表集合*/
	private List<MRMRadioTypeEntity> radioTypeList;
	/**分组列表item项 视图*/
	class ViewHolderModifyRadioGroup{
		/**分组名称*/
		TextView radioTypeName;
		/**展开或闭合的符号*/
		ImageView  groupIsExpand;
	}
	/**孩子列表item项 视图*/
	class ViewHolderModifyRadioChild{
		/**电台节目名称*/
		TextView radioName;
		/**增加*/
		TextView add;
		/**删除*/
		TextView del;
		/**分割线*/
		View view;
	}
	
	
	/** 适配器的构造方法 */
	public MRMSettingsRadioAdapter(Context context,List<MRMRadioTypeEntity> radioTypeList){
		this.context = context;
		// A null list becomes an empty one, so getGroupCount returns 0 instead of failing.
		if(radioTypeList != null){
			this.radioTypeList = radioTypeList;
		}else{
			this.radioTypeList = new ArrayList<MRMRadioTypeEntity>();
		}
		inflater = LayoutInflater.from(context);
	}
	/** 获取指定组位置、指定子列表项处的子列表项数据 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child positions run up to getTypeNumber() minus one, so each type's radio list must hold
		// at least that many stations.
		return radioTypeList.get(groupPosition).getRadioList().get(childPosition);
	}
	/** 获取指定组位置、组中指定位置的子列表项的ID */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	/** 获取指定的组内子元素数 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from getTypeNumber rather than the radio list's size, and getChild and
		// getChildView index the radio list with positions below this number.
		return radioTypeList.get(groupPosition).getTypeNumber();
	}
	/** 获取指定的组数据 */
	@Override
	public Object getGroup(int groupPosition) {
		return radioTypeList.get(groupPosition);
	}
	/** 获取组的数量 */
	@Override
	public int getGroupCount() {
		return radioTypeList.size();
	}
	/** 获取指定组位置的组ID */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	/** 指示id是否稳定*/
	@Override
	public boolean hasStableIds() {
		return true;
	}
	/**是否让指定组位置、组中指定子列表项可以被选中*/
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**设置孩子列表项的数据和样式*/
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		ViewHolderModifyRadioChild viewChild = null;
		if(convertView == null){
			viewChild = new ViewHolderModifyRadioChild();
			convertView = inflater.inflate(R.layout.settings_radio_list_item_child, null);
			
			viewChild.radioName = (TextView) convertView.findViewById(R.id.tv_radioname_radio_child);//电台名称
			viewChild.add = (TextView) convertView.findViewById(R.id.tv_add_radio_child);//增加
			viewChild.del = (TextView) convertView.findViewById(R.id.tv_del_radio_child);//删除
			viewChild.view = convertView.findViewById(R.id.divider_radio_child);//分隔线
			
			convertView.setTag(viewChild);
		}else{
			viewChild = (ViewHolderModifyRadioChild) convertView.getTag();
		}
		// Backgrounds alternate by child position and restart in each group, so the first station
		// of every group uses list_item_bg1 and the second uses list_item_bg2.
		convertView.setBackgroundDrawable(context.getResources().getDrawable(
				(childPosition % 2 == 0) ? R.drawable.list_item_bg1
						: (R.drawable.list_item_bg2)));
		viewChild.radioName.setText(radioTypeList.get(groupPosition).getRadioList().get(childPosition).getName());
		// The divider is hidden under the last station of a group and shown on every other row.
		// This matters because a recycled row may have been a last child before.
		if(isLastChild){
			viewChild.view.setVisibility(View.GONE);
		}else{
			viewChild.view.setVisibility(View.VISIBLE);
		}
		// Listeners are set again on every bind, so a recycled row acts on the group and child
		// positions it shows now, not the ones it was created for.
		viewChild.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Nothing is sent while the device list is empty or no device is checked (index
				// -1), and a toast is shown instead.
				if(MRMApplication.app.deviceList.isEmpty() || MRMApplication.app.deviceCheckedIndex ==-1){
					Toast.makeText(context, R.string.searching_device, Toast.LENGTH_SHORT).show();
				}else{
					//发包添加指定电台
					MRMRequestPackage.addOrDelRadio(MRMApplication.app.deviceList.get(MRMApplication.app.deviceCheckedIndex), true,radioTypeList.get(groupPosition).getRadioList().get(childPosition).getName(),radioTypeList.get(groupPosition).getRadioList().get(childPosition).getAddress());
				}
			}
		});
		viewChild.del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The delete link uses the same guard as the add link before it sends anything.
				if(MRMApplication.app.deviceList.isEmpty() || MRMApplication.app.deviceCheckedIndex ==-1){
					Toast.makeText(context, R.string.searching_device, Toast.LENGTH_SHORT).show();
				}else{
					//发包删除指定电台
					MRMRequestPackage.addOrDelRadio(MRMApplication.app.deviceList.get(MRMApplication.app.deviceCheckedIndex), false,radioTypeList.get(groupPosition).getRadioList().get(childPosition).getName(),radioTypeList.get(groupPosition).getRadioList().get(childPosition).getAddress());	
				}				
			}
		});
		return convertView;
	}
	/**设置分组列表的数据和样式*/
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		ViewHolderModifyRadioGroup viewGroup = null;
		if(convertView ==null){
			viewGroup = new ViewHolderModifyRadioGroup();
			convertView = inflater.inflate(R.layout.settings_radio_list_item_type, null);
			viewGroup.radioTypeName = (TextView) convertView.findViewById(R.id.tv_radiotypename_radio_type);//分组电台名称
			viewGroup.groupIsExpand = (ImageView) convertView.findViewById(R.id.iv_isexpand_radio_type);//展开或者收起标示
			convertView.setTag(viewGroup);
		}else{
			viewGroup = (ViewHolderModifyRadioGroup) convertView.getTag();
		}
		
		viewGroup.radioTypeName.setText(radioTypeList.get(groupPosition).getType());
		// The icon follows the expanded state passed in by the list, so a recycled group row never
		// keeps another group's icon.
		if(isExpanded){
			viewGroup.groupIsExpand.setImageResource(R.drawable.expand);
		}else{
			viewGroup.groupIsExpand.setImageResource(R.drawable.unexpand);
		}
		return convertView;
	}

}
