/*
 * Backs a dialog for browsing device storage on three levels chosen by
 * MRMApplication.app.currentFolderIndex: 0 shows root names, 1 shows a mix of folder paths and
 * tracks, and 2 shows track names. The root names are fixed in the constructor. For models other
 * than DEVICE_DM838 they are "SD" and/or "USB", whichever root container exists. For DEVICE_DM838
 * they are the container names of the single checked channel. update refills musicOrFolderList,
 * and at level 1 it records in musicOrFolderMap whether each path is a folder. getView reads that
 * map to choose the icon and to shorten folder paths.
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
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.entity.MRMContainerEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.tools.MRMPrintLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRMDialogMp3FolderAdapter extends BaseAdapter {
	private List<String> musicOrFolderList;
	/**
	 * Built once in the constructor, and update never changes it, so level 0 always shows the same
	 * roots.
	 */
	private ArrayList<String> rootName = new ArrayList<String>();
	/**
	 * Keyed by the full path string, so duplicate paths share one entry, and entries from earlier
	 * level-1 updates are never removed.
	 */
	public Map<String, Boolean> musicOrFolderMap = null;
	/**
	 * Scratch value reused by each iteration of the loop in update.
	 */
	private boolean isFolder = false;
	private LayoutInflater inflater;
	private Context context;

	public MRMDialogMp3FolderAdapter(Context context, List<String> musicOrFolderList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;

		this.musicOrFolderList = new ArrayList<String>();
		musicOrFolderMap = new HashMap<String, Boolean>();

		if (musicOrFolderList != null && !(musicOrFolderList.isEmpty())) {
			this.musicOrFolderList.addAll(musicOrFolderList);
		}
		// On a DEVICE_DM838 with no root container the list can still be empty, and on other
		// models it holds at most two names.
		if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838)
		{
			if (MRMApplication.app.sdRootContainer!=null)
				rootName.add("SD");
			if (MRMApplication.app.usbRootContainer!=null)
				rootName.add("USB");
		} else {
			// With exactly one channel checked, its containers form the root entries
			if(MRMApplication.app.chanCheckedIDList.size()==1)
			{
				
				// The channel id is stored as a string and parsed here. A non-numeric value makes
				// Integer.valueOf throw NumberFormatException.
				int channel_id=Integer.valueOf(MRMApplication.app.chanCheckedIDList.get(0));
			    int chIndex=MRMApplication.app.findChannelByChannelID(channel_id);
				// A negative index adds no root entries, so level 0 shows an empty list.
				if (chIndex>=0) {
					MRMChannelEntity channel = MRMApplication.app.channelList.get(chIndex);
					for (MRMContainerEntity container : channel.ContainerEntity) 
						rootName.add(container.getContainerName());	
				}
			}

		}
	}

	public void update(List<String> musicOrFolderList) {
		// Level 0 only refreshes, since its root names come from the constructor.
		if (MRMApplication.app.currentFolderIndex == 0) {
			
			
		} else if (MRMApplication.app.currentFolderIndex == 1) {
			if (musicOrFolderList != null && !(musicOrFolderList.isEmpty())) {
				// The list is cleared only when a non-empty replacement is at hand.
				this.musicOrFolderList.clear();
				this.musicOrFolderList.addAll(musicOrFolderList);
				// Entries under /mnt/udisk/ or /mnt/yaffs2/ are folders, others are tracks
				for (int i = 0; i < this.musicOrFolderList.size(); i++) {
					if (this.musicOrFolderList.get(i).startsWith("/mnt/udisk/")
							|| this.musicOrFolderList.get(i).startsWith("/mnt/yaffs2/")) {
						isFolder = true;
					} else {
						isFolder = false;
					}
					musicOrFolderMap.put(this.musicOrFolderList.get(i), isFolder);
				}
				
			} else if (musicOrFolderList.isEmpty()) {
				// An empty list at level 1 clears the rows but leaves the folder map as it was.
				this.musicOrFolderList.clear();

			}
		} else if (MRMApplication.app.currentFolderIndex == 2) {
			// Level 2 replaces the list outright and builds no folder map, because getView shows
			// every entry there as a track.
			this.musicOrFolderList.clear();
			this.musicOrFolderList.addAll(musicOrFolderList);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		// Any level other than 0, 1 or 2 leaves the count at -1.
		int ct = -1;
		if (MRMApplication.app.currentFolderIndex == 0) {
			ct = rootName.size();
		} else if (MRMApplication.app.currentFolderIndex == 1) {
			
			MRMPrintLog.i("LanraNex", "musicOrFolderList.size=" + musicOrFolderList.size());
			ct = musicOrFolderList.size();
		} else if (MRMApplication.app.currentFolderIndex == 2) {
			ct = musicOrFolderList.size();
		}
		return ct;
	}

	public Object getItem(int position) {
		if (MRMApplication.app.currentFolderIndex == 0) {
			return rootName.get(position);
		} else if (MRMApplication.app.currentFolderIndex == 1) {
			return musicOrFolderList.get(position);
		} else if (MRMApplication.app.currentFolderIndex == 2) {
			return musicOrFolderList.get(position);
		}
		// Levels outside 0 to 2 return null.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MRMPrintLog.i("LanraNex", "MRMApplication.app.currentFolderIndex=" + MRMApplication.app.currentFolderIndex);
		ViewHolderMusicOrFolder musicOrFolder = null;
		if (convertView == null) {
			musicOrFolder = new ViewHolderMusicOrFolder();
			convertView = inflater.inflate(R.layout.dialog_folder_listitem, null);
			musicOrFolder.folderOrMusicIV = (ImageView) convertView.findViewById(R.id.iv_isfolder_play_list);
			musicOrFolder.musicOrFolderName = (TextView) convertView.findViewById(R.id.tv_music_folder_name_play_list);

			convertView.setTag(musicOrFolder);
		} else {
			musicOrFolder = (ViewHolderMusicOrFolder) convertView.getTag();
		}
		if (position % 2 == 0) {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg1));
		} else {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg2));
		}
		if (MRMApplication.app.currentFolderIndex == 0) {
			musicOrFolder.folderOrMusicIV.setImageResource(R.drawable.icon_folder);
			musicOrFolder.musicOrFolderName.setText(rootName.get(position));
		} else if (MRMApplication.app.currentFolderIndex == 1) {
			String name = musicOrFolderList.get(position);
			// The map value decides the icon, so every level-1 row must have been entered in
			// musicOrFolderMap by update.
			if (musicOrFolderMap.get(musicOrFolderList.get(position))) {
				musicOrFolder.folderOrMusicIV.setImageResource(R.drawable.icon_folder);
				// A folder path shows only the part between the mount prefix and the last slash.
				// For example, "/mnt/udisk/Rock/Live/a.mp3" becomes "Rock/Live". With no slash after
				// the prefix the rest shows whole: "/mnt/udisk/Rock" becomes "Rock".
				if (musicOrFolderList.get(position).startsWith("/mnt/udisk/")) {
					name = name.substring(name.indexOf("/mnt/udisk/") + "/mnt/udisk/".length(),
							name.lastIndexOf("/") < "/mnt/udisk/".length() ? name.length() : name.lastIndexOf("/"));
				} else if (musicOrFolderList.get(position).startsWith("/mnt/yaffs2/")) {
					name = name.substring(name.indexOf("/mnt/yaffs2/") + "/mnt/yaffs2/".length(),
							name.lastIndexOf("/") < "/mnt/yaffs2/".length() ? name.length() : name.lastIndexOf("/"));
				}
			} else {
				musicOrFolder.folderOrMusicIV.setImageResource(R.drawable.icon_music);
			}
			// Both folder and track names are trimmed before display, and a track shows its full
			// string.
			name = name.trim();
			musicOrFolder.musicOrFolderName.setText(name.trim());
		} else if (MRMApplication.app.currentFolderIndex == 2) {
			// Level 2 shows each entry whole, trimmed, with the music icon.
			String name = musicOrFolderList.get(position);
			musicOrFolder.folderOrMusicIV.setImageResource(R.drawable.icon_music);
			musicOrFolder.musicOrFolderName.setText(name.trim());
		}

		return convertView;
	}

	class ViewHolderMusicOrFolder {
		ImageView folderOrMusicIV;
		TextView musicOrFolderName;
	}

}
