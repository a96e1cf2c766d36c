// Stand-in for Cling's AndroidUpnpServiceImpl, written for this project over jUPnP (relocated to
// org.fourthline.cling): an Android service that runs a UpnpServiceImpl while it exists.
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

    protected UpnpService upnpService;
    private Thread startup;
    private final IBinder binder = new UpnpBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new UpnpServiceImpl(new Configuration());
        // The network setup must not run on the main thread; callers wait for it through the binder.
        startup = new Thread(upnpService::startup, "UPnP startup");
        startup.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        awaitStartup();
        upnpService.shutdown();
        super.onDestroy();
    }

    private void awaitStartup() {
        try {
            startup.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // jUPnP's public constructors refuse to run on Android; the protected one can skip that check.
    static class Configuration extends DefaultUpnpServiceConfiguration {
        Configuration() {
            super(false);
        }
    }

    class UpnpBinder extends Binder implements AndroidUpnpService {

        @Override
        public Registry getRegistry() {
            awaitStartup();
            return upnpService.getRegistry();
        }

        @Override
        public ControlPoint getControlPoint() {
            awaitStartup();
            return upnpService.getControlPoint();
        }
    }
}
