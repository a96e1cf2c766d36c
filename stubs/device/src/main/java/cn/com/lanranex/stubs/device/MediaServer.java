// Stands in for a DLNA media server on the LAN (hosted at the host box's IP): ContentDirectory with
// a small folder tree and ConnectionManager on jUPnP, and the tracks' bytes (generated) over HTTP
// on port 8200. Logs each Browse and each track sent.
package cn.com.lanranex.stubs.device;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.container.StorageFolder;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;

public class MediaServer {
    static final int PORT = 8200;
    static final String MIME = "http-get:*:audio/mpeg:*";
    static final Map<String, DIDLObject> objects = new LinkedHashMap<>(); // by ID, children after parents
    static String ip;

    static LocalDevice start(String ip) throws Exception {
        MediaServer.ip = ip;
        folder("0", "-1", "Root");
        folder("rock", "0", "Rock");
        folder("jazz", "0", "Jazz");
        folder("classic", "rock", "Classic Rock");
        track("rock1", "rock", "Rock & Roll");
        track("rock2", "rock", "Rock Track 2");
        track("classic1", "classic", "Classic Track 1");
        track("classic2", "classic", "Classic Track 2");
        track("jazz1", "jazz", "Jazz Track 1");
        track("jazz2", "jazz", "Jazz Track 2");
        track("jazz3", "jazz", "Jazz Track 3");

        HttpServer http = HttpServer.create(new InetSocketAddress(ip, PORT), 0);
        http.createContext("/track/", MediaServer::serve);
        http.start();

        LocalService<CDS> cds = Renderer.bind(CDS.class, s -> new DefaultServiceManager<>(s, CDS.class));
        LocalService<ConnectionManagerService> cm = Renderer.bind(ConnectionManagerService.class, s -> Renderer.manager(s, () ->
                new ConnectionManagerService(new ProtocolInfos(new ProtocolInfo(MIME)), new ProtocolInfos())));
        return new LocalDevice(new DeviceIdentity(new UDN("mediaserver-" + ip)), new UDADeviceType("MediaServer", 1),
                new DeviceDetails("Media server " + ip, new ManufacturerDetails("Stand-in"), new ModelDetails("Stand-in media server")),
                new LocalService[] {cds, cm});
    }

    static void folder(String id, String parent, String title) {
        add(new StorageFolder(id, parent, title, "Stand-in", 0, null));
    }

    /** A track of 4 to 16 KB, 5 s long. */
    static void track(String id, String parent, String title) {
        long size = 2048L * (objects.size() - 2);
        Res res = new Res(new ProtocolInfo(MIME), size, "0:00:05", null, "http://" + ip + ":" + PORT + "/track/" + id + ".mp3");
        add(new MusicTrack(id, parent, title, "Stand-in Band", "Stand-in Album", "Stand-in Band", res));
    }

    static void add(DIDLObject o) {
        if (objects.get(o.getParentID()) instanceof Container p) p.setChildCount(p.getChildCount() + 1);
        objects.put(o.getId(), o);
    }

    static void serve(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getPath(), id = path.replaceAll(".*/|\\.mp3$", "");
        if (!(objects.get(id) instanceof Item item)) {
            System.out.println("server " + ip + ": 404 " + path);
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        byte[] body = new byte[item.getFirstResource().getSize().intValue()];
        // The body is a generated byte pattern of the track's listed size rather than MPEG audio,
        // even though it is sent as audio/mpeg. A real media server sends the track file's own
        // bytes, so what a client receives here cannot be decoded or played.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + id.hashCode());
        x.getResponseHeaders().set("Content-Type", "audio/mpeg");
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
        System.out.println("server " + ip + ": sent " + body.length + " bytes of " + path + " to " + x.getRemoteAddress().getAddress().getHostAddress());
    }

    public static class CDS extends AbstractContentDirectoryService {
        @Override
        public BrowseResult browse(String id, BrowseFlag flag, String filter, long first, long max, SortCriterion[] orderBy)
                throws ContentDirectoryException {
            DIDLObject o = objects.get(id);
            System.out.println("server " + ip + ": Browse " + id + " " + flag);
            if (o == null) throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
            DIDLContent didl = new DIDLContent();
            long total = 1;
            if (flag == BrowseFlag.METADATA) {
                didl.addObject(o);
            } else {
                total = 0;
                // The filter and orderBy arguments are ignored. Children always come in the order
                // they were added, each with all its properties, whereas a ContentDirectory Browse
                // lets the caller choose both the properties and the sort order.
                for (DIDLObject c : objects.values()) {
                    if (!id.equals(c.getParentID())) continue;
                    if (total >= first && (max == 0 || total < first + max)) didl.addObject(c);
                    total++;
                }
            }
            try {
                return new BrowseResult(new DIDLParser().generate(didl), didl.getCount(), total);
            } catch (Exception e) {
                throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
            }
        }
    }
}
