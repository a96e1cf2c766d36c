/*
 * Answers UPnP Browse requests from the static MRMContentTree, and an unknown ID fails with
 * NO_SUCH_OBJECT. A metadata browse returns the node itself, with a total of 1. A children browse
 * lists the sub-containers first, then the items, and returns the page that starts at firstResult.
 * The DIDL is serialised by DIDLParser, and any error there becomes CANNOT_PROCESS.
 */
package cn.com.lanranex.upnp.cling;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.fourthline.cling.support.contentdirectory.ContentDirectoryErrorCode;
import org.fourthline.cling.support.contentdirectory.ContentDirectoryException;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

/**
 * ContentDirectory of the local media server: browses MRMContentTree, the metadata of a node or
 * its children (containers first, then items) a page at a time.
 */
public class MRMContentDirectoryService extends AbstractContentDirectoryService {

	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
			long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
		MRMContentNode node = MRMContentTree.getNode(objectID);
		if (node == null) {
			throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
		}
		DIDLContent didl = new DIDLContent();
		long total = 1;
		if (browseFlag == BrowseFlag.METADATA) {
			if (node.isItem()) {
				didl.addItem(node.getItem());
			} else {
				didl.addContainer(node.getContainer());
			}
		} else {
			List<DIDLObject> children = new ArrayList<DIDLObject>();
			// An item has no children, so browsing the children of an item gives an empty page
			// with a total of 0.
			if (!node.isItem()) {
				children.addAll(node.getContainer().getContainers());
				children.addAll(node.getContainer().getItems());
			}
			total = children.size();
			// maxResults 0 means everything that remains. For example, 5 children with firstResult
			// 2 and maxResults 10 gives end = min(5, 12) = 5, so children 2 to 4 are returned.
			long end = maxResults == 0 ? total : Math.min(total, firstResult + maxResults);
			for (long i = firstResult; i < end; i++) {
				DIDLObject child = children.get((int) i);
				if (child instanceof Container) {
					didl.addContainer((Container) child);
				} else {
					didl.addItem((Item) child);
				}
			}
		}
		try {
			// didl.getCount() is the number of objects on this page; total is the full child count
			// that clients page against.
			return new BrowseResult(new DIDLParser().generate(didl), didl.getCount(), total);
		} catch (Exception e) {
			throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
		}
	}
}
