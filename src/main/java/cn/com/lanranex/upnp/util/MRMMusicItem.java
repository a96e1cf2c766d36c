/*
 * Holds one media entry or folder from a content directory: identifiers, URI, DIDL text, display
 * metadata and a file path, plus the service and DIDL object it came from. It is Serializable, but
 * service and content are transient and come back null after deserialization.
 */
package cn.com.lanranex.upnp.util;

import java.io.Serializable;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.DIDLObject;

public class MRMMusicItem implements Serializable{
	public int itemID = 0;
	public String parentID = null;
	public String objectID = null;
	public String uri = null;
	public String didl = null;
	public boolean isFolder = false;
	public boolean isFavorite = false;
	public String title = null;
	public String extension = null;
	public String artist = null;
	public int duration = 0;
	public String filePath = null;
	public transient Service<?, ?> service = null;
	public transient DIDLObject content = null;

	private static final long serialVersionUID = 1L;
	public MRMMusicItem(){
		
	}
	
	/**
	 * Copies every field; service and content are copied as references, so both items share the
	 * same objects.
	 */
	public MRMMusicItem(MRMMusicItem item){
		this();
		this.itemID = item.itemID;
		this.objectID = item.objectID;
		this.parentID = item.parentID;
		
		this.uri = item.uri;
		this.didl = item.didl;
		this.isFolder = item.isFolder;
		this.isFavorite = item.isFavorite;
		this.title = item.title;
		this.extension = item.extension;
		this.artist = item.artist;
		this.duration = item.duration;
		this.service = item.service;
		this.content = item.content;
		this.filePath = item.filePath;
	}
	
    /**
     * Two items are equal when title, uri and filePath all match, two nulls counting as a match;
     * ids, duration, artist and the other fields are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MRMMusicItem)) {
            return false;
        }
        MRMMusicItem other = (MRMMusicItem) obj;
        if (title == null ? other.title != null : !title.equals(other.title)) {
            return false;
        }
        if (uri == null ? other.uri != null : !uri.equals(other.uri)) {
            return false;
        }
        if (filePath == null ? other.filePath != null : !filePath.equals(other.filePath)) {
            return false;
        }
        return true;
    }
}
