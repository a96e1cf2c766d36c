/*
 * Adds a renderer's cached playback state to the device wrapper: mute, volume and its range,
 * transport state, position, duration and the device's IP host. MRMSubscriptionCallback updates
 * isMute and volume from events and reads transportState when a subscription is established.
 */
package cn.com.lanranex.upnp.util;

import android.util.Log;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;

public class MRMPlayerDevice extends MRMDevice {
	
	/**
	 * status starts at this value until something assigns a real one.
	 */
	public static final byte INVALID_STATUS = -1;

    /**
     * Byte codes held in transportState; only TS_PLAYING is treated as playing when a subscription
     * is established.
     */
    public static final class TransState {
        public static final byte TS_STOPPED = 0;
        public static final byte TS_PLAYING = 1;
        public static final byte TS_PAUSED = 2;
        public static final byte TS_OTHER = 3;
    }
	
	public int mode;
	public boolean isMute = false;
	public int maxVolume = 100;
	public int minVolume = 0;
	public int volume;
	public byte status = INVALID_STATUS;
	public int position = 0;
	public int trackDuration = 0;
	public byte transportState;
	public byte identifier;
	public int timeToShutdown = -2;
	public String version;
	public String deviceIP;
	
	public MRMPlayerDevice(Device<?, ?, ?> device){
		super(device);
		if(this.device.getDetails().getBaseURL() != null){
			deviceIP = this.device.getDetails().getBaseURL().getHost();
		}else{
			// no base URL: fall back to the descriptor URL host
			Log.i("222","getBaseURL error:deviceIP=" + ((RemoteDevice) device).getIdentity().getDescriptorURL().getHost());
			// The fallback casts to RemoteDevice, so a device with no base URL must be remote or
			// this cast throws.
			deviceIP = ((RemoteDevice) this.device).getIdentity().getDescriptorURL().getHost();
		}
		
	}
}
