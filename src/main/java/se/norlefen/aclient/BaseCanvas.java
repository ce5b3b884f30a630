/*
 * Abstract full-screen MIDP canvas that draws a main item screen with pop-up menu, submenu and
 * choice dialog layers, a soft-key bar and a loading label, and turns key, pointer and command
 * input into local events or tasks. Subclasses supply screen contents through the abstract entry
 * methods, while this class keeps a history stack of CommandBar entries plus an active and a
 * pending entry. A positive-kind request shows the loading label, marks its entry as pending and
 * goes to the controller. When the entry comes back through deliver, showEntry swaps it in only if
 * it is still the pending one, so answers to cancelled or superseded requests stay off screen.
 * Negative kinds are handled by handleEvent, and other kinds go to the subclass's dispatch.
 */
package se.norlefen.aclient;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import se.norlefen.aclient.items.Selectable;
import se.norlefen.aclient.items.ExpandableItem;
import se.norlefen.aclient.items.ValueHolder;
import se.norlefen.aclient.items.LabelItem;
import se.norlefen.aclient.items.Item;
import se.norlefen.aclient.items.Animated;
import se.norlefen.aclient.items.ItemFactory;

/**
 * Abstract canvas implementing menus, lists, dialogs and paint loop.
 */
public abstract class BaseCanvas extends Canvas implements CommandListener, ResultListener {

    /**
     * Set by each constructor call, so getInstance returns the most recently built canvas; reset
     * leaves it in place.
     */
    private static BaseCanvas instance;
    /**
     * Must be assigned before initialize runs while overlay is null, since initialize schedules
     * the overlay task on it; requests and exit tasks are enqueued here.
     */
    public Controller controller;
    protected ItemContainer mainScreen;
    protected CommandItem softKeys;
    protected ItemContainer menuScreen;
    protected ItemContainer submenuScreen;
    protected ChoiceDialog listScreen;
    /**
     * Task of kind -5 whose args hold the Animated items to advance: the loading label plus the
     * animating extras of the shown entry, added and removed by setEntryItemsVisible and
     * clearEntry.
     */
    protected Task overlay;
    protected TextImageItem loadingLabel;
    /**
     * Used only when useOffscreen is set; sizeChanged drops and rebuilds it whenever the canvas
     * size differs from it.
     */
    protected Image backBuffer;
    protected boolean useOffscreen;
    /**
     * CommandBar entries shown so far with the active one on top; goBack and showEntry change it
     * only while holding its monitor.
     */
    protected Stack history = new Stack();
    protected CommandBar activeEntry;
    /**
     * Entry of the latest request still awaited; cancel, a refused delivery or a failed swap set
     * it back to activeEntry.
     */
    protected CommandBar pendingEntry;
    protected ItemContainer currentScreen;
    protected boolean busy = false;
    /**
     * Maps Integer item types to their ItemFactory, created on the first registerItem.
     */
    protected Hashtable itemRegistry;
    /**
     * Serialises the check-and-swap in showEntry so two entries are not swapped in at once.
     */
    private Object lock = new Object();
    /**
     * Item that had focus on the main screen when setBusy last moved focus to the loading label.
     */
    protected Item focusedItem;

    /**
     * Small system fonts shared by the items; reset sets them to null and init creates them again.
     */
    public static Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Font italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
    /**
     * Last width passed to sizeChanged, shared statically.
     */
    public static int screenWidth = 0;

    protected Command backCommand;
    protected Command menuCommand;
    protected Command contextCommand;
    protected Command selectCommand;
    protected Command exitCommand;
    protected Command yesCommand;
    protected Command noCommand;
    protected Command okCommand;
    protected Command cancelCommand;
    protected Command closeCommand;

    /**
     * Key codes that keyPressed maps to the left soft key, right soft key and back command;
     * setLayout replaces them.
     */
    protected int keyLeft = -6;
    protected int keyRight = -7;
    protected int keyBack = 0;
    /**
     * Height that getHeight reports instead of the canvas height when above zero.
     */
    protected int fixedHeight = 0;

    public abstract void buildScreens();

    public abstract boolean dispatch(int kind, Vector args);

    /**
     * Called under lock by showEntry with relayout false, and by event -7 with restore and
     * relayout true; showEntry swaps the entry in only when this returns true.
     */
    protected abstract boolean tryShow(CommandBar bar, boolean restore, boolean relayout);

    protected abstract void restoreEntry(CommandBar bar);

    protected abstract void releaseEntry(CommandBar bar);

    protected abstract void destroyEntry(CommandBar bar);

    protected abstract Item[] getVisibleItems(CommandBar bar);

    protected abstract Item[] getAllItems(CommandBar bar);

    /**
     * focused may be null when no item is focused or no screen is shown.
     */
    protected abstract Item[] getContextItems(CommandBar bar, Item focused);

    protected abstract boolean handleEntryCommand(CommandBar bar, Command cmd);

    /**
     * Asked by deliver only for unqueued tasks whose entry is not dirty; returning false makes
     * deliver drop the task.
     */
    protected abstract boolean handleScreenRequest(int id, Task task);

    protected abstract void onExit();

    protected abstract void onCleanup();

    /**
     * Registers itself as the shared instance and draws through an off-screen buffer only when the
     * platform does not double buffer.
     */
    public BaseCanvas() {
        instance = this;
        useOffscreen = !isDoubleBuffered();
        setFullScreenMode(true);
    }

    /**
     * Re-creates the shared fonts after reset cleared them; fonts still set are kept.
     */
    public static void init() {
        if (plainFont == null) plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        if (boldFont == null) boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        if (italicFont == null) italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
    }

    public static BaseCanvas getInstance() {
        return instance;
    }

    public int getScrollbarWidth() {
        return hasPointerEvents() ? 7 : 5;
    }

    public int getThumbMinHeight() {
        return 20;
    }

    public int getThumbColor() {
        return 0xAAAAAA;
    }

    public int getTrackColor() {
        return 0;
    }

    /**
     * Returns fixedHeight when positive, so all layout below uses it in place of the real canvas
     * height.
     */
    public int getHeight() {
        return fixedHeight > 0 ? fixedHeight : super.getHeight();
    }

    /**
     * Runs buildScreens first so a subclass can create its own commands and screens; each one
     * still null afterwards gets a default. The overlay task carrying the loading label is then
     * scheduled on controller, and sizeChanged lays everything out.
     */
    public void initialize() {
        buildScreens();

        if (backCommand == null) backCommand = new Command("Back", Command.BACK, 2);
        if (closeCommand == null) closeCommand = new Command("Close", Command.BACK, 2);
        if (menuCommand == null) menuCommand = new Command("Menu", Command.ITEM, 1);
        if (contextCommand == null) contextCommand = new Command("Context menu", Command.ITEM, 1);
        if (selectCommand == null) selectCommand = new Command("Select", Command.ITEM, 1);
        if (exitCommand == null) exitCommand = new Command("Exit", Command.EXIT, 2);
        if (yesCommand == null) yesCommand = new Command("Yes", Command.OK, 1);
        if (noCommand == null) noCommand = new Command("No", Command.CANCEL, 1);
        if (okCommand == null) okCommand = new Command("Ok", Command.OK, 1);
        if (cancelCommand == null) cancelCommand = new Command("Cancel", Command.CANCEL, 2);

        if (mainScreen == null) {
            mainScreen = new ItemContainer();
            mainScreen.setCollapsed(true);
        }
        if (menuScreen == null) {
            menuScreen = new ItemContainer(Graphics.BOTTOM | Graphics.LEFT, 0, 1);
        }
        if (submenuScreen == null) {
            submenuScreen = new ItemContainer(Graphics.TOP | Graphics.LEFT, 0, 1);
        }
        if (listScreen == null) {
            listScreen = new ChoiceDialog(0, getScrollbarWidth(), getThumbMinHeight(), getTrackColor(), getThumbColor(), Graphics.VCENTER | Graphics.LEFT, 0, 1);
        }
        if (softKeys == null) {
            softKeys = new CommandItem(null, null, 0x101010, 0xCCCCCC, plainFont);
        }
        if (loadingLabel == null) {
            loadingLabel = new TextImageItem("Loading...", 0, 0xFFFFFF);
        }
        if (overlay == null) {
            overlay = new Task(-5);
            overlay.args.addElement(loadingLabel);
            controller.schedule(overlay);
        }

        sizeChanged(getWidth(), getHeight());
    }

    /**
     * A height of 0 keeps the canvas height; call before initialize, since only sizeChanged
     * applies the height to the layout.
     */
    public void setLayout(int left, int right, int back, int height, int padding) {
        keyLeft = left;
        keyRight = right;
        keyBack = back;
        fixedHeight = height;
        se.norlefen.aclient.items.TextItem.setPadding(padding);
    }

    /**
     * Drops controller, screens, entries, commands and shared fonts; init and initialize must run
     * again before input, as key handlers use currentScreen without a null check. Key codes and
     * the shared instance are kept.
     */
    public void reset() {
        controller = null;
        if (overlay != null) overlay.args.removeAllElements();
        if (history != null) history.removeAllElements();
        if (itemRegistry != null) itemRegistry.clear();
        mainScreen = null;
        overlay = null;
        softKeys = null;
        menuScreen = null;
        submenuScreen = null;
        listScreen = null;
        loadingLabel = null;
        focusedItem = null;
        backBuffer = null;
        activeEntry = null;
        pendingEntry = null;
        currentScreen = null;
        plainFont = null;
        boldFont = null;
        italicFont = null;
        backCommand = null;
        menuCommand = null;
        contextCommand = null;
        selectCommand = null;
        exitCommand = null;
        yesCommand = null;
        noCommand = null;
        okCommand = null;
        cancelCommand = null;
        closeCommand = null;
    }

    /**
     * A later factory with the same type replaces the earlier one.
     */
    public void registerItem(ItemFactory factory) {
        if (itemRegistry == null) itemRegistry = new Hashtable();
        itemRegistry.put(new Integer(factory.getType()), factory);
    }

    /**
     * Pops the current entry and any entries below it with the same kind, destroying them, then
     * re-shows the first entry of another kind: through deliver when it has extras, else by
     * dispatching its kind again. Example: [A kind 1, B kind 2, C kind 2] destroys C and B and
     * re-shows A; if every entry shares the top's kind, all are destroyed and nothing is shown.
     * With one entry or none nothing changes.
     */
    public void goBack(boolean animate) {
        CommandBar bar = null;
        CommandBar prev = null;
        synchronized (history) {
            if (history.size() > 1) {
                bar = (CommandBar) history.pop();
                while (true) {
                    if (prev != null) destroyEntry(prev);
                    prev = history.empty() ? null : (CommandBar) history.pop();
                    if (prev == null || bar.kind != prev.kind) break;
                }
                destroyEntry(bar);
            }
        }
        if (prev != null) {
            if (prev.extras != null) {
                deliver(0, new Task(prev));
            } else {
                dispatch(prev.kind, null);
            }
        }
    }

    /**
     * Turning busy on moves focus from the main screen's item to the loading label, leaves Cancel
     * as the only soft key and returns to the main screen; turning it off only hides and unfocuses
     * the label.
     */
    protected void setBusy(boolean busy) {
        if (loadingLabel != null) {
            if (busy) focusedItem = mainScreen.getItem(true);
            loadingLabel.setVisible(busy);
            loadingLabel.setFocused(busy);
            if (focusedItem != null && busy) focusedItem.setFocused(false);
        }
        if (busy && softKeys != null) softKeys.setCommands(cancelCommand, null);
        if (busy && currentScreen != mainScreen) {
            currentScreen = mainScreen;
            repaintScreen();
        }
    }

    public void commandAction(Command cmd, Displayable d) {
        handleCommand(cmd);
    }

    // Parses "int:method=N&numberofparams=M&paramtypeI=...&paramvalueI=..." into a task
    protected Task parseRequest(String url) {
        Vector args = new Vector();
        // The appended & gives the last value a terminator, so each indexOf of & below finds an
        // end.
        String data = url + "&";
        // Method id is the text from offset 11 up to &numberofparams=; e.g.
        // int:method=5&numberofparams=2&paramtype1=s&paramvalue1=a&paramtype2=s&paramvalue2=b
        // gives 5 and a count of 2. A missing marker or non-numeric text throws from substring or
        // parseInt.
        int start = "int:method=".length();
        int end = data.indexOf("&numberofparams=");
        int method = Integer.parseInt(data.substring(start, end));
        start = end + "&numberofparams=".length();
        end = data.indexOf("&", start);
        int count = Integer.parseInt(data.substring(start, Math.min(end, data.length())));
        for (int i = 0; i < count; i++) {
            String token = "paramtype" + (i + 1) + "=";
            end = data.indexOf(token);
            end = data.indexOf("&", end + token.length());
            token = "paramvalue" + (i + 1) + "=";
            start = data.indexOf(token) + token.length();
            end = data.indexOf("&", start);
            args.addElement(data.substring(start, end));
        }
        return new Task(method, args);
    }

    /**
     * Kinds not listed here are ignored. Only -18, -12, -11, -7, -6 and -1 leave args unread, so
     * the other kinds need a non-null args.
     */
    public void handleEvent(int kind, Vector args) {
        switch (kind) {
            // Acts as if FIRE had been pressed on the current screen's focused item.
            case -18: {
                Item focused = currentScreen.getItem(true);
                if (focused != null) focused.handleKey(getKeyCode(FIRE), FIRE, this);
                break;
            }
            // Hands a TextBox to the display, replacing this canvas on screen.
            case -16:
                if (args.size() > 0 && args.elementAt(0) instanceof TextBox) {
                    TextBox box = (TextBox) args.elementAt(0);
                    Display.getDisplay(AppMidlet.getInstance()).setCurrent(box);
                }
                break;
            // Opens a link. With three or more args, these are a title, a text and a url, where
            // each title or text is an item or a string turned into one, and the user confirms in
            // the dialog. With one or two args, only the first is used, as a url opened without
            // asking. Urls starting with int: are parsed into tasks and run here.
            case -15:
                if (args.size() <= 0) break;
                String url = null;
                if (args.size() > 2) {
                    LabelItem title = null;
                    se.norlefen.aclient.items.TextItem text = null;
                    int index = 0;
                    if (args.elementAt(index) instanceof LabelItem) {
                        title = (LabelItem) args.elementAt(index++);
                    } else {
                        String s = args.elementAt(index++).toString();
                        title = new LabelItem(s, 0, 0xFFFFFF, 1, -1, null, null, -1, -1, -1, -1, -1);
                    }
                    if (args.elementAt(index) instanceof se.norlefen.aclient.items.TextItem) {
                        text = (se.norlefen.aclient.items.TextItem) args.elementAt(index++);
                    } else {
                        String s = args.elementAt(index++).toString();
                        text = new se.norlefen.aclient.items.TextItem(s, 0xFFFFFF, 0, true, getScrollbarWidth(), getThumbMinHeight(), getTrackColor(), getThumbColor());
                    }
                    url = args.elementAt(index).toString();
                    if (url.startsWith("int:")) {
                        handleRequest(parseRequest(url));
                        break;
                    }
                    // Elements after the url, if strings, replace the title and then the text;
                    // e.g. [t, x, url, T2, X2] shows T2 and X2.
                    if (args.size() > 3) {
                        index++;
                        if (args.elementAt(index) instanceof String) {
                            title.setText((String) args.elementAt(index++));
                        }
                        if (index < args.size() && args.elementAt(index) instanceof String) {
                            text.setText((String) args.elementAt(index));
                        }
                    }
                    // showItem returns the chosen command, which reaches the dialog through
                    // setChosen in dispatchCommand; only Ok opens the url.
                    if (listScreen.showItem(title, text, okCommand, cancelCommand) == okCommand) {
                        AppMidlet.getInstance().openUrl(url);
                    }
                } else {
                    url = args.elementAt(0).toString();
                    if (url.startsWith("int:")) {
                        handleRequest(parseRequest(url));
                        break;
                    }
                    AppMidlet.getInstance().openUrl(url);
                }
                break;
            // Form submit: an Integer method id, an Item array and an optional last item.
            // ValueHolder values whose flag bit 0 is clear are gathered in array order, stopping
            // after last. Example: [name, pin, send] with last pin and no flags set gives [name
            // value, pin value], passed to dispatch with the method id.
            case -14:
                if (args.size() > 1 && (args.elementAt(0) instanceof Integer) && (args.elementAt(1) instanceof Item[])) {
                    int method = Integer.parseInt(args.elementAt(0).toString());
                    Vector values = new Vector();
                    Item[] actions = (Item[]) args.elementAt(1);
                    Item last = null;
                    if (args.size() > 2 && (args.elementAt(2) instanceof Item)) {
                        last = (Item) args.elementAt(2);
                    }
                    for (int i = 0; i < actions.length; i++) {
                        if (actions[i] instanceof ValueHolder) {
                            ValueHolder holder = (ValueHolder) actions[i];
                            if ((holder.getFlags() & 1) == 0) {
                                values.addElement(holder.getValue());
                            }
                        }
                        if (actions[i] == last) break;
                    }
                    dispatch(method, values);
                }
                break;
            // Flips an ExpandableItem's mark and, when an Integer id follows, reports the new
            // state to AppMidlet.onMessage as a Boolean.
            case -13: {
                if (args.size() > 0 && (args.elementAt(0) instanceof ExpandableItem)) {
                    ExpandableItem item = (ExpandableItem) args.elementAt(0);
                    item.setMarked(!item.isMarked());
                    if (args.size() > 1 && (args.elementAt(1) instanceof Integer)) {
                        AppMidlet.getInstance().onMessage(Integer.parseInt(args.elementAt(1).toString()), new Boolean(item.isMarked()));
                    }
                    repaintScreen();
                }
                break;
            }
            // Shows the focused menu item's children as a submenu, or goes back to the menu when
            // the submenu is already up.
            case -12: {
                if (currentScreen == submenuScreen) {
                    showScreenWith(menuScreen, softKeys.leftCommand, softKeys.rightCommand);
                    break;
                }
                Item focused = menuScreen.getItem(true);
                if (focused instanceof ExpandableItem) {
                    submenuScreen.layoutItems(toItemArray(((ExpandableItem) focused).getChildren()), -2);
                    // Centres the submenu on the item and raises it 5 pixels, then moves it up to
                    // end 5 pixels above the soft keys. Example: item y 100, height 20 and submenu
                    // height 80 give 65; item y 260 gives 225, but on a 320-pixel screen with
                    // 20-pixel soft keys 225+80 exceeds 300, so it becomes 215.
                    int py = focused.getY() - (submenuScreen.getHeight() - focused.getHeight()) / 2 - 5;
                    if (py + submenuScreen.getHeight() > getHeight() - softKeys.getHeight()) {
                        py = getHeight() - submenuScreen.getHeight() - softKeys.getHeight() - 5;
                    }
                    // A menu near the left edge (x below 20) gets its submenu flush right,
                    // otherwise the submenu goes at x 0, so the two sit on opposite sides.
                    if (menuScreen.getX() < 20) {
                        submenuScreen.setPosition(getWidth() - submenuScreen.getWidth(), py);
                    } else {
                        submenuScreen.setPosition(0, py);
                    }
                    showScreenWith(submenuScreen, softKeys.leftCommand, softKeys.rightCommand);
                }
                break;
            }
            case -11:
                onExit();
                break;
            // Expand for -9 or collapse for -10 a Selectable, then redisplay through event -7.
            case -10:
            case -9:
                if (args.size() > 0 && (args.elementAt(0) instanceof Selectable)) {
                    if (kind == -9) {
                        ((Selectable) args.elementAt(0)).expand(kind == -9);
                    } else {
                        ((Selectable) args.elementAt(0)).collapse(kind == -10);
                    }
                    deliver(0, new Task(-7));
                }
                break;
            // Both kinds toggle a Selectable, passing true only for -8, then redisplay through
            // event -7.
            case -8:
            case -2:
                if (args.size() > 0 && (args.elementAt(0) instanceof Selectable)) {
                    ((Selectable) args.elementAt(0)).toggle(kind == -8);
                    deliver(0, new Task(-7));
                }
                break;
            // Redisplays the active entry with restore and relayout, then returns to the main
            // screen.
            case -7:
                if (activeEntry != null) {
                    tryShow(activeEntry, true, true);
                }
                if (currentScreen != mainScreen) {
                    showScreen(mainScreen);
                }
                break;
            // Exit is enqueued on the controller as kind -11, the kind this method maps to onExit,
            // instead of running onExit on this thread.
            case -6:
                controller.enqueue(new Task(-11));
                break;
            // Animation tick: every arg must be an Item; each visible Animated one is advanced,
            // and one repaint covers all that changed.
            case -5:
                boolean repaint = false;
                if (args.size() > 0) {
                    for (int i = 0; i < args.size(); i++) {
                        Item item = (Item) args.elementAt(i);
                        if (item.isVisible() && (item instanceof Animated) && ((Animated) item).advance()) {
                            repaint = true;
                        }
                    }
                }
                if (repaint) {
                    repaintScreen();
                }
                break;
            // Re-queues the args on the controller as kind -15, the kind this method treats as a
            // link open.
            case -3:
                controller.enqueue(new Task(-15, args));
                break;
            // Close: from a submenu back to its menu, from anything else to the main screen.
            case -1:
                if (currentScreen == submenuScreen) {
                    showScreenWith(menuScreen, softKeys.leftCommand, softKeys.rightCommand);
                    break;
                }
                showScreen(mainScreen);
                break;
        }
    }

    /**
     * Returns null when no factory is registered for kind. Kind 15 items get a link task pairing
     * selectCommand with kind -3; when such a task reaches dispatchCommand, select with a negative
     * kind goes to handleEvent(-3), which enqueues kind -15.
     */
    protected Item createItem(int kind, Vector args) {
        if (itemRegistry == null) return null;
        ItemFactory f = (ItemFactory) itemRegistry.get(new Integer(kind));
        Item item = null;
        if (f != null) {
            item = f.createItem(args);
            switch (kind) {
                case 15:
                    item.setLink(new Task(selectCommand, -3, new Vector()));
                    break;
            }
        }
        return item;
    }

    /**
     * Closes the top menu only; an open submenu is left as it is.
     */
    protected void dismissMenu() {
        if (currentScreen == menuScreen) {
            handleEvent(-1, null);
        }
    }

    protected ItemContainer getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Uses the active entry's soft key commands, or empty soft keys when no entry is active.
     */
    protected void showScreen(ItemContainer screen) {
        if (activeEntry != null) {
            showScreenWith(screen, activeEntry.leftCommand, activeEntry.rightCommand);
        } else {
            showScreenWith(screen, null, null);
        }
    }

    /**
     * Soft keys are set even for a null screen, which leaves currentScreen null and skips the
     * repaint.
     */
    protected void showScreenWith(ItemContainer screen, Command left, Command right) {
        if (softKeys != null) {
            softKeys.setCommands(left, right);
        }
        currentScreen = screen;
        if (screen != null) {
            screen.setFocused(true);
            repaintScreen();
        }
    }

    /**
     * Clears the current screen's selected flag, which the key and pointer handlers read through
     * isSelected to decide on repainting. serviceRepaints makes the paint finish before this
     * returns.
     */
    public void repaintScreen() {
        if (currentScreen != null) {
            currentScreen.setSelected(false);
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Hides the entry's Animated extras and removes them from the overlay so ticks stop advancing
     * them, then empties extras.
     */
    protected void clearEntry(CommandBar bar) {
        if (bar.extras != null) {
            for (int i = 0; i < bar.extras.size(); i++) {
                if (bar.extras.elementAt(i) instanceof Animated) {
                    ((Item) bar.extras.elementAt(i)).setVisible(false);
                    overlay.args.removeElement(bar.extras.elementAt(i));
                }
            }
            bar.extras.removeAllElements();
        }
        bar.visible = false;
    }

    /**
     * restore is true for queued tasks, which get tryShow but never the swap. A dirty entry, whose
     * request was cancelled, is only restored and never shown.
     */
    protected void showEntry(CommandBar bar, boolean restore) {
        if (bar.visible) {
            clearEntry(bar);
        }
        if (bar.dirty) {
            restoreEntry(bar);
            bar.dirty = false;
            return;
        }
        // Blank soft keys make handleCommand receive null, which dispatchCommand ignores, while
        // the new entry is prepared.
        if (!restore && softKeys != null) {
            softKeys.setCommands(null, null);
        }
        try {
            synchronized (lock) {
                // Swaps only when tryShow succeeds and the entry is still pending, so an answer
                // arriving after a newer request or a cancel stays off screen.
                if (tryShow(bar, restore, false) && !restore && bar == pendingEntry) {
                    // The outgoing entry's animations stop, the main screen's current items are
                    // saved into its slots, and it is released before the new items replace them.
                    if (activeEntry != null && activeEntry != bar) {
                        setEntryItemsVisible(activeEntry, false, false);
                        activeEntry.slots.removeAllElements();
                        mainScreen.collectItems(activeEntry.slots);
                        releaseEntry(activeEntry);
                    }
                    setEntryItemsVisible(bar, true, false);
                    setBusy(false);
                    // The loading label is already hidden when the new items fill the main screen
                    // at the slot bar.findSlot picks; animations start only after the screen is
                    // shown.
                    Item[] all = getVisibleItems(bar);
                    mainScreen.setItems(all, bar.findSlot(mainScreen));
                    showScreenWith(mainScreen, bar.leftCommand, bar.rightCommand);
                    setEntryItemsVisible(bar, false, true);
                    // History drops every entry from the top whose index is at least the new
                    // entry's, destroying all but the new entry itself, then pushes it. Example:
                    // indices [0, 1, 2] and a new entry with index 1 leave [0, new]. A negative
                    // index pushes without trimming.
                    if (bar != activeEntry) {
                        synchronized (history) {
                            if (bar.index >= 0 && !history.empty()) {
                                CommandBar old = (CommandBar) history.peek();
                                while (old != null && old.index >= bar.index) {
                                    if (old != bar) {
                                        destroyEntry(old);
                                    }
                                    history.pop();
                                    old = !history.empty() ? (CommandBar) history.peek() : null;
                                }
                            }
                            history.push(bar);
                            activeEntry = bar;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during the swap shows an error dialog; with no canvas on AppMidlet the
            // app exits, otherwise loading ends and the active entry becomes the pending one
            // again.
            listScreen.showMessage("Error", "Internal error. Please try again.", okCommand, null);
            if (AppMidlet.getInstance().canvas == null) {
                AppMidlet.getInstance().exit();
            } else {
                setBusy(false);
                showScreen(mainScreen);
                pendingEntry = activeEntry;
            }
        }
    }

    /**
     * Select presses FIRE on the focused item only when it has a link; every other command goes on
     * with the active entry's kind, or 0 without one.
     */
    protected void handleCommand(Command cmd) {
        boolean handled = false;
        if (cmd == selectCommand && currentScreen != null) {
            Item focused = currentScreen.getItem(true);
            if (focused != null && focused.getLink() != null) {
                focused.handleKey(getKeyCode(FIRE), FIRE, this);
            }
            handled = true;
        }
        if (!handled) {
            int kind = activeEntry != null ? activeEntry.kind : 0;
            dispatchCommand(cmd, kind, null);
        }
    }

    protected void dispatchCommand(Command cmd, int kind, Vector args) {
        // Null commands, such as an empty soft key, are ignored.
        if (cmd == null) return;

        if (cmd == menuCommand) {
            Item[] items = null;
            // Items come from the active entry when kinds match, else from a new CommandBar of
            // that kind.
            if (activeEntry != null && kind == activeEntry.kind) {
                items = getAllItems(activeEntry);
            } else {
                items = getAllItems(new CommandBar(kind));
            }
            // The menu opens on the side of the soft key holding Menu, with Select under that key
            // and Close under the other.
            if (cmd == softKeys.leftCommand) {
                menuScreen.setPosition(0, 0);
                menuScreen.layoutItems(items, -2);
                showScreenWith(menuScreen, selectCommand, closeCommand);
            } else {
                menuScreen.setPosition(getWidth() - menuScreen.getWidth(), 0);
                menuScreen.layoutItems(items, -2);
                showScreenWith(menuScreen, closeCommand, selectCommand);
            }
        } else if (cmd == contextCommand) {
            // The context menu is for the item given as args[0], else for the current screen's
            // focused item.
            Item focused = null;
            if (args != null && args.size() > 0 && (args.elementAt(0) instanceof Item)) {
                focused = (Item) args.elementAt(0);
            } else if (currentScreen != null) {
                focused = currentScreen.getItem(true);
            }
            Item[] items = null;
            if (activeEntry != null && kind == activeEntry.kind) {
                items = getContextItems(activeEntry, focused);
            } else {
                items = getContextItems(new CommandBar(kind), focused);
            }
            menuScreen.reset(true, true);
            if (cmd == softKeys.leftCommand) {
                menuScreen.setPosition(0, 0);
                menuScreen.layoutItems(items, -2);
                showScreenWith(menuScreen, selectCommand, closeCommand);
            } else {
                menuScreen.setPosition(getWidth() - menuScreen.getWidth(), 0);
                menuScreen.layoutItems(items, -2);
                showScreenWith(menuScreen, closeCommand, selectCommand);
            }
        } else if (cmd == backCommand) {
            goBack(true);
        } else if (cmd == closeCommand) {
            handleEvent(-1, null);
        } else if (cmd == selectCommand) {
            // In the dialog, Select is the answer to showItem; negative kinds then run as local
            // events and the rest go to the subclass.
            if (currentScreen == listScreen) {
                listScreen.setChosen(cmd);
            }
            if (kind < 0) {
                handleEvent(kind, args);
            } else {
                dispatch(kind, args); //handleRequest shows the busy label before the answer can hide it
            }
        } else if (cmd == exitCommand) {
            handleEvent(-6, null); //the dialog waits on another thread than the key's
        } else {
            // Other commands answer the dialog when it is up; otherwise the active entry gets the
            // first try, and an unhandled Cancel abandons the pending request.
            if (currentScreen == listScreen) {
                listScreen.setChosen(cmd);
            } else {
                boolean handled = false;
                if (activeEntry != null) {
                    handled = handleEntryCommand(activeEntry, cmd);
                }
                if (!handled && cmd == cancelCommand) {
                    if (pendingEntry != null) {
                        // A dirty pending entry is restored instead of shown by showEntry if its
                        // answer still arrives.
                        pendingEntry.dirty = true;
                    }
                    setBusy(false);
                    showScreen(mainScreen);
                    pendingEntry = activeEntry;
                }
            }
        }
    }

    /**
     * With animate set, only adds the Animated extras that are currently animating to the overlay
     * and leaves visibility alone; without it, sets each Animated extra's visibility and removes
     * the extra from the overlay when hiding.
     */
    protected void setEntryItemsVisible(CommandBar entry, boolean visible, boolean animate) {
        if (entry == null) return;
        if (entry.extras != null) {
            for (int i = 0; i < entry.extras.size(); i++) {
                if (entry.extras.elementAt(i) instanceof Animated) {
                    Animated item = (Animated) entry.extras.elementAt(i);
                    if (animate) {
                        if (item.isAnimated()) {
                            overlay.args.addElement(item);
                        }
                    } else {
                        ((Item) item).setVisible(visible);
                        if (!visible) overlay.args.removeElement(item);
                    }
                }
            }
        }
    }

    /**
     * Positive kinds go to the controller and return true; unless already queued, they first show
     * the loading label and become the pending entry. Negative kinds are delivered at once and
     * kind 0 is enqueued; both return false, as does null.
     */
    public boolean handleRequest(Task task) {
        boolean handled = true;
        if (task == null) return false;
        if (task.kind > 0) {
            if (!task.queued) {
                setBusy(true);
                pendingEntry = task.state;
            }
            controller.enqueue(task);
        } else {
            if (task.kind < 0) {
                deliver(0, task);
            } else {
                controller.enqueue(task);
            }
            handled = false;
        }
        return handled;
    }

    public void deliver(int code, Task task) {
        if (task == null) return;
        // The subclass is asked only for unqueued tasks whose entry is not dirty; queued and dirty
        // tasks always pass.
        if (task.queued || (task.state != null && task.state.dirty) || handleScreenRequest(code, task)) {
            // Entry tasks go to showEntry with queued as restore; a fresh, clean one first becomes
            // the pending entry.
            if (task.state != null) {
                if (!task.queued && !task.state.dirty && pendingEntry != task.state) {
                    pendingEntry = task.state;
                }
                showEntry(task.state, task.queued);
            } else {
                // Tasks without an entry run their command, or else go to handleEvent or dispatch
                // by the sign of kind.
                if (task.command != null) {
                    dispatchCommand(task.command, task.kind, task.args);
                } else {
                    if (task.kind < 0) {
                        handleEvent(task.kind, task.args);
                    } else {
                        dispatch(task.kind, task.args); //as above
                    }
                }
            }
        } else {
            // A refused task withdraws its own pending claim by falling back to the active entry,
            // but leaves a newer pending request alone.
            if (pendingEntry == null || pendingEntry == task.state) {
                pendingEntry = activeEntry;
            }
        }
    }

    protected void sizeChanged(int width, int height) {
        super.sizeChanged(width, height);
        // Keeps the back buffer at the canvas size; if the image cannot be made, drawing goes
        // straight to the screen from then on.
        if (backBuffer != null && (width != backBuffer.getWidth() || height != backBuffer.getHeight())) {
            backBuffer = null;
        }
        if (backBuffer == null && useOffscreen) {
            try {
                backBuffer = Image.createImage(width, height);
            } catch (Exception e) {
                useOffscreen = false;
            }
        }
        // Layout runs only once all five screens exist. Example at 240x320 with 20-pixel soft
        // keys: soft keys at y 300, main 240x300 at 0,0, menus 220x300, dialog 230x290 at 5,5.
        if (softKeys != null && menuScreen != null && submenuScreen != null && mainScreen != null && listScreen != null) {
            softKeys.setPosition(0, height - softKeys.getHeight());
            softKeys.setSize(width, softKeys.getHeight());
            menuScreen.setSize(width - 20, height - softKeys.getHeight());
            submenuScreen.setSize(width - 20, height - softKeys.getHeight());
            listScreen.setPosition(5, 5);
            listScreen.setMinHeight(height - (10 + softKeys.getHeight()));
            listScreen.setSize(width - 10, height - (10 + softKeys.getHeight()));
            mainScreen.setPosition(0, 0);
            mainScreen.setSize(width, height - softKeys.getHeight());
        }
        if (loadingLabel != null) {
            // Centred across and placed at half height.
            loadingLabel.setPosition((width - loadingLabel.getWidth()) / 2, height / 2);
        }
        screenWidth = width;
        repaintScreen();
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    /**
     * Draws bottom to top: main screen, then the menu with the submenu over it or the dialog, then
     * the soft keys and the loading label if visible. With useOffscreen the layers go to
     * backBuffer and are copied out in one drawImage.
     */
    protected void paint(Graphics g) {
        if (mainScreen == null) return;
        Graphics dg = null;
        if (useOffscreen) {
            dg = backBuffer.getGraphics();
        } else {
            dg = g;
        }
        mainScreen.paint(dg);
        if (currentScreen == menuScreen || currentScreen == submenuScreen) {
            menuScreen.paint(dg);
            if (currentScreen == submenuScreen) {
                submenuScreen.paint(dg);
            }
        } else if (currentScreen == listScreen) {
            listScreen.paint(dg);
        }
        if (softKeys != null) {
            softKeys.paint(dg);
        }
        if (loadingLabel != null && loadingLabel.isVisible()) {
            loadingLabel.paint(dg);
        }
        if (useOffscreen) {
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * While the loading label shows, focus moves, scrolling, screen keys and back are skipped, but
     * the soft keys still act, so the Cancel that setBusy puts up works.
     */
    protected void keyPressed(int code) {
        boolean repaint = false;
        boolean loading = loadingLabel != null && loadingLabel.isVisible();
        int action = 0;
        switch (code) {
            // Star and pound move focus backwards and forwards.
            case KEY_STAR:
                if (!loading) {
                    repaint = currentScreen.focusPrevious();
                }
                break;
            case KEY_POUND:
                if (!loading) {
                    repaint = currentScreen.focusNext();
                }
                break;
            default: {
                boolean handled = false;
                try {
                    // getGameAction throws IllegalArgumentException for codes that are not valid
                    // keys; action then stays 0.
                    action = getGameAction(code);
                } catch (Exception e) {
                }
                if (!loading) {
                    // The screen gets the first try; only keys it leaves unhandled scroll or act
                    // as soft and back keys.
                    handled = currentScreen.handleKey(code, action, this);
                    if (handled) {
                        repaint = currentScreen.isSelected();
                    }
                }
                if (!handled) {
                    switch (action) {
                        case UP:
                            if (!loading) {
                                repaint = currentScreen.scrollUp(false);
                            }
                            break;
                        case DOWN:
                            if (!loading) {
                                repaint = currentScreen.scrollDown(false);
                            }
                            break;
                        default:
                            if (code == keyLeft) {
                                handleCommand(softKeys.leftCommand);
                                break;
                            } else if (code == keyRight) {
                                handleCommand(softKeys.rightCommand);
                                break;
                            } else if (code == keyBack && !loading) {
                                handleCommand(backCommand);
                            }
                            break;
                    }
                }
                break;
            }
        }
        if (repaint) {
            repaintScreen();
        }
    }

    /**
     * Held keys go to the screen's handleSoftKey and otherwise scroll, passing true where
     * keyPressed passes false; nothing happens while loading.
     */
    protected void keyRepeated(int code) {
        int action = 0;
        boolean handled = false;
        boolean repaint = false;
        boolean loading = loadingLabel != null && loadingLabel.isVisible();
        try {
            action = getGameAction(code);
        } catch (Exception e) {
        }
        if (!loading) {
            handled = currentScreen.handleSoftKey(code, action, this);
            if (handled) {
                repaint = currentScreen.isSelected();
            }
        }
        if (!handled) {
            switch (action) {
                case UP:
                    if (!loading) {
                        repaint = currentScreen.scrollUp(true);
                    }
                    break;
                case DOWN:
                    if (!loading) {
                        repaint = currentScreen.scrollDown(true);
                    }
                    break;
            }
        }
        if (repaint) {
            repaintScreen();
        }
    }

    /**
     * action is 0 for press, 1 for drag and 2 for release. A press in the soft key strip acts as
     * the soft key for the half it hits, e.g. x 100 on a 240-wide bar is left; drags and releases
     * there are ignored. Touches elsewhere go to the screen unless loading.
     */
    protected void handlePointer(int x, int y, int action) {
        boolean repaint = false;
        boolean loading = loadingLabel != null && loadingLabel.isVisible();
        if (y >= softKeys.getY() && y <= softKeys.getY() + softKeys.getHeight()) {
            if (action == 0) {
                if (x <= softKeys.getWidth() / 2) {
                    keyPressed(keyLeft);
                } else {
                    keyPressed(keyRight);
                }
            }
        } else if (!loading && currentScreen.handleTouch(x, y, action, this)) {
            repaint = currentScreen.isSelected();
        }
        if (repaint) {
            repaintScreen();
        }
    }

    protected void pointerPressed(int x, int y) {
        handlePointer(x, y, 0);
    }

    protected void pointerReleased(int x, int y) {
        handlePointer(x, y, 2);
    }

    protected void pointerDragged(int x, int y) {
        handlePointer(x, y, 1);
    }

    /**
     * An empty vector gives an empty array; a non-Item element makes copyInto throw
     * ArrayStoreException.
     */
    public static Item[] toItemArray(Vector array) {
        Item[] list = new Item[array.size()];
        array.copyInto(list);
        return list;
    }
}
