/*
 * Backs a dialog list that browses DLNA media on two levels: the root level shows the folder list,
 * and any other level shows music items, which may themselves be folders. The static
 * currentFolderIndex picks which list getCount, getItem and getView read, and the constructor
 * resets it to 0. update refills only the list for the current level. At a non-zero level it also
 * stores a copy of the items in the active control activity's parentItemList, keyed by the level,
 * and makes that copy the app's current song array. Callers set currentFolderIndex before calling
 * update, because update uses it to choose which list to refill.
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
import cn.com.lanranex.activity.MRMDLNAControlActivity;
import cn.com.lanranex.activity.MRMTabControlActivity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.upnp.util.MRMMusicFolder;
import cn.com.lanranex.upnp.util.MRMMusicItem;

import java.util.ArrayList;
import java.util.List;

public class MRMDialogDlnaFolderAdapter extends BaseAdapter {
	private List<MRMMusicFolder> musicFolderList = null;

	private List<MRMMusicItem> musicItemList =null;
	private LayoutInflater inflater;
	private Context context;
	public static final int folderIndex1=0;
	public static final int folderIndex2=1;
	/**
	 * Static, so every instance shares it. 0 selects musicFolderList, and any other value selects
	 * musicItemList.
	 */
	public static int currentFolderIndex=0;
	public MRMDialogDlnaFolderAdapter(Context context,List<MRMMusicFolder> musicFolderList) {
		currentFolderIndex=0;
		this.musicFolderList =new ArrayList<MRMMusicFolder>();
		this.musicItemList=new ArrayList<MRMMusicItem>();
		// A null or empty list leaves the folder list empty, so getCount returns 0 at the root
		// level.
		if (musicFolderList != null && !musicFolderList.isEmpty()) {
			this.musicFolderList.addAll(musicFolderList);
		}
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		

	}
	public void update(List<MRMMusicFolder> musicFolderList,List<MRMMusicItem> musicItemList) {
		// At level 0 only the folders are replaced, and musicItemList keeps its old contents.
		if (currentFolderIndex==0) {
			this.musicFolderList.clear();
			if (musicFolderList != null && !musicFolderList.isEmpty()) {
				this.musicFolderList.addAll(musicFolderList);
			}
		}else{
			this.musicItemList.clear();
			if (musicItemList != null && !musicItemList.isEmpty()) {
				this.musicItemList.addAll(musicItemList);
				// A separate copy, so a later clear of musicItemList does not empty the list
				// stored in parentItemList or mCurSongsArray.
				List<MRMMusicItem> newList =new ArrayList<MRMMusicItem>();
				newList.addAll(this.musicItemList);
				// The DLNA control activity's map is used while MRMApplication.DlnaControlActivity
				// is set, and the tab activity's map otherwise. With an empty input the items are
				// cleared, but neither map nor mCurSongsArray changes.
				if (MRMApplication.DlnaControlActivity != null) {
					MRMDLNAControlActivity.parentItemList.put(currentFolderIndex, newList);
				}else{
					MRMTabControlActivity.parentItemList.put(currentFolderIndex, newList);
				}
				
				MRMApplication.app.mCurSongsArray = newList;
			}
		}
		
		notifyDataSetChanged();
	}


	public int getCount() {
		if (currentFolderIndex==0) {
			return musicFolderList.size();
		}
		return musicItemList.size();
	}

	public Object getItem(int position) {
		if (currentFolderIndex==0) {
			return musicFolderList.get(position);
		}
		return musicItemList.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolderDLNAPlayFolder musicOrFolder = null;
		if (convertView == null) {
			musicOrFolder = new ViewHolderDLNAPlayFolder();
			convertView = inflater.inflate(R.layout.dialog_folder_listitem, null);
			musicOrFolder.folderOrMusicIV = (ImageView) convertView
					.findViewById(R.id.iv_isfolder_play_list);
			musicOrFolder.musicOrFolderName = (TextView) convertView
					.findViewById(R.id.tv_music_folder_name_play_list);

			convertView.setTag(musicOrFolder);
		} else {
			musicOrFolder = (ViewHolderDLNAPlayFolder) convertView.getTag();
		}
		// Rows alternate backgrounds: positions 0, 2, 4 get list_item_bg1, and 1, 3, 5 get
		// list_item_bg2.
		if (position % 2 == 0) {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg1));
		} else {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg2));
		}
		if(currentFolderIndex==0){
			musicOrFolder.folderOrMusicIV.setImageResource(R.drawable.icon_folder);
			musicOrFolder.musicOrFolderName.setText(musicFolderList.get(position).title);
			
		}else {
			// Below the root, the item's isFolder flag chooses the icon, and the title is shown
			// either way.
			if(musicItemList.get(position).isFolder){
				musicOrFolder.folderOrMusicIV.setImageResource(R.drawable.icon_folder);
				musicOrFolder.musicOrFolderName.setText(musicItemList.get(position).title);
			}else{
				musicOrFolder.folderOrMusicIV.setImageResource(R.drawable.icon_music);			
				musicOrFolder.musicOrFolderName.setText(musicItemList.get(position).title);
			}
		}
	
		return convertView;
	}


	/**
	 * Caches the row's views in the tag, so findViewById runs only when a row is inflated.
	 */
	class ViewHolderDLNAPlayFolder {
		ImageView folderOrMusicIV;
		TextView musicOrFolderName;
	}

}
