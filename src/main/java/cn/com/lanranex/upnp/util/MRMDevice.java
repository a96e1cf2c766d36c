/*
 * Wraps a Cling device and caches its UDN identifier string and friendly name; player and server
 * devices build on it. The device passed in must not be null.
 */
package cn.com.lanranex.upnp.util;

import java.io.UnsupportedEncodingException;

import org.fourthline.cling.model.meta.Device;

public class MRMDevice {
	public String uuid = "";
	public String friendlyName = "";
	public String customName = "";
	public boolean isLocal = false;
	public boolean isChecked = false;
	
	public Device<?, ?, ?> device = null;
	
	public MRMDevice(Device<?, ?, ?> device){
		this.device = device;
		
		this.uuid = device.getIdentity().getUdn().getIdentifierString();
		// If the charset is unsupported, friendlyName keeps its empty default.
		try {
			// re-decode the friendly name as UTF-8
			this.friendlyName = new String(device.getDetails().getFriendlyName().getBytes("iso8859-1"),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
