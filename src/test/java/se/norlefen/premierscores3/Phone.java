package se.norlefen.premierscores3;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import scoreserver.ScoreServer;
import se.norlefen.aclient.items.Item;

/** Test helper: PremierScores3Client on MicroEmulator in-process, started as the phone starts it. */
public class Phone {
    /** Key codes: the soft keys, Back, and the joystick. */
    public static final int LEFT = -6, RIGHT = -7, BACK = -8, UP = -1, DOWN = -2, ARROW_LEFT = -3, ARROW_RIGHT = -4, FIRE = -5;

    /**
     * The emulator is shared by all tests in the JVM and built once by boot.
     */
    static Emulator emulator;
    /**
     * This list is static because the emulator context reports every platformRequest URL into it.
     * Each new Phone clears it.
     */
    static final List<String> browser = new ArrayList<String>();
    /**
     * This is volatile because the emulator sets it and the test thread polls it.
     */
    static volatile boolean destroyed;

    public final PremierScores3Client midlet;

    static class Emulator extends Common {
        Emulator(EmulatorContext context) {
            super(context);
        }

        void clear() {
            // Clearing first keeps one test's descriptor changes from reaching the next.
            jad.getMainAttributes().clear();
        }

        void set(String key, String value) {
            if (value == null) jad.getMainAttributes().remove(new java.util.jar.Attributes.Name(key));
            else jad.getMainAttributes().putValue(key, value);
        }

        /**
         * This only records that the MIDlet asked to end. destroyed() and exit() read it.
         */
        public void notifyDestroyed(MIDletContext context) {
            destroyed = true;
        }
    }

    /**
     * It is synchronized and runs once, so later calls return at once.
     */
    static synchronized void boot() {
        if (emulator != null) return;
        final NoUiDisplayComponent component = new NoUiDisplayComponent();
        final J2SEInputMethod input = new J2SEInputMethod();
        final J2SEFontManager fonts = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            J2SEDeviceDisplay display = new J2SEDeviceDisplay(this);
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                // Resources are loaded relative to whichever MIDlet is current.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) {
                browser.add(url);
                // The URL is only recorded, and nothing is opened.
                return false;
            }
        };
        emulator = new Emulator(context);
        // Record stores are kept in memory, so wipe can drop them all.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
            new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    }

    /** The app descriptor, pointed at the given stand-in, with the test's own changes (a null value removes a key). */
    public static Phone start(ScoreServer server, String... changes) throws Exception {
        boot();
        emulator.clear();
        for (String line : Files.readAllLines(Paths.get("src/main/jad/PremierScores3.jad"))) {
            // Only "key: value" lines are taken. In every value, 8080 becomes the server's HTTP
            // port and 1975 its socket port, wherever those digits appear.
            int colon = line.indexOf(": ");
            if (colon > 0) emulator.set(line.substring(0, colon), line.substring(colon + 2)
                .replace("8080", String.valueOf(server.httpPort())).replace("1975", String.valueOf(server.socketPort())));
        }
        // The changes are key/value pairs, so an odd count throws.
        for (int i = 0; i < changes.length; i += 2) emulator.set(changes[i], changes[i + 1]);
        // a phone starts each MIDlet in a new VM: the statics start as they are declared
        se.norlefen.aclient.BaseCanvas.init();
        Settings.teamName = "";
        Settings.soundOnChange = true;
        Settings.vibrateOnChange = true;
        return new Phone();
    }

    /** A new phone whose client id the test subscribes, then has choose its team (the first): on My Team. */
    public static Phone onMyTeam(ScoreServer server, String... changes) throws Exception {
        wipe();
        Phone phone = start(server, changes);
        // The first start gets a client id, which the server subscribes before the second start.
        // The two left-key presses then choose the first team.
        phone.waitForText("Monthly pass");
        phone.exit();
        server.subscribe(phone.midlet.getCid());
        phone = start(server, changes);
        phone.waitForText("Please choose your team.");
        phone.key(LEFT);
        phone.waitForScreen("Choose your team");
        phone.key(LEFT);
        phone.waitForScreen("Arsenal");
        return phone;
    }

    /** Forgets every record store: the next start is a new phone's. */
    public static void wipe() {
        boot();
        // This empties every record store.
        MIDletBridge.getRecordStoreManager().deleteStores();
    }

    Phone() throws Exception {
        destroyed = false;
        browser.clear();
        MIDletContext context = new MIDletContext();
        // The MIDlet context is bound to this thread only while the MIDlet is built and started.
        MIDletBridge.setThreadMIDletContext(context);
        midlet = new PremierScores3Client();
        context.getMIDletAccess().startApp();
        MIDletBridge.setThreadMIDletContext(null);
    }

    public ScoreScreen screen() {
        return (ScoreScreen) midlet.view;
    }

    public boolean destroyed() {
        return destroyed;
    }

    public List<String> browser() {
        return browser;
    }

    /** Presses and releases a key, then lets the event thread finish what it started. */
    public void key(int code) throws Exception {
        // If a choice dialog is open, this waits until its chosen field is null, meaning its last
        // answer has been taken, before the next key.
        Object dialog = shown();
        if (dialog instanceof se.norlefen.aclient.ChoiceDialog) {
            waitFor("the dialog to take an answer", () -> get(dialog, "chosen") == null);
        }
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
        // Every key is followed by drain, so its effects are in place before the next step.
        drain();
    }

    void drain() throws InterruptedException {
        Display display = midlet.display;
        // Before the MIDlet sets a display there is nothing to wait on.
        if (display == null) return;
        final CountDownLatch latch = new CountDownLatch(1);
        // The runnable runs after the events already queued. The await result is ignored, so after
        // 5 seconds the test goes on.
        display.callSerially(new Runnable() { public void run() { latch.countDown(); } });
        latch.await(5, TimeUnit.SECONDS);
    }

    /** Waits up to 20 seconds for a condition. */
    public void waitFor(String what, BooleanSupplier condition) throws Exception {
        // This polls every 50 ms. A timeout fails with the screen text attached.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; screen: " + text());
            Thread.sleep(50);
        }
        // Draining after success lets any event the change started finish first.
        drain();
    }

    /** Waits until the screen shows a text. */
    public void waitForText(String text) throws Exception {
        waitFor("\"" + text + "\"", () -> text().contains(text));
    }

    /** Waits until the screen's header shows a title, the loading label is gone and the screen is the active one. */
    public void waitForScreen(String title) throws Exception {
        // The header's title is the first text collected. The screen also has to be the pending
        // one, not just shown.
        waitFor("the " + title + " screen", () -> text().startsWith(title + "|")
            && !((Item) get(midlet.view, "loadingLabel")).isVisible()
            && get(midlet.view, "activeEntry") == get(midlet.view, "pendingEntry"));
    }

    /** The left soft key's label, or null. */
    public String softKey() {
        if (midlet.view == null) return null;
        javax.microedition.lcdui.Command left = ((se.norlefen.aclient.CommandItem) get(midlet.view, "softKeys")).leftCommand;
        return left == null ? null : left.getLabel();
    }

    /** The screen on top: the dialog, the menu or the main screen. */
    public Object shown() {
        return midlet.view == null ? null : get(midlet.view, "currentScreen");
    }

    /** Every text that the screen on top holds, its items' strings joined by '|'. */
    public String text() {
        if (midlet.view == null) return "";
        StringBuilder out = new StringBuilder();
        // Identity keys stop cycles and keep equal but distinct objects apart.
        collect(shown(), out, new IdentityHashMap<Object, Boolean>(), true);
        return out.toString();
    }

    /** The texts of the focused item of the screen on top. */
    public String focused() {
        StringBuilder out = new StringBuilder();
        // Not deep, so only the focused item's own strings are taken.
        collect(focusedItem(), out, new IdentityHashMap<Object, Boolean>(), false);
        return out.toString();
    }

    /** The focused item, looked for down through the containers (not into a menu entry's submenu). */
    Item focusedItem() {
        Item item = (Item) shown();
        while (item instanceof se.norlefen.aclient.ItemContainer) item = ((se.norlefen.aclient.ItemContainer) item).getItem(false);
        return item;
    }

    /** Moves the focus to the first item that shows a text, with the keys a user presses (down, and around). */
    public void focus(String text) throws Exception {
        // The focus goes down at most 40 times, then up at most 40. The first item whose texts
        // contain the string wins.
        for (int i = 0; i < 40 && !focused().contains(text); i++) key(DOWN);
        for (int i = 0; i < 40 && !focused().contains(text); i++) key(UP);
        if (!focused().contains(text)) throw new AssertionError("no " + text + " to focus on: " + text());
    }

    /** Moves the focus down to the first item of a kind (one that shows no text, such as a banner). */
    public void focus(Class<?> kind) throws Exception {
        for (int i = 0; i < 40 && !kind.isInstance(focusedItem()); i++) key(DOWN);
        if (!kind.isInstance(focusedItem())) throw new AssertionError("no " + kind.getSimpleName() + " to focus on");
    }

    /** Opens Options (the left soft key) and selects an entry, or a submenu's entry after a '>'. */
    public void options(String... path) throws Exception {
        key(LEFT);
        for (String label : path) {
            // Each label is focused and fired in turn, so later labels are looked for in the
            // submenu the last one opened.
            focus(label);
            key(FIRE);
        }
    }

    /** The focusable entries of the Options menu, which is closed again. */
    public String menu() throws Exception {
        key(LEFT);
        StringBuilder out = new StringBuilder();
        for (Item item : ((se.norlefen.aclient.ItemContainer) shown()).getItems(false)) {
            // Only entries with a link are listed.
            if (item.getLink() != null) collect(item, out, new IdentityHashMap<Object, Boolean>(), false);
        }
        // The right soft key closes Options again.
        key(RIGHT);
        return out.toString();
    }

    /** Opens Navigate (the right soft key) and selects an entry, or a submenu's entry after it. */
    public void navigate(String... path) throws Exception {
        key(RIGHT);
        for (String label : path) {
            focus(label);
            key(FIRE);
        }
    }

    public static Object get(Object target, String name) {
        // The search climbs superclasses, so a subclass field hides one of the same name higher
        // up.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Collects the strings of an item, and when deep, of the items it holds. */
    static void collect(Object o, StringBuilder out, Map<Object, Boolean> seen, boolean deep) {
        // Strings are never recorded as seen, so the same string held twice appears twice.
        if (o instanceof String) { out.append(o).append('|'); return; }
        if (o == null || seen.put(o, Boolean.TRUE) != null) return;
        if (o instanceof Object[]) { for (Object e : (Object[]) o) collect(e, out, seen, deep); return; }
        if (o instanceof Vector) { for (Object e : ((Vector<?>) o).toArray()) collect(e, out, seen, deep); return; }
        // Only classes of this client's library are walked, and tasks never. When not deep, any
        // Item below the first object is left out.
        if (!o.getClass().getName().startsWith("se.norlefen.aclient.") || o instanceof se.norlefen.aclient.Task
            || !deep && seen.size() > 1 && o instanceof Item) return;
        // Hidden items and everything under them add nothing.
        if (o instanceof Item && !((Item) o).isVisible()) return;
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Numbers in primitive fields never reach the text, only strings do.
                if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                try {
                    f.setAccessible(true);
                    collect(f.get(o), out, seen, deep);
                } catch (Exception e) {
                }
            }
        }
    }

    public void exit() {
        // The MIDlet is not ended a second time once it has asked to end.
        if (!destroyed) midlet.exit();
    }
}
