/*
 * Shows the device's playlist in a dialog from the static musicListThis, and marks the row at
 * app.mCurrentMusicIndex with a play or pause icon according to RequestVarSet.setPlayState. Each
 * construction replaces the static list with a fresh copy, while update appends to it.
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
import cn.com.lanranex.entity.MRMMusicEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.protocal.MRMProtocal;

import java.util.ArrayList;
import java.util.List;

public class MRMDialogMp3PlayListAdapter extends BaseAdapter {
	/**
	 * Static, so it always holds the list of the most recently constructed adapter.
	 */
	public static List<MRMMusicEntity> musicListThis;

	private LayoutInflater infalter;

	public MRMDialogMp3PlayListAdapter(Context context, List<MRMMusicEntity> musicList) {
		infalter = LayoutInflater.from(context);
		musicListThis = new ArrayList<MRMMusicEntity>();
		if (musicList != null && !musicList.isEmpty()) {
			musicListThis.addAll(musicList);
		}

	}

	/**
	 * Appends without clearing, so repeated calls grow the list. A null or empty input adds
	 * nothing but still refreshes the view.
	 */
	public void update(List<MRMMusicEntity> musicList) {
		if (musicList != null && !musicList.isEmpty()) {
			musicListThis.addAll(musicList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return musicListThis.size();
	}

	@Override
	public Object getItem(int position) {
		return !musicListThis.isEmpty() ? musicListThis.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderMusic viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolderMusic();
			convertView = infalter.inflate(R.layout.dialog_playlist_listitem, null);
			viewHolder.musicIV = (ImageView) convertView.findViewById(R.id.iv_music_list_item);
			viewHolder.musicName = (TextView) convertView.findViewById(R.id.tv_music_name_music_list_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderMusic) convertView.getTag();
		}

		if (!musicListThis.isEmpty()) {
			MRMMusicEntity musicEntity = musicListThis.get(position);
			// The plain icon goes first, so a recycled row drops an old play or pause mark.
			viewHolder.musicIV.setImageResource(R.drawable.icon_music);
			// The trimmed name is shown after one leading space.
			viewHolder.musicName.setText(" " + musicEntity.getMusicName().trim());

			// -1 means no current track, so no row gets a mark.
			if (MRMApplication.app.mCurrentMusicIndex != -1
					&& MRMApplication.app.mCurrentMusicIndex == position) {
				// STATUS_PALY shows the play icon, and any other state shows pause.
				if (MRMApplication.RequestVarSet.setPlayState == MRMProtocal.PlayStatus.STATUS_PALY) {
					viewHolder.musicIV.setImageResource(R.drawable.playlist_play);
				} else {
					viewHolder.musicIV.setImageResource(R.drawable.playlist_pause);
				}
			}
		}
		return convertView;
	}

	class ViewHolderMusic {
		ImageView musicIV;
		TextView musicName;
	}

}
