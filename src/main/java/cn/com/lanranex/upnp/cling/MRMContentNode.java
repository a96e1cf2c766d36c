package cn.com.lanranex.upnp.cling;

import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

/**
 * One node of the local media server's content tree: a container, or an item with the full
 * path of its file.
 */
public class MRMContentNode {

	private String id;
	private Container container;
	private Item item;
	private String fullPath;

	public MRMContentNode(String id, Container container) {
		this.id = id;
		this.container = container;
	}

	public MRMContentNode(String id, Item item, String fullPath) {
		this.id = id;
		this.item = item;
		this.fullPath = fullPath;
	}

	public String getId() {
		return id;
	}

	public Container getContainer() {
		return container;
	}

	public Item getItem() {
		return item;
	}

	public String getFullPath() {
		return fullPath;
	}

	public boolean isItem() {
		return item != null;
	}
}
