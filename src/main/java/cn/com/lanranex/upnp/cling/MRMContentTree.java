/*
 * Keeps the media server's nodes in a static map keyed by object ID. The root container, with ID
 * "0" and parent "-1", is built and registered when the class loads. addNode stores further nodes
 * by ID, and a repeated ID replaces the earlier node.
 */
package cn.com.lanranex.upnp.cling;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.WriteStatus;
import org.fourthline.cling.support.model.container.Container;

/**
 * The local media server's content: nodes by object ID, under the root container "0".
 */
public class MRMContentTree {

	public final static String ROOT_ID = "0";

	/**
	 * Declared before rootNode, so the map already exists when createRootNode runs during static
	 * initialisation. If the two were swapped, the put would hit a null map.
	 */
	private static Map<String, MRMContentNode> contentMap = new ConcurrentHashMap<String, MRMContentNode>();

	private static MRMContentNode rootNode = createRootNode();

	private static MRMContentNode createRootNode() {
		Container root = new Container(ROOT_ID, "-1", "Root", "Sample MediaServer",
				new DIDLObject.Class("object.container"), Integer.valueOf(0));
		root.setRestricted(true);
		root.setSearchable(true);
		root.setWriteStatus(WriteStatus.NOT_WRITABLE);
		MRMContentNode node = new MRMContentNode(ROOT_ID, root);
		contentMap.put(ROOT_ID, node);
		return node;
	}

	public static MRMContentNode getRootNode() {
		return rootNode;
	}

	public static MRMContentNode getNode(String id) {
		return contentMap.get(id);
	}

	public static void addNode(String id, MRMContentNode node) {
		contentMap.put(id, node);
	}
}
