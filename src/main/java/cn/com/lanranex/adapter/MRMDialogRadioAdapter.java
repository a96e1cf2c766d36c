/*
 * Backs an expandable list of radio stations grouped by type. Each MRMRadioTypeEntity is a group
 * and the entries of its getRadioList are the children. A child shows as checked only when its
 * group and child positions equal app.radioGroupClick and app.radioChildClick, so at most one row
 * in the whole list is checked. The child count comes from getTypeNumber, not from the size of the
 * radio list, so those two values must agree for getChild and getChildView to stay in range.
 */
package cn.com.lanranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.entity.MRMRadioTypeEntity;
import cn.com.lanranex.global.MRMApplication;

import java.util.ArrayList;
import java.util.List;

public class MRMDialogRadioAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<MRMRadioTypeEntity> radioTypeList;

	public MRMDialogRadioAdapter(Context context, List<MRMRadioTypeEntity> radioTypeList) {
		super();
		// A null list becomes an empty one, giving zero groups. A non-null list is kept by
		// reference, so the caller's later changes show after a refresh.
		if (radioTypeList != null)
			this.radioTypeList = radioTypeList;
		else
			this.radioTypeList = new ArrayList<MRMRadioTypeEntity>();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return radioTypeList.get(groupPosition).getRadioList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Taken from getTypeNumber, not from getRadioList().size().
		return radioTypeList.get(groupPosition).getTypeNumber();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return radioTypeList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return radioTypeList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderRadioGroup viewGroup = null;
		if (convertView == null) {
			viewGroup = new ViewHolderRadioGroup();
			convertView = inflater.inflate(R.layout.radio_dlna_list_type, null);
			viewGroup.radioTypeName = (TextView) convertView.findViewById(R.id.tv_radiotypename_radio_type);
			viewGroup.groupIsExpand = (ImageView) convertView.findViewById(R.id.iv_isexpand_radio_type);
			convertView.setTag(viewGroup);
		} else {
			viewGroup = (ViewHolderRadioGroup) convertView.getTag();
		}
		viewGroup.radioTypeName.setText(radioTypeList.get(groupPosition).getType());
		// The indicator follows the expanded flag passed in by the list view: expand when open,
		// unexpand when closed.
		if (isExpanded) {
			viewGroup.groupIsExpand.setImageResource(R.drawable.expand);
		} else {
			viewGroup.groupIsExpand.setImageResource(R.drawable.unexpand);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolderRadioChild viewChild = null;
		if (convertView == null) {
			viewChild = new ViewHolderRadioChild();
			convertView = inflater.inflate(R.layout.radio_dlna_list_child, null);
			viewChild.radioName = (TextView) convertView.findViewById(R.id.tv_radioname_radio_child);
			viewChild.isChecked = (CheckBox) convertView.findViewById(R.id.cb_ischecked_radio_child);
			convertView.setTag(viewChild);
		} else {
			viewChild = (ViewHolderRadioChild) convertView.getTag();
		}
		// Alternation counts from each group's first child, so every group starts with
		// list_item_bg1.
		if (childPosition % 2 == 0) {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg1));
		} else {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg2));
		}
		viewChild.radioName.setText(radioTypeList.get(groupPosition).getRadioList().get(childPosition)
				.getName());
		// Cleared first, so a recycled row does not keep another station's check.
		viewChild.isChecked.setChecked(false);
		// Both positions must match. For example, with radioGroupClick 1 and radioChildClick 2,
		// only the third child of the second group is checked.
		if (MRMApplication.app.radioChildClick==childPosition&&MRMApplication.app.radioGroupClick==groupPosition) {
			viewChild.isChecked.setChecked(true);
		}	
		

		return convertView;
	}

	class ViewHolderRadioGroup {
		ImageView groupIsExpand;
		TextView radioTypeName;
	}

	class ViewHolderRadioChild {
		TextView radioName;
		CheckBox isChecked;
	}

}
