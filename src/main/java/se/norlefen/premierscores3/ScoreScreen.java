/*
 * A canvas screen that turns controller entries into a header menu and a content list. It polls
 * live scores and refreshes match commentary and details on timers, and it builds the navigation
 * and context menus whose buttons carry tasks. dispatch wraps a kind code and its arguments in a
 * Task, gives it its soft-key commands and passes it to handleRequest. The tryShow hook then
 * schedules timers, merges updates into cached entries and decides whether to lay the content out
 * again. getVisibleItems fills the left container with a header and ticker from buildMenuItems,
 * and the right container with rows from buildItemList and createItem. State is shared through the
 * cached my-team and live entries, the reusable tasks and the ScoreDataLoader fields, so
 * buildScreens has to run before buildItems, and a kind 2 entry has to be shown before any poll
 * result arrives.
 */
package se.norlefen.premierscores3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.AppMidlet;
import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.ChoiceDialog;
import se.norlefen.aclient.CommandBar;
import se.norlefen.aclient.CommandItem;
import se.norlefen.aclient.Controller;
import se.norlefen.aclient.ItemContainer;
import se.norlefen.aclient.Slot;
import se.norlefen.aclient.Task;
import se.norlefen.aclient.TextImageItem;
import se.norlefen.aclient.items.AnimatedImageItem;
import se.norlefen.aclient.items.ChoiceItem;
import se.norlefen.aclient.items.ColorBarItem;
import se.norlefen.aclient.items.ColumnItem;
import se.norlefen.aclient.items.DetailItem;
import se.norlefen.aclient.items.Selectable;
import se.norlefen.aclient.items.ExpandableItem;
import se.norlefen.aclient.items.GroupItem;
import se.norlefen.aclient.items.Item;
import se.norlefen.aclient.items.ProgressItem;
import se.norlefen.aclient.items.ItemFactory;
import se.norlefen.aclient.items.ScrollList;
import se.norlefen.aclient.items.TextItem;
import se.norlefen.aclient.items.ExpandableRowItem;
import se.norlefen.aclient.items.PagedChartItem;
import se.norlefen.aclient.items.ImageTextItem;
import se.norlefen.aclient.items.CyclingTextItem;
import se.norlefen.aclient.items.HeatmapItem;
import se.norlefen.aclient.items.DualLineItem;
import se.norlefen.aclient.items.WrappedTextItem;
import se.norlefen.aclient.items.LabelItem;
import se.norlefen.aclient.items.HorizontalGroupItem;

public class ScoreScreen extends BaseCanvas
{
    /**
     * Becomes true the first time a kind 2 or kind 11 entry is shown, right after the splash is
     * dismissed. While it is false, message dialogs wrap themselves in switchScreen(false) and
     * switchScreen(true) calls.
     */
    protected boolean connecting = false;
    protected boolean pendingExit = false;
    /**
     * Time in milliseconds of the last key or pointer press, or of buildScreens. tryShow compares
     * it against maxIdleMillis.
     */
    protected long lastActivity = 0;
    /**
     * Idle limit in milliseconds, read from the MAXNOACTIVITY property in seconds. Zero turns the
     * idle exit off.
     */
    protected long maxIdleMillis = 0;
    
    /**
     * The most match rows the ticker shows after its leading text. The same number bounds how many
     * older ticker values updateTicker keeps.
     */
    protected int maxVisibleItems = 5;
    public int refreshDelay = 0;

    /**
     * The left container holds the header label and the ticker built by buildMenuItems. The right
     * container holds an entry's content rows.
     */
    protected ItemContainer leftMenu = null;
    protected ItemContainer rightMenu = null;
    
    protected Command chooseCommand = null;
    protected Command searchCommand = null;
  
    /**
     * pollTask is created once, by the first kind 2 entry. commentaryTask and detailsTask are
     * built fresh by getContextItems each time a commentary or details button is linked, and
     * tryShow then turns them into repeating refresh timers. The last four tasks are reused: their
     * args are cleared and refilled with the focused item every time a context menu is built.
     */
    protected Task pollTask = null;
    protected Task commentaryTask = null;
    protected Task detailsTask = null;
    protected Task toggleTask = null;
    protected Task expandAllTask = null;
    protected Task collapseAllTask = null;
    protected Task readFullTask = null;
    
    /**
     * Entries cached the first time kind 2 and kind 10 are shown, so that dispatch can reopen the
     * same entry and poll results can update its rows. dispatch(12) clears myTeamEntry, and
     * destroyEntry clears liveEntry.
     */
    protected CommandBar myTeamEntry = null;
    protected CommandBar liveEntry = null;
    
    protected LabelItem headerLabel = null;
    protected CyclingTextItem ticker = null;
    /**
     * Placeholder dialog title and body that are reused for every message, error and confirmation
     * dialog. buildItems replaces the label with one that carries the loader's image.
     */
    protected LabelItem statusLabel = new LabelItem("", 3368499, 16777215, 1, -1, null, null, -1, -1, -1, -1, -1);
    protected TextItem statusText = new TextItem("", 16777215, 0, true, -1, -1, -1, -1);

    /**
     * Creates the shared commands and containers, then reads two application properties.
     * buildItems and getVisibleItems depend on these objects, so this must run first.
     */
    public void buildScreens()
    {
        backCommand = new Command(UiStrings.backLabel, Command.BACK, 2);
        closeCommand = new Command(UiStrings.closeMenuLabel, Command.BACK, 2);

        menuCommand = new Command(UiStrings.navigateLabel, Command.ITEM, 1);
        contextCommand = new Command(UiStrings.optionsLabel, Command.ITEM, 1);
        selectCommand = new Command(UiStrings.selectLabel, Command.ITEM, 1);
        exitCommand = new Command(UiStrings.exitLabel, Command.EXIT, 2);

        yesCommand = new Command(UiStrings.yesLabel, Command.OK, 1);
        noCommand = new Command(UiStrings.noLabel, Command.CANCEL, 1);
        okCommand = new Command(UiStrings.okLabel, Command.OK, 1);
        cancelCommand = new Command(UiStrings.cancelLabel, Command.CANCEL, 2);
        
        chooseCommand = new Command(UiStrings.chooseLabel, Command.ITEM, 1);
        searchCommand = new Command(UiStrings.searchLabel, Command.ITEM, 1);

        // The two containers are built with opposite roles: the left one holds the header and
        // ticker, the right one the scrolling content. buildItems later sets their colours again.
        leftMenu = new ItemContainer(UiColors.whiteHighlight, getScrollbarWidth(), getThumbMinHeight(),
                                     UiColors.blackDivider, UiColors.greyDivider);
                                     
        rightMenu = new ItemContainer(UiColors.whiteBackground, getScrollbarWidth(), getThumbMinHeight(),
                                      UiColors.blackText, UiColors.greyBorder);
        rightMenu.setCollapsed(true);
        rightMenu.setFlags(1);

        // The negative indexes tell the two containers apart. getVisibleItems uses rightMenu's
        // index as the focus id of a new slot.
        leftMenu.setIndex(-5);
        rightMenu.setIndex(-6);

        listScreen = new ChoiceDialog(16777215, getScrollbarWidth(), getThumbMinHeight(), UiColors.blackHeader, UiColors.greyHeader, Graphics.VCENTER | Graphics.LEFT, 0, 1);
        softKeys = new CommandItem(null, exitCommand, 3368499, 16777215, plainFont);
        menuScreen = new ItemContainer(Graphics.BOTTOM | Graphics.LEFT, 0, 1);
        // OR-ing bit 2 into the existing flags keeps whatever flags the constructor already set.
        menuScreen.setFlags(menuScreen.getFlags() | 2);
        submenuScreen = new ItemContainer(Graphics.BOTTOM | Graphics.LEFT, 0, 1);
        submenuScreen.setFlags(submenuScreen.getFlags() | 2);

        Image img = AppMidlet.loadImage("/gfx-loading.png");
        // loadingLabel is replaced only when the image loads. A missing resource leaves the
        // previous label in place.
        if(img != null) loadingLabel = new TextImageItem(img, 7, 2, 1, true, -1, -1);

        // The seconds value is scaled to milliseconds, so a property of "300" gives 300000. If the
        // property is missing, toString throws on null and the exception is swallowed, so
        // maxIdleMillis stays 0 and idle exit is off.
        try { maxIdleMillis = Integer.parseInt(AppMidlet.getInstance().getAppProperty("MAXNOACTIVITY").toString()) * 1000; } catch(Exception e){}
        // The socket flag is true only when PROTO is exactly "2". A missing property yields false,
        // because equals on null returns false.
        try { ((ScoreDataLoader)controller).useSocket = "2".equals(AppMidlet.getInstance().getAppProperty("PROTO")); } catch(Exception e){}
        // Starts the idle clock now. Left at 0, any positive maxIdleMillis would fail the first
        // idle check in tryShow, and the application would exit at once.
        markActivity();
    }
    
    /**
     * Linear search for the first item in the vector that is an ItemFactory of the given type and
     * has the given index. The found flag is needed because item still holds the last element once
     * the loop ends. For a list holding a type 8 row and a type 6 group that share index 7,
     * findItem(items, 7, 6) returns the group. An empty vector, or no match, gives null.
     */
    protected Item findItem(Vector items, int index, int type)
    {
            Item item = null;
            boolean found = false;
            for(int i=0; i<items.size(); i++)
            {
                    item = (Item)items.elementAt(i);
                    if(item.getIndex() == index)
                    {
                            if(item instanceof ItemFactory && ((ItemFactory)item).getType() == type)
                            {
                                    found = true;
                                    break;
                            }
                    }
            }

            return (found ? item : null);			
    }	

    /**
     * Pulls images and colours out of the loader by key. Each getIndex may return null, and then
     * the image stays null or the colour stays 0. It then rebuilds the header, status label and
     * ticker, and registers the item classes. tryShow calls it for a kind 1 entry, before any
     * header is built.
     */
    protected void buildItems()
    {
        ScoreDataLoader data = (ScoreDataLoader)Controller.getInstance();
        Image image = null;

        Integer index = data.getIndex(38);
        if(index != null) image = data.getImage(index.intValue());

        if(image != null) softKeys.setIcon(image);

        image = null;
        index = data.getIndex(28);
        if(index != null) image = data.getImage(index.intValue());

        // The header and the dialog title share the image stored under key 28. This replaces the
        // statusLabel created when the field was initialised.
        headerLabel = new LabelItem(UiStrings.myTeamTitleLabel, -1, 16777215, 1,
                                                  4, image, null, 1, -1, -1, -1, -1);
        statusLabel = new LabelItem("", -1, 16777215, 1, -1, image, null, -1, -1, -1, -1, -1);

        image = null;
        index = data.getIndex(44);
        if(index != null) image = data.getImage(index.intValue());

        // A colour lookup works only when the key exists. getValue's result is unboxed with
        // intValue, so a key without a value would throw here.
        int textColor = 0;
        index = data.getIndex(45);
        if(index != null) textColor = data.getValue(index.intValue()).intValue();

        int borderColor = 0;
        index = data.getIndex(74);
        if(index != null) borderColor = data.getValue(index.intValue()).intValue();

        // The ticker's link is a Task of kind 10, and the ticker is added to the overlay's
        // argument list so that it is drawn there as well as in the header.
        ticker = new CyclingTextItem(image, null, textColor, borderColor);
        ticker.setLink(new Task(10));
        overlay.args.addElement(ticker);

        leftMenu.setColors(UiColors.whiteHighlight, UiColors.blackDivider, UiColors.greyDivider);
        rightMenu.setColors(UiColors.whiteBackground, UiColors.blackText, UiColors.greyBorder);
        listScreen.setColors(16777215, UiColors.blackHeader, UiColors.greyHeader);
        statusText.setColors(16777215, UiColors.blackHeader, UiColors.greyHeader);

        // Registers one instance of each item class with the base canvas.
        registerItem(new LabelItem());
        registerItem(new DetailItem());
        registerItem(new ScrollList());
        registerItem(new ColumnItem());
        registerItem(new AnimatedImageItem());
        registerItem(new DualLineItem());
        registerItem(new ExpandableRowItem());
        registerItem(new ImageTextItem());
        registerItem(new WrappedTextItem());
        registerItem(new GroupItem());
        registerItem(new ColorBarItem());
        registerItem(new ChoiceItem());
        registerItem(new ProgressItem());
        registerItem(new HeatmapItem());
        registerItem(new PagedChartItem());
    }

    /**
     * Records activity before passing the key on, so the idle check in tryShow measures time since
     * the last real input.
     */
    protected void keyPressed(int key)
    {
        markActivity();
        super.keyPressed(key);
    }

    protected void pointerPressed(int x, int y)
    {
        markActivity();
        super.pointerPressed(x, y);
    }

    /**
     * Shows the connection-error dialog with only an OK command. Nothing else changes, so the
     * caller decides what happens next.
     */
    protected void onCleanup()
    {
        statusLabel.setText(UiStrings.errorLabel);
        statusText.setText(UiStrings.connectionErrorMessage);
        listScreen.showItem(statusLabel, statusText, okCommand, null);
    }

    /**
     * Asks the ID-URL service whether this client may continue and returns true when it may. With
     * no ID-URL property the method returns true and makes no request. A 200 response starts with
     * one status byte. Zero means valid. Any other value is followed by two UTF strings, a message
     * and a link, which are shown to the user. Any exception, and any non-200 response, leaves the
     * code at 0, so failures count as valid.
     */
    public boolean checkRemoteId()
    {
        HttpConnection connection = null;
        DataInputStream stream = null;

        String url = null;
        String idUrl = AppMidlet.getInstance().getAppProperty("ID-URL");
        boolean isValid = true;
        int code = 0;

        if(idUrl != null)
        {
            // The CID goes after "&" when the URL already has a query. For example "path?a=1"
            // becomes "path?a=1&CID=…", and "path" becomes "path?CID=…". A "?" at position 0 does
            // not count, so "?CID=" is appended after it.
            if(idUrl.indexOf('?') > 0) url = idUrl + "&CID=" + AppMidlet.getInstance().getCid();
            else url = idUrl + "?CID=" + AppMidlet.getInstance().getCid();

            try
            {
                connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
                connection.setRequestMethod(HttpConnection.GET);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Connection", "close");

                stream = connection.openDataInputStream();

                if(connection.getResponseCode() == HttpConnection.HTTP_OK)
                {
                    // read returns -1 on an empty body, which counts as non-zero. readUTF then
                    // throws, the catch resets the code to 0, and the client is treated as valid.
                    code = stream.read();
                    if(code != 0) //a non-zero status carries a message and an optional link
                    {
                        String body = stream.readUTF();
                        String bodyUrl = stream.readUTF();

                        AppMidlet.getInstance().switchScreen(false);
                        statusLabel.setText(UiStrings.messageLabel);

                        // The dialog offers only OK. When OK is chosen, a non-empty link is
                        // opened; with no link the application exits.
                        if(listScreen.showText(statusLabel, body, okCommand, null) == okCommand)
                        {
                            if(!"".equals(bodyUrl)) AppMidlet.openUrl(bodyUrl);
                            else AppMidlet.getInstance().exit();
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // Any failure here, including reading a truncated message, counts as a successful
                // check.
                code = 0;
            }
            finally
            {
                // The stream is closed before the connection. Close errors are ignored, so both
                // closes are always attempted.
                if(stream != null)
                {
                    try { stream.close(); } catch(IOException e) {}
                    stream = null;
                }

                if(connection != null)
                {
                    try { connection.close(); } catch(IOException e) {}
                    connection = null;
                }
            }

            isValid = (code == 0);
        }

        return isValid;
    }

    /**
     * Called from keyPressed and pointerPressed, and once from buildScreens.
     */
    private void markActivity()
    {
            lastActivity = System.currentTimeMillis();
    }	
    
    /**
     * Asks for confirmation and exits only on Yes. No returns without any change.
     */
    protected void onExit()
    {
        statusLabel.setText(UiStrings.confirmLabel);
        statusText.setText(UiStrings.exitConfirmMessage);

        if(listScreen.showItem(statusLabel, statusText, yesCommand, noCommand) == yesCommand)
        {
            AppMidlet.getInstance().exit();
        }
    }

    /**
     * Turns the chooser and search soft keys into event -14. Each call gets a fresh vector holding
     * a code followed by rightMenu.getItems(true).
     */
    protected boolean handleEntryCommand(CommandBar entry, Command command)
    {
        boolean handled = false;
        switch(entry.kind)
        {
            // In the team chooser, only chooseCommand reacts, and it posts code 12.
            case 11 :
                if(command == chooseCommand)
                {
                    Vector cmdArgs = new Vector();
                    cmdArgs.addElement(new Integer(12));
                    cmdArgs.addElement(rightMenu.getItems(true));
                    handleEvent(-14, cmdArgs);
                }
                break;
            // For the search entry, the loader's stageId picks the follow-up kind. Stages 1 and 2
            // both give 18 and differ only in sortOrder (1 or 2). Stages 3, 4, 5 and 6 give 8, 16,
            // 22 and 21. These stage numbers match the six schedule buttons that getAllItems links
            // to kind 19. An unlisted stage adds no code, so only the items vector is sent.
            case 19 :
                if(command == searchCommand)
                {
                    Vector cmdArgs = new Vector();
                    switch(((ScoreDataLoader)controller).stageId)
                    {
                        case 1 : ((ScoreDataLoader)controller).sortOrder = 1; cmdArgs.addElement(new Integer(18)); break;
                        case 2 : ((ScoreDataLoader)controller).sortOrder = 2; cmdArgs.addElement(new Integer(18)); break;
                        case 3 : cmdArgs.addElement(new Integer(8)); break;
                        case 4 : cmdArgs.addElement(new Integer(16)); break;
                        case 5 : cmdArgs.addElement(new Integer(22)); break;
                        case 6 : cmdArgs.addElement(new Integer(21)); break;
                    }
                    cmdArgs.addElement(rightMenu.getItems(true));
                    handleEvent(-14, cmdArgs);
                }
                break;
            // The other-team news list reuses the team list layout, and its search key posts code
            // 6.
            case 1003 :
                if(command == searchCommand)
                {
                    Vector cmdArgs = new Vector();
                    cmdArgs.addElement(new Integer(6));
                    cmdArgs.addElement(rightMenu.getItems(true));
                    handleEvent(-14, cmdArgs);
                }
                break;
        }

        return handled;
    }

    /**
     * Shows the message a request carries and returns false when the request should not continue.
     * Code 0 only informs and returns true. Code 1 informs and stops. Code 2 is an error that
     * exits once OK is pressed, but only while not connecting. Code 3 opens the URL in the first
     * state entry. Code 4 hands the state entries to the payment options screen (kind 100). Code 5
     * sets pendingExit and opens the team chooser (kind 11). An unlisted code returns true.
     */
    protected boolean handleScreenRequest(int code, Task task)
    {
        boolean okay = true;
        // Outside the connecting phase, a pending message needs switchScreen(false) before its
        // blocking dialog. Each branch that shows a dialog restores it with switchScreen(true),
        // except codes 2 and 3.
        if(!connecting && task.key != null) AppMidlet.getInstance().switchScreen(false);

        switch(code)
        {
            case 0 :
                if(task.key != null)
                {
                    statusLabel.setText(UiStrings.messageLabel);
                    statusText.setText(task.key);
                    listScreen.showItem(statusLabel, statusText, okCommand, null);
                    if(!connecting) AppMidlet.getInstance().switchScreen(true);
                }
                break;

            case 1 :
                if(task.key != null)
                {
                    statusLabel.setText(UiStrings.messageLabel);
                    statusText.setText(task.key);
                    listScreen.showItem(statusLabel, statusText, okCommand, null);
                    if(!connecting) AppMidlet.getInstance().switchScreen(true);
                }
                okay = false;
                break;

            case 2 :
                if(task.key != null)
                {
                    statusLabel.setText(UiStrings.errorLabel);
                    statusText.setText(task.key);

                    // Before a connection is set up, an error ends the application after the user
                    // confirms. Once connecting is true, the error is only shown.
                    if(!connecting)
                    {
                        listScreen.showItem(statusLabel, statusText, okCommand, null);
                        AppMidlet.getInstance().exit();
                    }
                    else listScreen.showItem(statusLabel, statusText, okCommand, null);
                }
                okay = false;
                break;

            case 3 :
                if(task.key != null)
                {
                    statusLabel.setText(UiStrings.messageLabel);
                    statusText.setText(task.key);
                    listScreen.showItem(statusLabel, statusText, okCommand, null);
                }

                // Opens the URL even when there is no message. task.state.entries must hold at
                // least one element here.
                AppMidlet.openUrl(task.state.entries.elementAt(0).toString());
                okay = false;
                break;

            case 4 :
                if(task.key != null)
                {
                    statusLabel.setText(UiStrings.messageLabel);
                    statusText.setText(task.key);
                    listScreen.showItem(statusLabel, statusText, okCommand, null);
                    if(!connecting) AppMidlet.getInstance().switchScreen(true);
                }

                // The state entries become the arguments of the payment options screen, which
                // tryShow handles as kind 100.
                dispatch(100, task.state.entries);
                okay = false;
                break;

            case 5 :
                pendingExit = true;
                if(task.key != null)
                {
                    statusLabel.setText(UiStrings.messageLabel);
                    statusText.setText(task.key);
                    listScreen.showItem(statusLabel, statusText, okCommand, null);
                    if(!connecting) AppMidlet.getInstance().switchScreen(true);
                }

                dispatch(11, null);
                okay = false;
                break;
        }
        return okay;
    }

    /**
     * Builds the header rows for an entry: a title label, then the ticker. A known kind gives
     * both. An unknown kind gives an empty array and hides the ticker. The index picks the header
     * image: 0 means the loader's logo, -1 its headerImage, and anything else is looked up with
     * getImage.
     */
    protected Item[] buildMenuItems(CommandBar entry)
    {
        Vector items = new Vector();
        boolean showHeader = true;
        boolean showTicker = true;

        String label = "";

        int index = -1;
        switch(entry.kind)
        {
            case 2 : 
                label = UiStrings.myTeamTitleLabel;
                index = 0;
                break;
            case 4 :
                label = UiStrings.commentariesLabel;
                index = ScoreDataLoader.COMMENTARY_IMAGE_INDEX;
                break;
            case 5 :
                label = UiStrings.detailsLabel;
                index = ScoreDataLoader.DETAILS_IMAGE_INDEX;
                break;
            case 6 :
                label = UiStrings.newsTabLabel;
                index = ScoreDataLoader.NEWSLIST_IMAGE_INDEX;
                break;
            case 7 :
                label = UiStrings.newsItemLabel;
                index = ScoreDataLoader.NEWS_IMAGE_INDEX;
                break;
            case 8 :
                label = UiStrings.leagueTableTitleLabel;
                index = ScoreDataLoader.LEAGUE_IMAGE_INDEX;
                break;
            case 9 :
                label = UiStrings.statisticsLabel;
                index = ScoreDataLoader.STATISTICS_IMAGE_INDEX;
                break;
            case 10 :
                label = UiStrings.liveTitleLabel;
                index = ScoreDataLoader.LIVESCORE_IMAGE_INDEX;
                break;
            // Team chooser (kind 11) and other-team news (kind 1003) share a title. So do the
            // three browser page kinds, 15, 1001 and 1002.
            case 11 :
            case 1003 :
                label = UiStrings.getTeamsLabel;
                index = ScoreDataLoader.TEAMLIST_IMAGE_INDEX;
                break;
            case 13 :
                label = UiStrings.lineupLabel;
                index = ScoreDataLoader.LINE_IMAGE_INDEX;
                break;
            case 14 :
                label = UiStrings.playerStatisticsTitleLabel;
                index = ScoreDataLoader.PLAYER_IMAGE_INDEX;
                break;
            case 15 :
            case 1001 :
            case 1002 :
                label = UiStrings.browserPageLabel;
                index = ScoreDataLoader.PAGE_IMAGE_INDEX;
                break;
            case 16 :
                label = UiStrings.teamTrendLabel;
                index = ScoreDataLoader.TREND_IMAGE_INDEX;
                break;
            case 17 :
                label = UiStrings.heatMapLabel;
                index = ScoreDataLoader.HEAT_IMAGE_INDEX;
                break;
            case 18 :
                label = UiStrings.teamGamesLabel;
                index = ScoreDataLoader.GAMES_IMAGE_INDEX;
                break;
            case 19 :
                label = UiStrings.searchTitleLabel;
                index = ScoreDataLoader.SEARCH_IMAGE_INDEX;
                break;
            case 21 :
                label = UiStrings.searchResultLabel;
                index = ScoreDataLoader.OTHER_IMAGE_INDEX;
                break;
            case 22 :
                label = UiStrings.teamGlanceTitleLabel;
                index = -1;
                break;
            case 102 :
                label = UiStrings.myAccountTitleLabel;
                index = ScoreDataLoader.ACCOUNT_IMAGE_INDEX;
                break;
            default :
                showHeader = showTicker = false;
                break;
        }

        if(showHeader)
        {
            ScoreDataLoader data = (ScoreDataLoader)Controller.getInstance();
            Image image = null;

            if(index == 0) image = data.logoImage;
            else
            {
                if(index == -1) image = data.headerImage;
                else image = data.getImage(index);
            }

            // headerLabel is one shared instance, so each call overwrites the previous entry's
            // title and image. buildItems must have created it first.
            headerLabel.setText(label);
            headerLabel.setRightImage(image);
            items.addElement(headerLabel);
        }

        if(showTicker)
        {
            ticker.setVisible(true);
            items.addElement(ticker);
        }
        else ticker.setVisible(false);

        return toItemArray(items);
    }

    /**
     * Finds or creates a row in the items vector. Mode 0 creates a row that is not found and
     * updates an existing DualLineItem. Mode 1 only updates an existing DualLineItem and returns
     * null for unknown rows. A higher mode only looks the row up. Only rows with a non-zero id are
     * looked up, so rows without an id are created anew each time.
     */
    protected Item createItem(Vector items, int type, Vector args, int mode)
    {
        Item item = null;
        Item group = null;

        int index = 0;
        int link = 0;
        Object object = null;

        //rows 6 and 8 carry their id at 11 and their parent group at 12
        switch(type)
        {
            case 6 : index = Integer.parseInt(args.elementAt(11).toString()); link = Integer.parseInt(args.elementAt(12).toString()); break;
            case 8 : index = Integer.parseInt(args.elementAt(11).toString()); link = Integer.parseInt(args.elementAt(12).toString()); break;
            // For type 19, element 1 becomes the id only if it is an Integer, but it is removed in
            // any case. The element that moves into slot 1 is kept as the item's data and is
            // removed too. args therefore always shrinks by two, and a row without an Integer id
            // gets index 0 and is never matched again.
            case 19 : if(args.elementAt(1) instanceof Integer) index = Integer.parseInt(args.elementAt(1).toString()); args.removeElementAt(1); object = args.elementAt(1); args.removeElementAt(1); break;
        }

        if(index != 0) item = findItem(items, index, type);
        if(item == null)
        {
            if(mode == 0)
            {
                item = createItem(type, args);
                if(item != null)
                {
                    // Only positive ids are stored on the item. A zero or negative id leaves the
                    // default index.
                    if(index > 0) item.setIndex(index);
                    if(object != null) item.setData(object);
                    // A child row is attached to the type 6 group whose id is in element 12. The
                    // group must already be in the vector, so parents have to come before their
                    // children in the data. The child is also added to the flat list.
                    if(link > 0)
                    {
                        group = findItem(items, link, 6);
                        if(group != null && group instanceof GroupItem) ((GroupItem)group).addChild(item);
                    }

                    items.addElement(item);
                }
            }
        }
        else if(mode <= 1 && item instanceof DualLineItem)
        {
            DualLineItem ditem = (DualLineItem)item;
            link = Integer.parseInt(args.elementAt(15).toString());

            if(ditem.isExpanded()) args.setElementAt(new Integer(link | 1), 15);
            else args.setElementAt(new Integer(link & (-1 ^ 1)), 15);
            args.setElementAt(new Integer(ditem.backColor), 9);

            ditem.populate(args);
        }

        return item;
    }

    /**
     * Turns an entry's raw rows into items and links each one to what selecting it should do.
     * Without extras, every call builds new items. With extras, rows are merged into that vector
     * by id. In that case the call returns null when no row produced an item and squash is false,
     * and tryShow reads that as nothing to lay out. The consumed rows are removed from
     * entry.entries.
     */
    protected Item[] buildItemList(CommandBar entry, boolean squash)
    {
        Item item = null;
        boolean created = false;

        Vector items = new Vector();
        if(entry.entries != null)
        {
            for(int i=0; i<entry.entries.size(); i++)
            {
                Vector args = (Vector)entry.entries.elementAt(i);
                // Element 0 of every row is its item type, as a string or number.
                int type = Integer.parseInt(args.elementAt(0).toString());

                if(entry.extras != null)
                {
                    // created becomes true for any row that produced an item, including an
                    // existing row that was only updated.
                    item = createItem(entry.extras, type, args, 0);
                    if(item != null) created = true;
                }
                else
                {
                    item = createItem(type, args);
                    if(item != null) items.addElement(item);
                }

                if(item != null)
                {
                    switch(type)
                    {
                        // Type 4 rows open through task kind -3. The task carries the shared
                        // dialog label and text, the row's element 9, and the message and
                        // external-link strings.
                        case 4 :
                            {
                                Vector data = new Vector();
                                data.addElement(statusLabel);
                                data.addElement(statusText);
                                data.addElement(args.elementAt(9));
                                data.addElement(UiStrings.messageLabel);
                                data.addElement(UiStrings.externalLinkMessage);
                                item.setLink(new Task(selectCommand, -3, data));
                            }
                            break;

                        // Match and team rows open the context menu for the current entry kind.
                        case 8 :
                        case 19 :
                            item.setLink(new Task(contextCommand, entry.kind, null));
                            break;

                        // Type 9 rows get a link only when element 12 is not empty. That element
                        // is the only argument of the -3 task.
                        case 9 :
                            {
                                String link = args.elementAt(12).toString();

                                if(!"".equals(link))
                                {
                                    Vector data = new Vector();
                                    data.addElement(link);

                                    item.setLink(new Task(selectCommand, -3, data));
                                }
                            }
                            break;

                        // A chooser with flag 4 selects directly and passes the loader's current
                        // stageId. Any other chooser is driven by the entry's soft key: choose in
                        // the team list (kind 11), search everywhere else.
                        case 11 :
                            {
                                ChoiceItem choice = (ChoiceItem)item;

                                if((choice.getFlags() & 4) != 0)
                                {
                                    Vector data = new Vector();
                                    data.addElement(new Integer(((ScoreDataLoader)controller).stageId));
                                    item.setLink(new Task(selectCommand, entry.kind, data));
                                }
                                else
                                {
                                    if(entry.kind == 11) item.setLink(new Task(chooseCommand, entry.kind, new Vector()));
                                    else item.setLink(new Task(searchCommand, entry.kind, new Vector()));
                                }
                            }
                            break;

                        // Type 12 rows open kind 7 and pass their own index as the argument.
                        case 12 :
                            {
                                Vector data = new Vector();
                                data.addElement(new Integer(item.getIndex()));

                                item.setLink(new Task(selectCommand, 7, data));
                            }
                            break;

                        // Type 17 rows fill the right container's full content size, and type 18
                        // rows half its height. The container must be sized before this runs, as
                        // getVisibleItems does.
                        case 17 :
                            item.setSize(rightMenu.getContentWidth(), rightMenu.getHeight());
                            break;

                        case 18 :
                            item.setSize(rightMenu.getContentWidth(), rightMenu.getHeight() / 2);
                            break;

                        default : break;
                    }
                }
            }

            entry.entries.removeAllElements();
        }

        // Only items marked visible are returned. Hidden items stay in extras for later merges.
        if(entry.extras != null)
        {
            if(!created && !squash) return null;

            for(int i=0; i<entry.extras.size(); i++)
            {
                item = (Item)entry.extras.elementAt(i);
                if(item.isVisible()) items.addElement(item);
            }
        }
        return toItemArray(items);
    }

    /**
     * Merges a commentary refresh into the items already held in the entry's extras. It updates
     * the clock column, adds new text lines above the old ones, and updates match rows. It returns
     * true if anything visible changed. An empty batch, or missing extras or entries, returns
     * false and touches nothing.
     */
    private boolean applyCommentaryUpdate(CommandBar entry)
    {
        boolean isChanged = false;
        Item item = null;

        int insertAt = 0;
        int lines = 0;

        Vector args = null;
        ScoreDataLoader data = (ScoreDataLoader)Controller.getInstance();

        if(entry != null && entry.extras != null && entry.entries != null && entry.entries.size() != 0)
        {
            for(int i=0; i<entry.extras.size(); i++)
            {
                item = (Item)entry.extras.elementAt(i);
                if(item instanceof ColumnItem)
                {
                    ColumnItem citem = (ColumnItem)item;
                    String[] texts = citem.getTexts();

                    // The clock is a two-text column, and its second text is compared as a number
                    // with the loader's commentaryClock. A non-numeric text would throw here.
                    if(texts.length == 2 && Integer.parseInt(texts[1]) != data.commentaryClock)
                    {
                        citem.setText(new Integer(data.commentaryClock).toString(), 1);
                        isChanged = true;
                    }
                }
                else if(item instanceof WrappedTextItem) lines++;
                
                // insertAt counts the items before the first text line. For [column, label, line,
                // line] it ends at 2, and lines ends at 2.
                if(lines == 0) insertAt++;
            }

            // Walking the batch backwards and always inserting at the same position keeps the
            // batch's own order. With rows a and b, b goes in at insertAt, then a goes in ahead of
            // it.
            for(int i=entry.entries.size()-1; i>=0; i--)
            {
                args = (Vector)entry.entries.elementAt(i);
                int type = Integer.parseInt(args.elementAt(0).toString());

                switch(type)
                {
                    case 8 : createItem(entry.extras, type, args, 1); break;
                    case 20 :
                        // Element 1 of each new line is replaced by a stripe colour. Key 18 is
                        // used when the running line count is even and key 19 when it is odd, and
                        // the count grows with every line inserted.
                        int colorIndex = (lines % 2 == 0 ? 18 : 19);

                        args.setElementAt(data.getValue(data.getIndex(colorIndex).intValue()), 1);
                        item = createItem(type, args);

                        if(item != null)
                        {
                            entry.extras.insertElementAt(item, insertAt);
                            lines++;
                            isChanged = true;
                        }
                        break;
                }
            }
            
            entry.entries.removeAllElements();
        }
        else isChanged = false;

        return isChanged;
    }

    /**
     * Works like applyCommentaryUpdate for match details. Here the event rows are ImageTextItems
     * of type 10, the stripe keys are 16 and 17, and the clock comes from detailsClock.
     */
    private boolean applyDetailsUpdate(CommandBar entry)
    {
        boolean isChanged = false;
        Item item = null;

        int insertAt = 0;
        int events = 0;

        Vector args = null;
        ScoreDataLoader data = (ScoreDataLoader)Controller.getInstance();

        if(entry != null && entry.extras != null && entry.entries != null && entry.entries.size() != 0)
        {
            for(int i=0; i<entry.extras.size(); i++)
            {
                item = (Item)entry.extras.elementAt(i);
                if(item instanceof ColumnItem)
                {
                    ColumnItem citem = (ColumnItem)item;
                    String[] texts = citem.getTexts();

                    if(texts.length == 2 && Integer.parseInt(texts[1]) != data.detailsClock)
                    {
                        citem.setText(new Integer(data.detailsClock).toString(), 1);
                        isChanged = true;
                    }
                }
                else if(item instanceof ImageTextItem) events++;
                
                // insertAt stops at the first event row, so new events go in above the existing
                // ones.
                if(events == 0) insertAt++;
            }

            for(int i=entry.entries.size()-1; i>=0; i--)
            {
                args = (Vector)entry.entries.elementAt(i);
                int type = Integer.parseInt(args.elementAt(0).toString());

                switch(type)
                {
                    case 8 : createItem(entry.extras, type, args, 1); break;
                    case 10 :
                        int colorIndex = (events % 2 == 0 ? 16 : 17);

                        args.setElementAt(data.getValue(data.getIndex(colorIndex).intValue()), 1);
                        item = createItem(type, args);

                        if(item != null)
                        {
                            entry.extras.insertElementAt(item, insertAt);
                            events++;
                            isChanged = true;
                        }
                        break;
                }
            }
            
            entry.entries.removeAllElements();
        }
        else isChanged = false;

        return isChanged;
    }

    /**
     * Applies a batch of match rows to one entry's extras in mode 1, so only rows already there
     * are updated and nothing is added. It returns true when at least one row matched a
     * DualLineItem. createItem rewrites elements 9 and 15 of every row from the matched item, so
     * tryShow can feed the same batch to several entries in turn.
     */
    private boolean updateMatches(CommandBar entry, Vector data, boolean markUpdated)
    {
        boolean isChanged = false;
        boolean updated = false;
        Item item = null;

        int index = 0;
        if(entry != null && entry.extras != null && data != null && data.size() != 0)
        {
            // When markUpdated is set, every match row is cleared first and then only the rows in
            // this batch are flagged. Afterwards only the rows from the latest poll carry the
            // updated mark.
            if(markUpdated)
            {
                for(int i=0; i<entry.extras.size(); i++)
                {
                    item = (Item)entry.extras.elementAt(i);
                    if(item instanceof DualLineItem) ((DualLineItem)item).setUpdated(false);
                }
            }

            for(int i=0; i<data.size(); i++)
            {
                Vector args = (Vector)data.elementAt(i);
                // The row's type comes from element 0 and is passed on as the createItem type.
                index = Integer.parseInt(args.elementAt(0).toString());

                item = createItem(entry.extras, index, args, 1);
                if(item instanceof DualLineItem)
                {
                    updated = true;

                    DualLineItem ditem = (DualLineItem)item;
                    if(markUpdated) ditem.setUpdated(true);
                }
            }

            isChanged = updated;
        }
        else isChanged = false;

        return isChanged;
    }

    /**
     * Keeps the ticker's values as the latest poll text followed by changed match rows. On the
     * first call the values are null: the entry gets new extras built from the batch, and the
     * ticker shows only the text. data is the same vector as entry.entries here, so buildItemList
     * empties it. On later calls, up to maxVisibleItems type 8 rows already held in extras are
     * collected from the batch.
     */
    private void updateTicker(CommandBar entry, Vector data, String text)
    {
        int index = 0;
        int count = 0;

        Item item = null;
        Object[] values = ticker.getValues();
        Vector cache = new Vector();

        cache.addElement(text);
        if(values == null)
        {
            entry.extras = new Vector();
            entry.entries = data;
            buildItemList(entry, false);

            values = new Object[cache.size()];
            cache.copyInto(values);

            ticker.setValues(values);
        }
        else
        {
            for(int i=0; i<data.size(); i++)
            {
                Vector args = (Vector)data.elementAt(i);
                index = Integer.parseInt(args.elementAt(0).toString());
                item = null;

                // Only type 8 rows are looked up, by the id in element 11. Rows not yet in extras
                // are skipped.
                if(index == 8)
                {
                    index = Integer.parseInt(args.elementAt(11).toString());
                    item = findItem(entry.extras, index, 8);
                }

                if(item != null)
                {
                    cache.addElement(item);
                    count++;

                    if(count == maxVisibleItems) break;
                }
            }
            
            // Sound and vibration play only when some match changed and the ticker is showing, and
            // each depends on its own setting.
            if(count > 0 && ticker.isVisible())
            {
                if(Settings.soundOnChange) AlertType.INFO.playSound(AppMidlet.getDisplay());
                if(Settings.vibrateOnChange) AppMidlet.vibrate(500);
            }

            if(count < maxVisibleItems)
            {
                // With no changed rows and the same text as before, the ticker is left exactly as
                // it is.
                if(count == 0 && values.length > 0 && values[0].toString().equals(text)) return;

                // Older values fill the slots the new rows left free. With maxVisibleItems 5, two
                // new rows and old values [text, A, B, C, D], max is min(5, 4) = 4, so only A, B
                // and C are tried. If A is one of the new rows it is skipped by id, giving [text,
                // new1, A, B, C].
                int max = Math.min(values.length, maxVisibleItems - count + 1);

                //keep older entries that are not already listed
                for(int j=1; j<max; j++)
                {
                    int i=1;

                    for(; i<cache.size(); i++)
                    {
                        if(cache.elementAt(i) instanceof Item && values[j] instanceof Item)
                        {
                            if(((Item)cache.elementAt(i)).getIndex() == ((Item)values[j]).getIndex())
                            {
                                break;
                            }
                        }
                    }

                    if(i == cache.size()) cache.addElement(values[j]);
                }
            }

            values = new Object[cache.size()];
            cache.copyInto(values);

            ticker.setValues(values);
        }
    }

    /**
     * Prepares an entry to be shown and returns true when the caller should go on and show it. It
     * returns false when this method has handled the entry itself, for example with a dialog, a
     * redirect through dispatch, or a rebuild done here. restore is true when the entry is shown
     * again, for instance by a timer. relayout asks for the rows to be rebuilt even when nothing
     * new arrived.
     */
    protected boolean tryShow(CommandBar entry, boolean restore, boolean relayout)
    {
        boolean okay = !restore;
        boolean refresh = false;

        // Exits when input has been idle too long. For example, with a limit of 300000 and
        // lastActivity 1000, any time past 301000 quits before the entry is handled.
        if(maxIdleMillis > 0 && lastActivity < (System.currentTimeMillis() - maxIdleMillis))
        {
            AppMidlet.getInstance().exit();
            return false;
        }

        switch(entry.kind)
        {
            // The first my-team or team-chooser entry ends the splash and starts the connecting
            // phase, so later dialogs no longer toggle switchScreen.
            case 2 :
            case 11 :
                if(!connecting)
                {
                    AppMidlet.getInstance().dismissSplash();
                    connecting = true;
                }
                break;
        }

        switch(entry.kind)
        {
            // Startup entry. It builds the shared items, then shows the promotion splash (kind
            // 1004) if the loader has an image under key 1, and otherwise goes straight to my
            // team.
            case 1 :
                {
                    buildItems();

                    ScoreDataLoader data = (ScoreDataLoader)Controller.getInstance();
                    Image image = null;
                    Integer index = data.getIndex(1);
                    if(index != null) image = data.getImage(index.intValue());

                    if(image != null) dispatch(1004, null);
                    else dispatch(2, null);
                    okay = false;
                }
                break;

            case 2 :
                // The poll timer is created once, on the first my-team entry, with a period of 10.
                // A poll result later replaces that period with the configured interval.
                if(pollTask == null)
                {
                    pollTask = new Task(3, null, new CommandBar(3));
                    pollTask.repeat = false;
                    pollTask.period = 10;
                    pollTask.ticks = pollTask.period;
                    controller.schedule(pollTask);
                }

                // The first my-team entry is cached for dispatch(2). Later it is rebuilt only on
                // relayout.
                if(myTeamEntry == null) myTeamEntry = entry;
                else if(relayout) { refresh = true; okay = false; }
                entry.index = 1;
                break;

            case 3 :
                // A poll result's first element is the ticker text, and the remaining rows are
                // match updates. They are applied to every cached entry that could show those
                // matches, and the screen repaints only if the updated entry is the active one.
                if(entry.entries.size() > 0)
                {
                    String tickerText = entry.entries.elementAt(0).toString();
                    entry.entries.removeElementAt(0);

                    if(myTeamEntry != null && updateMatches(myTeamEntry, entry.entries, false) && activeEntry == myTeamEntry) repaintScreen();
                    if(liveEntry != null && updateMatches(liveEntry, entry.entries, true) && activeEntry == liveEntry) repaintScreen();
                    if(commentaryTask != null && commentaryTask.state != null && updateMatches(commentaryTask.state, entry.entries, false) && activeEntry == commentaryTask.state) repaintScreen();
                    if(detailsTask != null && detailsTask.state != null && updateMatches(detailsTask.state, entry.entries, false) && activeEntry == detailsTask.state) repaintScreen();
                    updateMatches(entry, entry.entries, false);

                    updateTicker(entry, entry.entries, tickerText);

                    entry.entries.removeAllElements();
                }

                // updateInterval is multiplied by ten, so an interval of 30 gives a period and
                // tick count of 300. pollTask must already exist here, which means a kind 2 entry
                // must have been shown first.
                if(restore)
                {
                    int seconds = ((ScoreDataLoader)controller).updateInterval;
                    pollTask.period = seconds * 10;
                    pollTask.ticks = pollTask.period;
                }
                okay = false;
                break;

            case 4 :
                // First showing: the task that getContextItems created for the commentary button
                // becomes a repeating refresh timer bound to this entry. Its second argument is
                // dropped before scheduling, so only the match id is left.
                if(!restore)
                {
                    commentaryTask.kind = 4;
                    commentaryTask.state = entry;
                    commentaryTask.repeat = false;
                    commentaryTask.period = ((ScoreDataLoader)controller).commentaryRefresh * 10;
                    commentaryTask.ticks = commentaryTask.period;
                    
                    if(commentaryTask.args.size() > 1) commentaryTask.args.removeElementAt(1);

                    controller.schedule(commentaryTask);
                }
                else
                {
                    // A timer restore merges the new lines and restarts the countdown. An explicit
                    // relayout skips the merge and just rebuilds.
                    if(!relayout)
                    {
                        relayout = applyCommentaryUpdate(entry);
                        commentaryTask.period = ((ScoreDataLoader)controller).commentaryRefresh * 10;
                        commentaryTask.ticks = commentaryTask.period;
                    }

                    refresh = true;
                    okay = false;
                }
                entry.index = 4;
                break;

            case 5 :
                // Same timer setup as commentary, with detailsRefresh and detailsTask instead.
                if(!restore)
                {
                    detailsTask.kind = 5;
                    detailsTask.state = entry;
                    detailsTask.repeat = false;
                    detailsTask.period = ((ScoreDataLoader)controller).detailsRefresh * 10;
                    detailsTask.ticks = detailsTask.period;

                    if(detailsTask.args.size() > 1) detailsTask.args.removeElementAt(1);

                    controller.schedule(detailsTask);
                }
                else
                {
                    if(!relayout)
                    {
                        relayout = applyDetailsUpdate(entry);
                        detailsTask.period = ((ScoreDataLoader)controller).detailsRefresh * 10;
                        detailsTask.ticks = detailsTask.period;
                    }

                    refresh = true;
                    okay = false;
                }
                entry.index = 4;
                break;

            case 6 :
            case 11 :
            case 19 :
            case 102 :
            case 1000 :
            case 1001 :
            case 1002 :
            case 1003 :
                if(relayout) { refresh = true; okay = false; }
                entry.index = 2;
                break;

            case 8 :
            case 13 :
            case 18 :
            case 21 :
            case 22 :
                if(relayout) { refresh = true; okay = false; }
                entry.index = 3;
                break;

            case 10 :
                if(liveEntry == null) liveEntry = entry;
                else if(relayout) { refresh = true; okay = false; }
                entry.index = 2;
                break;

            case 12 :
                dispatch(2, null);
                okay = false;
                break;

            // Payment options. The first entry becomes the argument of the follow-up task, and
            // each remaining row is [code, label] and becomes a striped button. Every button
            // shares one kind 101 task and stores its code as its index, which dispatch(101) then
            // reads from the focused button. Cancel exits the application.
            case 100 :
                {
                    Vector items = new Vector();
                    Vector cmdArgs = new Vector();

                    cmdArgs.addElement(entry.entries.elementAt(0));
                    entry.entries.removeElementAt(0);

                    Task task = new Task(selectCommand, 101, cmdArgs);

                    for(int i=0; i<entry.entries.size(); i++)
                    {
                        Vector args = (Vector)entry.entries.elementAt(i);
                        int code = Integer.parseInt(args.elementAt(0).toString());

                        // Even rows get the light grey background and odd rows the light grey
                        // highlight, so the colours alternate.
                        Item item = createAlignedButton(args.elementAt(1).toString(), (i % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), 1);
                        item.setIndex(code);
                        item.setLink(task);

                        items.addElement(item);
                    }

                    entry.entries.removeAllElements();

                    if(!connecting) AppMidlet.getInstance().switchScreen(false);

                    statusLabel.setText(UiStrings.paymentOptionsLabel);
                    if(listScreen.showItems(statusLabel, items, selectCommand, cancelCommand) == cancelCommand)
                    {
                        AppMidlet.getInstance().exit();
                        return false;
                    }
                    
                    if(!connecting) AppMidlet.getInstance().switchScreen(true);
                    okay = false;
                }
                break;

            // Payment result, with entries [type, message, login]. Type 0 shows the message if
            // there is one and goes to my team. Any other type shows the message with a cancel
            // that exits, then reopens the payment options with the login as the argument.
            case 101 :
                {
                    int type = Integer.parseInt(entry.entries.elementAt(0).toString());
                    String text = entry.entries.elementAt(1).toString();

                    if(type == 0)
                    {
                        if(!"".equals(text))
                        {
                            if(!connecting) AppMidlet.getInstance().switchScreen(false);

                            statusLabel.setText(UiStrings.messageLabel);
                            statusText.setText(text);
                            listScreen.showItem(statusLabel, statusText, okCommand, null);

                            if(!connecting) AppMidlet.getInstance().switchScreen(true);
                        }
                        
                        dispatch(2, null);
                    }
                    else
                    {
                        if(!"".equals(text))
                        {
                            if(!connecting) AppMidlet.getInstance().switchScreen(false);

                            statusLabel.setText(UiStrings.messageLabel);
                            statusText.setText(text);
                            
                            if(listScreen.showItem(statusLabel, statusText, okCommand, cancelCommand) == cancelCommand)
                            {
                                AppMidlet.getInstance().exit();
                                return false;
                            }

                            if(!connecting) AppMidlet.getInstance().switchScreen(true);
                        }

                        String login = entry.entries.elementAt(2).toString();
                        Vector data = new Vector();
                        data.addElement(login);
                        
                        dispatch(100, data);
                    }
                    okay = false;
                }
                break;

            case 103 :
                dispatch(102, null);
                okay = false;
                break;

            // Promotion splash built from loader keys 1 to 4: the image, the URL, and the labels
            // of the open and continue commands. A missing key throws on intValue, the catch skips
            // the splash, and startup continues to my team. Choosing open returns right after
            // opening the URL.
            case 1004 :
                try
                {
                    ScoreDataLoader sdata = (ScoreDataLoader)Controller.getInstance();
                    Image simage = sdata.getImage(sdata.getIndex(1).intValue());

                    String url = sdata.getString(sdata.getIndex(2).intValue());
                    int index = sdata.getIndex(3).intValue();
                    Command openCommand = new Command(sdata.getString(index), Command.ITEM, 1);
                    index = sdata.getIndex(4).intValue();
                    Command continueCommand = new Command(sdata.getString(index), Command.ITEM, 1);
                    AnimatedImageItem aitem = new AnimatedImageItem(simage, 1, 0, 1, true, -1, -1, 0);

                    HorizontalGroupItem splash = new HorizontalGroupItem(-1, -1);
                    splash.setOpen(true);
                    splash.addItem(aitem);

                    Vector items = new Vector();
                    items.addElement(splash);
                    
                    AppMidlet.getInstance().switchScreen(false);
                    // Padding is removed so the image fills the dialog. It is restored only on the
                    // continue path.
                    int previous = listScreen.getPadding();
                    listScreen.setPadding(0);
                    
                    if(listScreen.showItems(null, items, openCommand, continueCommand) == openCommand)
                    {
                        AppMidlet.getInstance().switchScreen(true);
                        AppMidlet.openUrl(url);
                        return false;
                    }
                    
                    listScreen.setPadding(previous);
                }
                catch(Exception e)
                {
                }
                
                AppMidlet.getInstance().switchScreen(true);
                dispatch(2, null);
                okay = false;
                break;

            default :
                if(relayout) { refresh = true; okay = false; }
                entry.index = 4;
                break;
        }

        // Entries that have no soft keys of their own get the default options and navigate pair.
        if(entry.leftCommand == null && entry.rightCommand == null) entry.setCommands(contextCommand, menuCommand);

        // When a rebuild is needed, the rows are merged, with squash following relayout. A null
        // result means nothing new, and layout is skipped. The new rows are laid out only if this
        // entry is still the one about to be shown, and focus moves to the content.
        if(refresh)
        {
            Item[] items = buildItemList(entry, relayout);
            if(items != null && entry == pendingEntry)
            {
                rightMenu.layoutItems(items, -4);
                if(mainScreen.getItem(false) != rightMenu) mainScreen.setFocus(rightMenu);
                repaintScreen();
            }
        }

        return okay;
    }

    protected void restoreEntry(CommandBar entry)
    {
    }

    /**
     * Stops the refresh timers when leaving commentary or details, so they do not keep reloading a
     * screen that is no longer shown.
     */
    protected void releaseEntry(CommandBar entry)
    {
        switch(entry.kind)
        {
            case 4 :
                controller.cancel(commentaryTask);
                break;
            case 5 :
                controller.cancel(detailsTask);
                break;
        }
    }

    /**
     * Dropping the cached live entry makes the next dispatch(10) build a new one.
     */
    protected void destroyEntry(CommandBar entry)
    {
        switch(entry.kind)
        {
            case 10 :
                liveEntry = null;
                break;
        }
    }

    /**
     * Builds a Task for a kind code and hands it to handleRequest, returning its result. Kinds 2
     * and 10 reuse the cached entry when one exists. In that case task.kind is not reassigned and
     * keeps the 0 it was built with. Any other kind gets a new state entry with empty extras, so
     * its rows are merged by id from then on. Alias codes fold onto shared kinds: 1003 becomes 11
     * with the search key, 1000 to 1002 become 15, and 1004 becomes 0.
     */
    public boolean dispatch(int kind, Vector args)
    {
        boolean okay = true;

        Task task = null;
        switch(kind) //the menu and live screens reuse their cached entry
        {
            case 2 :
                if(myTeamEntry != null) task = new Task(0, args, myTeamEntry);
                break;
            case 10 :
                if(liveEntry != null) task = new Task(0, args, liveEntry);
                break;
        }

        if(task == null)
        {
            task = new Task(0, args, kind);
            task.state.extras = new Vector();
        }
        
        switch(kind)
        {
            case 1 :
                task.kind = 1;
                task.state.setCommands(null, null);
                break;
            case 2 :
                if(myTeamEntry == null) task.kind = 2;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 3 :
                task.kind = 3;
                task.state.setCommands(null, null);
                break;
            case 4 :
                task.kind = 4;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 5 :
                task.kind = 5;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 6 :
                task.kind = 6;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 7 :
                task.kind = 7;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 8 :
                task.kind = 8;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 9 :
                task.kind = 9;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 10 :
                if(liveEntry == null) task.kind = 10;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 11 :
            case 1003 :
                {
                    task.kind = 11;

                    if(kind == 11) task.state.setCommands(chooseCommand, menuCommand);
                    else task.state.setCommands(searchCommand, menuCommand);

                    // The team chooser and search screens send the focused chooser's value along
                    // with their own argument.
                    task.args = withChoice(args);
                }
                break;
            case 12 :
                task.kind = 12;
                task.state.setCommands(cancelCommand, null);
                // Clearing the cache makes the next dispatch(2) build the my-team entry again.
                myTeamEntry = null;
                break;
            case 13 :
                task.kind = 13;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 14 :
                task.kind = 14;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 15 :
            case 1000 :
            case 1001 :
            case 1002 :
                task.kind = 15;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 16 :
                task.kind = 16;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 17 :
                task.kind = 17;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 18 :
                task.kind = 18;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 19 :
                {
                    task.kind = 19;
                    task.state.setCommands(searchCommand, menuCommand);

                    task.args = withChoice(args);
                }
                break;
            case 21 :
                task.kind = 21;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 22 :
                task.kind = 22;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 100 :
                task.kind = 100;
                task.state.setCommands(selectCommand, cancelCommand);
                break;
            case 101 :
                {
                    task.kind = 101;
                    task.state.setCommands(cancelCommand, null);

                    // Adds the code stored on the focused payment button. args must not be null
                    // here; the task built for kind 100 provides it.
                    Item item = listScreen.getItem(true);
                    task.args.addElement(new Integer(item.getIndex()));
                }
                break;
            case 102 :
                task.kind = 102;
                task.state.setCommands(null, null);
                break;
            case 103 :
                task.kind = 103;
                task.state.setCommands(null, null);
                break;
            case 1004 :
                task.kind = 0;
                task.state.setCommands(null, null);
                break;
        }

        okay = handleRequest(task);
        return okay;
    }

    //the focused chooser's value follows the first arg, in a new Vector: the link's own args stay as they are
    private Vector withChoice(Vector args)
    {
        Item choice = rightMenu.getItem(true);
        if(!(choice instanceof ChoiceItem) || args == null) return args;

        Vector values = new Vector();
        values.addElement(args.elementAt(0));
        values.addElement(((ChoiceItem)choice).getValue().toString());
        return values;
    }

    /**
     * All menu buttons share these colours and the final 6. Only the text, background and
     * alignment vary: 2 for top-level buttons and 0 for plain ones.
     */
    private ExpandableItem createButton(String text, int bgColor, int alignment)
    {
        return new ExpandableItem(text, null, bgColor, UiColors.blackIcon, alignment, UiColors.blackShadow, UiColors.orangeText, UiColors.orangeHighlight, UiColors.blackBorder, UiColors.mediumGreyText, 6);
    }
    
    private ExpandableItem createTextButton(String text, int bgColor)
    {
        return createButton(text, bgColor, 2);
    }

    private ExpandableItem createPlainButton(String text, int bgColor)
    {
        return createButton(text, bgColor, 0);
    }

    private ExpandableItem createAlignedButton(String text, int bgColor, int alignment)
    {
        return createButton(text, bgColor, alignment);
    }

    /**
     * Builds the main navigation menu for an entry. Top-level buttons alternate background by
     * position x. Group buttons carry Task(-12) and hold child buttons, and each child has its own
     * fixed stripe colour. The button for the screen already shown gets no link, so selecting it
     * does nothing. A null entry gives an empty array.
     */
    protected Item[] getAllItems(CommandBar entry)
    {
        ExpandableItem eitem = null;
        ExpandableItem temp = null;
        Item item = null;
        int x = 0;

        Vector data = null;
        Vector items = new Vector();

        ScoreDataLoader sdata = (ScoreDataLoader)Controller.getInstance();
        if(entry == null) return toItemArray(items);
        
        item = createTextButton(UiStrings.myTeamLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
        if(entry.kind != 2) item.setLink(new Task(selectCommand, 2, null));
        items.addElement(item);
        x++;

        // The version button appears only when the loader has a non-zero version number, which
        // becomes the argument of a kind 15 page.
        if(sdata.versionNumber != 0)
        {
            item = createTextButton(sdata.versionText, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
            data = new Vector();
            data.addElement(new Integer(sdata.versionNumber));

            item.setLink(new Task(selectCommand, 15, data));
            items.addElement(item);
            x++;
        }

        item = createTextButton(UiStrings.liveLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
        if(entry.kind != 10) item.setLink(new Task(selectCommand, 10, null));
        items.addElement(item);
        x++;
        
        eitem = createTextButton(UiStrings.newsLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
        eitem.setLink(new Task(-12));

        // Three news children: my team's news with no argument, all news with 0, and other teams'
        // news through kind 1003 with 1.
        temp = createPlainButton(UiStrings.myTeamNewsLabel, UiColors.lightGreyBackground);
        temp.setLink(new Task(selectCommand, 6, null));
        eitem.addChild(temp);
        
        temp = createPlainButton(UiStrings.allNewsLabel, UiColors.lightGreyHighlight);
        data = new Vector();
        data.addElement(new Integer(0));
        temp.setLink(new Task(selectCommand, 6, data));
        eitem.addChild(temp);
        
        temp = createPlainButton(UiStrings.otherTeamNewsLabel, UiColors.lightGreyBackground);
        data = new Vector();
        data.addElement(new Integer(1));
        temp.setLink(new Task(selectCommand, 1003, data));
        eitem.addChild(temp);

        items.addElement(eitem);
        x++;

        item = createTextButton(UiStrings.sportsOn3Label, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
        if(entry.kind != 1000)
        {
            data = new Vector();
            data.addElement(new Integer(3));
            item.setLink(new Task(selectCommand, 1000, data));
        }
        items.addElement(item);
        x++;

        eitem = createTextButton(UiStrings.schedulesTablesLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
        eitem.setLink(new Task(-12));

        // The six schedule children open kind 19 with stage 1 to 6. handleEntryCommand maps the
        // same stages to their result screens.
        temp = createPlainButton(UiStrings.fixturesLabel, UiColors.lightGreyBackground);
        data = new Vector();
        data.addElement(new Integer(1));
        temp.setLink(new Task(selectCommand, 19, data));
        eitem.addChild(temp);
        
        temp = createPlainButton(UiStrings.resultsLabel, UiColors.lightGreyHighlight);
        data = new Vector();
        data.addElement(new Integer(2));
        temp.setLink(new Task(selectCommand, 19, data));
        eitem.addChild(temp);
        
        temp = createPlainButton(UiStrings.tablesLabel, UiColors.lightGreyBackground);
        data = new Vector();
        data.addElement(new Integer(3));
        temp.setLink(new Task(selectCommand, 19, data));
        eitem.addChild(temp);
        
        temp = createPlainButton(UiStrings.trendsLabel, UiColors.lightGreyHighlight);
        data = new Vector();
        data.addElement(new Integer(4));
        temp.setLink(new Task(selectCommand, 19, data));
        eitem.addChild(temp);
        
        temp = createPlainButton(UiStrings.atAGlanceLabel, UiColors.lightGreyBackground);
        data = new Vector();
        data.addElement(new Integer(5));
        temp.setLink(new Task(selectCommand, 19, data));
        eitem.addChild(temp);
        
        temp = createPlainButton(UiStrings.otherLabel, UiColors.lightGreyHighlight);
        data = new Vector();
        data.addElement(new Integer(6));
        temp.setLink(new Task(selectCommand, 19, data));
        eitem.addChild(temp);

        items.addElement(eitem);
        x++;
        
        eitem = createTextButton(UiStrings.moreLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
        eitem.setLink(new Task(-12));
        
        temp = createPlainButton(UiStrings.helpLabel, UiColors.lightGreyBackground);
        if(entry.kind != 1001)
        {
            data = new Vector();
            data.addElement(new Integer(1));
            temp.setLink(new Task(selectCommand, 1001, data));
        }
        eitem.addChild(temp);
        
        temp = createPlainButton(UiStrings.aboutLabel, UiColors.lightGreyHighlight);
        if(entry.kind != 1002)
        {
            data = new Vector();
            data.addElement(new Integer(2));
            temp.setLink(new Task(selectCommand, 1002, data));
        }
        eitem.addChild(temp);
        items.addElement(eitem);
        x++;

        eitem = createTextButton(UiStrings.myAccountLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
        eitem.setLink(new Task(-12));

        temp = createPlainButton(UiStrings.chooseMyTeamLabel, UiColors.lightGreyBackground);
        data = new Vector();
        data.addElement(new Integer(0));
        temp.setLink(new Task(selectCommand, 11, data));
        eitem.addChild(temp);
        
        temp = createPlainButton(UiStrings.myAccountMenuLabel, UiColors.lightGreyHighlight);
        temp.setLink(new Task(selectCommand, 102, null));
        eitem.addChild(temp);
        
        // Each toggle passes itself and a setting number, 1 for sound and 2 for vibration, to task
        // -13. Its mark starts from the current Settings value.
        temp = createPlainButton(UiStrings.playSoundOnChangeLabel, UiColors.lightGreyBackground);
        data = new Vector();
        data.addElement(temp); data.addElement(new Integer(1));
        temp.setLink(new Task(selectCommand, -13, data)); //toggled item, setting index
        temp.setMarked(Settings.soundOnChange);
        eitem.addChild(temp);
        
        temp = createPlainButton(UiStrings.vibrateOnChangeLabel, UiColors.lightGreyHighlight);
        data = new Vector();
        data.addElement(temp); data.addElement(new Integer(2));
        temp.setLink(new Task(selectCommand, -13, data)); //toggled item, setting index
        temp.setMarked(Settings.vibrateOnChange);
        eitem.addChild(temp);

        items.addElement(eitem);
        x++;
        
        item = createTextButton(UiStrings.exitApplicationLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
        item.setLink(new Task(selectCommand, -6, null));
        items.addElement(item);
        
        return toItemArray(items);
    }

    /**
     * Builds the options menu for an entry and its focused row. The buttons added depend on what
     * the focused item is, on the current entry kind, and on the match id and flags. For match
     * screens these come from the loader rather than from the focused row. x counts the rows added
     * so that backgrounds keep alternating.
     */
    protected Item[] getContextItems(CommandBar entry, Item focusedItem)
    {
        ExpandableItem item = null;

        int x = 0;
        int matchId = 0;
        int matchFlags = 0;

        Vector data = null;
        Vector items = new Vector();

        // Every screen except my team starts with a back button.
        if(entry.kind != 2)
        {
            item = createPlainButton(UiStrings.backButtonLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
            item.setLink(new Task(backCommand));
            items.addElement(item);
            x++;
        }

        if(focusedItem != null)
        {
            if(focusedItem instanceof Selectable)
            {
                if(((Selectable)focusedItem).isExpanded()) item = createPlainButton(UiStrings.collapseLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                else item = createPlainButton(UiStrings.expandLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));

                // One toggle task is reused, and its only argument is replaced by the current
                // focused item each time the menu is built.
                if(toggleTask == null) toggleTask = new Task(selectCommand, -2, new Vector());
                toggleTask.args.removeAllElements();
                toggleTask.args.addElement(focusedItem);

                item.setLink(toggleTask);
                items.addElement(item);
                x++;
            }

            if(focusedItem instanceof CyclingTextItem)
            {
                item = createPlainButton(UiStrings.liveLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                if(entry.kind != 10) item.setLink(new Task(selectCommand, 10, null));
                items.addElement(item);
                x++;
            }

            if(focusedItem instanceof ItemFactory)
            {
                switch(((ItemFactory)focusedItem).getType())
                {
                    // Group rows (type 6) get expand-all and collapse-all buttons. Their reused
                    // tasks now point at this group.
                    case 6 :
                        item = createPlainButton(UiStrings.expandAllLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));

                        if(expandAllTask == null) expandAllTask = new Task(selectCommand, -9, new Vector());
                        expandAllTask.args.removeAllElements();
                        expandAllTask.args.addElement(focusedItem);

                        item.setLink(expandAllTask);
                        items.addElement(item);
                        x++;

                        item = createPlainButton(UiStrings.collapseAllLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));

                        if(collapseAllTask == null) collapseAllTask = new Task(selectCommand, -10, new Vector());
                        collapseAllTask.args.removeAllElements();
                        collapseAllTask.args.addElement(focusedItem);

                        item.setLink(collapseAllTask);
                        items.addElement(item);
                        x++;
                        break;
                        
                    // Type 4 and type 9 rows with a link get an open button that shares the row's
                    // own task.
                    case 4 :
                    case 9 :
                        if(focusedItem.getLink() != null)
                        {
                            item = createPlainButton(UiStrings.openLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                            item.setLink(focusedItem.getLink());
                            items.addElement(item);
                            x++;
                        }
                        break;

                    // A focused match row supplies the match id and flags for the match buttons
                    // below. The flags are also saved on the loader, so match screens opened from
                    // here can read them back.
                    case 8 :
                        if(focusedItem instanceof DualLineItem)
                        {
                            DualLineItem ditem = (DualLineItem)focusedItem;
                            matchId = focusedItem.getIndex();
                            
                            matchFlags = ditem.getFlags();
                            ((ScoreDataLoader)controller).matchFlags = matchFlags;
                        }
                        break;
                    // A team row's data vector starts with a tag. Tag 8 holds a stage id and adds
                    // table, fixtures, trend, news and glance buttons for the row's team id. The
                    // table button is left out on the table and glance screens, and the glance
                    // button on my team and glance. Tag 12 holds a team id, adds player statistics
                    // and clears any match id.
                    case 19 :
                        Object object = focusedItem.getData();
                        if(object instanceof Vector)
                        {
                            switch(Integer.parseInt(((Vector)object).elementAt(0).toString()))
                            {
                                case 8 :
                                    int stageId = Integer.parseInt(((Vector)object).elementAt(1).toString());

                                    if(entry.kind != 8 && entry.kind != 22)
                                    {
                                        item = createPlainButton(UiStrings.leagueTableLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                                        data = new Vector();
                                        data.addElement(new Integer(stageId));
                                        item.setLink(new Task(selectCommand, 8, data));
                                        items.addElement(item);
                                        x++;
                                    }

                                    item = createPlainButton(UiStrings.seasonFixturesLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                                    data = new Vector();
                                    data.addElement(new Integer(stageId));
                                    data.addElement(new Integer(focusedItem.getIndex()));
                                    data.addElement(new Integer(0));
                                    item.setLink(new Task(selectCommand, 18, data));
                                    items.addElement(item);
                                    x++;

                                    item = createPlainButton(UiStrings.tableTrendLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                                    data = new Vector();
                                    data.addElement(new Integer(stageId));
                                    data.addElement(new Integer(focusedItem.getIndex()));
                                    item.setLink(new Task(selectCommand, 16, data));
                                    items.addElement(item);
                                    x++;

                                    item = createPlainButton(UiStrings.teamNewsLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                                    data = new Vector();
                                    data.addElement(new Integer(focusedItem.getIndex()));
                                    item.setLink(new Task(selectCommand, 6, data));
                                    items.addElement(item);
                                    x++;

                                    if(entry.kind != 2 && entry.kind != 22)
                                    {
                                        item = createPlainButton(UiStrings.teamGlanceLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                                        data = new Vector();
                                        data.addElement(new Integer(stageId));
                                        data.addElement(new Integer(focusedItem.getIndex()));
                                        item.setLink(new Task(selectCommand, 22, data));
                                        items.addElement(item);
                                        x++;
                                    }
                                    break;
                                case 12 :
                                    int teamId = Integer.parseInt(((Vector)object).elementAt(1).toString());

                                    item = createPlainButton(UiStrings.playerStatisticsLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                                    data = new Vector();
                                    data.addElement(new Integer(teamId));
                                    data.addElement(new Integer(focusedItem.getIndex()));
                                    item.setLink(new Task(selectCommand, 14, data));
                                    items.addElement(item);
                                    x++;

                                    matchId = 0;
                                    break;
                            }
                        }
                        break;
                    // A type 12 row gets a read-full button that opens kind 7 with the row's
                    // index, through the reused readFullTask.
                    case 12 :
                        item = createPlainButton(UiStrings.readFullLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                        if(readFullTask == null) readFullTask = new Task(selectCommand, 7, new Vector());
                        
                        readFullTask.args.removeAllElements();
                        readFullTask.args.addElement(new Integer(focusedItem.getIndex()));
                        item.setLink(readFullTask);
                        items.addElement(item);
                        x++;
                        break;
                }
            }
        }

        ExpandableItem matchInfo = null;
        int savedX = 0;
        int alignment = 0;

        // On match screens (kinds 4, 5, 9, 17 and 13), the loader's match id and flags replace
        // anything taken from the focused row.
        if(entry.kind == 4 || entry.kind == 5 || entry.kind == 9 || entry.kind == 17 || entry.kind == 13)
        {
            matchId = ((ScoreDataLoader)controller).matchId;
            matchFlags = ((ScoreDataLoader)controller).matchFlags;

            // The lineup screen gathers its match buttons under one submenu. Their stripes restart
            // at 0 and they use alignment 2. savedX then lets later top-level rows continue the
            // outer stripe pattern after the submenu.
            if(entry.kind == 13) //match entries go into a submenu
            {
                matchInfo = createPlainButton(UiStrings.matchInfoLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                matchInfo.setLink(new Task(-12));
                items.addElement(matchInfo);

                savedX = x + 1;
                x = 0;
                alignment = 2;
            }
        }

        // Each flag bit adds one match button: 4 commentary, 8 details, 16 statistics, 128 shots
        // on goal, 32 lineup. For flags 44 (32 + 8 + 4) that means commentary, details and lineup.
        // The button for the current screen has no link.
        if(matchId != 0)
        {
            if((matchFlags & 4) != 0)
            {
                item = createAlignedButton(UiStrings.commentaryLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), alignment);
                if(entry.kind != 4)
                {
                    // A new commentary task is created here with the match id and a Long of 255.
                    // When tryShow first shows the commentary entry, it drops that second argument
                    // and turns the task into the refresh timer.
                    commentaryTask = new Task(selectCommand, 4, new Vector());
                    commentaryTask.args.addElement(new Integer(matchId));
                    commentaryTask.args.addElement(new Long(255L));
                    item.setLink(commentaryTask);
                }

                if(matchInfo != null) matchInfo.addChild(item);
                else items.addElement(item);
                x++;
            }

            if((matchFlags & 8) != 0)
            {
                item = createAlignedButton(UiStrings.matchDetailsLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), alignment);
                if(entry.kind != 5)
                {
                    // Same for details: tryShow later schedules this task as the details refresh
                    // timer.
                    detailsTask = new Task(selectCommand, 5, new Vector());
                    detailsTask.args.addElement(new Integer(matchId));
                    detailsTask.args.addElement(new Long(255L));
                    item.setLink(detailsTask);
                }

                if(matchInfo != null) matchInfo.addChild(item);
                else items.addElement(item);
                x++;
            }

            if((matchFlags & 16) != 0)
            {
                item = createAlignedButton(UiStrings.matchStatisticsLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), alignment);
                if(entry.kind != 9)
                {
                    data = new Vector();
                    data.addElement(new Integer(matchId));
                    item.setLink(new Task(selectCommand, 9, data));
                }

                if(matchInfo != null) matchInfo.addChild(item);
                else items.addElement(item);
                x++;
            }
            
            if((matchFlags & 128) != 0)
            {
                item = createAlignedButton(UiStrings.shotsOnGoalLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), alignment);
                if(entry.kind != 17)
                {
                    data = new Vector();
                    data.addElement(new Integer(matchId));
                    item.setLink(new Task(selectCommand, 17, data));
                }

                if(matchInfo != null) matchInfo.addChild(item);
                else items.addElement(item);
                x++;
            }

            if((matchFlags & 32) != 0)
            {
                item = createAlignedButton(UiStrings.lineUpLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), alignment);
                if(entry.kind != 13)
                {
                    data = new Vector();
                    data.addElement(new Integer(matchId));
                    item.setLink(new Task(selectCommand, 13, data));
                }

                if(matchInfo != null) matchInfo.addChild(item);
                else items.addElement(item);
                x++;
            }
        }

        if(matchInfo != null) x = savedX;

        // News and team-games lists show both page buttons when either neighbouring page exists. A
        // button whose page number is -1 stays without a link. The links pass the loader's stored
        // team, group and sort values along with the target page.
        if(entry.kind == 6)
        {
            boolean hasPrevious = ((ScoreDataLoader)controller).newsPreviousPage != -1;
            boolean hasNext = ((ScoreDataLoader)controller).newsNextPage != -1;

            if(hasPrevious || hasNext)
            {
                item = createPlainButton(UiStrings.previousPageLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                if(hasPrevious)
                {
                    data = new Vector();

                    data.addElement(new Integer(((ScoreDataLoader)controller).newsTeamId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).newsPreviousPage));
                    item.setLink(new Task(selectCommand, 6, data));
                }

                items.addElement(item);
                x++;

                item = createPlainButton(UiStrings.nextPageLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                if(hasNext)
                {
                    data = new Vector();

                    data.addElement(new Integer(((ScoreDataLoader)controller).newsTeamId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).newsNextPage));
                    item.setLink(new Task(selectCommand, 6, data));
                }

                items.addElement(item);
                x++;
            }
        }

        // A news item offers the same three news shortcuts as the main menu.
        if(entry.kind == 7)
        {
            item = createPlainButton(UiStrings.myTeamNewsLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
            item.setLink(new Task(selectCommand, 6, null));
            items.addElement(item);
            x++;

            item = createPlainButton(UiStrings.allNewsLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
            data = new Vector();
            data.addElement(new Integer(0));
            item.setLink(new Task(selectCommand, 6, data));
            items.addElement(item);
            x++;

            item = createPlainButton(UiStrings.otherTeamNewsLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
            data = new Vector();
            data.addElement(new Integer(1));
            item.setLink(new Task(selectCommand, 1003, data));
            items.addElement(item);
            x++;
        }
        
        if(entry.kind == 18)
        {
            boolean hasPrevious = ((ScoreDataLoader)controller).gamesPreviousPage != -1;
            boolean hasNext = ((ScoreDataLoader)controller).gamesNextPage != -1;

            if(hasPrevious || hasNext)
            {
                item = createPlainButton(UiStrings.previousPageLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                if(hasPrevious)
                {
                    data = new Vector();

                    data.addElement(new Integer(((ScoreDataLoader)controller).gamesGroupId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).gamesTeamId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).sortOrder));
                    data.addElement(new Integer(((ScoreDataLoader)controller).gamesPreviousPage));
                    item.setLink(new Task(selectCommand, 18, data));
                }

                items.addElement(item);
                x++;

                item = createPlainButton(UiStrings.nextPageLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                if(hasNext)
                {
                    data = new Vector();

                    data.addElement(new Integer(((ScoreDataLoader)controller).gamesGroupId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).gamesTeamId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).sortOrder));
                    data.addElement(new Integer(((ScoreDataLoader)controller).gamesNextPage));
                    item.setLink(new Task(selectCommand, 18, data));
                }

                items.addElement(item);
                x++;
            }
        }

        // Unsubscribe is offered only on the account screen, and only when the loader allows it.
        if(entry.kind == 102 && ((ScoreDataLoader)controller).canUnsubscribe)
        {
            item = createPlainButton(UiStrings.unsubscribeLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
            item.setLink(new Task(selectCommand, 103, null));
            items.addElement(item);
            x++;
        }

        return toItemArray(items);
    }

    /**
     * Fills both containers for an entry and returns them in order, left then right. A null entry
     * gives an empty array.
     */
    protected Item[] getVisibleItems(CommandBar entry)
    {
        Vector items = new Vector();
        if(entry == null) return toItemArray(items);

        leftMenu.setItems(buildMenuItems(entry), entry.findSlot(leftMenu));
        // The left container must be filled before its height is read, because the right one gets
        // whatever height of mainScreen is left.
        rightMenu.setSize(getWidth(), mainScreen.getHeight() - leftMenu.getHeight());
        // squash is true, so an entry with extras always yields its visible rows here, never null.
        rightMenu.setItems(buildItemList(entry, true), entry.findSlot(rightMenu));

        // On an entry's first display, a slot is added that points mainScreen's focus at the right
        // container by its index.
        if(entry.slots != null && entry.slots.size() == 0)
        {
            Slot slot = new Slot();
            slot.target = mainScreen;
            slot.focusId = rightMenu.getIndex();
            entry.slots.addElement(slot);
        }

        items.addElement(leftMenu);
        items.addElement(rightMenu);

        return toItemArray(items);
    }
}
