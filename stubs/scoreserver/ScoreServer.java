/*
 * STAND-IN for the PremierScores3 scores server, which can't be had. It is not the product's
 * code: a small working replacement written from the client's side of the protocol
 * (ScoreDataLoader, ScoreScreen, AppMidlet; see shared/PROTOCOL.md). It answers every request
 * kind over HTTP (POST /scores/j2me) and over the socket transport (PROTO=2), issues client ids
 * (GET /ccid) and checks them (GET /id). Every answer is computed from the data set in
 * scores.txt and from the request. It runs on loopback only.
 *
 * Billing is a stand-in too: it answers unpaid, and a payment never goes through. Only a test's
 * own call of subscribe(cid) marks a client id subscribed.
 *
 * Start: java -cp target/test-classes scoreserver.ScoreServer [httpPort] [socketPort] [liveSeconds]
 */
package scoreserver;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    static class Team { int id; String name, shortName; int colour; }
    static class Player { int id, team, shirt; String name, position; }
    static class Event { int minute, side, player, zone; String kind, text; boolean revealed; }
    static class Match {
        int id, comp, round, home, away; String state, date;
        List<Event> events = new ArrayList<Event>();
        long updated;
    }
    static class News { int id, team; String headline, text, linkText, linkUrl; }

    // config tables: colours, images, strings; the index table's slots point into them
    static final int[] COLOURS = {0xFFFFFF, 0x000000, 0x1A3D6E, 0xE6E5DC, 0xAAAAAA, 0xDCE6F5, 0xFF9001,
        0x2E8B57, 0xC0392B, 0x444444, 0xF1C40F, 0x0000FF, 0xF5F5F5};
    static final int WHITE = 1, BLACK = 2, NAVY = 3, LIGHT_GREY = 4, GREY = 5, LIGHT_BLUE = 6, ORANGE = 7,
        RED = 9, YELLOW = 11, LINK = 12, OFF_WHITE = 13;
    static final int IMG_HEADER = 1, IMG_SOFTKEYS = 2, IMG_TICKER = 3, IMG_COLLAPSED = 4, IMG_EXPANDED = 5,
        IMG_LIVE = 6, IMG_MATCH = 7, IMG_PREV = 8, IMG_NEXT = 9, IMG_HEAT = 10, IMG_BANNER = 11, IMG_PROMO = 12,
        IMG_GOAL = 13, IMG_CARD = 14, IMG_LOGOS = 14; // team n's logo is image IMG_LOGOS + n
    static final int NEWS_PAGE = 3, GAMES_PAGE = 3;

    final Map<Integer, String> comps = new HashMap<Integer, String>();
    int mainComp;
    final Map<Integer, Team> teams = new HashMap<Integer, Team>();
    final Map<Integer, Player> players = new HashMap<Integer, Player>();
    final List<Match> matches = new ArrayList<Match>();
    final List<News> news = new ArrayList<News>();
    final Map<Integer, String[]> pages = new HashMap<Integer, String[]>();

    final Set<String> issued = Collections.synchronizedSet(new HashSet<String>());
    final Set<String> subscribed = Collections.synchronizedSet(new HashSet<String>());
    final Map<String, Integer> myTeams = Collections.synchronizedMap(new HashMap<String, Integer>());
    long updateSeq = 1;
    int nextCid = 1000;

    /** Seconds between two live polls and two commentary refreshes the server asks for. */
    public int pollSeconds = 10;
    public int refreshSeconds = 10;
    /** The config's version number (the version page) and whether it carries a promotion. */
    public int versionNumber = 301;
    public boolean promotion = false;
    /** Where the promotion's first soft key leads. */
    public String promotionUrl = "http://promo.example/offer";

    /** Connections the socket transport has taken. */
    public int socketConnections;

    HttpServer http;
    ServerSocket socket;
    ScheduledExecutorService clock;

    public ScoreServer() throws IOException {
        InputStream in = ScoreServer.class.getResourceAsStream("scores.txt");
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "comp": if (comps.isEmpty()) mainComp = num(f[1]); comps.put(num(f[1]), f[2]); break;
                case "team": {
                    Team t = new Team(); t.id = num(f[1]); t.name = f[2]; t.shortName = f[3];
                    t.colour = Integer.parseInt(f[4], 16); teams.put(t.id, t); break;
                }
                case "player": {
                    Player p = new Player(); p.id = num(f[1]); p.team = num(f[2]); p.shirt = num(f[3]);
                    p.name = f[4]; p.position = f[5]; players.put(p.id, p); break;
                }
                case "match": {
                    Match m = new Match(); m.id = num(f[1]); m.comp = num(f[2]); m.round = num(f[3]);
                    m.home = num(f[4]); m.away = num(f[5]); m.state = f[6]; m.date = f[7]; matches.add(m); break;
                }
                case "ev": {
                    Event e = new Event(); e.revealed = !f[2].startsWith("+");
                    e.minute = num(f[2].replace("+", "")); e.kind = f[3]; e.side = num(f[4]);
                    e.player = num(f[5]); e.zone = num(f[6]); e.text = f[7]; match(num(f[1])).events.add(e); break;
                }
                case "news": {
                    News n = new News(); n.id = num(f[1]); n.team = num(f[2]); n.headline = f[3]; n.text = f[4].replace("\\n", "\n");
                    n.linkText = f[5]; n.linkUrl = f[6]; news.add(n); break;
                }
                case "page": pages.put(num(f[1]), new String[] {f[2], f[3]}); break;
                default: throw new IOException("bad line " + line);
            }
        }
        r.close();
    }

    static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    // ---- the test's own calls ----

    /** Marks a client id subscribed: the only way past the billing check. */
    public void subscribe(String cid) {
        subscribed.add(cid);
    }

    /** Reveals the next event still to come in each live match, as the live clock does. */
    public synchronized boolean advance() {
        boolean changed = false;
        for (Match m : matches) {
            if (!"LIVE".equals(m.state)) continue;
            for (Event e : m.events) {
                if (!e.revealed) {
                    e.revealed = true;
                    m.updated = ++updateSeq;
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    public String lastIssuedCid() {
        return "cid" + (nextCid - 1);
    }

    // ---- transports ----

    public void start(int httpPort, int socketPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/scores/j2me", ex -> {
            byte[] body = handle(new DataInputStream(ex.getRequestBody()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(0);
            d.writeInt(body.length);
            d.write(body);
            reply(ex, out.toByteArray());
        });
        http.createContext("/ccid", ex -> {
            String cid;
            synchronized (this) { cid = "cid" + nextCid++; }
            issued.add(cid);
            reply(ex, utf(cid));
        });
        http.createContext("/id", ex -> {
            String q = ex.getRequestURI().getQuery();
            String cid = q != null && q.contains("CID=") ? q.substring(q.indexOf("CID=") + 4) : "";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            if (issued.contains(cid)) {
                d.write(0);
            } else {
                d.write(1);
                d.writeUTF("This phone is not registered with the service.");
                d.writeUTF("");
            }
            reply(ex, out.toByteArray());
        });
        http.start();
        if (socketPort >= 0) {
            socket = new ServerSocket(socketPort, 10, loopback);
            Thread t = new Thread(this::acceptLoop, "score-socket");
            t.setDaemon(true);
            t.start();
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return socket.getLocalPort();
    }

    /** Starts the live clock: every given number of seconds the next live events happen. */
    public void startClock(int seconds) {
        clock = Executors.newSingleThreadScheduledExecutor();
        clock.scheduleAtFixedRate(this::advance, seconds, seconds, TimeUnit.SECONDS);
    }

    public void stop() {
        if (clock != null) clock.shutdownNow();
        if (http != null) http.stop(0);
        try { if (socket != null) socket.close(); } catch (IOException e) { }
    }

    static void reply(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        OutputStream o = ex.getResponseBody();
        o.write(body);
        o.close();
    }

    static byte[] utf(String s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeUTF(s);
        return out.toByteArray();
    }

    void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                socketConnections++;
                Thread t = new Thread(() -> serveSocket(s), "score-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // frame: s16 2, int length, payload; the first payload on a connection is a whole request,
    // every later one starts at the kind byte (the client drops cid, version, width and font height)
    void serveSocket(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] header = null;
            while (true) {
                if (in.readShort() != 2) break;
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                byte[] request = payload;
                if (header == null) {
                    DataInputStream p = new DataInputStream(new java.io.ByteArrayInputStream(payload));
                    int cidLength = p.readUnsignedShort();
                    p.skipBytes(cidLength);
                    int versionLength = p.readUnsignedShort();
                    header = java.util.Arrays.copyOf(payload, cidLength + versionLength + 7);
                } else {
                    request = new byte[header.length + payload.length];
                    System.arraycopy(header, 0, request, 0, header.length);
                    System.arraycopy(payload, 0, request, header.length, payload.length);
                }
                byte[] body = handle(new DataInputStream(new java.io.ByteArrayInputStream(request)));
                out.writeInt(body.length + 5);
                out.write(0);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            }
        } catch (IOException e) {
        } finally {
            try { s.close(); } catch (IOException e) { }
        }
    }

    // ---- requests ----

    byte[] handle(DataInputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        Out o = new Out(buffer);
        String cid = in.readUTF();
        in.readUTF(); // version
        in.readShort(); // screen width
        in.readUnsignedByte(); // font height
        int kind = in.readUnsignedByte();
        boolean content = kind != 1 && kind != 100 && kind != 101 && kind != 102 && kind != 103;
        if (content && !subscribed.contains(cid)) {
            o.write(4); o.writeUTF(""); o.writeUTF("PremierScores3");
            return buffer.toByteArray();
        }
        Integer mine = myTeams.get(cid);
        if (kind == 2 && mine == null) {
            o.write(5); o.writeUTF("Please choose your team.");
            return buffer.toByteArray();
        }
        int myTeam = mine == null ? 0 : mine;
        synchronized (this) {
            switch (kind) {
                case 1: config(in, o); break;
                case 2: myTeam(o, myTeam); break;
                case 3: live(in, o); break;
                case 4: matchFeed(in, o, true); break;
                case 5: matchFeed(in, o, false); break;
                case 6: newsList(in, o); break;
                case 7: newsItem(in, o); break;
                case 8: leagueTable(o, in.readInt()); break;
                case 9: statistics(o, match(in.readInt())); break;
                case 10: liveScreen(o); break;
                case 11: { int mode = in.readUnsignedByte(); chooser(o, mode == 1 ? "Other Team News" : "Choose your team", in.readInt()); break; }
                case 12: {
                    int team = in.readInt();
                    if (!teams.containsKey(team)) { o.write(1); o.writeUTF("No such team."); break; }
                    myTeams.put(cid, team); o.write(0); o.writeUTF(""); break;
                }
                case 13: lineup(o, match(in.readInt())); break;
                case 14: playerStatistics(o, in.readInt(), in.readInt()); break;
                case 15: page(o, in.readShort()); break;
                case 16: { int team = in.readInt(); trend(o, in.readInt(), team); break; }
                case 17: shots(o, match(in.readInt())); break;
                case 18: teamGames(o, in.readInt(), in.readInt(), in.readUnsignedByte(), in.readShort()); break;
                case 19: in.readUnsignedByte(); chooser(o, "Schedules & Tables", in.readInt()); break;
                case 21: topScorers(o, in.readInt(), in.readUnsignedByte()); break;
                case 22: glance(o, in.readInt(), in.readInt()); break;
                case 100: {
                    in.readUTF();
                    o.write(0); o.writeUTF(""); o.write(2);
                    o.writeInt(1); o.writeUTF("Monthly pass");
                    o.writeInt(2); o.writeUTF("Season pass");
                    break;
                }
                case 101:
                    in.readUTF(); in.readInt();
                    o.write(0); o.writeUTF(""); o.write(1);
                    o.writeUTF("Your payment did not go through. No charge was made.");
                    break;
                case 102: account(o, cid, myTeam); break;
                case 103: subscribed.remove(cid); o.write(0); o.writeUTF("You are unsubscribed."); break;
                default: o.write(1); o.writeUTF("Unknown request " + kind); break;
            }
        }
        return buffer.toByteArray();
    }

    static class Out extends DataOutputStream {
        Out(OutputStream o) { super(o); }
        void ok(String title) throws IOException { write(0); writeUTF(""); writeUTF(title); write(0); }
    }

    Match match(int id) throws IOException {
        for (Match m : matches) if (m.id == id) return m;
        throw new IOException("no match " + id);
    }

    // ---- kind 1: version, key and the config blob ----

    void config(DataInputStream in, Out o) throws IOException {
        String key = in.readUTF();
        String remote = "cfg3-" + versionNumber + (promotion ? "p" : "");
        o.write(0); o.writeUTF("");
        o.writeInt(versionNumber);
        o.writeUTF(versionNumber != 0 && pages.containsKey(versionNumber) ? pages.get(versionNumber)[0] : "");
        o.writeUTF(remote);
        if (remote.equals(key)) return;
        o.writeInt(refreshSeconds);
        o.write(COLOURS.length);
        for (int c : COLOURS) o.writeInt(c);
        List<byte[]> images = new ArrayList<byte[]>();
        images.add(png(2, 20, 0x1A3D6E)); images.add(png(2, 18, 0x10284A)); images.add(png(2, 14, 0x1A3D6E));
        images.add(png(7, 7, 0x888888)); images.add(png(7, 7, 0x2E8B57)); images.add(png(6, 6, 0x2E8B57));
        images.add(png(6, 6, 0xAAAAAA)); images.add(png(5, 9, 0x1A3D6E)); images.add(png(5, 9, 0x1A3D6E));
        images.add(png(8, 8, 0xDCE6F5)); images.add(png(160, 24, 0xFF9001)); images.add(png(120, 120, 0xFF9001));
        images.add(png(8, 8, 0x000000)); images.add(png(8, 8, 0xF1C40F));
        for (int t = 1; t <= teams.size(); t++) images.add(png(10, 10, teams.get(t).colour));
        o.write(images.size());
        for (byte[] b : images) { o.writeInt(b.length); o.write(b); }
        o.write(3); o.writeUTF(promotionUrl); o.writeUTF("Open"); o.writeUTF("Continue");
        int[] slot = new int[75];
        slot[1] = promotion ? IMG_PROMO : 0; slot[2] = 1; slot[3] = 2; slot[4] = 3;
        slot[5] = ORANGE;
        for (int s = 10; s <= 19; s++) slot[s] = s % 2 == 0 ? WHITE : OFF_WHITE;
        for (int s = 22; s <= 26; s++) slot[s] = BLACK;
        slot[28] = IMG_HEADER; slot[29] = GREY; slot[30] = IMG_LIVE; slot[31] = IMG_MATCH;
        slot[32] = IMG_COLLAPSED; slot[33] = IMG_EXPANDED;
        slot[34] = WHITE; slot[35] = BLACK; slot[36] = NAVY; slot[37] = RED;
        slot[38] = IMG_SOFTKEYS; slot[39] = LIGHT_GREY; slot[40] = OFF_WHITE; slot[41] = BLACK; slot[42] = BLACK;
        slot[43] = GREY; slot[44] = IMG_TICKER; slot[45] = WHITE; slot[46] = BLACK; slot[47] = GREY; slot[48] = WHITE;
        slot[54] = IMG_PREV; slot[55] = IMG_NEXT; slot[56] = GREY; slot[57] = NAVY; slot[58] = BLACK; slot[59] = LIGHT_BLUE;
        slot[60] = IMG_HEAT; slot[61] = GREY; slot[62] = YELLOW; slot[63] = ORANGE; slot[64] = RED; slot[65] = RED;
        slot[66] = RED; slot[67] = NAVY; slot[68] = WHITE; slot[69] = ORANGE; slot[70] = WHITE; slot[71] = BLACK;
        slot[72] = LINK; slot[73] = GREY; slot[74] = ORANGE;
        o.write(74);
        for (int s = 1; s <= 74; s++) o.write(slot[s]);
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- computed facts ----

    int goals(Match m, int side) {
        int n = 0;
        for (Event e : m.events) if (e.revealed && e.side == side && e.kind.equals("goal")) n++;
        return n;
    }

    int count(Match m, int side, String kind) {
        int n = 0;
        for (Event e : m.events) {
            if (e.revealed && e.side == side && (e.kind.equals(kind) || kind.equals("shot") && e.kind.equals("goal"))) n++;
        }
        return n;
    }

    int clock(Match m) {
        if (!"LIVE".equals(m.state)) return "FT".equals(m.state) ? 90 : 0;
        int minute = 0;
        for (Event e : m.events) if (e.revealed) minute = Math.max(minute, e.minute);
        return minute;
    }

    String score(Match m) {
        return teams.get(m.home).shortName + " " + goals(m, 0) + "-" + goals(m, 1) + " " + teams.get(m.away).shortName;
    }

    /** Table rows of a competition from its finished matches: [team, played, won, drawn, lost, gf, ga, points]. */
    List<int[]> table(int comp, int upToRound) {
        Map<Integer, int[]> rows = new HashMap<Integer, int[]>();
        for (Match m : matches) {
            if (m.comp != comp) continue;
            for (int t : new int[] {m.home, m.away}) if (!rows.containsKey(t)) rows.put(t, new int[] {t, 0, 0, 0, 0, 0, 0, 0});
            if (!"FT".equals(m.state) || m.round > upToRound) continue;
            int hg = goals(m, 0), ag = goals(m, 1);
            int[] h = rows.get(m.home), a = rows.get(m.away);
            h[1]++; a[1]++; h[5] += hg; h[6] += ag; a[5] += ag; a[6] += hg;
            if (hg > ag) { h[2]++; a[4]++; h[7] += 3; } else if (hg < ag) { a[2]++; h[4]++; a[7] += 3; }
            else { h[3]++; a[3]++; h[7]++; a[7]++; }
        }
        List<int[]> list = new ArrayList<int[]>(rows.values());
        list.sort((x, y) -> x[7] != y[7] ? y[7] - x[7] : (y[5] - y[6]) != (x[5] - x[6]) ? (y[5] - y[6]) - (x[5] - x[6])
            : y[5] != x[5] ? y[5] - x[5] : teams.get(x[0]).name.compareTo(teams.get(y[0]).name));
        return list;
    }

    List<Match> teamMatches(int comp, int team) {
        List<Match> list = new ArrayList<Match>();
        for (Match m : matches) if ((comp == 0 || m.comp == comp) && (team == 0 || m.home == team || m.away == team)) list.add(m);
        return list;
    }

    // ---- records ----

    void heading(Out o, String text) throws IOException {
        o.write(1); o.write(0); o.write(LIGHT_BLUE); o.write(NAVY); o.writeUTF(text); o.write(0); o.write(0); o.write(0);
    }

    void group(Out o, int comp) throws IOException {
        o.write(6); o.writeInt(comp); o.writeUTF(comps.get(comp)); o.write(0); o.write(LIGHT_GREY); o.write(BLACK); o.write(0);
    }

    void matchRow(Out o, Match m) throws IOException {
        Team h = teams.get(m.home), a = teams.get(m.away);
        o.write(3); o.writeInt(m.id); o.write(IMG_LOGOS + m.home); o.writeInt(m.comp);
        o.writeUTF(h.name); o.writeUTF(h.shortName); o.write(goals(m, 0)); o.write(255);
        o.writeUTF(a.name); o.writeUTF(a.shortName); o.write(goals(m, 1)); o.write(255);
        // a played or live match sends no info or detail text, so the app shows its score; a fixture its kick-off and day
        boolean fixture = "FIX".equals(m.state);
        int time = m.date.lastIndexOf(' ');
        o.writeUTF(fixture ? m.date.substring(time + 1) : "");
        o.writeUTF(fixture ? m.date.substring(0, time) : "");
        o.write(fixture ? 32 : 4 | 8 | 16 | 32 | 128);
    }

    void tableRow(Out o, int comp, int position, int[] row) throws IOException {
        Team t = teams.get(row[0]);
        o.write(8); o.writeInt(comp); o.write(position); o.writeInt(t.id); o.writeUTF(t.name); o.write(row[7]);
        o.write(IMG_LOGOS + t.id);
        o.writeUTF("P" + row[1] + " W" + row[2] + " D" + row[3] + " L" + row[4] + " GD " + (row[5] - row[6]));
    }

    void text(Out o, String heading, String text) throws IOException {
        o.write(9); o.writeUTF(heading); o.writeUTF(text);
    }

    void headline(Out o, News n) throws IOException {
        o.write(7); o.writeInt(n.id); o.writeUTF(teams.get(n.team).name); o.writeUTF(n.headline); o.writeInt(0);
    }

    void bar(Out o, String label, int home, int away) throws IOException {
        int total = home + away;
        int left = total == 0 ? 50 : home * 100 / total;
        o.write(11); o.write(left); o.write(100 - left); o.writeUTF(label); o.writeUTF(home + " - " + away);
    }

    void end(Out o) throws IOException {
        o.write(255);
    }

    // ---- kind 2 and 22: a team's page ----

    void teamPage(Out o, int team) throws IOException {
        Team t = teams.get(team);
        o.write(2); o.write(0); byte[] logo = png(16, 16, t.colour); o.writeInt(logo.length); o.write(logo);
        o.writeInt(0x1A3D6E); o.writeUTF(t.name + " - season 2026/27");
        Set<Integer> played = new java.util.TreeSet<Integer>();
        for (Match m : teamMatches(0, team)) played.add(m.comp);
        for (int comp : played) {
            group(o, comp);
            for (Match m : teamMatches(comp, team)) matchRow(o, m);
        }
        heading(o, "Table");
        List<int[]> rows = table(mainComp, 99);
        for (int i = 0; i < rows.size(); i++) tableRow(o, mainComp, i + 1, rows.get(i));
        o.write(4); o.write(4); o.write(GREY);
        heading(o, "News");
        int shown = 0;
        for (News n : news) if (n.team == team && shown++ < 2) headline(o, n);
        o.write(5); o.writeUTF("http://sportson3.example/"); o.write(IMG_BANNER);
        o.writeInt(0); o.write(1); o.writeShort(0);
        for (Match m : teamMatches(0, team)) {
            if ("FIX".equals(m.state)) { text(o, "Next match", teams.get(m.home).name + " v " + teams.get(m.away).name + ", " + m.date); break; }
        }
        end(o);
    }

    void myTeam(Out o, int team) throws IOException {
        Team t = teams.get(team);
        o.write(0); o.writeUTF(""); o.writeInt(team); o.writeUTF(t.name);
        byte[] logo = png(14, 14, t.colour); o.writeInt(logo.length); o.write(logo);
        teamPage(o, team);
    }

    void glance(Out o, int comp, int team) throws IOException {
        Team t = teams.get(team);
        o.write(0); o.writeUTF(""); o.writeUTF(t.name);
        byte[] logo = png(14, 14, t.colour); o.writeInt(logo.length); o.write(logo);
        teamPage(o, team);
    }

    // ---- kind 3 and 10: live ----

    void live(DataInputStream in, Out o) throws IOException {
        long since = in.readLong();
        o.write(0); o.writeUTF(""); o.writeLong(updateSeq); o.writeShort(pollSeconds);
        StringBuilder ticker = new StringBuilder();
        for (Match m : matches) if ("LIVE".equals(m.state)) ticker.append(ticker.length() == 0 ? "Live: " : ", ").append(score(m));
        o.writeUTF(ticker.toString());
        for (Match m : matches) if ("LIVE".equals(m.state) && (since == 0 || m.updated > since)) matchRow(o, m);
        end(o);
    }

    void liveScreen(Out o) throws IOException {
        o.ok("Live");
        for (int comp : new java.util.TreeSet<Integer>(comps.keySet())) {
            boolean any = false;
            for (Match m : teamMatches(comp, 0)) {
                if (!"LIVE".equals(m.state)) continue;
                if (!any) group(o, comp);
                any = true;
                matchRow(o, m);
            }
        }
        end(o);
    }

    // ---- kinds 4 and 5: commentary and details, newest first, only what is new since seq ----

    void matchFeed(DataInputStream in, Out o, boolean commentary) throws IOException {
        Match m = match(in.readInt());
        int seq = in.readUnsignedByte();
        List<Event> shown = new ArrayList<Event>();
        for (Event e : m.events) if (e.revealed) shown.add(e);
        o.write(0); o.writeUTF(""); o.write(shown.size()); o.writeShort(refreshSeconds); o.write(clock(m));
        o.writeUTF(commentary ? "Commentary" : "Details"); o.write(0);
        matchRow(o, m);
        o.write(15); o.write(0); o.write(LIGHT_BLUE); o.write(NAVY); o.write(2);
        o.writeUTF(score(m)); o.write(80); o.write(0); o.writeUTF(String.valueOf(clock(m))); o.write(20); o.write(2);
        o.writeUTF("");
        for (int i = shown.size() - 1; i >= (seq == 255 ? 0 : seq); i--) {
            Event e = shown.get(i);
            if (commentary) {
                text(o, e.minute + "'", e.text);
            } else if (!e.kind.equals("comment") && !e.kind.equals("shot")) {
                Player p = players.get(e.player);
                o.write(10); o.writeUTF(e.minute + "'"); o.write(e.kind.equals("goal") ? IMG_GOAL : e.kind.equals("card") ? IMG_CARD : 0);
                o.writeUTF(p != null ? p.name : e.kind.equals("corner") ? "Corner" : e.kind);
                o.write(IMG_LOGOS + (e.side == 0 ? m.home : m.away));
                o.writeUTF(teams.get(e.side == 0 ? m.home : m.away).shortName);
            }
        }
        end(o);
    }

    void statistics(Out o, Match m) throws IOException {
        o.ok("Statistics");
        matchRow(o, m);
        bar(o, "Goals", goals(m, 0), goals(m, 1));
        bar(o, "Shots", count(m, 0, "shot"), count(m, 1, "shot"));
        bar(o, "Corners", count(m, 0, "corner"), count(m, 1, "corner"));
        bar(o, "Cards", count(m, 0, "card"), count(m, 1, "card"));
        end(o);
    }

    void shots(Out o, Match m) throws IOException {
        o.ok("Shots on Goal");
        matchRow(o, m);
        int[] zones = new int[11];
        for (Event e : m.events) if (e.revealed && (e.kind.equals("shot") || e.kind.equals("goal"))) zones[e.zone]++;
        o.write(14);
        for (int z : zones) o.write(z);
        end(o);
    }

    void lineup(Out o, Match m) throws IOException {
        o.ok("Line-up");
        for (int team : new int[] {m.home, m.away}) {
            heading(o, teams.get(team).name);
            for (Player p : sortedPlayers()) {
                if (p.team == team) { o.write(12); o.writeInt(p.id); o.writeUTF(p.shirt + " " + p.name); o.write(IMG_LOGOS + team); o.writeUTF(p.position); }
            }
        }
        end(o);
    }

    List<Player> sortedPlayers() {
        List<Player> list = new ArrayList<Player>(players.values());
        list.sort((a, b) -> a.id - b.id);
        return list;
    }

    void playerStatistics(Out o, int matchId, int playerId) throws IOException {
        Player p = players.get(playerId);
        o.ok("Player statistics");
        heading(o, p.name + ", " + teams.get(p.team).name);
        int goals = 0, shots = 0, cards = 0, teamGoals = 0, apps = 0;
        for (Match m : teamMatches(0, p.team)) {
            if ("FIX".equals(m.state)) continue;
            apps++;
            teamGoals += goals(m, m.home == p.team ? 0 : 1);
            for (Event e : m.events) {
                if (!e.revealed || e.player != p.id) continue;
                if (e.kind.equals("goal")) goals++;
                if (e.kind.equals("goal") || e.kind.equals("shot")) shots++;
                if (e.kind.equals("card")) cards++;
            }
        }
        bar(o, "Goals of the team's", goals, teamGoals - goals);
        text(o, p.position + ", shirt " + p.shirt, apps + " matches, " + goals + " goals, " + shots + " shots, " + cards + " cards");
        end(o);
    }

    // ---- kinds 6 and 7: news; a compact block's cell is u8 alignment, u8 type (0 text, 1 link, 2 image), value ----

    void newsList(DataInputStream in, Out o) throws IOException {
        int team = in.readInt();
        int offset = in.readShort();
        List<News> list = new ArrayList<News>();
        for (News n : news) if (team == 0 || n.team == team) list.add(n);
        o.ok(team == 0 ? "All News" : teams.get(team).name + " News");
        o.writeShort(offset > 0 ? Math.max(0, offset - NEWS_PAGE) : -1);
        o.writeShort(offset + NEWS_PAGE < list.size() ? offset + NEWS_PAGE : -1);
        for (int i = offset; i < Math.min(list.size(), offset + NEWS_PAGE); i++) headline(o, list.get(i));
        end(o);
    }

    void newsItem(DataInputStream in, Out o) throws IOException {
        int id = in.readInt();
        News item = null;
        for (News n : news) if (n.id == id) item = n;
        o.ok("News Item");
        byte[] image = png(60, 30, teams.get(item.team).colour);
        boolean link = !item.linkUrl.isEmpty();
        o.write(link ? 4 : 3);
        o.write(1); o.write(0); o.writeUTF("\u0008" + item.headline);
        o.write(1); o.write(2); o.writeInt(image.length); o.write(image);
        o.write(0); o.write(0); o.writeUTF(item.text);
        if (link) { o.write(0); o.write(1); o.writeUTF(item.linkText); o.writeUTF(item.linkUrl); }
    }

    void page(Out o, int id) throws IOException {
        String[] page = pages.get(id);
        if (page == null) { o.write(1); o.writeUTF("No such page."); return; }
        o.ok(page[0]);
        o.write(2);
        o.write(1); o.write(0); o.writeUTF("\u0008" + page[0]);
        o.write(1); o.write(0); o.writeUTF(page[1]);
    }

    // ---- kinds 8, 16, 18, 21: tables, trends, team games, other ----

    void leagueTable(Out o, int comp) throws IOException {
        o.ok("League Table");
        heading(o, comps.get(comp));
        List<int[]> rows = table(comp, 99);
        for (int i = 0; i < rows.size(); i++) tableRow(o, comp, i + 1, rows.get(i));
        end(o);
    }

    void trend(Out o, int comp, int team) throws IOException {
        o.ok(teams.get(team).name + " trend");
        int rounds = 0;
        for (Match m : teamMatches(comp, 0)) if ("FT".equals(m.state)) rounds = Math.max(rounds, m.round);
        List<int[]> all = table(comp, 99);
        o.write(all.size()); o.write(rounds);
        for (int r = 1; r <= rounds; r++) {
            List<int[]> rows = table(comp, r);
            int position = 0;
            for (int i = 0; i < rows.size(); i++) if (rows.get(i)[0] == team) position = i + 1;
            o.write(position); o.writeUTF("R" + r);
        }
    }

    void teamGames(Out o, int comp, int team, int sort, int offset) throws IOException {
        List<Match> list = new ArrayList<Match>();
        for (Match m : teamMatches(comp, team)) {
            boolean done = !"FIX".equals(m.state);
            if (sort == 0 || sort == 1 && !done || sort == 2 && done) list.add(m);
        }
        o.ok(sort == 1 ? "Fixtures" : sort == 2 ? "Results" : "Season");
        o.writeShort(offset > 0 ? Math.max(0, offset - GAMES_PAGE) : -1);
        o.writeShort(offset + GAMES_PAGE < list.size() ? offset + GAMES_PAGE : -1);
        heading(o, (team != 0 ? teams.get(team).name + ", " : "") + comps.get(comp));
        group(o, comp);
        for (int i = offset; i < Math.min(list.size(), offset + GAMES_PAGE); i++) matchRow(o, list.get(i));
        end(o);
    }

    void topScorers(Out o, int comp, int team) throws IOException {
        o.ok("Top scorers");
        heading(o, "Top scorers, " + comps.get(comp));
        Map<Integer, Integer> goals = new HashMap<Integer, Integer>();
        for (Match m : teamMatches(comp, 0)) {
            for (Event e : m.events) if (e.revealed && e.kind.equals("goal")) goals.merge(e.player, 1, Integer::sum);
        }
        List<Integer> ids = new ArrayList<Integer>(goals.keySet());
        ids.sort((a, b) -> goals.get(b) != goals.get(a).intValue() ? goals.get(b) - goals.get(a) : a - b);
        for (int id : ids) {
            Player p = players.get(id);
            if (team == 0 || p.team == team) text(o, p.name + " (" + teams.get(p.team).shortName + ")", goals.get(id) + " goals");
        }
        end(o);
    }

    // ---- kinds 11 and 19: the choosers (competitions, then the teams of the chosen one) ----

    void chooser(Out o, String title, int value) throws IOException {
        int comp = comps.containsKey(value) ? value : mainComp;
        o.ok(title);
        o.write(0); o.write(BLACK); o.write(WHITE); o.write(NAVY); o.writeInt(comp);
        o.writeUTF("Competition");
        List<Integer> ids = new ArrayList<Integer>(new java.util.TreeSet<Integer>(comps.keySet()));
        o.write(ids.size());
        for (int id : ids) { o.writeInt(id); o.writeUTF(comps.get(id)); }
        o.writeUTF("Team");
        Set<Integer> inComp = new java.util.TreeSet<Integer>();
        for (Match m : teamMatches(comp, 0)) { inComp.add(m.home); inComp.add(m.away); }
        o.writeShort(inComp.size());
        for (int id : inComp) { o.writeInt(id); o.writeUTF(teams.get(id).name); o.writeInt(0); }
    }

    // ---- kind 102: my account ----

    void account(Out o, String cid, int myTeam) throws IOException {
        boolean paid = subscribed.contains(cid);
        o.ok("My Account");
        o.write(paid ? 1 : 0);
        heading(o, "My Account");
        text(o, "Client id", cid);
        text(o, "Subscription", paid ? "Active" : "None");
        text(o, "My team", myTeam == 0 ? "none chosen" : teams.get(myTeam).name);
        end(o);
    }

    public static void main(String[] args) throws Exception {
        ScoreServer server = new ScoreServer();
        server.start(args.length > 0 ? num(args[0]) : 8080, args.length > 1 ? num(args[1]) : 1975);
        server.startClock(args.length > 2 ? num(args[2]) : 30);
        System.out.println("Scores stand-in on http://127.0.0.1:" + server.httpPort() + "/scores/j2me and socket port " + server.socketPort());
    }
}
