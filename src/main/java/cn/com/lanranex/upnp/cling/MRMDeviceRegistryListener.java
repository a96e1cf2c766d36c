/*
 * Mirrors Cling registry events into the app's shared lists of media servers and renderers. Each
 * callback matches the bare device type name, wraps the device as an MRMServerDevice or
 * MRMPlayerDevice and passes it to deviceAdded or deviceRemoved. Those methods keep the lists and
 * the current selection in step: saved names, subscriptions for the selected player, and reset
 * playback when a selected device leaves. They then post REFRESH_DLNA_DEVICE to the tab control
 * handler. A local MediaServer is logged but never added. Remote devices are added only from the
 * schemas-upnp-org namespace, but removed regardless of namespace.
 */
package cn.com.lanranex.upnp.cling;

import android.os.Message;
import android.util.Log;

import cn.com.lanranex.activity.MRMTabControlActivity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMConstant;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.upnp.util.MRMDevice;
import cn.com.lanranex.upnp.util.MRMPlayerDevice;
import cn.com.lanranex.upnp.util.MRMServerDevice;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

public class MRMDeviceRegistryListener extends DefaultRegistryListener {
   @Override public void localDeviceAdded(Registry registry, LocalDevice localDevice) {//本地服务
      super.localDeviceAdded(registry, localDevice);
      // getType().getType() is the bare name, so any device version of MediaServer or
      // MediaRenderer matches.
      if(localDevice.getType().getType().equals("MediaServer")) {
          Log.i("LanraNex", "---- add local MediaServer");
      } else if(localDevice.getType().getType().equals("MediaRenderer")) {
          deviceAdded(new MRMPlayerDevice(localDevice), false);
      } else {
          Log.i("LanraNex", "-------other device : "+localDevice.getDetails().getFriendlyName());
      }
   }

   @Override public void localDeviceRemoved(Registry registry, LocalDevice localDevice) {
      super.localDeviceRemoved(registry,localDevice);
      if(localDevice.getType().getType().equals("MediaServer")) {
          // A local server is removed through the same path as a remote one, even though
          // localDeviceAdded never lists it.
          deviceRemoved(new MRMServerDevice(localDevice), true);
      } else if(localDevice.getType().getType().equals("MediaRenderer")) {
          deviceRemoved(new MRMPlayerDevice(localDevice), false);
      }

   }
   @Override public void remoteDeviceAdded(Registry registry, RemoteDevice remoteDevice) {//网络设备
      super.remoteDeviceAdded(registry,remoteDevice);

      // Devices from other namespaces are ignored here, but remoteDeviceRemoved does not check the
      // namespace.
      if(remoteDevice.getType().getNamespace().equals("schemas-upnp-org")) {
          if(remoteDevice.getType().getType().equals("MediaServer")) {
              deviceAdded(new MRMServerDevice(remoteDevice), true);
          } else if(remoteDevice.getType().getType().equals("MediaRenderer")) {
              deviceAdded(new MRMPlayerDevice(remoteDevice), false);
          }
      }
   }

   @Override public void remoteDeviceRemoved(Registry registry, RemoteDevice remoteDevice) {
      super.remoteDeviceRemoved(registry,remoteDevice);

      if(remoteDevice.getType().getType().equals("MediaServer")) {
          Log.i("LanraNex", "---- add remote MediaServer");
          deviceRemoved(new MRMServerDevice(remoteDevice), true);
      } else if(remoteDevice.getType().getType().equals("MediaRenderer")) {
          deviceRemoved(new MRMPlayerDevice(remoteDevice), false);
      }



   }
   /**
    * Inserts or replaces a device by UUID. A known UUID is replaced at its old index, so repeated
    * announcements neither duplicate entries nor reorder the list. A new one is appended.
    */
   public void deviceAdded(MRMDevice dev, boolean isServer) {
        // A negative index means the UUID is not yet in the list chosen by isServer.
        int pos = MRMApplication.app.getDeviceIndexByUUID(isServer, dev.uuid);
        // Remote devices take a user-saved name by UUID, falling back to the friendly name; local
        // devices keep whatever customName they already have.
        if (!dev.isLocal) {
            String savedName ;
            if (isServer) {
                savedName = MRMApplication.app.savedServerNameMap.get(dev.uuid);
            } else {
                savedName = MRMApplication.app.savedPlayerNameMap.get(dev.uuid);
            }
            dev.customName = (savedName == null)?dev.friendlyName:savedName;
        }
        if (isServer) {
            Log.i("LanraNex", "-------added Server : " + dev.friendlyName);
            if (pos >= 0) {
                MRMApplication.app.serverDeviceArray.remove(pos);
                MRMApplication.app.serverDeviceArray.add(pos, (MRMServerDevice) dev);
            } else {
                MRMApplication.app.serverDeviceArray.add((MRMServerDevice) dev);
            }
        } else {
            Log.i("2323", "(MRMPlayerDevice) dev).deviceIP).="+((MRMPlayerDevice) dev).deviceIP);
            Log.i("LanraNex", "-------added Render : " + dev.friendlyName+" : "+((MRMPlayerDevice) dev).deviceIP);
            Log.i("222","fjkdsjfkdsjkfds");
            // Restores the selection mark for the player that was current last time, matched by
            // UUID.
            if (MRMApplication.app.savedCurPlayerUUID != null &&
                    MRMApplication.app.savedCurPlayerUUID.equals(dev.uuid)) {
                dev.isChecked = true;
            }
            if (pos >= 0) {
                MRMApplication.app.playerDeviceArray.remove(pos);
                MRMApplication.app.playerDeviceArray.add(pos, (MRMPlayerDevice) dev);
            } else {
                MRMApplication.app.playerDeviceArray.add((MRMPlayerDevice) dev);
                int lastIndex = MRMApplication.app.playerDeviceArray.size() -1;

            }

            // Auto-selects a player when the DLNA control activity exists, the model is DM838,
            // there is exactly one channel model entry and no current player. The player at that
            // entry's IP becomes current, and both it and the added device are marked checked.
            if (MRMApplication.DlnaControlActivity != null &&
                    MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838 &&
                    MRMTabControlActivity.chaModelList.size() == 1 &&
                    MRMApplication.app.curPlayerDevice == null) {
                MRMPlayerDevice newPlayer = MRMApplication.app.getPlayerDeviceByIP(
                    MRMTabControlActivity.chaModelList.get(0).getDeviceIp());
                if (newPlayer != null) {
                    MRMApplication.app.curPlayerDevice = newPlayer;
                    newPlayer.isChecked = true;
                    dev.isChecked = true;
                }
            }
            // Only a checked player is subscribed. A new one gets a fresh subscription. One that
            // is already listed has both subscriptions rebuilt.
            if (dev.isChecked == true) {
                if (pos <0) {
                	Log.i("222","deviceAdded,pos < 0");
                    MRMApplication.app.createSubscription(dev);
                } else {
                    Log.i("222","deviceAdded,pos >=0");
                    Log.i("LanraNex", "-------Subscription again !!!");
                    MRMApplication.app.recreateSubscription(true);
                    MRMApplication.app.recreateSubscription(false);
                }
            }
        }
        // The refresh is posted only when the tab activity, the play control activity and its
        // handler all exist.
        if (MRMApplication.tabActivity != null &&
                MRMApplication.playControlActivity != null &&
                MRMApplication.playControlActivity.myHandler2 != null) {
            Message msg = Message.obtain();
            msg.what = MRMTabControlActivity.REFRESH_DLNA_DEVICE;
            MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
        }
    }

    /**
     * The given device is a new wrapper, so the stored instance is looked up by UUID and that
     * instance is removed from the list.
     */
    public void deviceRemoved(MRMDevice device, boolean isServer) {
        MRMDevice existDevice = MRMApplication.app.getDeviceObjectByUUID(isServer, device.uuid);
        MRMApplication.app.getDeviceIndexByUUID(isServer, device.uuid);
        boolean isDeviceChecked = false;
        if (existDevice != null) {
            if (isServer) {
                // Losing the selected server resets the library type, the folder list, the playing
                // data and the player bar controls.
                if (existDevice.isChecked) {
                    /* reset library */
                    MRMApplication.app.libraryType = MRMConstant.LibraryType.LT_NONE;
                    MRMApplication.app.musicFolderArray.clear();
                    MRMApplication.app.resetPlayingData();
                    if (MRMApplication.playService != null) {
                        MRMApplication.playService.setPlayerBarControls(null);
                    }
                }
            }
            if (existDevice.isChecked) {
                if (isServer) {
                    MRMApplication.app.curServerDevice = null;
                } else {
                    Log.i("222","12131...");
                	// Assumes curPlayerDevice is set whenever a checked player exists. Its state
                	// is set to stopped and passed to the play service before the reference is
                	// cleared.
                	MRMApplication.app.curPlayerDevice.transportState = MRMPlayerDevice.TransState.TS_STOPPED;
                    if (MRMApplication.playService != null) {
        			MRMApplication.playService.
                    	handleTransportStateChanged(MRMApplication.app.curPlayerDevice.transportState);
                    }
                    MRMApplication.app.curPlayerDevice = null;
                }
                isDeviceChecked = true;
            }
            // List.remove(Object) removes the stored instance found above.
            if (isServer) {
                MRMApplication.app.serverDeviceArray.remove(existDevice);
            } else {
                MRMApplication.app.playerDeviceArray.remove(existDevice);
            }
        }
        // Even an unknown device is logged and triggers a refresh.
        if (isServer) {
            Log.i("LanraNex", "-------remove server"+ device.friendlyName);
        } else {
            Log.i("LanraNex", "------remove render"+
                device.friendlyName + " : " + ((MRMPlayerDevice) device).deviceIP);
            // The position timer is cancelled only when the removed player was the selected one.
            if (isDeviceChecked == true && MRMApplication.playService != null) {
                MRMApplication.playService.cancelPositionTimer();
            }
        }
        if (MRMApplication.tabActivity != null &&
                MRMApplication.playControlActivity != null && 
                MRMApplication.playControlActivity.myHandler2 != null) {
            Message msg = Message.obtain();
            msg.what = MRMTabControlActivity.REFRESH_DLNA_DEVICE;
            MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
        }
    }
}
