/*
 * Marks a media server device; it adds nothing to the wrapper.
 */
package cn.com.lanranex.upnp.util;

import org.fourthline.cling.model.meta.Device;

public class MRMServerDevice extends MRMDevice {

	public MRMServerDevice(Device<?, ?, ?> device) {
		super(device);
	}
}
