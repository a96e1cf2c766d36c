/*
 * Shows the DLNA playlist in a dialog and marks the row at app.playingSong with a play or pause
 * icon, depending on the selected player device's transport state. The items live in the static
 * musicListThis. Each construction replaces that list with a fresh copy, while update appends to
 * it.
 */
package cn.com.lanranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.upnp.util.MRMMusicItem;
import cn.com.lanranex.upnp.util.MRMPlayerDevice;

import java.util.ArrayList;
import java.util.List;

public class MRMDialogDlnaPlayListAdapter extends BaseAdapter {
	private LayoutInflater infalter;
	private Context context;
	/**
	 * Static, so it holds the list of the most recently constructed adapter, and any code reading
	 * it sees that list.
	 */
	public static List<MRMMusicItem> musicListThis;
	public MRMDialogDlnaPlayListAdapter(Context context, List<MRMMusicItem> musicList) {
		infalter = LayoutInflater.from(context);
		this.context = context;
		musicListThis =new ArrayList<MRMMusicItem>();
		if (musicList != null && !musicList.isEmpty()) {
			musicListThis.addAll(musicList);
		}

	}
	/**
	 * Appends without clearing, so passing the same list twice shows every track twice. A null or
	 * empty list adds nothing but still refreshes the view.
	 */
	public void update(List<MRMMusicItem> musicList) {
		if (musicList != null && !musicList.isEmpty()) {
			musicListThis.addAll(musicList);
		}
		notifyDataSetChanged();
	}

	
	public int getCount() {
		return musicListThis.size();
	}

	
	public Object getItem(int position) {
		// An empty list yields null, and otherwise the position must be in range.
		return !musicListThis.isEmpty() ? musicListThis.get(position) : null;
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderDLNAMusic viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolderDLNAMusic();
			convertView = infalter.inflate(R.layout.dialog_playlist_listitem, null);
			viewHolder.musicIV = (ImageView) convertView.findViewById(R.id.iv_music_list_item);
			viewHolder.musicName = (TextView) convertView.findViewById(R.id.tv_music_name_music_list_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderDLNAMusic) convertView.getTag();
		}
		if (position % 2 == 0) {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg1));
		} else {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg2));
		}

		if (!musicListThis.isEmpty()) {
			MRMMusicItem musicEntity = musicListThis.get(position);
			// The plain icon is set first, so a recycled row does not keep another row's play or
			// pause mark.
			viewHolder.musicIV.setImageResource(R.drawable.icon_music);
			// The mark needs both a matching position and a selected device. TS_PLAYING shows the
			// play icon, and any other state shows the pause icon.
			if (MRMApplication.app.playingSong==position&&MRMApplication.app.curPlayerDevice!=null) {
				if (MRMApplication.app.curPlayerDevice.transportState==MRMPlayerDevice.TransState.TS_PLAYING) {
					viewHolder.musicIV.setImageResource(R.drawable.playlist_play);
				}else{
					viewHolder.musicIV.setImageResource(R.drawable.playlist_pause);
				}
			}
			viewHolder.musicName.setText(musicEntity.title.trim());
		}
		return convertView;
	}
	class ViewHolderDLNAMusic {
		ImageView musicIV;
		TextView musicName;
	}

}
