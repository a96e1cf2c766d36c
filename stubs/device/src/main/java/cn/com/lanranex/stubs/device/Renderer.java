// Stands in for the DLNA renderer in each device (the host box's network module, each mini): a UPnP
// MediaRenderer (AVTransport, RenderingControl, ConnectionManager, LastChange events) on jUPnP,
// one UPnP stack per device IP, bound to that IP only. Playing fetches the URI over HTTP and then
// "plays" for the track's duration (DIDL res duration, else 5 s), then stops. Metadata that is not
// DIDL-Lite XML is refused. Logs each action.
package cn.com.lanranex.stubs.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.ServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.TransportStatus;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.lastchange.ChannelMute;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

public class Renderer {
    static final long DEFAULT_SECONDS = 5;
    static final Pattern DURATION = Pattern.compile("duration=\"([0-9:.]+)\"");
    static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    static final UnsignedIntegerFourBytes ID0 = new UnsignedIntegerFourBytes(0);

    final String ip;
    final LastChange avtChange = new LastChange(new AVTransportLastChangeParser());
    final LastChange rcChange = new LastChange(new RenderingControlLastChangeParser());
    LastChangeAwareServiceManager<AVT> avt;
    LastChangeAwareServiceManager<RC> rc;
    // Transport and rendering state, guarded by this.
    String uri = "", meta = "";
    long seconds = DEFAULT_SECONDS, posMs, since;
    TransportState state = TransportState.NO_MEDIA_PRESENT;
    TransportStatus status = TransportStatus.OK;
    long fired; // when the last transport event went out
    boolean firing; // a transport event is due
    int gen; // bumped by every new URI, fresh play and stop: a late fetch result of an older one is dropped
    int volume = 20;
    boolean mute;

    Renderer(String ip) { this.ip = ip; }

    /** Starts the UPnP stack of one device IP with its renderer, and the media server if asked. */
    static void start(String ip, String name, boolean withServer) throws Exception {
        UpnpService upnp = new UpnpServiceImpl(new Config(ip));
        upnp.startup();
        Renderer r = new Renderer(ip);
        LocalDevice dev = r.device(name);
        upnp.getRegistry().addDevice(dev);
        if (withServer) upnp.getRegistry().addDevice(MediaServer.start(ip));
        timer.scheduleAtFixedRate(r::tick, 500, 500, TimeUnit.MILLISECONDS);
        int port = upnp.getRouter().getActiveStreamServers(InetAddress.getByName(ip)).get(0).getPort();
        r.log("\"" + dev.getDetails().getFriendlyName() + "\" " + dev.getIdentity().getUdn() + " at http://" + ip + ":" + port);
    }

    LocalDevice device(String name) throws Exception {
        LocalService<AVT> a = bind(AVT.class, s -> avt = new LastChangeAwareServiceManager<>(s, new AVTransportLastChangeParser()) {
            @Override protected AVT createServiceInstance() { return new AVT(); }
        });
        LocalService<RC> r = bind(RC.class, s -> rc = new LastChangeAwareServiceManager<>(s, new RenderingControlLastChangeParser()) {
            @Override protected RC createServiceInstance() { return new RC(); }
        });
        LocalService<ConnectionManagerService> cm = bind(ConnectionManagerService.class, s -> manager(s, () ->
                new ConnectionManagerService(new ProtocolInfos(), new ProtocolInfos(new ProtocolInfo("http-get:*:audio/mpeg:*")))));
        return new LocalDevice(new DeviceIdentity(new UDN("renderer-" + ip)), new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails("Renderer " + name, new ManufacturerDetails("Stand-in"), new ModelDetails("Stand-in renderer")),
                new LocalService[] {a, r, cm});
    }

    @SuppressWarnings("unchecked")
    static <T> LocalService<T> bind(Class<T> c, Function<LocalService<T>, ServiceManager<T>> manager) {
        LocalService<T> s = new AnnotationLocalServiceBinder().read(c);
        s.setManager(manager.apply(s));
        return s;
    }

    static <T> ServiceManager<T> manager(LocalService<T> s, Supplier<T> make) {
        return new DefaultServiceManager<>(s, null) {
            @Override protected T createServiceInstance() { return make.get(); }
        };
    }

    void log(String s) { System.out.println("renderer " + ip + ": " + s); }

    long pos() { return posMs + (state == TransportState.PLAYING ? System.currentTimeMillis() - since : 0); }

    void state(TransportState s, TransportStatus st) {
        posMs = pos();
        since = System.currentTimeMillis();
        state = s;
        status = st;
        log("TransportState " + s + (st == TransportStatus.OK ? "" : " " + st));
        // As a renderer moderates LastChange (one event in 200 ms; jUPnP drops a quicker one), the
        // changes made before an event goes out are merged into it, with the values of that moment.
        if (!firing) {
            firing = true;
            timer.schedule(this::fireTransport, Math.max(0, fired + 250 - since), TimeUnit.MILLISECONDS);
        }
    }

    void fireTransport() {
        synchronized (this) {
            firing = false;
            fired = System.currentTimeMillis();
            avtValues(avtChange, ID0);
        }
        avt.fireLastChange();
    }

    void avtValues(LastChange lc, UnsignedIntegerFourBytes id) {
        lc.setEventedValue(id, new AVTransportVariable.TransportState(state),
                new AVTransportVariable.TransportStatus(status),
                new AVTransportVariable.AVTransportURI(URI.create(escape(uri))),
                new AVTransportVariable.CurrentTrackURI(URI.create(escape(uri))),
                new AVTransportVariable.CurrentTrackDuration(ModelUtil.toTimeString(seconds)),
                new AVTransportVariable.CurrentMediaDuration(ModelUtil.toTimeString(seconds)));
    }

    void rcValues(LastChange lc, UnsignedIntegerFourBytes id) {
        lc.setEventedValue(id, new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, volume)),
                new RenderingControlVariable.Mute(new ChannelMute(Channel.Master, mute)));
    }

    /** Ends the track when its time is up, and sends volume and mute changes to the subscribers. */
    void tick() {
        try {
            synchronized (this) {
                if (state == TransportState.PLAYING && pos() >= seconds * 1000) {
                    log("track ended: " + uri);
                    state(TransportState.STOPPED, TransportStatus.OK);
                    posMs = 0;
                }
            }
            rc.fireLastChange();
        } catch (RuntimeException e) { // would end the timer
            log("tick failed: " + e);
        }
    }

    /** The app sends its own library's file paths unencoded. */
    static String escape(String u) { return u.replace(" ", "%20"); }

    void fetch(String u, int g) {
        new Thread(() -> {
            try {
                URLConnection c = new URL(escape(u)).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                try (InputStream in = c.getInputStream()) {
                    log("fetched " + in.transferTo(OutputStream.nullOutputStream()) + " bytes from " + u);
                }
            } catch (Exception e) {
                synchronized (this) {
                    log("fetch failed from " + u + ": " + e);
                    if (g == gen) {
                        state(TransportState.STOPPED, TransportStatus.ERROR_OCCURRED);
                        posMs = 0;
                    }
                }
            }
        }).start();
    }

    AVTransportException unsupported(String action) {
        log(action + " (not supported)");
        return new AVTransportException(ErrorCode.OPTIONAL_ACTION, action);
    }

    public class AVT extends AbstractAVTransportService {
        AVT() { super(avtChange); }

        @Override public UnsignedIntegerFourBytes[] getCurrentInstanceIds() { return new UnsignedIntegerFourBytes[] {ID0}; }

        @Override public void appendCurrentState(LastChange lc, UnsignedIntegerFourBytes id) {
            synchronized (Renderer.this) { avtValues(lc, id); }
        }

        @Override public void setAVTransportURI(UnsignedIntegerFourBytes id, String u, String m) throws AVTransportException {
            synchronized (Renderer.this) {
                String title = "";
                try { // the metadata is DIDL-Lite XML, whose title the renderer shows
                    if (m != null && !m.isEmpty()) title = new DIDLParser().parse(m).getItems().get(0).getTitle();
                } catch (Exception e) {
                    log("SetAVTransportURI " + u + ": unreadable metadata: " + e);
                    throw new AVTransportException(ErrorCode.INVALID_ARGS, "CurrentURIMetaData");
                }
                Matcher d = DURATION.matcher(m == null ? "" : m);
                long s = d.find() ? ModelUtil.fromTimeString(d.group(1)) : 0;
                seconds = s > 0 ? s : DEFAULT_SECONDS;
                uri = u;
                meta = m == null ? "" : m;
                gen++;
                log("SetAVTransportURI " + u + " \"" + title + "\" (" + seconds + " s)");
                state(TransportState.STOPPED, TransportStatus.OK);
                posMs = 0;
            }
        }

        @Override public void play(UnsignedIntegerFourBytes id, String speed) throws AVTransportException {
            synchronized (Renderer.this) {
                log("Play");
                if (uri.isEmpty()) throw new AVTransportException(ErrorCode.ACTION_FAILED, "no media");
                // The speed argument is ignored, so playback always runs at normal speed.
                // AVTransport Play lets the caller ask for another speed.
                if (state == TransportState.STOPPED) fetch(uri, ++gen);
                if (state != TransportState.PLAYING) state(TransportState.PLAYING, TransportStatus.OK);
            }
        }

        @Override public void pause(UnsignedIntegerFourBytes id) {
            synchronized (Renderer.this) {
                log("Pause");
                // Pause in any state other than PLAYING returns without doing anything.
                // AVTransport defines a failure for a transition that is not available, and this
                // stub never raises it.
                if (state == TransportState.PLAYING) state(TransportState.PAUSED_PLAYBACK, TransportStatus.OK);
            }
        }

        @Override public void stop(UnsignedIntegerFourBytes id) {
            synchronized (Renderer.this) {
                log("Stop");
                gen++;
                if (!uri.isEmpty()) state(TransportState.STOPPED, TransportStatus.OK);
                posMs = 0;
            }
        }

        @Override public void seek(UnsignedIntegerFourBytes id, String unit, String target) {
            synchronized (Renderer.this) {
                log("Seek " + unit + " " + target);
                // The unit is ignored and the target is always read as a time. AVTransport Seek
                // also defines units that count tracks or bytes rather than time.
                posMs = ModelUtil.fromTimeString(target) * 1000;
                since = System.currentTimeMillis();
            }
        }

        @Override public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
            synchronized (Renderer.this) {
                log("GetTransportInfo " + state);
                return new TransportInfo(state, status, "1");
            }
        }

        @Override public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
            synchronized (Renderer.this) {
                String at = ModelUtil.toTimeString(pos() / 1000);
                log("GetPositionInfo " + at);
                return new PositionInfo(uri.isEmpty() ? 0 : 1, ModelUtil.toTimeString(seconds), meta, uri, at, at,
                        Integer.MAX_VALUE, Integer.MAX_VALUE);
            }
        }

        @Override public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
            synchronized (Renderer.this) {
                log("GetMediaInfo");
                return new MediaInfo(uri, meta, new UnsignedIntegerFourBytes(uri.isEmpty() ? 0 : 1),
                        ModelUtil.toTimeString(seconds), StorageMedium.NETWORK);
            }
        }

        @Override public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
            log("GetDeviceCapabilities");
            return new DeviceCapabilities(new StorageMedium[] {StorageMedium.NETWORK});
        }

        @Override public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
            log("GetTransportSettings");
            return new TransportSettings(PlayMode.NORMAL);
        }

        @Override protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
            log("GetCurrentTransportActions");
            return new TransportAction[] {TransportAction.Play, TransportAction.Pause, TransportAction.Stop, TransportAction.Seek};
        }

        @Override public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String u, String m) throws AVTransportException { throw unsupported("SetNextAVTransportURI"); }
        @Override public void record(UnsignedIntegerFourBytes id) throws AVTransportException { throw unsupported("Record"); }
        @Override public void next(UnsignedIntegerFourBytes id) throws AVTransportException { throw unsupported("Next"); }
        @Override public void previous(UnsignedIntegerFourBytes id) throws AVTransportException { throw unsupported("Previous"); }
        @Override public void setPlayMode(UnsignedIntegerFourBytes id, String mode) throws AVTransportException { throw unsupported("SetPlayMode"); }
        @Override public void setRecordQualityMode(UnsignedIntegerFourBytes id, String mode) throws AVTransportException { throw unsupported("SetRecordQualityMode"); }
    }

    public class RC extends AbstractAudioRenderingControl {
        RC() { super(rcChange); }

        @Override public UnsignedIntegerFourBytes[] getCurrentInstanceIds() { return new UnsignedIntegerFourBytes[] {ID0}; }

        @Override public void appendCurrentState(LastChange lc, UnsignedIntegerFourBytes id) {
            synchronized (Renderer.this) { rcValues(lc, id); }
        }

        @Override protected Channel[] getCurrentChannels() { return new Channel[] {Channel.Master}; }

        @Override public boolean getMute(UnsignedIntegerFourBytes id, String channel) {
            synchronized (Renderer.this) {
                log("GetMute " + mute);
                return mute;
            }
        }

        @Override public void setMute(UnsignedIntegerFourBytes id, String channel, boolean m) {
            synchronized (Renderer.this) {
                // The channel argument is ignored, and mute always applies to Master, the only
                // channel this stub reports.
                mute = m;
                log("SetMute " + m);
                rcValues(rcChange, id);
            }
        }

        @Override public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
            synchronized (Renderer.this) {
                log("GetVolume " + volume);
                return new UnsignedIntegerTwoBytes(volume);
            }
        }

        @Override public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes v) {
            synchronized (Renderer.this) {
                // The channel argument is ignored, and any value is stored as the Master volume
                // without checking it against a range.
                volume = v.getValue().intValue();
                log("SetVolume " + volume);
                rcValues(rcChange, id);
            }
        }
    }

    /** jUPnP bound to one IP: only that address, and a Jetty server of its own (jUPnP's is one per JVM). */
    static class Config extends DefaultUpnpServiceConfiguration {
        final String ip;

        Config(String ip) { this.ip = ip; }

        @Override public NetworkAddressFactory createNetworkAddressFactory() {
            return new NetworkAddressFactoryImpl() {
                {
                    useAddresses.add(ip);
                    networkInterfaces.clear();
                    bindAddresses.clear();
                    discoverNetworkInterfaces();
                    discoverBindAddresses();
                }
            };
        }

        @Override @SuppressWarnings("rawtypes")
        public StreamServer createStreamServer(NetworkAddressFactory f) {
            return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new Jetty(), f.getStreamListenPort()));
        }
    }

    static class Jetty implements ServletContainerAdapter {
        final Server server = new Server();

        @Override public void setExecutorService(ExecutorService e) { }

        @Override public int addConnector(String host, int port) throws IOException {
            ServerConnector c = new ServerConnector(server);
            c.setHost(host);
            c.setPort(port);
            c.open();
            server.addConnector(c);
            return c.getLocalPort();
        }

        @Override public void registerServlet(String path, Servlet servlet) {
            ServletContextHandler h = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            if (path != null && !path.isEmpty()) h.setContextPath(path);
            h.addServlet(new ServletHolder(servlet), "/*");
            server.setHandler(h);
        }

        @Override public synchronized void startIfNotRunning() {
            try {
                if (!server.isStarted()) server.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override public synchronized void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
