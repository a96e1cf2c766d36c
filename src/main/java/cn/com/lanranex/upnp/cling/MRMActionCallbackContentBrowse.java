/*
 * Handles the reply to a ContentDirectory Browse request for the direct children of one container,
 * sorted ascending by title. In item mode it rebuilds the shared song list: folders from child
 * containers first, then audio items. Each audio item carries hand-built DIDL-Lite metadata. In
 * folder mode it rebuilds the shared folder list from child containers only. It then clears the
 * app's current-operation flag and posts REFRESH_REMOTE_FOLDER to one control activity's handler.
 * A failure clears the flag and moves the folder adapter's index back one step.
 */
package cn.com.lanranex.upnp.cling;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.lanranex.activity.MRMDLNAControlActivity;
import cn.com.lanranex.activity.MRMTabControlActivity;
import cn.com.lanranex.adapter.MRMDialogDlnaFolderAdapter;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMCommomMethod;
import cn.com.lanranex.global.MRMConstant;
import cn.com.lanranex.upnp.util.MRMMusicFolder;
import cn.com.lanranex.upnp.util.MRMMusicItem;

import java.util.Locale;
import java.util.logging.Logger;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

public class MRMActionCallbackContentBrowse extends Browse {

    private static Logger log = Logger.getLogger(MRMActionCallbackContentBrowse.class.getName());

    /**
     * Chooses which shared list received rebuilds: true for mCurSongsArray, false for
     * musicFolderArray.
     */
    private boolean isBrowsingItem = false;
    /**
     * Stored on each produced entry so that later actions on that entry go to the same server.
     */
    private Service<?,?> service = null;

    public MRMActionCallbackContentBrowse(boolean isBrowsingItem,
        Service<?,?> service, Container container) {
        // Filter "*" asks for all properties, starting at the first child, ordered ascending by
        // dc:title.
        super(service, container.getId(),
                BrowseFlag.DIRECT_CHILDREN, "*", 0, null, new
                SortCriterion(true, "dc:title"));
        this.isBrowsingItem = isBrowsingItem;
        this.service = service;
    }

    @Override
    public void received(ActionInvocation actionInvocation, DIDLContent didl) {
        log.fine("Received browse action DIDL descriptor, creating tree nodes");
        if (isBrowsingItem) {
            // Cleared first, so the list holds only this container's children; containers are
            // added before items, so folders come first.
            MRMApplication.app.mCurSongsArray.clear();
            for (Container childContainer : didl.getContainers()) {
                Log.i("LanraNex", "add child container - "+childContainer.getTitle());
                MRMMusicItem musicItem = new MRMMusicItem();
                musicItem.objectID = childContainer.getId();
                musicItem.parentID = childContainer.getParentID();
                musicItem.title = childContainer.getTitle();
                musicItem.isFolder = true;
                musicItem.service = service;
                musicItem.content = childContainer;
                MRMApplication.app.mCurSongsArray.add(musicItem);
            }
            for (Item childItem : didl.getItems()) {
                // Keeps only audio classes: object.item.audioItem.musicTrack passes, while
                // object.item.videoItem is skipped.
                if (childItem.getClazz().getValue().startsWith("object.item.audioItem")) {
                    MRMMusicItem musicItem = new MRMMusicItem();
                    musicItem.objectID = childItem.getId();
                    musicItem.parentID = childItem.getParentID();
                    musicItem.title = childItem.getTitle();
                    musicItem.uri = childItem.getFirstResource().getValue(); //res
                    musicItem.duration = MRMCommomMethod.getPositionInt(childItem.getFirstResource().getDuration());
                    musicItem.artist = childItem.getCreator();
                    musicItem.isFolder = false;
                    musicItem.service = service;
                    musicItem.content = childItem;
					// The same fixed protocolInfo is written into every res element built below.
					String protocolInfo = "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000";
					// The duration is formatted as seconds into hh:mm:ss: 3725 gives 3725/3600 =
					// 1, 3725%3600/60 = 2, 3725%60 = 5, so "01:02:05". Locale.ENGLISH keeps the
					// digits ASCII.
					String strDuration = String.format(Locale.ENGLISH, "%02d:%02d:%02d", 
						musicItem.duration/3600, 
						musicItem.duration%3600/60, 
						musicItem.duration%60); 
					// Text values are HTML-encoded so characters such as & or < cannot break the
					// XML; String.valueOf turns a null artist into the text "null". Creator, genre
					// and class are fixed values.
					musicItem.didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"><item id=\"" +
						TextUtils.htmlEncode(musicItem.objectID) + "\" parentID=\"" + TextUtils.htmlEncode(musicItem.parentID) + "\" restricted=\"1\">" +
						"<dc:title>" + TextUtils.htmlEncode(musicItem.title) + "</dc:title>" +
						"<dc:creator>Unknown</dc:creator>" +
						"<upnp:artist>" + TextUtils.htmlEncode(String.valueOf(musicItem.artist)) + "</upnp:artist>" +
						"<upnp:genre>Unknown</upnp:genre>" +
						"<res duration=\"" + strDuration + "\" protocolInfo=\"" + protocolInfo + "\">" + TextUtils.htmlEncode(musicItem.uri) + "</res>" +
						"<upnp:class>object.item.audioItem.musicTrack</upnp:class></item></DIDL-Lite>";
                    MRMApplication.app.mCurSongsArray.add(musicItem);
                }
            }
        } else {
            // Folder mode ignores child items and records only containers, each marked as a remote
            // playlist.
            MRMApplication.app.musicFolderArray.clear();
            for (Container childContainer : didl.getContainers()) {
                MRMMusicFolder remoteFolder = new MRMMusicFolder();
                remoteFolder.listType = MRMConstant.PlayListType.PLT_REMOTE;
                remoteFolder.title = childContainer.getTitle();
                remoteFolder.objectID = childContainer.getId();
                remoteFolder.service = service;
                remoteFolder.container = childContainer;
                MRMApplication.app.musicFolderArray.add(remoteFolder);
            }
        }
        // Cleared after the list is rebuilt and before the UI is told to refresh.
        MRMApplication.app.mCurrentOperating = MRMConstant.OPER_NONE;
        // Only one handler is notified; the DLNA control activity wins when both exist.
        if (MRMApplication.DlnaControlActivity != null &&
                MRMApplication.DlnaControlActivity.myHandler2 != null) {
            Message msg = Message.obtain();
            msg.what = MRMDLNAControlActivity.REFRESH_REMOTE_FOLDER;
            MRMApplication.DlnaControlActivity.myHandler2.sendMessage(msg);
        } else if (MRMApplication.playControlActivity != null &&
                MRMApplication.playControlActivity.myHandler2 != null) {
            Message msg = Message.obtain();
            msg.what = MRMTabControlActivity.REFRESH_REMOTE_FOLDER;
            MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
        }
    }

    @Override
    public void updateStatus(Status paramStatus) {
    }

    @Override
    public void failure(ActionInvocation invocation,
            UpnpResponse operation, String defaultMsg) {
        MRMApplication.app.mCurrentOperating = MRMConstant.OPER_NONE;
        Log.i("LanraNex", "ContentBrowse failure : " + defaultMsg);
        // Only the flag and this shared index change here; neither list is cleared and no refresh
        // message is sent.
        MRMDialogDlnaFolderAdapter.currentFolderIndex -= 1;
    }
}
