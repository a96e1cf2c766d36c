// Stand-in for Cling's AndroidUpnpService, written for this project over jUPnP (relocated to
// org.fourthline.cling): what the service's binder offers to its clients.
package org.fourthline.cling.android;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}
