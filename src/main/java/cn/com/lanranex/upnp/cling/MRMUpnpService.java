/*
 * Runs Cling's Android UPnP service under this application's own class, adding no behaviour.
 */
package cn.com.lanranex.upnp.cling;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

public class MRMUpnpService extends AndroidUpnpServiceImpl {
}
