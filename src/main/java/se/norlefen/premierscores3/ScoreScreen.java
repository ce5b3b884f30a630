package se.norlefen.premierscores3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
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
    protected boolean connecting = false;
    protected boolean pendingExit = false;
    protected long lastActivity = 0;
    protected long maxIdleMillis = 0;
    
    protected int maxVisibleItems = 5;
    public int refreshDelay = 0;

    protected ItemContainer leftMenu = null;
    protected ItemContainer rightMenu = null;
    
    protected Command infoCommand = null;
    protected Command altCommand = null;
  
    protected Task loadingTask = null;
    protected Task scoreTask = null;
    protected Task rankTask = null;
    protected Task extraTask = null;
    protected Task lazyTask = null;
    protected Task cancelTask = null;
    protected Task timeTask = null;
    
    protected CommandBar pendingRequest = null;
    protected CommandBar retryRequest = null;
    
    protected LabelItem headerLabel = null;
    protected CyclingTextItem listItem = null;
    protected LabelItem statusLabel = new LabelItem("", 3368499, 16777215, 1, -1, null, null, -1, -1, -1, -1, -1);
    protected TextItem statusText = new TextItem("", 16777215, 0, true, -1, -1, -1, -1);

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
        
        infoCommand = new Command(UiStrings.chooseLabel, Command.ITEM, 1);
        altCommand = new Command(UiStrings.searchLabel, Command.ITEM, 1);

        leftMenu = new ItemContainer(UiColors.whiteHighlight, getScrollbarWidth(), getThumbMinHeight(),
                                     UiColors.blackDivider, UiColors.greyDivider);
                                     
        rightMenu = new ItemContainer(UiColors.whiteBackground, getScrollbarWidth(), getThumbMinHeight(),
                                      UiColors.blackText, UiColors.greyBorder);
        rightMenu.setCollapsed(true);
        rightMenu.setFlags(1);

        leftMenu.setIndex(-5);
        rightMenu.setIndex(-6);

        listScreen = new ChoiceDialog(16777215, getScrollbarWidth(), getThumbMinHeight(), UiColors.blackHeader, UiColors.greyHeader, 6, 0, 1);
        softKeys = new CommandItem(null, exitCommand, 3368499, 16777215, plainFont);
        menuScreen = new ItemContainer(36, 0, 1);
        menuScreen.setFlags(menuScreen.getFlags() | 2);
        submenuScreen = new ItemContainer(36, 0, 1);
        submenuScreen.setFlags(submenuScreen.getFlags() | 2);

        Image img = AppMidlet.loadImage("/gfx-loading.png");
        if(img != null) loadingLabel = new TextImageItem(img, 7, 2, 1, true, -1, -1);

        try { maxIdleMillis = Integer.parseInt(AppMidlet.getInstance().getAppProperty("MAXNOACTIVITY").toString()) * 1000; } catch(Exception e){}
        try { ((ScoreDataLoader)controller).connected = "2".equals(AppMidlet.getInstance().getAppProperty("PROTO")); } catch(Exception e){}
        markActivity();
    }
    
    protected Item findItem(Vector items, int index, int index2)
    {
            Item item = null;
            boolean found = false;
            for(int i=0; i<items.size(); i++)
            {
                    item = (Item)items.elementAt(i);
                    if(item.getIndex() == index)
                    {
                            if(item instanceof ItemFactory && ((ItemFactory)item).getType() == index2)
                            {
                                    found = true;
                                    break;
                            }
                    }
            }

            return (found ? item : null);			
    }	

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

        headerLabel = new LabelItem(UiStrings.myTeamTitleLabel, -1, 16777215, 1,
                                                  4, image, null, 1, -1, -1, -1, -1);
        statusLabel = new LabelItem("", -1, 16777215, 1, -1, image, null, -1, -1, -1, -1, -1);

        image = null;
        index = data.getIndex(44);
        if(index != null) image = data.getImage(index.intValue());

        int iconIndex = 0;
        index = data.getIndex(45);
        if(index != null) iconIndex = data.getValue(index.intValue()).intValue();

        int scrollSpeed = 0;
        index = data.getIndex(74);
        if(index != null) scrollSpeed = data.getValue(index.intValue()).intValue();

        listItem = new CyclingTextItem(image, null, iconIndex, scrollSpeed);
        listItem.setLink(new Task(10));
        overlay.args.addElement(listItem);

        leftMenu.setColors(UiColors.whiteHighlight, UiColors.blackDivider, UiColors.greyDivider);
        rightMenu.setColors(UiColors.whiteBackground, UiColors.blackText, UiColors.greyBorder);
        listScreen.setColors(16777215, UiColors.blackHeader, UiColors.greyHeader);
        statusText.setColors(16777215, UiColors.blackHeader, UiColors.greyHeader);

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

    protected void onCleanup()
    {
        statusLabel.setText(UiStrings.errorLabel);
        statusText.setText(UiStrings.connectionErrorMessage);
        listScreen.showItem(statusLabel, statusText, okCommand, null);
    }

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
                    code = stream.read();
                    if(code != 0) //a non-zero status carries a message and an optional link
                    {
                        String body = stream.readUTF();
                        String bodyUrl = stream.readUTF();

                        AppMidlet.getInstance().switchScreen(false);
                        statusLabel.setText(UiStrings.messageLabel);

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
                code = 0;
            }
            finally
            {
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

    private void markActivity()
    {
            lastActivity = System.currentTimeMillis();
    }	
    
    protected void onExit()
    {
        statusLabel.setText(UiStrings.confirmLabel);
        statusText.setText(UiStrings.exitConfirmMessage);

        if(listScreen.showItem(statusLabel, statusText, yesCommand, noCommand) == yesCommand)
        {
            AppMidlet.getInstance().exit();
        }
    }

    protected boolean handleEntryCommand(CommandBar entry, Command command)
    {
        boolean swap = false;
        switch(entry.kind)
        {
            case 11 :
                if(command == infoCommand)
                {
                    Vector cmdArgs = new Vector();
                    cmdArgs.addElement(new Integer(12));
                    cmdArgs.addElement(rightMenu.getItems(true));
                    handleEvent(-14, cmdArgs);
                }
                break;
            case 19 :
                if(command == altCommand)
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
            case 1003 :
                if(command == altCommand)
                {
                    Vector cmdArgs = new Vector();
                    cmdArgs.addElement(new Integer(6));
                    cmdArgs.addElement(rightMenu.getItems(true));
                    handleEvent(-14, cmdArgs);
                }
                break;
        }

        return swap;
    }

    protected boolean handleScreenRequest(int code, Task task)
    {
        boolean okay = true;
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

    protected Item[] buildMenuItems(CommandBar entry)
    {
        Vector items = new Vector();
        boolean isVisible = true;
        boolean isVisible2 = true;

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
                index = ScoreDataLoader.TEAMRANK_IMAGE_INDEX;
                break;
            case 5 :
                label = UiStrings.detailsLabel;
                index = ScoreDataLoader.TEAMSCORE_IMAGE_INDEX;
                break;
            case 6 :
                label = UiStrings.newsTabLabel;
                index = ScoreDataLoader.PLAYERRANK_IMAGE_INDEX;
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
                index = ScoreDataLoader.CLUB_IMAGE_INDEX;
                break;
            case 10 :
                label = UiStrings.liveTitleLabel;
                index = ScoreDataLoader.LIVESCORE_IMAGE_INDEX;
                break;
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
                index = ScoreDataLoader.PLAYER_IMAGE_INDEXB;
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
                isVisible = isVisible2 = false;
                break;
        }

        if(isVisible)
        {
            ScoreDataLoader data = (ScoreDataLoader)Controller.getInstance();
            Image image = null;

            if(index == 0) image = data.logoImage;
            else
            {
                if(index == -1) image = data.headerImage;
                else image = data.getImage(index);
            }

            headerLabel.setText(label);
            headerLabel.setRightImage(image);
            items.addElement(headerLabel);
        }

        if(isVisible2)
        {
            listItem.setVisible(true);
            items.addElement(listItem);
        }
        else listItem.setVisible(false);

        return toItemArray(items);
    }

    protected Item createItem(Vector sibling, int type, Vector args, int siblingMode)
    {
        Item item = null;
        Item temp = null;

        int index = 0;
        int link = 0;
        Object object = null;

        //rows 6 and 8 carry their id at 11 and their parent group at 12
        switch(type)
        {
            case 6 : index = Integer.parseInt(args.elementAt(11).toString()); link = Integer.parseInt(args.elementAt(12).toString()); break;
            case 8 : index = Integer.parseInt(args.elementAt(11).toString()); link = Integer.parseInt(args.elementAt(12).toString()); break;
            case 19 : if(args.elementAt(1) instanceof Integer) index = Integer.parseInt(args.elementAt(1).toString()); args.removeElementAt(1); object = args.elementAt(1); args.removeElementAt(1); break;
        }

        if(index != 0) item = findItem(sibling, index, type);
        if(item == null)
        {
            if(siblingMode == 0)
            {
                item = createItem(type, args);
                if(item != null)
                {
                    if(index > 0) item.setIndex(index);
                    if(object != null) item.setData(object);
                    if(link > 0)
                    {
                        temp = findItem(sibling, link, 6);
                        if(temp != null && temp instanceof GroupItem) ((GroupItem)temp).addChild(item);
                    }

                    sibling.addElement(item);
                }
            }
        }
        else if(siblingMode <= 1 && item instanceof DualLineItem)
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

    protected Item[] buildItemList(CommandBar entry, boolean squash)
    {
        Item item = null;
        boolean isVisible = false;

        Vector items = new Vector();
        if(entry.entries != null)
        {
            for(int i=0; i<entry.entries.size(); i++)
            {
                Vector args = (Vector)entry.entries.elementAt(i);
                int type = Integer.parseInt(args.elementAt(0).toString());

                if(entry.extras != null)
                {
                    item = createItem(entry.extras, type, args, 0);
                    if(item != null) isVisible = true;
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

                        case 8 :
                        case 19 :
                            item.setLink(new Task(contextCommand, entry.kind, null));
                            break;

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
                                    if(entry.kind == 11) item.setLink(new Task(infoCommand, entry.kind, new Vector()));
                                    else item.setLink(new Task(altCommand, entry.kind, new Vector()));
                                }
                            }
                            break;

                        case 12 :
                            {
                                Vector data = new Vector();
                                data.addElement(new Integer(item.getIndex()));

                                item.setLink(new Task(selectCommand, 7, data));
                            }
                            break;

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

        if(entry.extras != null)
        {
            if(!isVisible && !squash) return null;

            for(int i=0; i<entry.extras.size(); i++)
            {
                item = (Item)entry.extras.elementAt(i);
                if(item.isVisible()) items.addElement(item);
            }
        }
        return toItemArray(items);
    }

    private boolean applyScoreA(CommandBar entry)
    {
        boolean isChanged = false;
        Item item = null;

        int index = 0;
        int index2 = 0;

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

                    if(texts.length == 2 && Integer.parseInt(texts[1]) != data.selectedIndex)
                    {
                        citem.setText(new Integer(data.selectedIndex).toString(), 1);
                        isChanged = true;
                    }
                }
                else if(item instanceof WrappedTextItem) index2++;
                
                if(index2 == 0) index++;
            }

            for(int i=entry.entries.size()-1; i>=0; i--)
            {
                args = (Vector)entry.entries.elementAt(i);
                int type = Integer.parseInt(args.elementAt(0).toString());

                switch(type)
                {
                    case 8 : createItem(entry.extras, type, args, 1); break;
                    case 20 :
                        int labelIndex = (index2 % 2 == 0 ? 18 : 19);

                        args.setElementAt(data.getValue(data.getIndex(labelIndex).intValue()), 1);
                        item = createItem(type, args);

                        if(item != null)
                        {
                            entry.extras.insertElementAt(item, index);
                            index2++;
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

    private boolean applyScoreB(CommandBar entry)
    {
        boolean isChanged = false;
        Item item = null;

        int index = 0;
        int index2 = 0;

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

                    if(texts.length == 2 && Integer.parseInt(texts[1]) != data.selectedSeason)
                    {
                        citem.setText(new Integer(data.selectedSeason).toString(), 1);
                        isChanged = true;
                    }
                }
                else if(item instanceof ImageTextItem) index2++;
                
                if(index2 == 0) index++;
            }

            for(int i=entry.entries.size()-1; i>=0; i--)
            {
                args = (Vector)entry.entries.elementAt(i);
                int type = Integer.parseInt(args.elementAt(0).toString());

                switch(type)
                {
                    case 8 : createItem(entry.extras, type, args, 1); break;
                    case 10 :
                        int labelIndex = (index2 % 2 == 0 ? 16 : 17);

                        args.setElementAt(data.getValue(data.getIndex(labelIndex).intValue()), 1);
                        item = createItem(type, args);

                        if(item != null)
                        {
                            entry.extras.insertElementAt(item, index);
                            index2++;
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

    private boolean markSelected(CommandBar entry, Vector data, boolean isNeutral)
    {
        boolean isChanged = false;
        boolean select = false;
        Item item = null;

        int index = 0;
        if(entry != null && entry.extras != null && data != null && data.size() != 0)
        {
            if(isNeutral)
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
                index = Integer.parseInt(args.elementAt(0).toString());

                item = createItem(entry.extras, index, args, 1);
                if(item instanceof DualLineItem)
                {
                    select = true;

                    DualLineItem ditem = (DualLineItem)item;
                    if(isNeutral) ditem.setUpdated(true);
                }
            }

            isChanged = select;
        }
        else isChanged = false;

        return isChanged;
    }

    private void updateCache(CommandBar entry, Vector data, String text)
    {
        int index = 0;
        int count = 0;

        Item item = null;
        Object[] things = listItem.getValues();
        Vector cache = new Vector();

        cache.addElement(text);
        if(things == null)
        {
            entry.extras = new Vector();
            entry.entries = data;
            buildItemList(entry, false);

            things = new Object[cache.size()];
            cache.copyInto(things);

            listItem.setValues(things);
        }
        else
        {
            for(int i=0; i<data.size(); i++)
            {
                Vector args = (Vector)data.elementAt(i);
                index = Integer.parseInt(args.elementAt(0).toString());
                item = null;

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
            
            if(count > 0 && listItem.isVisible())
            {
                if(Settings.soundOnChange) AlertType.INFO.playSound(AppMidlet.getDisplay());
                if(Settings.vibrateOnChange) AppMidlet.vibrate(500);
            }

            if(count < maxVisibleItems)
            {
                if(count == 0 && things.length > 0 && things[0].toString().equals(text)) return;

                int max = Math.min(things.length, maxVisibleItems - count + 1);

                //keep older entries that are not already listed
                for(int j=1; j<max; j++)
                {
                    int i=1;

                    for(; i<cache.size(); i++)
                    {
                        if(cache.elementAt(i) instanceof Item && things[j] instanceof Item)
                        {
                            if(((Item)cache.elementAt(i)).getIndex() == ((Item)things[j]).getIndex())
                            {
                                break;
                            }
                        }
                    }

                    if(i == cache.size()) cache.addElement(things[j]);
                }
            }

            things = new Object[cache.size()];
            cache.copyInto(things);

            listItem.setValues(things);
        }
    }

    protected boolean tryShow(CommandBar entry, boolean isRefresh2, boolean isRefresh)
    {
        boolean okay = !isRefresh2;
        boolean refresh = false;

        if(maxIdleMillis > 0 && lastActivity < (System.currentTimeMillis() - maxIdleMillis))
        {
            AppMidlet.getInstance().exit();
            return false;
        }

        switch(entry.kind)
        {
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
                if(loadingTask == null)
                {
                    loadingTask = new Task(3, null, new CommandBar(3));
                    loadingTask.repeat = false;
                    loadingTask.period = 10;
                    loadingTask.ticks = loadingTask.period;
                    controller.schedule(loadingTask);
                }

                if(pendingRequest == null) pendingRequest = entry;
                else if(isRefresh) { refresh = true; okay = false; }
                entry.index = 1;
                break;

            case 3 :
                if(entry.entries.size() > 0)
                {
                    String key = entry.entries.elementAt(0).toString();
                    entry.entries.removeElementAt(0);

                    if(pendingRequest != null && markSelected(pendingRequest, entry.entries, false) && activeEntry == pendingRequest) repaintScreen();
                    if(retryRequest != null && markSelected(retryRequest, entry.entries, true) && activeEntry == retryRequest) repaintScreen();
                    if(scoreTask != null && scoreTask.state != null && markSelected(scoreTask.state, entry.entries, false) && activeEntry == scoreTask.state) repaintScreen();
                    if(rankTask != null && rankTask.state != null && markSelected(rankTask.state, entry.entries, false) && activeEntry == rankTask.state) repaintScreen();
                    markSelected(entry, entry.entries, false);

                    updateCache(entry, entry.entries, key);

                    entry.entries.removeAllElements();
                }

                if(isRefresh2)
                {
                    int seconds = ((ScoreDataLoader)controller).updateInterval;
                    loadingTask.period = seconds * 10;
                    loadingTask.ticks = loadingTask.period;
                }
                okay = false;
                break;

            case 4 :
                if(!isRefresh2)
                {
                    scoreTask.kind = 4;
                    scoreTask.state = entry;
                    scoreTask.repeat = false;
                    scoreTask.period = ((ScoreDataLoader)controller).selectedPage * 10;
                    scoreTask.ticks = scoreTask.period;
                    
                    if(scoreTask.args.size() > 1) scoreTask.args.removeElementAt(1);

                    controller.schedule(scoreTask);
                }
                else
                {
                    if(!isRefresh)
                    {
                        isRefresh = applyScoreA(entry);
                        scoreTask.period = ((ScoreDataLoader)controller).selectedPage * 10;
                        scoreTask.ticks = scoreTask.period;
                    }

                    refresh = true;
                    okay = false;
                }
                entry.index = 4;
                break;

            case 5 :
                if(!isRefresh2)
                {
                    rankTask.kind = 5;
                    rankTask.state = entry;
                    rankTask.repeat = false;
                    rankTask.period = ((ScoreDataLoader)controller).selectedGroup * 10;
                    rankTask.ticks = rankTask.period;

                    if(rankTask.args.size() > 1) rankTask.args.removeElementAt(1);

                    controller.schedule(rankTask);
                }
                else
                {
                    if(!isRefresh)
                    {
                        isRefresh = applyScoreB(entry);
                        rankTask.period = ((ScoreDataLoader)controller).selectedGroup * 10;
                        rankTask.ticks = rankTask.period;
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
                if(isRefresh) { refresh = true; okay = false; }
                entry.index = 2;
                break;

            case 8 :
            case 13 :
            case 18 :
            case 21 :
            case 22 :
                if(isRefresh) { refresh = true; okay = false; }
                entry.index = 3;
                break;

            case 10 :
                if(retryRequest == null) retryRequest = entry;
                else if(isRefresh) { refresh = true; okay = false; }
                entry.index = 2;
                break;

            case 12 :
                dispatch(2, null);
                okay = false;
                break;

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

                        Item item = createButtonWithFlag(args.elementAt(1).toString(), (i % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), 1);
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

            case 1004 :
                try
                {
                    ScoreDataLoader sdata = (ScoreDataLoader)Controller.getInstance();
                    Image simage = sdata.getImage(sdata.getIndex(1).intValue());

                    String url = sdata.getString(sdata.getIndex(2).intValue());
                    int index = sdata.getIndex(3).intValue();
                    Command cmd1 = new Command(sdata.getString(index), Command.ITEM, 1);
                    index = sdata.getIndex(4).intValue();
                    Command cmd2 = new Command(sdata.getString(index), Command.ITEM, 1);
                    AnimatedImageItem aitem = new AnimatedImageItem(simage, 1, 0, 1, true, -1, -1, 0);

                    HorizontalGroupItem splash = new HorizontalGroupItem(-1, -1);
                    splash.setOpen(true);
                    splash.addItem(aitem);

                    Vector items = new Vector();
                    items.addElement(splash);
                    
                    AppMidlet.getInstance().switchScreen(false);
                    int previous = listScreen.getPadding();
                    listScreen.setPadding(0);
                    
                    if(listScreen.showItems(null, items, cmd1, cmd2) == cmd1)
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
                if(isRefresh) { refresh = true; okay = false; }
                entry.index = 4;
                break;
        }

        if(entry.leftCommand == null && entry.rightCommand == null) entry.setCommands(contextCommand, menuCommand);

        if(refresh)
        {
            Item[] items = buildItemList(entry, isRefresh);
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

    protected void releaseEntry(CommandBar entry)
    {
        switch(entry.kind)
        {
            case 4 :
                controller.cancel(scoreTask);
                break;
            case 5 :
                controller.cancel(rankTask);
                break;
        }
    }

    protected void destroyEntry(CommandBar entry)
    {
        switch(entry.kind)
        {
            case 10 :
                retryRequest = null;
                break;
        }
    }

    public boolean dispatch(int key, Vector args)
    {
        boolean okay = true;

        Task task = null;
        switch(key) //the menu and live screens reuse their cached entry
        {
            case 2 :
                if(pendingRequest != null) task = new Task(0, args, pendingRequest);
                break;
            case 10 :
                if(retryRequest != null) task = new Task(0, args, retryRequest);
                break;
        }

        if(task == null)
        {
            task = new Task(0, args, key);
            task.state.extras = new Vector();
        }
        
        switch(key)
        {
            case 1 :
                task.kind = 1;
                task.state.setCommands(null, null);
                break;
            case 2 :
                if(pendingRequest == null) task.kind = 2;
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
                if(retryRequest == null) task.kind = 10;
                task.state.setCommands(contextCommand, menuCommand);
                break;
            case 11 :
            case 1003 :
                {
                    task.kind = 11;

                    if(key == 11) task.state.setCommands(infoCommand, menuCommand);
                    else task.state.setCommands(altCommand, menuCommand);

                    task.args = withChoice(args);
                }
                break;
            case 12 :
                task.kind = 12;
                task.state.setCommands(cancelCommand, null);
                pendingRequest = null;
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
                    task.state.setCommands(altCommand, menuCommand);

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

    private ExpandableItem createButton(String text, int bgColor, int icon)
    {
        ExpandableItem item = new ExpandableItem(text, null, bgColor, UiColors.blackIcon, icon, UiColors.blackShadow, UiColors.orangeText, UiColors.orangeHighlight, UiColors.blackBorder, UiColors.mediumGreyText, 6);
        return item;
    }
    
    private ExpandableItem createTextButton(String text, int bgColor)
    {
        ExpandableItem item = createButton(text, bgColor, 2);
        return item;
    }

    private ExpandableItem createPlainButton(String text, int bgColor)
    {
        ExpandableItem item = createButton(text, bgColor, 0);
        return item;
    }

    private ExpandableItem createButtonWithFlag(String text, int bgColor, int orientation)
    {
        ExpandableItem item = createButton(text, bgColor, orientation);
        return item;
    }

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

    protected Item[] getContextItems(CommandBar entry, Item focusedItem)
    {
        ExpandableItem item = null;

        int x = 0;
        int level = 0;
        int gt = 0;

        Vector data = null;
        Vector items = new Vector();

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

                if(extraTask == null) extraTask = new Task(selectCommand, -2, new Vector());
                extraTask.args.removeAllElements();
                extraTask.args.addElement(focusedItem);

                item.setLink(extraTask);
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
                    case 6 :
                        item = createPlainButton(UiStrings.expandAllLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));

                        if(lazyTask == null) lazyTask = new Task(selectCommand, -9, new Vector());
                        lazyTask.args.removeAllElements();
                        lazyTask.args.addElement(focusedItem);

                        item.setLink(lazyTask);
                        items.addElement(item);
                        x++;

                        item = createPlainButton(UiStrings.collapseAllLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));

                        if(cancelTask == null) cancelTask = new Task(selectCommand, -10, new Vector());
                        cancelTask.args.removeAllElements();
                        cancelTask.args.addElement(focusedItem);

                        item.setLink(cancelTask);
                        items.addElement(item);
                        x++;
                        break;
                        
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

                    case 8 :
                        if(focusedItem instanceof DualLineItem)
                        {
                            DualLineItem ditem = (DualLineItem)focusedItem;
                            level = focusedItem.getIndex();
                            
                            gt = ditem.getFlags();
                            ((ScoreDataLoader)controller).offset = gt;
                        }
                        break;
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

                                    level = 0;
                                    break;
                            }
                        }
                        break;
                    case 12 :
                        item = createPlainButton(UiStrings.readFullLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                        if(timeTask == null) timeTask = new Task(selectCommand, 7, new Vector());
                        
                        timeTask.args.removeAllElements();
                        timeTask.args.addElement(new Integer(focusedItem.getIndex()));
                        item.setLink(timeTask);
                        items.addElement(item);
                        x++;
                        break;
                }
            }
        }

        ExpandableItem item2 = null;
        int savedX = 0;
        int level2 = 0;

        if(entry.kind == 4 || entry.kind == 5 || entry.kind == 9 || entry.kind == 17 || entry.kind == 13)
        {
            level = ((ScoreDataLoader)controller).categoryId;
            gt = ((ScoreDataLoader)controller).offset;

            if(entry.kind == 13) //match entries go into a submenu
            {
                item2 = createPlainButton(UiStrings.matchInfoLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                item2.setLink(new Task(-12));
                items.addElement(item2);

                savedX = x + 1;
                x = 0;
                level2 = 2;
            }
        }

        if(level != 0)
        {
            if((gt & 4) != 0)
            {
                item = createButtonWithFlag(UiStrings.commentaryLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), level2);
                if(entry.kind != 4)
                {
                    scoreTask = new Task(selectCommand, 4, new Vector());
                    scoreTask.args.addElement(new Integer(level));
                    scoreTask.args.addElement(new Long(255L));
                    item.setLink(scoreTask);
                }

                if(item2 != null) item2.addChild(item);
                else items.addElement(item);
                x++;
            }

            if((gt & 8) != 0)
            {
                item = createButtonWithFlag(UiStrings.matchDetailsLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), level2);
                if(entry.kind != 5)
                {
                    rankTask = new Task(selectCommand, 5, new Vector());
                    rankTask.args.addElement(new Integer(level));
                    rankTask.args.addElement(new Long(255L));
                    item.setLink(rankTask);
                }

                if(item2 != null) item2.addChild(item);
                else items.addElement(item);
                x++;
            }

            if((gt & 16) != 0)
            {
                item = createButtonWithFlag(UiStrings.matchStatisticsLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), level2);
                if(entry.kind != 9)
                {
                    data = new Vector();
                    data.addElement(new Integer(level));
                    item.setLink(new Task(selectCommand, 9, data));
                }

                if(item2 != null) item2.addChild(item);
                else items.addElement(item);
                x++;
            }
            
            if((gt & 128) != 0)
            {
                item = createButtonWithFlag(UiStrings.shotsOnGoalLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), level2);
                if(entry.kind != 17)
                {
                    data = new Vector();
                    data.addElement(new Integer(level));
                    item.setLink(new Task(selectCommand, 17, data));
                }

                if(item2 != null) item2.addChild(item);
                else items.addElement(item);
                x++;
            }

            if((gt & 32) != 0)
            {
                item = createButtonWithFlag(UiStrings.lineUpLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight), level2);
                if(entry.kind != 13)
                {
                    data = new Vector();
                    data.addElement(new Integer(level));
                    item.setLink(new Task(selectCommand, 13, data));
                }

                if(item2 != null) item2.addChild(item);
                else items.addElement(item);
                x++;
            }
        }

        if(item2 != null) x = savedX;

        if(entry.kind == 6)
        {
            boolean isPrevious = ((ScoreDataLoader)controller).previousPageIndex != -1;
            boolean isPoints = ((ScoreDataLoader)controller).playerPoints != -1;

            if(isPrevious || isPoints)
            {
                item = createPlainButton(UiStrings.previousPageLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                if(isPrevious)
                {
                    data = new Vector();

                    data.addElement(new Integer(((ScoreDataLoader)controller).playerId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).previousPageIndex));
                    item.setLink(new Task(selectCommand, 6, data));
                }

                items.addElement(item);
                x++;

                item = createPlainButton(UiStrings.nextPageLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                if(isPoints)
                {
                    data = new Vector();

                    data.addElement(new Integer(((ScoreDataLoader)controller).playerId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).playerPoints));
                    item.setLink(new Task(selectCommand, 6, data));
                }

                items.addElement(item);
                x++;
            }
        }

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
            boolean isN = ((ScoreDataLoader)controller).rowCount != -1;
            boolean isColumns = ((ScoreDataLoader)controller).columnCount != -1;

            if(isN || isColumns)
            {
                item = createPlainButton(UiStrings.previousPageLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                if(isN)
                {
                    data = new Vector();

                    data.addElement(new Integer(((ScoreDataLoader)controller).matchId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).teamId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).sortOrder));
                    data.addElement(new Integer(((ScoreDataLoader)controller).rowCount));
                    item.setLink(new Task(selectCommand, 18, data));
                }

                items.addElement(item);
                x++;

                item = createPlainButton(UiStrings.nextPageLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
                if(isColumns)
                {
                    data = new Vector();

                    data.addElement(new Integer(((ScoreDataLoader)controller).matchId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).teamId));
                    data.addElement(new Integer(((ScoreDataLoader)controller).sortOrder));
                    data.addElement(new Integer(((ScoreDataLoader)controller).columnCount));
                    item.setLink(new Task(selectCommand, 18, data));
                }

                items.addElement(item);
                x++;
            }
        }

        if(entry.kind == 102 && ((ScoreDataLoader)controller).flagged)
        {
            item = createPlainButton(UiStrings.unsubscribeLabel, (x % 2 == 0 ? UiColors.lightGreyBackground : UiColors.lightGreyHighlight));
            item.setLink(new Task(selectCommand, 103, null));
            items.addElement(item);
            x++;
        }

        return toItemArray(items);
    }

    protected Item[] getVisibleItems(CommandBar entry)
    {
        Vector items = new Vector();
        if(entry == null) return toItemArray(items);

        leftMenu.setItems(buildMenuItems(entry), entry.findSlot(leftMenu));
        rightMenu.setSize(getWidth(), mainScreen.getHeight() - leftMenu.getHeight());
        rightMenu.setItems(buildItemList(entry, true), entry.findSlot(rightMenu));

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
