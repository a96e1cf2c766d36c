/*
 * Lists DLNA media servers in a dialog, showing a local or remote icon, the custom name and the
 * checked state of each. It keeps no copy: every call reads MRMApplication.app.serverDeviceArray
 * directly, so changes to that array appear once notifyDataSetChanged is called on this adapter.
 */
package cn.com.lanranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.upnp.util.MRMServerDevice;

public class MRMDialogDlnaServerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	public MRMDialogDlnaServerAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return MRMApplication.app.serverDeviceArray.size();
	}

	public Object getItem(int position) {
		return MRMApplication.app.serverDeviceArray.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderServer dlnaServerDlg = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_dms_listitem, null);
			dlnaServerDlg = new ViewHolderServer();
			dlnaServerDlg.serverImage=(ImageView) convertView.findViewById(R.id.iv_img_dlna_server);
			dlnaServerDlg.serverName = (TextView) convertView.findViewById(R.id.tv_dlna_server);
			dlnaServerDlg.serverCheck = (CheckBox) convertView.findViewById(R.id.cb_dlna_server);

			convertView.setTag(dlnaServerDlg);
		} else {
			dlnaServerDlg = (ViewHolderServer) convertView.getTag();
		}
		// Even positions get list_item_bg1 and odd positions list_item_bg2.
		if (position % 2 == 0) {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg1));
		} else {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg2));
		}
		MRMServerDevice server =MRMApplication.app.serverDeviceArray.get(position);
		// isLocal picks the icon, which is set as the view's background rather than its image.
		dlnaServerDlg.serverImage.setBackgroundResource(server.isLocal?R.drawable.icon_dms_local:R.drawable.icon_dms_remote);
		dlnaServerDlg.serverName.setText(server.customName);
		// Set on every bind, so a recycled row never keeps another server's check state.
		dlnaServerDlg.serverCheck.setChecked(server.isChecked);
		return convertView;
	}

	public class ViewHolderServer {
		ImageView serverImage;
		TextView serverName;
		CheckBox serverCheck;
	}
}
