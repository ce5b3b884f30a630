package se.norlefen.premierscores3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.AppMidlet;
import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.Controller;
import se.norlefen.aclient.Task;

public class ScoreDataLoader extends Controller {

    private StreamConnection connection = null;
    private DataInputStream inputStream = null;
    private DataOutputStream outputStream = null;

    private Integer[] values = null;
    private Image[] images = null;
    private String[] strings = null;
    private Integer[] indexes = null;

    public static int COMMENTARY_IMAGE_INDEX = 0;
    public static int DETAILS_IMAGE_INDEX = 0;
    public static int NEWSLIST_IMAGE_INDEX = 0;
    public static int NEWS_IMAGE_INDEX = 0;
    public static int STATISTICS_IMAGE_INDEX = 0;
    public static int LIVESCORE_IMAGE_INDEX = 0;
    public static int LEAGUE_IMAGE_INDEX = 0;
    public static int LINE_IMAGE_INDEX = 0;
    public static int PLAYER_IMAGE_INDEX = 0;
    public static int PAGE_IMAGE_INDEX = 0;
    public static int TEAMLIST_IMAGE_INDEX = 0;
    public static int TREND_IMAGE_INDEX = 0;
    public static int HEAT_IMAGE_INDEX = 0;
    public static int pointsCount = 0;
    public static int ACCOUNT_IMAGE_INDEX = 0;
    public static int GAMES_IMAGE_INDEX = 0;
    public static int SEARCH_IMAGE_INDEX = 0;
    public static int OTHER_IMAGE_INDEX = 0;

    public int myTeamId = 0;
    public String myTeamName = null;
    public Image logoImage = null;
    public long lastUpdate = 0;
    public int updateInterval = 0;
    public int commentarySeq = 0;
    public int commentaryRefresh = 0;
    public int commentaryClock = 0;
    public int detailsSeq = 0;
    public int detailsRefresh = 0;
    public int detailsClock = 0;
    private int stripeRow = 0;

    private Integer focusBorderColor = null;
    private Integer focusBackColor = null;
    private Integer focusTextColor = null;
    private Integer separatorColor = null;
    private Integer mainSeparatorColor = null;
    private Integer altSeparatorColor = null;
    private Integer noValue = new Integer(-1);
    private Integer barPercent = new Integer(70);
    public boolean useSocket = false;
    public boolean canUnsubscribe = false;

    public int newsTeamId = 0;
    public int newsPreviousPage = 0;
    public int newsNextPage = 0;
    public int sortOrder = 0;
    public int gamesGroupId = 0;
    public int gamesTeamId = 0;
    public int gamesPreviousPage = 0;
    public int gamesNextPage = 0;
    public int matchId = 0;
    public int matchFlags = 0;
    public int stageId = 0;
    public Image headerImage = null;
    public int versionNumber = 0;
    public String versionText = null;

    private static byte[] readBlock(DataInputStream in, int length) throws IOException {
        if (length < 0 || length > in.available()) {
            throw new IOException("Invalid length " + length);
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    private static byte[] readStreamBlock(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] chunk = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n == -1) {
                throw new IOException("Unexpected end of stream");
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public Integer getValue(int index) {
        if ((values != null) && (index > 0) && (index <= values.length)) {
            return values[(index - 1)];
        }
        return new Integer(16777215);
    }

    public Image getImage(int index) {
        if ((images != null) && (index > 0) && (index <= images.length)) {
            return images[(index - 1)];
        }

        return null;
    }

    public String getString(int index) {
        if ((strings != null) && (index > 0) && (index <= strings.length)) {
            return strings[(index - 1)];
        }

        return "";
    }

    public Integer getIndex(int index) {
        if ((indexes != null) && (index > 0) && (index <= indexes.length)) {
            return indexes[(index - 1)];
        }
        return null;
    }

    public void shutdown() {
        if (this.useSocket && this.connection != null) {
            try { this.inputStream.close(); }
            catch (Exception ignored) { }
            try {
                this.outputStream.close();
            } catch (Exception ignored) { }
            try {
                this.connection.close();
            } catch (Exception ignored) { }
            this.connection = null;
        }
        super.shutdown();
    }

    private void parseRecords(Task task, DataInputStream is) throws IOException
    {
        boolean hasMore = true;
        int resetStripe = (this.stripeRow >= 0) ? 1 : 0;
        if (task == null) return;
        if (task.state == null) return;
        if (task.state.entries == null) {
            task.state.entries = new Vector();
        }
        do
        {
            Vector row = new Vector();
            int rowType = -1;
            try {
                rowType = is.readUnsignedByte(); } catch (Exception ignored) {
            }
            switch (rowType)
            {
                case -1:
                case 255:
                    hasMore = false;
                    break;
                case 1: {
                    int iconIdx = is.readUnsignedByte();
                    int iconColorIdx = is.readUnsignedByte();
                    int textColorIdx = is.readUnsignedByte();
                    String text = is.readUTF();
                    int clickable = is.readUnsignedByte();
                    int blink = is.readUnsignedByte();
                    int iconSize = is.readUnsignedByte();
                    int selected = 2;
                    row.addElement(new Integer(1));
                    row.addElement(text);
                    row.addElement(getValue(iconColorIdx));
                    row.addElement(getValue(textColorIdx));
                    row.addElement(new Integer(clickable));
                    row.addElement(getImage(iconIdx));
                    row.addElement(getImage(blink));
                    row.addElement(new Integer(selected));
                    row.addElement(this.separatorColor);
                    row.addElement(this.noValue);
                    row.addElement(this.noValue);
                    row.addElement(this.noValue);
                    row.addElement(new Integer(iconSize));
                    row.addElement(new Integer(0));
                    break;
                }
                case 2: {
                    int iconIdx1 = is.readUnsignedByte();
                    int iconSize2 = is.readInt();
                    Image logo = null;
                    if (iconSize2 > 0) {
                        byte[] data = readBlock(is, iconSize2);
                        logo = Image.createImage(data, 0, data.length);
                    }
                    int textColor = is.readInt();
                    String title = is.readUTF();
                    int blink2 = 1;
                    int clickable2 = 0;
                    int bgColor2 = -1;
                    int selected2 = 2;
                    row.addElement(new Integer(1));
                    row.addElement(title);
                    row.addElement(new Integer(bgColor2));
                    row.addElement(new Integer(textColor));
                    row.addElement(new Integer(blink2));
                    row.addElement(getImage(iconIdx1));
                    row.addElement(logo);
                    row.addElement(new Integer(selected2));
                    row.addElement(this.separatorColor);
                    break;
                }
                case 3: {
                    int matchId = is.readInt();
                    int homeLogo = is.readUnsignedByte();
                    int homeId = is.readInt();
                    String homeName = is.readUTF();
                    String homeShort = is.readUTF();
                    int homeScore = is.readUnsignedByte();
                    int homeExtra = is.readUnsignedByte();
                    // 255 marks a missing value
                    if (homeExtra == 255) homeExtra = -1;
                    String awayName = is.readUTF();
                    String awayShort = is.readUTF();
                    int awayScore = is.readUnsignedByte();
                    int awayExtra = is.readUnsignedByte();
                    if (awayExtra == 255) awayExtra = -1;
                    String infoText = is.readUTF();
                    String detailText = is.readUTF();
                    int statusFlags = is.readUnsignedByte();
                    String emptyText = "";
                    int scoreColor = stripeRow % 2 == 0 ? 10 : 11;
                    int textColor2 = getIndex(scoreColor).intValue();
                    int mutedColor = getIndex(22).intValue();
                    row.addElement(new Integer(8));
                    row.addElement(getImage(homeLogo));
                    row.addElement(homeShort);
                    row.addElement(awayShort);
                    row.addElement(new Integer(homeScore).toString());
                    row.addElement(new Integer(awayScore).toString());
                    row.addElement(homeExtra == -1 ? "" : new Integer(homeExtra).toString());
                    row.addElement(awayExtra == -1 ? "" : new Integer(awayExtra).toString());
                    row.addElement(emptyText);
                    row.addElement(getValue(textColor2));
                    row.addElement(getValue(mutedColor));
                    row.addElement(new Integer(matchId));
                    row.addElement(new Integer(homeId));
                    Integer awayIcon = getIndex(30);
                    row.addElement((awayIcon != null) && (statusFlags > 2) ? getImage(awayIcon.intValue()) : null);
                    Integer homeIcon = getIndex(31);
                    row.addElement(homeIcon != null ? getImage(homeIcon.intValue()) : null);
                    row.addElement(new Integer(statusFlags | 0x100 | 0x400));
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    row.addElement(infoText);
                    row.addElement(detailText);
                    row.addElement(homeName);
                    row.addElement(awayName);
                    if (this.stripeRow >= 0) {
                        this.stripeRow += 1;
                        resetStripe = 0;
                    }
                    break;
                }
                case 4: {
                    int itemType = is.readUnsignedByte();
                    int mode = is.readUnsignedByte();
                    row.addElement(new Integer(5));
                    row.addElement(new Integer(itemType));
                    row.addElement(getValue(mode));
                    break;
                }
                case 5: {
                    String positionText = is.readUTF();
                    int bgIdx = is.readUnsignedByte();
                    int logoLen = is.readInt();
                    Image positionLogo = null;
                    if ((bgIdx > 0) && (logoLen > 0)) {
                        byte[] data2 = readBlock(is, logoLen);
                        positionLogo = Image.createImage(data2, 0, data2.length);
                    } else {
                        positionLogo = getImage(bgIdx);
                    }
                    int bold2 = is.readUnsignedByte();
                    int centered = is.readShort();
                    int showText2 = 1;
                    int contrast2 = 1;
                    row.addElement(new Integer(4));
                    row.addElement(positionLogo);
                    row.addElement(new Integer(bold2));
                    row.addElement(new Integer(centered));
                    row.addElement(new Integer(showText2));
                    row.addElement(new Integer(contrast2));
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.noValue);
                    row.addElement(new Integer(1));
                    row.addElement(positionText);
                    break;
                }
                case 6: {
                    int rank = is.readInt();
                    String matchText = is.readUTF();
                    int logoIdx = is.readUnsignedByte();
                    int pts = is.readUnsignedByte();
                    int statusFlags = is.readUnsignedByte();
                    int icon1 = is.read();
                    int secondaryIcon = getIndex(33).intValue();
                    int trendIcon = getIndex(32).intValue();
                    int textColor3 = -1;
                    int trendValue = -1;
                    int showClubId = 1;
                    int iconSize4 = 0;
                    row.addElement(new Integer(6));
                    row.addElement(getImage(logoIdx));
                    row.addElement(null);
                    row.addElement(matchText);
                    row.addElement(null);
                    row.addElement(getValue(pts));
                    row.addElement(getValue(statusFlags));
                    row.addElement(new Integer(icon1));
                    row.addElement(getImage(secondaryIcon));
                    row.addElement(getImage(trendIcon));
                    row.addElement(new Integer(showClubId));
                    row.addElement(new Integer(rank));
                    row.addElement(new Integer(trendValue));
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    break;
                }
                case 7: {
                    int clubId2 = is.readInt();
                    String clubName = is.readUTF();
                    String scoreText = is.readUTF();
                    int iconSize5 = is.readInt();
                    Image clubLogo2 = null;
                    if (iconSize5 > 0) {
                        byte[] data3 = readBlock(is, iconSize5);
                        clubLogo2 = Image.createImage(data3, 0, data3.length);
                    }
                    int borderIdx = stripeRow % 2 == 0 ? 12 : 13;
                    int borderColor = getIndex(borderIdx).intValue();
                    int bgColor3 = getIndex(23).intValue();
                    String emptyText = "";
                    int blink3 = 1;
                    row.addElement(new Integer(12));
                    row.addElement(clubLogo2);
                    row.addElement(scoreText);
                    row.addElement(clubName);
                    row.addElement(emptyText);
                    row.addElement(getValue(borderColor));
                    row.addElement(getValue(bgColor3));
                    row.addElement(new Integer(clubId2));
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    row.addElement(new Integer(blink3));
                    if (this.stripeRow >= 0) {
                        this.stripeRow += 1;
                        resetStripe = 0;
                    }
                    break;
                }
                case 8: {
                    int targetId = is.readInt();
                    int position = is.readUnsignedByte();
                    int rowId = is.readInt();
                    String teamName = is.readUTF();
                    int points = is.readUnsignedByte();
                    int logoIdx = is.readUnsignedByte();
                    String detailText = is.readUTF();
                    int noImageIdx = -1;
                    int textColor2 = stripeRow % 2 == 0 ? 14 : 15;
                    int contentType = getIndex(textColor2).intValue();
                    int mutedColor = getIndex(24).intValue();
                    Object[] cells = new Object[4];
                    int[] columnWidths = new int[4];
                    int[] columnTypes = new int[4];
                    cells[0] = getImage(logoIdx);
                    cells[1] = new Integer(position).toString();
                    cells[2] = teamName;
                    cells[3] = new Integer(points).toString();
                    columnWidths[0] = 6;
                    columnWidths[1] = 6;
                    columnWidths[2] = 80;
                    columnWidths[3] = 8;
                    columnTypes[0] = 1;
                    columnTypes[1] = 2;
                    columnTypes[2] = 0;
                    columnTypes[3] = 2;
                    Vector pattern = new Vector();
                    pattern.addElement(new Integer(8));
                    pattern.addElement(new Integer(targetId));
                    row.addElement(new Integer(19));
                    row.addElement(new Integer(rowId));
                    row.addElement(pattern);
                    row.addElement(getValue(contentType));
                    row.addElement(getValue(mutedColor));
                    row.addElement(getImage(noImageIdx));
                    row.addElement(cells);
                    row.addElement(columnTypes);
                    row.addElement(columnWidths);
                    row.addElement(null);
                    row.addElement(null);
                    row.addElement(new Integer(2));
                    row.addElement(detailText);
                    row.addElement(new Integer(1));
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    if (this.stripeRow >= 0) {
                        this.stripeRow += 1;
                        resetStripe = 0;
                    }
                    break;
                }
                case 9: {
                    String heading = is.readUTF();
                    String label = is.readUTF();
                    int textColor2 = stripeRow % 2 == 0 ? 18 : 19;
                    int contentType = getIndex(textColor2).intValue();
                    int mutedColor = getIndex(26).intValue();
                    row.addElement(new Integer(20));
                    row.addElement(getValue(contentType));
                    row.addElement(getValue(mutedColor));
                    row.addElement(heading);
                    row.addElement(label);
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    if (this.stripeRow >= 0) {
                        this.stripeRow += 1;
                        resetStripe = 0;
                    }
                    break;
                }
                case 10: {
                    String clubLogoText7 = is.readUTF();
                    int homeLogo2 = is.readUnsignedByte();
                    String homeCode = is.readUTF();
                    int awayLogo2 = is.readUnsignedByte();
                    String awayCode = is.readUTF();
                    int matchIdx4 = stripeRow % 2 == 0 ? 16 : 17;
                    int textColor2 = getIndex(matchIdx4).intValue();
                    int mutedColor = getIndex(25).intValue();
                    row.addElement(new Integer(10));
                    row.addElement(getValue(textColor2));
                    row.addElement(getValue(mutedColor));
                    row.addElement(clubLogoText7);
                    row.addElement(getImage(homeLogo2));
                    row.addElement(homeCode);
                    row.addElement(getImage(awayLogo2));
                    row.addElement(awayCode);
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    if (this.stripeRow >= 0) {
                        this.stripeRow += 1;
                        resetStripe = 0;
                    }
                    break;
                }
                case 11: {
                    int format = is.readUnsignedByte();
                    int bold = is.readUnsignedByte();
                    String title2 = is.readUTF();
                    String subtitle = is.readUTF();
                    int iconA2 = getIndex(34).intValue();
                    int iconB2 = getIndex(35).intValue();
                    int iconC2 = getIndex(36).intValue();
                    int iconD2 = getIndex(37).intValue();
                    row.addElement(new Integer(16));
                    row.addElement(getValue(iconA2));
                    row.addElement(getValue(iconB2));
                    row.addElement(title2);
                    row.addElement(subtitle);
                    row.addElement(new Integer(format));
                    row.addElement(new Integer(bold));
                    row.addElement(getValue(iconC2));
                    row.addElement(getValue(iconD2));
                    row.addElement(barPercent);
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    break;
                }
                case 12: {
                    int categoryId2 = is.readInt();
                    String categoryTitle = is.readUTF();
                    int categoryId3 = is.readUnsignedByte();
                    String categorySubtitle = is.readUTF();
                    int clubLogoIdx = -1;
                    int textColor2 = stripeRow % 2 == 0 ? 14 : 15;
                    int contentType = getIndex(textColor2).intValue();
                    int mutedColor = getIndex(24).intValue();
                    int clubId7 = 0;
                    int imageIdx2 = 2;
                    Object[] stat7 = new Object[imageIdx2];
                    int[] patternType3 = new int[imageIdx2];
                    int[] columnColor2 = new int[imageIdx2];
                    stat7[0] = getImage(categoryId3);
                    stat7[1] = categoryTitle;
                    patternType3[0] = 6;
                    patternType3[1] = 94;
                    columnColor2[0] = 1;
                    columnColor2[1] = 0;
                    Vector clubMatch = new Vector();
                    clubMatch.addElement(new Integer(12));
                    clubMatch.addElement(new Integer(matchId));
                    row.addElement(new Integer(19));
                    row.addElement(new Integer(categoryId2));
                    row.addElement(clubMatch);
                    row.addElement(getValue(contentType));
                    row.addElement(getValue(mutedColor));
                    row.addElement(getImage(clubLogoIdx));
                    row.addElement(stat7);
                    row.addElement(columnColor2);
                    row.addElement(patternType3);
                    row.addElement(null);
                    row.addElement(null);
                    row.addElement(new Integer(2));
                    row.addElement(categorySubtitle);
                    row.addElement(new Integer(0));
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    if (this.stripeRow >= 0) {
                        this.stripeRow += 1;
                        resetStripe = 0;
                    }
                    break;
                }
                case 14: {
                    int columnCount3 = 11;
                    int[] columnColor3 = new int[columnCount3];
                    for (int i = 0; i < columnCount3; i++) {
                        columnColor3[i] = is.readUnsignedByte();
                    }
                    int[] columnType2 = new int[columnCount3];
                    for (int i = 0; i < columnCount3; i++) {
                        if (columnColor3[i] > 0) {
                            int type1 = columnColor3[i];
                            int colorIdx2 = 62 + (Math.min(5, type1) - 1);
                            int color2 = getIndex(colorIdx2).intValue();
                            columnType2[i] = getValue(color2).intValue();
                        } else {
                            columnType2[i] = -1;
                        }
                    }
                    int colorIdx3 = getIndex(48).intValue();
                    int imageIdx = getIndex(60).intValue();
                    int iconIdx5 = getIndex(61).intValue();
                    row.addElement(new Integer(18));
                    row.addElement(getValue(colorIdx3));
                    row.addElement(getImage(imageIdx));
                    row.addElement(getValue(iconIdx5));
                    row.addElement(columnColor3);
                    row.addElement(columnType2);
                    break;
                }
                case 15: {
                    int homeLogo3 = is.readUnsignedByte();
                    int homeScore3 = is.readUnsignedByte();
                    int awayScore2 = is.readUnsignedByte();
                    int itemCount3 = is.readUnsignedByte();
                    String[] texts = new String[itemCount3];
                    int[] types2 = new int[itemCount3];
                    int[] extra = new int[itemCount3];
                    for (int i = 0; i < itemCount3; i++) {
                        texts[i] = is.readUTF();
                        types2[i] = is.readUnsignedByte();
                        extra[i] = is.readUnsignedByte();
                    }
                    String awayDetail;
                    awayDetail = is.readUTF();
                    row.addElement(new Integer(9));
                    row.addElement(getValue(homeScore3));
                    row.addElement(getValue(awayScore2));
                    row.addElement(getImage(homeLogo3));
                    row.addElement(null);
                    row.addElement(texts);
                    row.addElement(extra);
                    row.addElement(types2);
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    row.addElement(awayDetail);
                    break;
                }
                default:
                    break;
            }
            if (resetStripe != 0) {
                this.stripeRow = 0;
            }
            if (row.size() > 0)
                task.state.entries.addElement(row);
        }

        while (hasMore);
    }

    private DataInputStream wrapStream(int statusCode, byte[] data)
            throws IOException
    {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    private synchronized DataInputStream sendSocket(byte[] request) throws IOException {
        try {
            byte[] payload = null;
            if (this.connection == null) {
                String socketUrl = AppMidlet.getInstance().getAppProperty("SOCKET-URL");
                this.connection = ((StreamConnection)Connector.open(socketUrl != null ? socketUrl : "socket://server.example:1975", 3, true));
                this.outputStream = this.connection.openDataOutputStream();
                this.inputStream = this.connection.openDataInputStream();
                payload = request;
            } else {
                // An open socket skips the two leading UTF header fields
                int serverPrefixLength = (request[0] << 8) + request[1];
                int clientPrefixLength = (request[serverPrefixLength + 2] << 8) + request[(serverPrefixLength + 3)];
                int offset = serverPrefixLength + clientPrefixLength + 3 + 4;
                payload = new byte[request.length - offset];
                System.arraycopy(request, offset, payload, 0, payload.length);
            }

            this.outputStream.writeShort(2);
            this.outputStream.writeInt(payload.length);
            this.outputStream.write(payload);
            this.outputStream.flush();

            byte[] responseData = readStreamBlock(this.inputStream, this.inputStream.readInt());

            int statusCode = responseData[0];
            byte[] contentData = new byte[responseData.length - 5];
            System.arraycopy(responseData, 5, contentData, 0, contentData.length);

            return wrapStream(statusCode, contentData);
        } catch (Exception e) {
            if (this.connection != null) {
                try { this.inputStream.close(); }
                catch (Exception ignored) { }
                try { this.outputStream.close(); }
                catch (Exception ignored) { }
                try { this.connection.close(); }
                catch (Exception ignored) { }
                this.connection = null;
            }
            throw new IOException("TCP error...");
        }
    }

    private DataInputStream sendHttp(byte[] request) throws IOException
    {
        HttpConnection connection = null;
        OutputStream outputStream = null;
        DataInputStream inputStream = null;
        try
        {
            String serverUrl = AppMidlet.getInstance().getAppProperty("SERVER-URL");
            connection = (HttpConnection) Connector.open(serverUrl != null ? serverUrl : "http://server.example/scores/j2me", 3, true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", "" + request.length);
            connection.setRequestProperty("Connection", "close");

            outputStream = ((HttpConnection) connection).openDataOutputStream();
            outputStream.write(request);
            outputStream.flush();

            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP error " + connection.getResponseCode());
            }

            inputStream = ((HttpConnection) connection).openDataInputStream();
            int statusCode = inputStream.read();
            byte[] responseBody = readStreamBlock(inputStream, inputStream.readInt());
            return wrapStream(statusCode, responseBody);
        }
        finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException ignored) { }
                inputStream = null;
            }
            if (outputStream != null) {
                try { outputStream.close(); } catch (IOException ignored) { }
                outputStream = null;
            }
            if (connection != null) {
                try { connection.close(); } catch (IOException ignored) { }
                connection = null;
            }
        }
    }

    private DataInputStream sendRequest(ByteArrayOutputStream byteStream, DataOutputStream dataStream) throws IOException {
        dataStream.flush();
        byte[] data = byteStream.toByteArray();
        byteStream.close();

        if (this.useSocket) {
            return sendSocket(data);
        }
        return sendHttp(data);
    }

    private void loadConfig(byte[] data) throws Exception {
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(new ByteArrayInputStream(data));
            int intervalSeconds = inputStream.readInt();
            ((ScoreScreen)BaseCanvas.getInstance()).refreshDelay = (intervalSeconds * 1000);
            int valuesLength = inputStream.readUnsignedByte();
            this.values = new Integer[valuesLength];

            for (int i = 0; i < valuesLength; i++) {
                int value = inputStream.readInt();
                this.values[i] = new Integer(value);
            }

            int imagesLength = inputStream.readUnsignedByte();
            this.images = new Image[imagesLength];

            for (int i = 0; i < imagesLength; i++) {
                int imageByteSize = inputStream.readInt();
                Image imageValue = null;
                if (imageByteSize > 0) {
                    byte[] imageData = readBlock(inputStream, imageByteSize);
                    imageValue = Image.createImage(imageData, 0, imageData.length);
                }

                this.images[i] = imageValue;
            }

            int stringsLength = inputStream.readUnsignedByte();
            this.strings = new String[stringsLength];

            for (int i = 0; i < stringsLength; i++) {
                String text = inputStream.readUTF();
                this.strings[i] = text;
            }

            int indexesLength = inputStream.readUnsignedByte();
            this.indexes = new Integer[indexesLength];

            for (int i = 0; i < indexesLength; i++) {
                int index = inputStream.readUnsignedByte();
                this.indexes[i] = new Integer(index);
            }

            this.focusBorderColor = getValue(getIndex(5).intValue());
            this.focusBackColor = getValue(getIndex(67).intValue());
            this.focusTextColor = getValue(getIndex(68).intValue());
            this.mainSeparatorColor = getValue(getIndex(29).intValue());
            this.altSeparatorColor = getValue(getIndex(73).intValue());
            this.separatorColor = this.mainSeparatorColor;
            UiColors.lightGreyBackground = getValue(getIndex(39).intValue()).intValue();
            UiColors.lightGreyHighlight = getValue(getIndex(40).intValue()).intValue();
            UiColors.blackIcon = getValue(getIndex(41).intValue()).intValue();
            UiColors.blackBorder = getValue(getIndex(42).intValue()).intValue();
            UiColors.mediumGreyText = getValue(getIndex(43).intValue()).intValue();
            UiColors.orangeText = getValue(getIndex(69).intValue()).intValue();
            UiColors.orangeHighlight = UiColors.orangeText;
            UiColors.whiteBackground = getValue(getIndex(48).intValue()).intValue();
            UiColors.greyBorder = getValue(getIndex(47).intValue()).intValue();
            UiColors.blackText = getValue(getIndex(46).intValue()).intValue();
            UiColors.whiteHighlight = getValue(getIndex(48).intValue()).intValue();
            UiColors.greyDivider = getValue(getIndex(47).intValue()).intValue();
            UiColors.blackDivider = getValue(getIndex(46).intValue()).intValue();
            UiColors.whiteText = getValue(getIndex(70).intValue()).intValue();
            UiColors.blackBackground = getValue(getIndex(71).intValue()).intValue();
            UiColors.blueLink = getValue(getIndex(72).intValue()).intValue();
            UiColors.greyHeader = getValue(getIndex(47).intValue()).intValue();
            UiColors.blackHeader = getValue(getIndex(46).intValue()).intValue();
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException ignored) { }
                inputStream = null;
            }
        }
    }

    private void parseCompact(Task task, DataInputStream inputStream) throws IOException
    {
        int cellCount = inputStream.readUnsignedByte();
        int[] columnWidth = new int[cellCount];
        int[] columnType = new int[cellCount];
        Object[] row = new Object[cellCount];

        for (int i = 0; i < cellCount; i++) {
            int width = inputStream.readUnsignedByte();
            int type = inputStream.readUnsignedByte();
            columnWidth[i] = width;
            columnType[i] = (type + 1);

            switch (columnType[i]) {
                case 1:
                    row[i] = inputStream.readUTF();
                    break;
                case 2:
                    Vector grid = new Vector();
                    grid.addElement(inputStream.readUTF());
                    grid.addElement(inputStream.readUTF());
                    row[i] = grid;
                    break;
                case 3:
                    int byteSize = inputStream.readInt();
                    Image image = null;
                    if (byteSize > 0) {
                        byte[] data = readBlock(inputStream, byteSize);
                        image = Image.createImage(data, 0, data.length);
                    }
                    row[i] = image;
                    break;
                default:
                    break;
            }

        }

        if (task.state.entries == null) {
            task.state.entries = new Vector();
        }
        Vector asset = new Vector();
        asset.addElement(new Integer(15));
        asset.addElement(new Integer(UiColors.whiteText));
        asset.addElement(new Integer(UiColors.blackBackground));
        asset.addElement(new Integer(UiColors.blueLink));
        asset.addElement(columnType);
        asset.addElement(row);
        asset.addElement(columnWidth);
        asset.addElement(new Integer(1));
        asset.addElement(new Boolean(true));
        asset.addElement(new Integer(UiColors.blackText));
        asset.addElement(new Integer(UiColors.greyBorder));
        task.state.entries.addElement(asset);
    }

    private void parseMatchList(Task task, DataInputStream inputStream, boolean asset)
            throws IOException
    {
        int logoIdx = inputStream.readUnsignedByte();
        int bgColorIdx = inputStream.readUnsignedByte();
        int textColorIdx = inputStream.readUnsignedByte();
        int lineColorIdx = inputStream.readUnsignedByte();
        int iconIdx = getIndex(54).intValue();
        int iconIdx2 = getIndex(55).intValue();
        int headerId = inputStream.readInt();
        String matchTitle = inputStream.readUTF();
        int stats8 = inputStream.readUnsignedByte();
        String[] homeIcon = new String[stats8];
        String[] awayIcon = new String[stats8];
        Image[] icons = new Image[stats8];
        for (int i = 0; i < stats8; i++) {
            int iconSize = inputStream.readInt();
            String dataA = inputStream.readUTF();
            Image iconData = null;
            homeIcon[i] = dataA;
            awayIcon[i] = new Integer(iconSize).toString();
            icons[i] = iconData;
        }

        if (task.state.entries == null) {
            task.state.entries = new Vector();
        }

        Vector data = new Vector();
        data.addElement(new Integer(11));
        data.addElement(getValue(textColorIdx));
        data.addElement(getValue(bgColorIdx));
        data.addElement(matchTitle);
        data.addElement(new Integer(1));
        data.addElement(getImage(logoIdx));
        data.addElement(getImage(iconIdx));
        data.addElement(getImage(iconIdx2));
        data.addElement(getValue(lineColorIdx));
        data.addElement(getValue(lineColorIdx));
        data.addElement(new Integer(headerId));
        data.addElement(homeIcon);
        data.addElement(awayIcon);
        data.addElement(this.separatorColor);
        data.addElement(this.focusBorderColor);
        data.addElement(this.noValue);
        data.addElement(this.noValue);
        int matchType = 10;
        if (asset) {
            matchType |= 0x1;
        }
        String matchId2 = inputStream.readUTF();
        int matchStatus2 = inputStream.readShort();
        if (matchStatus2 > 0) {
            matchType |= 0x4;
        }
        data.addElement(new Integer(matchType));
        task.state.entries.addElement(data);
        if (matchStatus2 > 0) {
            String[] homeIcon2 = new String[matchStatus2];
            String[] awayIcon2 = new String[matchStatus2];
            Image[] icons2 = new Image[matchStatus2];
            for (int i = 0; i < matchStatus2; i++) {
                int iconSize2 = inputStream.readInt();
                String dataA2 = inputStream.readUTF();
                int iconSizeB = inputStream.readInt();
                Image iconDataA = null;
                if (iconSizeB > 0) {
                    byte[] iconData2 = readBlock(inputStream, iconSizeB);
                    iconDataA = Image.createImage(iconData2, 0, iconData2.length);
                }
                homeIcon2[i] = dataA2;
                awayIcon2[i] = new Integer(iconSize2).toString();
                icons2[i] = iconDataA;
            }
            Vector data2 = new Vector();
            data2.addElement(new Integer(11));
            data2.addElement(getValue(textColorIdx));
            data2.addElement(getValue(bgColorIdx));
            data2.addElement(matchId2);
            data2.addElement(new Integer(1));
            data2.addElement(getImage(logoIdx));
            data2.addElement(getImage(iconIdx));
            data2.addElement(getImage(iconIdx2));
            data2.addElement(getValue(lineColorIdx));
            data2.addElement(getValue(lineColorIdx));
            data2.addElement(new Integer(this.myTeamId));
            data2.addElement(homeIcon2);
            data2.addElement(awayIcon2);
            data2.addElement(this.separatorColor);
            data2.addElement(this.focusBorderColor);
            data2.addElement(this.noValue);
            data2.addElement(this.noValue);
            data2.addElement(new Integer(10));
            task.state.entries.addElement(data2);
        }
    }

    private void parseStandings(Task task, DataInputStream inputStream)
            throws IOException
    {
        int rowCount = inputStream.readUnsignedByte();
        int columnCount = inputStream.readUnsignedByte();
        String[] objectA = new String[columnCount];
        int[] types = new int[columnCount];
        String[] objectB = new String[columnCount];
        int[] positions = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            int value = inputStream.readUnsignedByte();
            String text = inputStream.readUTF();
            objectA[i] = new Integer(value).toString();
            types[i] = value;
            objectB[i] = text;
            positions[i] = (i + 1);
        }
        int pEntities = getIndex(48).intValue();
        int p3Entities = getIndex(58).intValue();
        int pString = getIndex(56).intValue();
        int goalDifference = getIndex(56).intValue();
        int pAction = getIndex(57).intValue();
        int pMeasure = getIndex(59).intValue();
        int pType = getIndex(54).intValue();
        int pClass = getIndex(55).intValue();
        Vector stat = new Vector();
        stat.addElement(new Integer(17));
        stat.addElement(getValue(pEntities));
        stat.addElement(getValue(p3Entities));
        stat.addElement("");
        stat.addElement("");
        stat.addElement(objectA);
        stat.addElement(objectB);
        stat.addElement(types);
        stat.addElement(positions);
        stat.addElement(new Integer(rowCount));
        stat.addElement(new Integer(columnCount));
        stat.addElement(getValue(pString));
        stat.addElement(getValue(goalDifference));
        stat.addElement(getValue(pAction));
        stat.addElement(getValue(pMeasure));
        stat.addElement(getImage(pType));
        stat.addElement(getImage(pClass));
        if (task.state.entries == null) {
            task.state.entries = new Vector();
        }
        task.state.entries.addElement(stat);
    }

    protected int process(Task task)
    {
        int processingResult = 1;
        boolean failed = false;
        String message = UiStrings.connectionErrorMessage;
        Vector parameters = task.args;
        DataInputStream inputStream = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        DataOutputStream outputStream = new DataOutputStream(output);
        if (task.state.kind == 0) {
            switch (task.kind) {
                case 1000:
                case 1001:
                case 1002:
                    task.state.kind = 15;
                    break;
                case 1003:
                    task.state.kind = 11;
                    break;
                case 1004:
                    break;
                default:
                    task.state.kind = task.kind;
            }
            if (task.state.extras == null) {
                task.state.extras = new Vector();
            }
        }
        try {
            outputStream.writeUTF(AppMidlet.getInstance().getCid());
            outputStream.writeUTF(AppMidlet.getInstance().getVersion());
            outputStream.writeShort(((Displayable)BaseCanvas.getInstance()).getWidth());
            outputStream.write(((BaseCanvas)BaseCanvas.getInstance()).plainFont.getHeight() + 2);

            outputStream.write(task.kind);
            switch (task.kind) {
                case 1:
                    outputStream.writeUTF(Settings.teamName);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        PremierScores3Client premierScoresClient = (PremierScores3Client)AppMidlet.getInstance();
                        this.versionNumber = inputStream.readInt();
                        this.versionText = inputStream.readUTF();
                        String remoteTeamName = inputStream.readUTF();
                        byte[] config = null;
                        if (!Settings.teamName.equals(remoteTeamName)) {
                            byte[] buffer = new byte[1024 * 4];
                            int totalSize = 0;
                            int readSize = 0;

                            while ((readSize = inputStream.read(buffer, totalSize, buffer.length - totalSize)) != -1) {
                                totalSize += readSize;

                                if (totalSize >= buffer.length - 512) {
                                    byte[] temp = new byte[buffer.length + 1024 * 4];
                                    System.arraycopy(buffer, 0, temp, 0, totalSize);
                                    buffer = temp;
                                }
                            }

                            config = new byte[totalSize];
                            System.arraycopy(buffer, 0, config, 0, config.length);
                            premierScoresClient.writeRecord("ps3data", config);
                            Settings.teamName = remoteTeamName;
                            premierScoresClient.saveSettings();
                        } else {
                            config = premierScoresClient.readRecord("ps3data");
                        }
                        if (config != null)
                            try {
                                loadConfig(config);
                            } catch (Exception ex) {
                                Settings.teamName = "";
                                premierScoresClient.saveSettings();
                                throw ex;
                            }
                    }
                    break;
                case 2:
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        this.myTeamId = inputStream.readInt();
                        this.myTeamName = inputStream.readUTF();
                        UiStrings.myTeamTitleLabel = this.myTeamName;
                        int imageSize = inputStream.readInt();
                        this.logoImage = null;
                        if (imageSize > 0) {
                            byte[] imageData = readBlock(inputStream, imageSize);
                            this.logoImage = Image.createImage(imageData, 0, imageData.length);
                        }
                        this.stripeRow = -2;
                        this.separatorColor = this.mainSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 3:
                    outputStream.writeLong(this.lastUpdate);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        this.lastUpdate = inputStream.readLong();
                        this.updateInterval = inputStream.readShort();
                        String notice = inputStream.readUTF();
                        if (this.updateInterval == 0) {
                            this.updateInterval = 3600;
                        }
                        if (task.state.entries == null) {
                            task.state.entries = new Vector();
                        }
                        task.state.entries.addElement(notice);
                        this.stripeRow = 0;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 4:
                    this.matchId = Integer.parseInt(parameters.elementAt(0).toString());
                    int selectKind = this.commentarySeq;
                    if (parameters.size() > 1) {
                        selectKind = Integer.parseInt(parameters.elementAt(1).toString());
                    }
                    outputStream.writeInt(this.matchId);
                    outputStream.write(selectKind);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        this.commentarySeq = inputStream.readUnsignedByte();
                        this.commentaryRefresh = inputStream.readUnsignedShort();
                        this.commentaryClock = inputStream.readUnsignedByte();
                        UiStrings.commentariesLabel = inputStream.readUTF();
                        COMMENTARY_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.stripeRow = 0;
                        this.separatorColor = this.altSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 5:
                    this.matchId = Integer.parseInt(parameters.elementAt(0).toString());
                    int selectKind2 = this.detailsSeq;
                    if (parameters.size() > 1) {
                        selectKind2 = Integer.parseInt(parameters.elementAt(1).toString());
                    }
                    outputStream.writeInt(this.matchId);
                    outputStream.write(selectKind2);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        this.detailsSeq = inputStream.readUnsignedByte();
                        this.detailsRefresh = inputStream.readUnsignedShort();
                        this.detailsClock = inputStream.readUnsignedByte();
                        UiStrings.detailsLabel = inputStream.readUTF();
                        DETAILS_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.stripeRow = 0;
                        this.separatorColor = this.altSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 6:
                    if ((parameters != null) && (parameters.size() > 0)) {
                        this.newsTeamId = Integer.parseInt(parameters.elementAt(0).toString());
                    } else {
                        this.newsTeamId = this.myTeamId;
                    }
                    outputStream.writeInt(this.newsTeamId);
                    if ((parameters != null) && (parameters.size() > 1)) {
                        outputStream.writeShort(Integer.parseInt(parameters.elementAt(1).toString()));
                    } else {
                        outputStream.writeShort(0);
                    }
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.newsTabLabel = inputStream.readUTF();
                        NEWSLIST_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.newsPreviousPage = inputStream.readShort();
                        this.newsNextPage = inputStream.readShort();
                        this.stripeRow = 0;
                        this.separatorColor = this.altSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 7:
                    outputStream.writeInt(Integer.parseInt(parameters.elementAt(0).toString()));
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.newsItemLabel = inputStream.readUTF();
                        NEWS_IMAGE_INDEX = inputStream.readUnsignedByte();
                        parseCompact(task, inputStream);
                    }
                    break;
                case 8:
                    outputStream.writeInt(Integer.parseInt(parameters.elementAt(0).toString()));
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.leagueTableTitleLabel = inputStream.readUTF();
                        LEAGUE_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.stripeRow = 0;
                        this.separatorColor = this.altSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 9:
                    this.matchId = Integer.parseInt(parameters.elementAt(0).toString());
                    outputStream.writeInt(this.matchId);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.statisticsLabel = inputStream.readUTF();
                        STATISTICS_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.stripeRow = 0;
                        this.separatorColor = this.altSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 10:
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.liveTitleLabel = inputStream.readUTF();
                        LIVESCORE_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.stripeRow = 0;
                        this.separatorColor = this.mainSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 11:
                    int localCategoryId = 0;
                    int localSeasonId = 0;
                    if ((parameters != null) && (parameters.size() > 0)) {
                        localCategoryId = Integer.parseInt(parameters.elementAt(0).toString());
                    }
                    if ((parameters != null) && (parameters.size() > 1)) {
                        localSeasonId = Integer.parseInt(parameters.elementAt(1).toString());
                    }
                    outputStream.write(localCategoryId);
                    outputStream.writeInt(localSeasonId);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.getTeamsLabel = inputStream.readUTF();
                        TEAMLIST_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.separatorColor = this.altSeparatorColor;
                        parseMatchList(task, inputStream, true);
                    }
                    break;
                case 12:
                    outputStream.writeInt(Integer.parseInt(parameters.elementAt(0).toString()));
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    break;
                case 13:
                    this.matchId = Integer.parseInt(parameters.elementAt(0).toString());
                    outputStream.writeInt(this.matchId);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.lineupLabel = inputStream.readUTF();
                        LINE_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.stripeRow = 0;
                        this.separatorColor = this.altSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 14:
                    int value = Integer.parseInt(parameters.elementAt(0).toString());
                    int value2 = Integer.parseInt(parameters.elementAt(1).toString());
                    outputStream.writeInt(value);
                    outputStream.writeInt(value2);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.playerStatisticsTitleLabel = inputStream.readUTF();
                        PLAYER_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.stripeRow = 0;
                        this.separatorColor = this.mainSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 15:
                    outputStream.writeShort(Integer.parseInt(parameters.elementAt(0).toString()));
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.browserPageLabel = inputStream.readUTF();
                        PAGE_IMAGE_INDEX = inputStream.readUnsignedByte();
                        parseCompact(task, inputStream);
                    }
                    break;
                case 16:
                    int compValue = Integer.parseInt(parameters.elementAt(0).toString());
                    outputStream.writeInt(Integer.parseInt(parameters.elementAt(1).toString()));
                    outputStream.writeInt(compValue);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.teamTrendLabel = inputStream.readUTF();
                        TREND_IMAGE_INDEX = inputStream.readUnsignedByte();
                        parseStandings(task, inputStream);
                    }
                    break;
                case 17:
                    this.matchId = Integer.parseInt(parameters.elementAt(0).toString());
                    outputStream.writeInt(this.matchId);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.heatMapLabel = inputStream.readUTF();
                        HEAT_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.separatorColor = this.mainSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 18:
                    this.gamesGroupId = Integer.parseInt(parameters.elementAt(0).toString());
                    this.gamesTeamId = Integer.parseInt(parameters.elementAt(1).toString());
                    int value4 = this.sortOrder;
                    if (parameters.size() > 2) {
                        value4 = Integer.parseInt(parameters.elementAt(2).toString());
                    }
                    int offset = 0;
                    if (parameters.size() > 3) {
                        offset = Integer.parseInt(parameters.elementAt(3).toString());
                    }
                    outputStream.writeInt(this.gamesGroupId);
                    outputStream.writeInt(this.gamesTeamId);
                    outputStream.write(value4);
                    outputStream.writeShort(offset);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.teamGamesLabel = inputStream.readUTF();
                        GAMES_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.gamesPreviousPage = inputStream.readShort();
                        this.gamesNextPage = inputStream.readShort();
                        this.stripeRow = 0;
                        this.separatorColor = this.altSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 19:
                    int localStageId = Integer.parseInt(parameters.elementAt(0).toString());
                    int localCategoryId2 = 0;
                    if ((parameters != null) && (parameters.size() > 1)) {
                        localCategoryId2 = Integer.parseInt(parameters.elementAt(1).toString());
                    }

                    this.stageId = localStageId;
                    outputStream.write(localStageId);
                    outputStream.writeInt(localCategoryId2);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.searchTitleLabel = inputStream.readUTF();
                        SEARCH_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.separatorColor = this.altSeparatorColor;
                        parseMatchList(task, inputStream, false);
                    }
                    break;
                case 21:
                    int compValue2 = Integer.parseInt(parameters.elementAt(0).toString());
                    int compValue3 = Integer.parseInt(parameters.elementAt(1).toString());
                    outputStream.writeInt(compValue2);
                    outputStream.write(compValue3);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.searchResultLabel = inputStream.readUTF();
                        OTHER_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.stripeRow = 0;
                        this.separatorColor = this.mainSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 22:
                    int compValue4 = Integer.parseInt(parameters.elementAt(0).toString());
                    int compValue5 = Integer.parseInt(parameters.elementAt(1).toString());
                    outputStream.writeInt(compValue4);
                    outputStream.writeInt(compValue5);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.teamGlanceTitleLabel = inputStream.readUTF();
                        int imageSize = inputStream.readInt();
                        this.headerImage = null;
                        if (imageSize > 0) {
                            byte[] imageData = readBlock(inputStream, imageSize);
                            this.headerImage = Image.createImage(imageData, 0, imageData.length);
                        }
                        this.stripeRow = -2;
                        this.separatorColor = this.mainSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 100:
                    String selectedName = parameters.elementAt(0).toString();
                    outputStream.writeUTF(selectedName);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        if (task.state.entries == null) {
                            task.state.entries = new Vector();
                        }
                        task.state.entries.addElement(selectedName);
                        int entryCount = inputStream.readUnsignedByte();
                        for (int i = 0; i < entryCount; i++) {
                            Vector entry = new Vector();
                            int entryId = inputStream.readInt();
                            String name = inputStream.readUTF();
                            entry.addElement(new Integer(entryId));
                            entry.addElement(name);
                            task.state.entries.addElement(entry);
                        }
                    }
                    break;
                case 101:
                    String teamName = parameters.elementAt(0).toString();
                    int teamId2 = Integer.parseInt(parameters.elementAt(1).toString());
                    outputStream.writeUTF(teamName);
                    outputStream.writeInt(teamId2);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        int resultId = inputStream.readUnsignedByte();
                        String resultMessage = inputStream.readUTF();
                        if (task.state.entries == null) {
                            task.state.entries = new Vector();
                        }
                        task.state.entries.addElement(new Integer(resultId));
                        task.state.entries.addElement(resultMessage);
                        task.state.entries.addElement(teamName);
                    }
                    break;
                case 102:
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.myAccountTitleLabel = inputStream.readUTF();
                        ACCOUNT_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.canUnsubscribe = (inputStream.readUnsignedByte() == 1);
                        this.separatorColor = this.altSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 103:
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    break;
                default:
                    break;
            }
            switch (processingResult) {
                case 0:
                    break;
                case 3:
                    String path = inputStream.readUTF();
                    if (task.state.entries == null) {
                        task.state.entries = new Vector();
                    }
                    task.state.entries.addElement(path);
                    break;
                case 4:
                    String openUrl = inputStream.readUTF();
                    if (task.state.entries == null) {
                        task.state.entries = new Vector();
                    }
                    task.state.entries.addElement(openUrl);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            failed = true;
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException ignored) { }
                inputStream = null;
            }
        }
        if (!"".equals(message)) {
            task.key = message;
        }
        if (failed) {
            processingResult = 2;
            task.key = UiStrings.connectionErrorMessage;
        }
        return processingResult;
    }
}
