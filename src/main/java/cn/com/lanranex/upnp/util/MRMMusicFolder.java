package cn.com.lanranex.upnp.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.container.Container;

/**
 * Only listID, listType, objectID, imageID and title survive serialization. The child list,
 * service and container are transient.
 */
public class MRMMusicFolder implements Serializable{
	public int listID = -1;
	public byte listType = 0;
	public String objectID = null;
	public int imageID = 0;
	public String title = null;
	private static final long serialVersionUID = 1L;
	public transient List<MRMMusicItem> musicItemArray = new ArrayList<MRMMusicItem>(); //store music folder's children
	public transient Service<?, ?> service = null;
	public transient Container container = null;
	
	/**
	 * Matches by filePath only and returns the first child found, or null. An item with no
	 * filePath matches none.
	 */
	public MRMMusicItem getMusicItem(MRMMusicItem mItem){
		MRMMusicItem item = null;
		for(Iterator<MRMMusicItem> iter = musicItemArray.iterator(); iter.hasNext();){
			item = iter.next();
			if(mItem.filePath != null && mItem.filePath.equals(item.filePath)){
				return item;
			}
		}
		return null;
	}
}
