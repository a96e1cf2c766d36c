// Stands in for the multi-room audio hardware the app drives over UDP port 40188: a host box
// (model 6, several rooms, one network module) or mini devices (model 7, one room each, one IP
// each). Written only from what the app's own code sends and parses. Arguments: host|mini IP...
// Each device IP also has its UPnP renderer (Renderer), the host box's IP the media server too.
// Lines on stdin: "usb in", "usb out", "sd" (SD changed), "off" (stop answering), "on".
package cn.com.lanranex.stubs.device;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Main {
    static final int PORT = 40188, APP_PORT = 40189, SONGS_PER_PACKAGE = 5;
    static final Charset GBK = Charset.forName("GBK");
    static final List<Device> devices = new ArrayList<>();
    static final List<Container> containers = List.of(
            new Container(1, "/mnt/udisk/", "USB Song 1.mp3", "USB Song 2.mp3", "USB Song 3.mp3",
                    "USB Song 4.mp3", "USB Song 5.mp3", "USB Song 6.mp3", "USB Song 7.mp3"),
            new Container(2, "/mnt/udisk/Jazz/", "Blue Train.mp3", "So What.mp3", "\u6d4b\u8bd5\u6b4c\u66f2.mp3"),
            new Container(3, "/mnt/yaffs2/", "SD Song 1.mp3", "SD Song 2.mp3", "SD Song 3.mp3", "SD Song 4.mp3"));
    static InetAddress app; // where the app last sent from; notifications go to its port 40189
    static boolean online = true, usb = true, sd = true;
    static int status; // status code of the reply being built (0 = success)

    record Container(int id, String name, String... songs) {
        boolean present() { return name.startsWith("/mnt/udisk/") ? usb : sd; }
        String songId(int i) { return String.valueOf(id * 100 + i + 1); }
    }

    static class Room {
        int id, src, vol, treble = 11, bass = 11;
        boolean power = true, mute;
        String name;
        Room(int id, String name, int src, int vol) { this.id = id; this.name = name; this.src = src; this.vol = vol; }
    }

    static class Src {
        String name, program = "";
        int state = 2, song;
        Container cont;
        Src(String name) { this.name = name; }
    }

    static class Module {
        int id, mode;
        String name;
        Module(int id, int mode, String name) { this.id = id; this.mode = mode; this.name = name; }
    }

    static class Device {
        final int model, ident = 1;
        final String ip, name, mac;
        final DatagramSocket sock;
        final List<Room> rooms = new ArrayList<>();
        final Map<Integer, Src> srcs = new LinkedHashMap<>();
        final List<Module> modules = new ArrayList<>();
        final Map<String, String> radios = new LinkedHashMap<>();
        int playMode = 4, seq;

        Device(int model, String ip, String name) throws IOException {
            this.model = model; this.ip = ip; this.name = name;
            mac = String.format("MAC%03d", Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1)));
            sock = bind(new InetSocketAddress(ip, PORT));
            modules.add(new Module(1, 8, "Net1"));
        }

        Src src(int id) { return srcs.computeIfAbsent(id, k -> new Src(String.format("Source %02X", k))); }
    }

    static class Out extends ByteArrayOutputStream {
        Out b(int... v) { for (int x : v) write(x); return this; }
        Out str(String s) { byte[] t = s.getBytes(GBK); write(t.length); writeBytes(t); return this; }
    }

    static class In {
        final byte[] p;
        int i;
        In(byte[] p, int i) { this.p = p; this.i = i; }
        int b() { return p[i++] & 0xff; }
        String str() { int n = b(); String s = new String(p, i, n, GBK); i += n; return s; }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2 || !args[0].matches("host|mini")) {
            System.err.println("usage: host|mini IP...");
            System.exit(2);
        }
        for (int i = 1; i < args.length; i++) devices.add(args[0].equals("host") ? hostBox(args[i]) : mini(args[i]));
        // A socket bound to one IP gets no broadcasts, so the search broadcast comes in here.
        listen(bind(new InetSocketAddress(PORT)), null);
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING); // jUPnP and Jetty
        org.jupnp.util.SpecificationViolationReporter.disableReporting();
        for (Device d : devices) Renderer.start(d.ip, d.name, d.model == 6);
        for (Device d : devices) {
            listen(d.sock, d);
            System.out.println("ready: " + args[0] + " model " + d.model + " \"" + d.name + "\" at " + d.ip + ":" + PORT);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            synchronized (Main.class) {
                switch (line) {
                    case "usb in", "usb out" -> {
                        usb = line.equals("usb in");
                        for (Device d : devices) notify(d, 0x27, 0xff, new Out().b(usb ? 1 : 0));
                    }
                    case "sd" -> {
                        sd = !sd;
                        for (Device d : devices) notify(d, 0x2C, 0xff, new Out().b(sd ? 1 : 0));
                    }
                    case "off", "on" -> online = line.equals("on");
                    default -> { if (!line.isEmpty()) System.out.println("unknown line: " + line); }
                }
                System.out.println("stdin: " + line + " (usb " + usb + ", sd " + sd + ", online " + online + ")");
            }
        }
    }

    static Device hostBox(String ip) throws IOException {
        Device d = new Device(6, ip, "Host box");
        String[] names = {"Living room", "Kitchen", "Bedroom", "\u4e66\u623f"};
        int[] srcs = {0x81, 0x91, 0x11, 0xB1}, vols = {30, 25, 20, 15};
        for (int i = 0; i < names.length; i++) d.rooms.add(new Room(i + 1, names[i], srcs[i], vols[i]));
        d.rooms.get(2).power = false;
        d.srcs.put(0x81, new Src("USB"));
        d.srcs.put(0x91, new Src("SD"));
        d.srcs.put(0x11, new Src("FM Radio"));
        d.srcs.put(0x51, new Src("AUX"));
        play(d.src(0x81), containers.get(0), 0, false);
        play(d.src(0x91), containers.get(2), 0, false);
        return d;
    }

    static Device mini(String ip) throws IOException {
        String n = ip.substring(ip.lastIndexOf('.') + 1);
        Device d = new Device(7, ip, "Mini " + n);
        d.rooms.add(new Room(1, "Mini room " + n, 0x81, 20));
        // The same IDs the app fixes for mini devices (handle_MiniDeviceSource).
        d.srcs.put(0x81, new Src("Local music"));
        d.srcs.put(0xD1, new Src("Net music"));
        d.srcs.put(0xC1, new Src("Net radio"));
        d.srcs.put(0x51, new Src("AUX"));
        d.srcs.put(0xA1, new Src("Bluetooth"));
        play(d.src(0x81), containers.get(0), 0, false);
        return d;
    }

    static DatagramSocket bind(InetSocketAddress a) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(a);
        return s;
    }

    static void listen(DatagramSocket s, Device d) {
        new Thread(() -> {
            byte[] buf = new byte[1024];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (IOException e) {
                    return;
                }
                byte[] data = Arrays.copyOf(buf, p.getLength());
                synchronized (Main.class) {
                    if (!online) continue;
                    try {
                        if (d != null) handle(d, data, p.getSocketAddress());
                        else if (data.length > 1 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE)
                            for (Device x : devices) handle(x, data, p.getSocketAddress());
                    } catch (RuntimeException e) {
                        System.out.println("bad request: " + e);
                    }
                }
            }
        }).start();
    }

    static void handle(Device d, byte[] data, SocketAddress from) {
        if (data.length < 10) return;
        int cmd = (data[0] & 0xff) << 8 | data[1] & 0xff, room = data[7] & 0xff, len = data[8] & 0xff;
        int model = (data[3] & 0xff) << 4 | (data[4] & 0xf0) >> 4;
        System.out.printf("%s <- %s cmd %04X room %d len %d%n", d.ip, from, cmd, room, len);
        if (data.length < 10 + len || data[9 + len] != xor(data, 9, len)) {
            System.out.println("  dropped: bad length or checksum");
            return;
        }
        if (cmd != 0xFFFE && model != d.model) {
            System.out.println("  dropped: model " + model);
            return;
        }
        app = ((InetSocketAddress) from).getAddress();
        status = 0;
        byte[] p = Arrays.copyOfRange(data, 9, 9 + len);
        Out o = answer(d, cmd, room, p, len > 0 && p[0] == 0x08);
        if (o != null) send(d, packet(d, cmd, data[2], cmd == 0xFFFE ? 0 : room, o), from);
    }

    static Out answer(Device d, int cmd, int r, byte[] p, boolean set) {
        List<Room> rs = new ArrayList<>();
        for (Room x : d.rooms) if (d.rooms.size() == 1 || r == 0xff || x.id == r) rs.add(x);
        if (rs.isEmpty()) rs.add(d.rooms.get(0)); // unknown room: answer for the first
        Room rm = rs.get(0);
        In in = new In(p, 1);
        Out o = new Out();
        switch (cmd) {
            case 0xFFFE -> {
                // [N][name][1][room count][5 bytes][MAC, 6 ASCII]: the app reads the room count
                // at 10+N+L and the MAC at 16+N+L, L being the byte after the name.
                o.str(d.name).b(1, d.rooms.size(), 0, 0, 0, 0, 0).writeBytes(d.mac.getBytes(GBK));
            }
            case 0x0E -> { // rooms [n] n x [id][len][name]; a mini's one room is [1][1][len][name]
                if (set) rm.name = in.str();
                o.b(d.rooms.size());
                for (Room x : d.rooms) o.b(x.id).str(x.name);
            }
            case 0x10 -> { // all rooms [n] n x [id][src][vol][power][treble][bass]; mute is volume 0
                o.b(d.rooms.size());
                for (Room x : d.rooms) o.b(x.id, x.src, x.mute ? 0 : x.vol, x.power ? 1 : 0, x.treble, x.bass);
            }
            case 0x22 -> { // sources [sid][len][name]..., no count; a set is answered by an empty ack
                if (set) d.src(in.b()).name = in.str();
                else d.srcs.forEach((id, s) -> { if (id < 0xB0) o.b(id).str(s.name); });
            }
            case 0x2B -> { // module names [n] n x [id][len][name]; a set is answered by an empty ack
                if (set) {
                    Module m = module(d, in.b());
                    String name = in.str();
                    if (m != null) m.name = name;
                } else {
                    o.b(d.modules.size());
                    for (Module m : d.modules) o.b(m.id).str(m.name);
                }
            }
            case 0x19 -> { // modules [n] n x [id][mode][ipLen][ip of its DLNA renderer]
                if (set) {
                    int id = in.b(), mode = in.b();
                    for (Room x : rs) setSrc(d, x, (mode == 128 ? 0xC0 : 0xB0) + id);
                }
                o.b(d.modules.size());
                for (Module m : d.modules) o.b(m.id, m.mode).str(d.ip);
            }
            case 0x02 -> {
                if (set) for (Room x : rs) setSrc(d, x, p[1] & 0xff);
                o.b(rm.src);
            }
            case 0x01 -> {
                if (set) for (Room x : rs) { x.vol = p[1] & 0xff; x.mute = false; }
                o.b(rm.vol);
            }
            case 0x07 -> {
                if (set) for (Room x : rs) x.mute = p[1] == 0x10;
                o.b(rm.mute ? 0x10 : 0x01);
            }
            case 0x06 -> {
                if (set) for (Room x : rs) x.power = p[1] != 0;
                o.b(rm.power ? 1 : 0);
            }
            case 0x2F -> {
                if (set) for (Room x : rs) { x.treble = p[1] & 0xff; x.bass = p[2] & 0xff; }
                o.b(rm.treble, rm.bass);
            }
            case 0x05 -> {
                Src s = d.src(rm.src);
                if (set) { s.state = p[1]; changed(d, rm); }
                o.b(s.state);
            }
            case 0x04 -> {
                if (set) {
                    d.playMode = p[1];
                    Set<Integer> used = new LinkedHashSet<>();
                    for (Room x : d.rooms) used.add(x.src);
                    for (int s : used) notify(d, 0x26, 0xff, new Out().b(s, d.playMode));
                }
                o.b(d.playMode);
            }
            case 0x0D -> o.writeBytes(d.src(rm.src).program.getBytes(GBK));
            case 0x0A -> { // [1] previous, [0x10] next; the reply is not read
                Src s = d.src(rm.src);
                if (s.cont != null) play(s, s.cont, s.song + (p[0] == 1 ? -1 : 1), true);
                changed(d, rm);
            }
            case 0x1B -> { // containers [n] n x [id][len][name][package count]
                List<Container> cs = containers.stream().filter(Container::present).toList();
                o.b(cs.size());
                for (Container c : cs) o.b(c.id).str(c.name).b((c.songs.length + SONGS_PER_PACKAGE - 1) / SONGS_PER_PACKAGE);
            }
            case 0x24 -> { // request [id][package][len][name]; reply [id][package] then up to five songs
                int id = p[0] & 0xff, pkg = p[1] & 0xff;
                o.b(id, pkg);
                for (Container c : containers) {
                    if (c.id != id || !c.present()) continue;
                    for (int i = (pkg - 1) * SONGS_PER_PACKAGE; i >= 0 && i < c.songs.length && i < pkg * SONGS_PER_PACKAGE; i++) {
                        o.str(c.songs[i]);
                        if (d.model == 7) o.str(c.songId(i)); // mini devices add [idLen][song ID]
                    }
                }
            }
            case 0x23 -> { // [dirLen][dir][len][song name, or song ID on a mini]; the reply is not read
                in.i = 0;
                String dir = in.str(), song = in.str();
                boolean found = false;
                for (Container c : containers) {
                    for (int i = 0; c.name.equals(dir) && c.present() && i < c.songs.length; i++) {
                        if (!song.equals(d.model == 7 ? c.songId(i) : c.songs[i])) continue;
                        rm.src = d.model == 7 || dir.startsWith("/mnt/udisk/") ? 0x81 : 0x91;
                        play(d.src(rm.src), c, i, true);
                        changed(d, rm);
                        found = true;
                    }
                }
                status = found ? 0 : 2;
            }
            case 0x21 -> { // [module][len][name][len][url]: the module's radio source plays it
                in.i = 0;
                int id = in.b();
                Src s = d.src(0xC0 + id);
                s.program = in.str();
                s.state = 1;
                System.out.println("  radio " + s.program + " <" + in.str() + ">");
                for (Room x : d.rooms) if (x.src == 0xC0 + id) changed(d, x);
            }
            case 0x20 -> { // [1 add | 0 delete][len][name][len][url]
                in.i = 0;
                boolean add = in.b() == 1;
                String name = in.str(), url = in.str();
                if (add) d.radios.put(name, url);
                else d.radios.remove(name);
                System.out.println("  radios: " + d.radios);
            }
            default -> {
                System.out.println("  not answered");
                return null;
            }
        }
        return o;
    }

    static Module module(Device d, int id) {
        for (Module m : d.modules) if (m.id == id) return m;
        return null;
    }

    static void setSrc(Device d, Room x, int src) {
        x.src = src;
        Module m = module(d, src & 0x0f);
        if (m != null && src > 0xB0 && src < 0xD0) m.mode = src > 0xC0 ? 128 : 8;
        changed(d, x);
    }

    static void play(Src s, Container c, int i, boolean start) {
        s.cont = c;
        s.song = (i + c.songs.length) % c.songs.length;
        s.program = c.songs[s.song];
        if (start) s.state = 1;
    }

    /** 0x25 to the app: [src][len][program name][play state] of the room's source. */
    static void changed(Device d, Room x) {
        Src s = d.src(x.src);
        notify(d, 0x25, x.id, new Out().b(x.src).str(s.program).b(s.state));
    }

    static void notify(Device d, int cmd, int room, Out payload) {
        if (app == null || !online) return;
        System.out.printf("%s -> %s:%d notify %04X%n", d.ip, app.getHostAddress(), APP_PORT, cmd);
        send(d, packet(d, cmd, ++d.seq, room, payload), new InetSocketAddress(app, APP_PORT));
    }

    /** The app's header: [cmd hi][cmd lo][seq][model>>4][model<<4|ident][0][status<<1, GB2312 text][room][len] payload [xor]. */
    static byte[] packet(Device d, int cmd, int seq, int room, Out payload) {
        byte[] p = payload.toByteArray(), b = new byte[10 + p.length];
        b[0] = (byte) (cmd >> 8);
        b[1] = (byte) cmd;
        b[2] = (byte) seq;
        b[3] = (byte) (d.model >> 4);
        b[4] = (byte) (d.model << 4 | d.ident);
        b[6] = (byte) (0x40 | status << 1);
        b[7] = (byte) room;
        b[8] = (byte) p.length;
        System.arraycopy(p, 0, b, 9, p.length);
        b[9 + p.length] = xor(b, 9, p.length);
        if (b.length >= 256) throw new IllegalStateException("reply of " + b.length + " bytes");
        return b;
    }

    static byte xor(byte[] b, int from, int len) {
        byte x = 0;
        for (int i = from; i < from + len; i++) x ^= b[i];
        return x;
    }

    static void send(Device d, byte[] b, SocketAddress to) {
        try {
            d.sock.send(new DatagramPacket(b, b.length, to));
        } catch (IOException e) {
            System.out.println("send failed: " + e);
        }
    }
}
