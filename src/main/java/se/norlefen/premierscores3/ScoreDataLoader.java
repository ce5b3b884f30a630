/*
 * Sends one binary request per Task to a server, either as a per-request HTTP POST or over a
 * persistent socket chosen by useSocket. It decodes the reply into shared fields, UiStrings labels
 * and Vector rows that it appends to task.state.entries for the screens to draw. process writes a
 * common client header plus kind-specific arguments, and sendRequest picks the transport. The
 * reply is then parsed by parseRecords when it is a tagged row stream, or by parseCompact,
 * parseMatchList or parseStandings when it is a single composite entry. Rows refer to colours and
 * images through 1-based lookup tables that loadConfig fills from the configuration blob of the
 * kind 1 login request, so that request must succeed first; otherwise the getIndex lookups return
 * null and later requests fail. process sets stripeRow and separatorColor just before each parse,
 * and they steer the alternating backgrounds and separators of the rows built.
 */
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
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.AppMidlet;
import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.Controller;
import se.norlefen.aclient.Task;

/**
 * Holds the state shared across requests: the persistent socket, the server-supplied lookup
 * tables, and per-screen values such as paging offsets, sequence numbers and the last chosen
 * match, which later requests reuse as defaults or send back.
 */
public class ScoreDataLoader extends Controller {

    /**
     * Persistent socket, opened lazily by sendSocket on the first socket request and reused
     * afterwards. It is set back to null whenever it fails or shutdown closes it, so the next
     * request reconnects and sends the full client header again.
     */
    private StreamConnection connection = null;
    private DataInputStream inputStream = null;
    private DataOutputStream outputStream = null;

    /**
     * Four lookup tables filled by loadConfig from the configuration blob. Every getter addresses
     * them with 1-based indexes, so a wire value of 0 never hits an entry and yields the getter's
     * fallback.
     */
    private Integer[] colorValues = null;
    private Image[] images = null;
    private String[] strings = null;
    private Integer[] indexes = null;

    /**
     * Image slot numbers announced by each screen's response header, one unsigned byte each
     * (0..255). They are static so screen code can read them without a loader reference, and each
     * stays 0 until its matching request succeeds.
     */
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

    /**
     * Values decoded from responses and kept between requests. myTeamId becomes the default team
     * for news requests and the selected value of the second chooser in parseMatchList, and
     * lastUpdate is echoed back on the next live update request.
     */
    public int myTeamId = 0;
    public String myTeamName = null;
    public Image logoImage = null;
    public long lastUpdate = 0;
    public int updateInterval = 0;
    /**
     * Sequence number, refresh value and clock of the last commentary response, with the details
     * counterparts below. The stored sequence is what process sends when the task gives no
     * explicit sequence argument.
     */
    public int commentarySeq = 0;
    public int commentaryRefresh = 0;
    public int commentaryClock = 0;
    public int detailsSeq = 0;
    public int detailsRefresh = 0;
    public int detailsClock = 0;
    /**
     * Counter whose parity picks between two alternating background colour slots for striped rows.
     * process sets it to 0 before most lists. A negative value (-2) stops the counting, so every
     * row uses the even slot, because -2 % 2 is 0 in Java.
     */
    private int stripeRow = 0;

    /**
     * Colours resolved once in loadConfig and placed by reference into nearly every row. Before
     * each parse, process points separatorColor at either the main or the alternate separator.
     */
    private Integer focusBorderColor = null;
    private Integer focusBackColor = null;
    private Integer focusTextColor = null;
    private Integer separatorColor = null;
    private Integer mainSeparatorColor = null;
    private Integer altSeparatorColor = null;
    /**
     * noValue is a shared -1 placeholder put in row slots that carry no value. barPercent (70) is
     * the fixed value added to every comparison bar row.
     */
    private Integer noValue = new Integer(-1);
    private Integer barPercent = new Integer(70);
    /**
     * useSocket selects sendSocket over sendHttp in sendRequest and decides whether shutdown
     * closes the socket. canUnsubscribe is set only by the account response.
     */
    public boolean useSocket = false;
    public boolean canUnsubscribe = false;

    /**
     * Paging, sorting and identity values from the news, games and match requests. The previous
     * and next page values come from the response, while gamesGroupId, gamesTeamId, matchId and
     * stageId record what was last requested.
     */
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
    /**
     * Header image and version information from the team glance and login replies. headerImage is
     * rebuilt, or left null, on each glance request.
     */
    public Image headerImage = null;
    public int versionNumber = 0;
    public String versionText = null;

    /**
     * Reads exactly length bytes for an embedded image. The bound is checked against available(),
     * which for the byte-array streams parsed here is the exact number of unread bytes. A negative
     * or oversized length from the wire therefore fails with an IOException before any array is
     * allocated.
     */
    private static byte[] readBlock(DataInputStream in, int length) throws IOException {
        if (length < 0 || length > in.available()) {
            throw new IOException("Invalid length " + length);
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    /**
     * Reads exactly length bytes from a network stream, where available() cannot bound the read,
     * so it loops in chunks instead. Each read may return fewer bytes than asked, which is why a
     * remaining counter drives the loop.
     */
    private static byte[] readStreamBlock(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length " + length);
        }
        // Starting capacity is capped at 4096, so a large declared length does not reserve memory
        // up front and the buffer grows only as bytes actually arrive. A length of 10000, for
        // example, takes at least three reads of 4096, 4096 and 1808 bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] chunk = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            // The stream ended before length bytes arrived; failing here keeps a truncated reply
            // from being parsed as if it were a shorter complete one.
            if (n == -1) {
                throw new IOException("Unexpected end of stream");
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Colour lookup with a 1-based index: index 1 returns colorValues[0]. Index 0, a negative
     * index, an index past the end, or a table not yet loaded all return the fixed fallback
     * 16777215 (0xFFFFFF). It never returns null, so callers may call intValue() on the result
     * directly.
     */
    public Integer getValue(int index) {
        if ((colorValues != null) && (index > 0) && (index <= colorValues.length)) {
            return colorValues[(index - 1)];
        }
        return new Integer(16777215);
    }

    /**
     * Same 1-based rule as getValue, but the fallback is null, so an image index of 0 in a record
     * gives the renderer a null image.
     */
    public Image getImage(int index) {
        if ((images != null) && (index > 0) && (index <= images.length)) {
            return images[(index - 1)];
        }

        return null;
    }

    /**
     * Out-of-range indexes and a missing table give an empty string rather than null.
     */
    public String getString(int index) {
        if ((strings != null) && (index > 0) && (index <= strings.length)) {
            return strings[(index - 1)];
        }

        return "";
    }

    /**
     * Returns null when the index table is missing or too short. Every getIndex(n).intValue() call
     * elsewhere therefore needs loadConfig to have supplied at least n entries; otherwise the call
     * throws a NullPointerException, which process turns into a failed result.
     */
    public Integer getIndex(int index) {
        if ((indexes != null) && (index > 0) && (index <= indexes.length)) {
            return indexes[(index - 1)];
        }
        return null;
    }

    /**
     * Closes the socket streams and the connection only in socket mode. Each close is tried on its
     * own, so one failure does not leave the others open. connection is then nulled so that a
     * later sendSocket opens a fresh socket. sendHttp closes its own connections, so none are left
     * open here.
     */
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

    /**
     * Reads tagged records until a 255 tag or the end of the stream, and appends one Vector per
     * known tag to task.state.entries. Element 0 of each row is a display kind code for the
     * renderer; for example, tag 3 becomes kind 8 and tag 7 becomes kind 12. The remaining
     * elements are positional, so the order of the addElement calls is the row's contract with its
     * renderer.
     */
    private void parseRecords(Task task, DataInputStream is) throws IOException
    {
        boolean hasMore = true;
        // resetStripe stays 1 only until the first striped row of this call. Until then, each
        // non-striped row such as a title or spacer puts stripeRow back to 0, so the first striped
        // row after the headers starts on the even colour. It starts at 0 when striping is
        // disabled (stripeRow negative), which leaves the counter alone.
        int resetStripe = (this.stripeRow >= 0) ? 1 : 0;
        if (task == null) return;
        if (task.state == null) return;
        // entries may already hold items added by process, such as the notice string of the live
        // update, so the rows are appended after them rather than replacing the vector.
        if (task.state.entries == null) {
            task.state.entries = new Vector();
        }
        do
        {
            Vector row = new Vector();
            int rowType = -1;
            // The end of the stream shows up here as an exception from readUnsignedByte. Mapping
            // it to -1 treats a reply without the 255 terminator as complete instead of failing
            // the whole request.
            try {
                rowType = is.readUnsignedByte(); } catch (Exception ignored) {
            }
            // Tags 0, 13 and 16 to 254 fall to default: they read no body bytes and produce an
            // empty row, which is not stored, and the loop then reads the next byte as a tag.
            switch (rowType)
            {
                case -1:
                case 255:
                    hasMore = false;
                    break;
                // Text banner. The three leading bytes index the image, colour and colour tables
                // and are resolved at once, so the row holds the images and colours themselves
                // rather than indexes. textGap is fixed at 2.
                case 1: {
                    int backgroundIdx = is.readUnsignedByte();
                    int bgColorIdx = is.readUnsignedByte();
                    int textColorIdx = is.readUnsignedByte();
                    String text = is.readUTF();
                    int textAlign = is.readUnsignedByte();
                    int iconIdx = is.readUnsignedByte();
                    int imageAlign = is.readUnsignedByte();
                    int textGap = 2;
                    row.addElement(new Integer(1));
                    row.addElement(text);
                    row.addElement(getValue(bgColorIdx));
                    row.addElement(getValue(textColorIdx));
                    row.addElement(new Integer(textAlign));
                    row.addElement(getImage(backgroundIdx));
                    row.addElement(getImage(iconIdx));
                    row.addElement(new Integer(textGap));
                    row.addElement(this.separatorColor);
                    row.addElement(this.noValue);
                    row.addElement(this.noValue);
                    row.addElement(this.noValue);
                    row.addElement(new Integer(imageAlign));
                    row.addElement(new Integer(0));
                    break;
                }
                // Title row with an inline logo; a logoLength of 0 or less means no image bytes
                // follow. The text colour is a raw 32-bit value read with readInt rather than a
                // table index, and the background colour is the literal -1.
                case 2: {
                    int backgroundIdx = is.readUnsignedByte();
                    int logoLength = is.readInt();
                    Image logo = null;
                    if (logoLength > 0) {
                        byte[] data = readBlock(is, logoLength);
                        logo = Image.createImage(data, 0, data.length);
                    }
                    int textColor = is.readInt();
                    String title = is.readUTF();
                    int textAlign = 1;
                    int bgColor = -1;
                    int textGap = 2;
                    row.addElement(new Integer(1));
                    row.addElement(title);
                    row.addElement(new Integer(bgColor));
                    row.addElement(new Integer(textColor));
                    row.addElement(new Integer(textAlign));
                    row.addElement(getImage(backgroundIdx));
                    row.addElement(logo);
                    row.addElement(new Integer(textGap));
                    row.addElement(this.separatorColor);
                    break;
                }
                // Match row. Scores are stored as strings, and an extra value of 255 becomes -1
                // and then an empty string: homeExtra 255 shows nothing, while 3 shows "3".
                case 3: {
                    int matchId = is.readInt();
                    int homeLogo = is.readUnsignedByte();
                    int groupId = is.readInt();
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
                    // Alternating background: stripeRow 0 gives slot 10, 1 gives slot 11 and 2
                    // gives slot 10 again. The slot is mapped first through the index table and
                    // then through the colour table.
                    int bgColorSlot = stripeRow % 2 == 0 ? 10 : 11;
                    int bgColorIdx = getIndex(bgColorSlot).intValue();
                    int textColorIdx = getIndex(22).intValue();
                    row.addElement(new Integer(8));
                    row.addElement(getImage(homeLogo));
                    row.addElement(homeShort);
                    row.addElement(awayShort);
                    row.addElement(new Integer(homeScore).toString());
                    row.addElement(new Integer(awayScore).toString());
                    row.addElement(homeExtra == -1 ? "" : new Integer(homeExtra).toString());
                    row.addElement(awayExtra == -1 ? "" : new Integer(awayExtra).toString());
                    row.addElement(emptyText);
                    row.addElement(getValue(bgColorIdx));
                    row.addElement(getValue(textColorIdx));
                    row.addElement(new Integer(matchId));
                    row.addElement(new Integer(groupId));
                    Integer leftIcon = getIndex(30);
                    // The left status icon is attached only when statusFlags is above 2. The right
                    // icon is attached whenever slot 31 exists.
                    row.addElement((leftIcon != null) && (statusFlags > 2) ? getImage(leftIcon.intValue()) : null);
                    Integer rightIcon = getIndex(31);
                    row.addElement(rightIcon != null ? getImage(rightIcon.intValue()) : null);
                    // Two fixed bits are ORed into the server flags, so statusFlags 3 becomes 3 |
                    // 0x100 | 0x400 = 0x503 (1283). The low byte still carries the server value.
                    row.addElement(new Integer(statusFlags | 0x100 | 0x400));
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    row.addElement(infoText);
                    row.addElement(detailText);
                    row.addElement(homeName);
                    row.addElement(awayName);
                    // Striped rows advance the parity only while striping is enabled. Clearing
                    // resetStripe stops later non-striped rows in this call from resetting the
                    // counter.
                    if (this.stripeRow >= 0) {
                        this.stripeRow += 1;
                        resetStripe = 0;
                    }
                    break;
                }
                // Spacer row of display kind 5, holding a height byte and a resolved colour.
                case 4: {
                    int height = is.readUnsignedByte();
                    int colorIdx = is.readUnsignedByte();
                    row.addElement(new Integer(5));
                    row.addElement(new Integer(height));
                    row.addElement(getValue(colorIdx));
                    break;
                }
                // Image link row. Inline image bytes are read only when both the table index and
                // the length are positive; otherwise the image comes from the table. frameDelay is
                // read as a signed 16-bit value.
                case 5: {
                    String linkUrl = is.readUTF();
                    int imageIdx = is.readUnsignedByte();
                    int imageLength = is.readInt();
                    Image image = null;
                    if ((imageIdx > 0) && (imageLength > 0)) {
                        byte[] data = readBlock(is, imageLength);
                        image = Image.createImage(data, 0, data.length);
                    } else {
                        image = getImage(imageIdx);
                    }
                    int frameCount = is.readUnsignedByte();
                    int frameDelay = is.readShort();
                    int alignment = 1;
                    int vertical = 1;
                    row.addElement(new Integer(4));
                    row.addElement(image);
                    row.addElement(new Integer(frameCount));
                    row.addElement(new Integer(frameDelay));
                    row.addElement(new Integer(alignment));
                    row.addElement(new Integer(vertical));
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.noValue);
                    row.addElement(new Integer(1));
                    row.addElement(linkUrl);
                    break;
                }
                // Group header row. The two state images come from index slots 33 and 32, and
                // alignment is read with read(), which returns -1 at the end of the stream instead
                // of throwing.
                case 6: {
                    int groupId = is.readInt();
                    String label = is.readUTF();
                    int backgroundIdx = is.readUnsignedByte();
                    int bgColorIdx = is.readUnsignedByte();
                    int textColorIdx = is.readUnsignedByte();
                    int alignment = is.read();
                    int expandedIconIdx = getIndex(33).intValue();
                    int collapsedIconIdx = getIndex(32).intValue();
                    int iconPadding = -1;
                    int flags = 1;
                    row.addElement(new Integer(6));
                    row.addElement(getImage(backgroundIdx));
                    row.addElement(null);
                    row.addElement(label);
                    row.addElement(null);
                    row.addElement(getValue(bgColorIdx));
                    row.addElement(getValue(textColorIdx));
                    row.addElement(new Integer(alignment));
                    row.addElement(getImage(expandedIconIdx));
                    row.addElement(getImage(collapsedIconIdx));
                    row.addElement(new Integer(flags));
                    row.addElement(new Integer(groupId));
                    row.addElement(new Integer(iconPadding));
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    break;
                }
                // News row with an optional inline thumbnail (a length of 0 or less means none).
                // It is striped on slots 12 and 13, separate from the slots that match rows use.
                case 7: {
                    int newsId = is.readInt();
                    String title = is.readUTF();
                    String headline = is.readUTF();
                    int imageLength = is.readInt();
                    Image image = null;
                    if (imageLength > 0) {
                        byte[] data = readBlock(is, imageLength);
                        image = Image.createImage(data, 0, data.length);
                    }
                    int bgColorSlot = stripeRow % 2 == 0 ? 12 : 13;
                    int bgColorIdx = getIndex(bgColorSlot).intValue();
                    int textColorIdx = getIndex(23).intValue();
                    String emptyText = "";
                    int flags = 1;
                    row.addElement(new Integer(12));
                    row.addElement(image);
                    row.addElement(headline);
                    row.addElement(title);
                    row.addElement(emptyText);
                    row.addElement(getValue(bgColorIdx));
                    row.addElement(getValue(textColorIdx));
                    row.addElement(new Integer(newsId));
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    row.addElement(new Integer(flags));
                    if (this.stripeRow >= 0) {
                        this.stripeRow += 1;
                        resetStripe = 0;
                    }
                    break;
                }
                // League table row laid out as four cells (logo, position, name, points). The
                // relative widths are 6, 6, 80 and 8, summing to 100, and the alignments are 1, 2,
                // 0 and 2. menuData pairs the request kind 8 with this row's group id.
                case 8: {
                    int groupId = is.readInt();
                    int position = is.readUnsignedByte();
                    int teamId = is.readInt();
                    String teamName = is.readUTF();
                    int points = is.readUnsignedByte();
                    int logoIdx = is.readUnsignedByte();
                    String detailText = is.readUTF();
                    // A backgroundIdx of -1 always misses the image table, so these rows carry a
                    // null background image.
                    int backgroundIdx = -1;
                    int bgColorSlot = stripeRow % 2 == 0 ? 14 : 15;
                    int bgColorIdx = getIndex(bgColorSlot).intValue();
                    int textColorIdx = getIndex(24).intValue();
                    Object[] cells = new Object[4];
                    int[] columnWidths = new int[4];
                    int[] columnAligns = new int[4];
                    cells[0] = getImage(logoIdx);
                    cells[1] = new Integer(position).toString();
                    cells[2] = teamName;
                    cells[3] = new Integer(points).toString();
                    columnWidths[0] = 6;
                    columnWidths[1] = 6;
                    columnWidths[2] = 80;
                    columnWidths[3] = 8;
                    columnAligns[0] = 1;
                    columnAligns[1] = 2;
                    columnAligns[2] = 0;
                    columnAligns[3] = 2;
                    Vector menuData = new Vector();
                    menuData.addElement(new Integer(8));
                    menuData.addElement(new Integer(groupId));
                    row.addElement(new Integer(19));
                    row.addElement(new Integer(teamId));
                    row.addElement(menuData);
                    row.addElement(getValue(bgColorIdx));
                    row.addElement(getValue(textColorIdx));
                    row.addElement(getImage(backgroundIdx));
                    row.addElement(cells);
                    row.addElement(columnAligns);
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
                // Two-string row striped on slots 18 and 19, with its text colour from slot 26.
                case 9: {
                    String heading = is.readUTF();
                    String text = is.readUTF();
                    int bgColorSlot = stripeRow % 2 == 0 ? 18 : 19;
                    int bgColorIdx = getIndex(bgColorSlot).intValue();
                    int textColorIdx = getIndex(26).intValue();
                    row.addElement(new Integer(20));
                    row.addElement(getValue(bgColorIdx));
                    row.addElement(getValue(textColorIdx));
                    row.addElement(heading);
                    row.addElement(text);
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
                // Row with left text, a left image, centre text, a right image and sub text,
                // striped on slots 16 and 17.
                case 10: {
                    String leftText = is.readUTF();
                    int leftImageIdx = is.readUnsignedByte();
                    String centerText = is.readUTF();
                    int rightImageIdx = is.readUnsignedByte();
                    String subText = is.readUTF();
                    int bgColorSlot = stripeRow % 2 == 0 ? 16 : 17;
                    int bgColorIdx = getIndex(bgColorSlot).intValue();
                    int textColorIdx = getIndex(25).intValue();
                    row.addElement(new Integer(10));
                    row.addElement(getValue(bgColorIdx));
                    row.addElement(getValue(textColorIdx));
                    row.addElement(leftText);
                    row.addElement(getImage(leftImageIdx));
                    row.addElement(centerText);
                    row.addElement(getImage(rightImageIdx));
                    row.addElement(subText);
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
                // Comparison bar with two percentage bytes (0..255 as read), drawn in the colours
                // from slots 36 and 37. It is not striped, so it leaves stripeRow untouched.
                case 11: {
                    int leftPercent = is.readUnsignedByte();
                    int rightPercent = is.readUnsignedByte();
                    String label = is.readUTF();
                    String value = is.readUTF();
                    int bgColorIdx = getIndex(34).intValue();
                    int textColorIdx = getIndex(35).intValue();
                    int leftColorIdx = getIndex(36).intValue();
                    int rightColorIdx = getIndex(37).intValue();
                    row.addElement(new Integer(16));
                    row.addElement(getValue(bgColorIdx));
                    row.addElement(getValue(textColorIdx));
                    row.addElement(label);
                    row.addElement(value);
                    row.addElement(new Integer(leftPercent));
                    row.addElement(new Integer(rightPercent));
                    row.addElement(getValue(leftColorIdx));
                    row.addElement(getValue(rightColorIdx));
                    row.addElement(barPercent);
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    break;
                }
                // Player row in the same cell layout as the league row, with two cells of widths 6
                // and 94. menuData pairs kind 12 with this.matchId, the match of the last request
                // that set the field, not a value from this record.
                case 12: {
                    int playerId = is.readInt();
                    String name = is.readUTF();
                    int imageIdx = is.readUnsignedByte();
                    String detail = is.readUTF();
                    int backgroundIdx = -1;
                    int bgColorSlot = stripeRow % 2 == 0 ? 14 : 15;
                    int bgColorIdx = getIndex(bgColorSlot).intValue();
                    int textColorIdx = getIndex(24).intValue();
                    int cellCount = 2;
                    Object[] cells = new Object[cellCount];
                    int[] cellWeights = new int[cellCount];
                    int[] cellAligns = new int[cellCount];
                    cells[0] = getImage(imageIdx);
                    cells[1] = name;
                    cellWeights[0] = 6;
                    cellWeights[1] = 94;
                    cellAligns[0] = 1;
                    cellAligns[1] = 0;
                    Vector menuData = new Vector();
                    menuData.addElement(new Integer(12));
                    menuData.addElement(new Integer(matchId));
                    row.addElement(new Integer(19));
                    row.addElement(new Integer(playerId));
                    row.addElement(menuData);
                    row.addElement(getValue(bgColorIdx));
                    row.addElement(getValue(textColorIdx));
                    row.addElement(getImage(backgroundIdx));
                    row.addElement(cells);
                    row.addElement(cellAligns);
                    row.addElement(cellWeights);
                    row.addElement(null);
                    row.addElement(null);
                    row.addElement(new Integer(2));
                    row.addElement(detail);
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
                // Grid of 11 byte values. Each positive value picks a colour slot from 62 to 66,
                // clamped at 5: value 1 gives slot 62, 3 gives 64 and 9 gives 66. A zero value
                // gets the colour -1.
                case 14: {
                    int valueCount = 11;
                    int[] values = new int[valueCount];
                    for (int i = 0; i < valueCount; i++) {
                        values[i] = is.readUnsignedByte();
                    }
                    int[] valueColors = new int[valueCount];
                    for (int i = 0; i < valueCount; i++) {
                        if (values[i] > 0) {
                            int value = values[i];
                            int colorSlot = 62 + (Math.min(5, value) - 1);
                            int colorIdx = getIndex(colorSlot).intValue();
                            valueColors[i] = getValue(colorIdx).intValue();
                        } else {
                            valueColors[i] = -1;
                        }
                    }
                    int bgColorIdx = getIndex(48).intValue();
                    int fillImageIdx = getIndex(60).intValue();
                    int gridColorIdx = getIndex(61).intValue();
                    row.addElement(new Integer(18));
                    row.addElement(getValue(bgColorIdx));
                    row.addElement(getImage(fillImageIdx));
                    row.addElement(getValue(gridColorIdx));
                    row.addElement(values);
                    row.addElement(valueColors);
                    break;
                }
                // Table row with a server-defined number of cells (0..255). Each cell carries its
                // own text, width and alignment, and one link string for the whole row follows
                // them.
                case 15: {
                    int backgroundIdx = is.readUnsignedByte();
                    int bgColorIdx = is.readUnsignedByte();
                    int fgColorIdx = is.readUnsignedByte();
                    int cellCount = is.readUnsignedByte();
                    String[] texts = new String[cellCount];
                    int[] widths = new int[cellCount];
                    int[] aligns = new int[cellCount];
                    for (int i = 0; i < cellCount; i++) {
                        texts[i] = is.readUTF();
                        widths[i] = is.readUnsignedByte();
                        aligns[i] = is.readUnsignedByte();
                    }
                    String linkUrl;
                    linkUrl = is.readUTF();
                    row.addElement(new Integer(9));
                    row.addElement(getValue(bgColorIdx));
                    row.addElement(getValue(fgColorIdx));
                    row.addElement(getImage(backgroundIdx));
                    row.addElement(null);
                    row.addElement(texts);
                    row.addElement(aligns);
                    row.addElement(widths);
                    row.addElement(this.separatorColor);
                    row.addElement(this.focusBorderColor);
                    row.addElement(this.focusBackColor);
                    row.addElement(this.focusTextColor);
                    row.addElement(linkUrl);
                    break;
                }
                default:
                    break;
            }
            // Runs after every record, including unknown tags and the terminator, so while no
            // striped row has been seen every record resets the counter.
            if (resetStripe != 0) {
                this.stripeRow = 0;
            }
            // Empty vectors come from the terminator and from unknown tags; skipping them keeps
            // every stored row led by its display kind.
            if (row.size() > 0)
                task.state.entries.addElement(row);
        }

        while (hasMore);
    }

    /**
     * Wraps the fully buffered reply in a byte-array stream, so parsing never touches the network
     * and readBlock's available() check sees exactly the bytes that remain.
     */
    private DataInputStream wrapStream(int statusCode, byte[] data)
            throws IOException
    {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * synchronized because the socket and its two streams are shared fields, and two concurrent
     * calls would interleave frames on the one connection.
     */
    private synchronized DataInputStream sendSocket(byte[] request) throws IOException {
        try {
            byte[] payload = null;
            if (this.connection == null) {
                String socketUrl = AppMidlet.getInstance().getAppProperty("SOCKET-URL");
                // The address comes from the SOCKET-URL application property when it is set,
                // otherwise from a fixed fallback. A newly opened connection receives the full
                // request, client header included.
                this.connection = ((StreamConnection)Connector.open(socketUrl != null ? socketUrl : "socket://server.example:1975", Connector.READ_WRITE, true));
                this.outputStream = this.connection.openDataOutputStream();
                this.inputStream = this.connection.openDataInputStream();
                payload = request;
            } else {
                // An open socket skips the two leading UTF header fields
                int serverPrefixLength = (request[0] << 8) + request[1];
                // The offset also covers the two-byte width and the one-byte line height, so the
                // payload starts at the task kind byte. For example, a 5-byte cid and a 3-byte
                // version give an offset of 5 + 3 + 3 + 4 = 15: bytes 0-6 hold the cid, 7-11 the
                // version, 12-13 the width and 14 the height.
                int clientPrefixLength = (request[serverPrefixLength + 2] << 8) + request[(serverPrefixLength + 3)];
                int offset = serverPrefixLength + clientPrefixLength + 3 + 4;
                payload = new byte[request.length - offset];
                System.arraycopy(request, offset, payload, 0, payload.length);
            }

            // Each frame is the short 2, then the payload length as an int, then the payload
            // bytes. flush pushes the frame out before the code blocks waiting for the reply.
            this.outputStream.writeShort(2);
            this.outputStream.writeInt(payload.length);
            this.outputStream.write(payload);
            this.outputStream.flush();

            // The reply is also length-prefixed; readStreamBlock reads it in chunks because a
            // socket stream's available() cannot bound the read.
            byte[] responseData = readStreamBlock(this.inputStream, this.inputStream.readInt());

            // Byte 0 of the reply is kept as the status and bytes 1 to 4 are skipped, so the
            // content starts at byte 5. A reply shorter than 5 bytes throws here and lands in the
            // catch below.
            int statusCode = responseData[0];
            byte[] contentData = new byte[responseData.length - 5];
            System.arraycopy(responseData, 5, contentData, 0, contentData.length);

            return wrapStream(statusCode, contentData);
        } catch (Exception e) {
            // Any failure, including a malformed reply, drops the connection, so the next call
            // reconnects and resends the full header. The caller sees only a generic IOException.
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

    /**
     * Opens a new HTTP connection for each request and POSTs the whole request as an octet stream,
     * so unlike sendSocket it always sends the full client header. The content is copied into
     * memory before the finally block closes everything, which is why the returned stream stays
     * usable after the connection is gone.
     */
    private DataInputStream sendHttp(byte[] request) throws IOException
    {
        HttpConnection connection = null;
        OutputStream outputStream = null;
        DataInputStream inputStream = null;
        try
        {
            // The SERVER-URL application property overrides the fixed fallback address.
            String serverUrl = AppMidlet.getInstance().getAppProperty("SERVER-URL");
            connection = (HttpConnection) Connector.open(serverUrl != null ? serverUrl : "http://server.example/scores/j2me", Connector.READ_WRITE, true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", "" + request.length);
            connection.setRequestProperty("Connection", "close");

            outputStream = connection.openDataOutputStream();
            outputStream.write(request);
            outputStream.flush();

            // Any status other than 200 fails the request before the body is read.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP error " + connection.getResponseCode());
            }

            inputStream = connection.openDataInputStream();
            // The body starts with one status byte and a four-byte length, followed by that many
            // content bytes; only the content bytes are wrapped and returned.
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

    /**
     * Flushes the data stream so every byte written by process is in the byte stream before it is
     * copied out, then sends through the socket or HTTP according to useSocket.
     */
    private DataInputStream sendRequest(ByteArrayOutputStream byteStream, DataOutputStream dataStream) throws IOException {
        dataStream.flush();
        byte[] data = byteStream.toByteArray();
        byteStream.close();

        if (this.useSocket) {
            return sendSocket(data);
        }
        return sendHttp(data);
    }

    /**
     * Decodes the configuration blob saved by the login request. The layout is a refresh interval
     * in seconds (int), then four tables, each prefixed by a one-byte count (0..255): colours as
     * ints, images as length-prefixed bytes (a length of 0 or less gives a null slot), UTF
     * strings, and index bytes. An interval of 30 seconds becomes a refreshDelay of 30000 ms.
     */
    private void loadConfig(byte[] data) throws Exception {
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(new ByteArrayInputStream(data));
            int intervalSeconds = inputStream.readInt();
            ((ScoreScreen)BaseCanvas.getInstance()).refreshDelay = (intervalSeconds * 1000);
            int colorValuesLength = inputStream.readUnsignedByte();
            this.colorValues = new Integer[colorValuesLength];

            for (int i = 0; i < colorValuesLength; i++) {
                int value = inputStream.readInt();
                this.colorValues[i] = new Integer(value);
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

            // The derived colours are resolved only after every table has been read, because each
            // goes through the index table and then the colour table. The index table must reach
            // slot 73; otherwise getIndex returns null, intValue throws and the whole load fails.
            // Several UiColors fields share slots 46, 47 and 48.
            this.focusBorderColor = getValue(getIndex(5).intValue());
            this.focusBackColor = getValue(getIndex(67).intValue());
            this.focusTextColor = getValue(getIndex(68).intValue());
            this.mainSeparatorColor = getValue(getIndex(29).intValue());
            this.altSeparatorColor = getValue(getIndex(73).intValue());
            // The main separator is the default until process picks one for a specific screen.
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

    /**
     * Reads a compact page of up to 255 items and stores it as a single entry of display kind 15
     * rather than one entry per item. Each item has an alignment byte and a type byte, and the
     * type is stored plus one. Wire type 0 becomes 1 (a UTF string), 1 becomes 2 (a pair of UTF
     * strings in a Vector) and 2 becomes 3 (an inline image). Any other type reads nothing and
     * leaves a null value.
     */
    private void parseCompact(Task task, DataInputStream inputStream) throws IOException
    {
        int rowCount = inputStream.readUnsignedByte();
        int[] rowAligns = new int[rowCount];
        int[] rowTypes = new int[rowCount];
        Object[] rowValues = new Object[rowCount];

        for (int i = 0; i < rowCount; i++) {
            int align = inputStream.readUnsignedByte();
            int type = inputStream.readUnsignedByte();
            rowAligns[i] = align;
            rowTypes[i] = (type + 1);

            switch (rowTypes[i]) {
                case 1:
                    rowValues[i] = inputStream.readUTF();
                    break;
                case 2:
                    Vector link = new Vector();
                    link.addElement(inputStream.readUTF());
                    link.addElement(inputStream.readUTF());
                    rowValues[i] = link;
                    break;
                case 3:
                    int imageLength = inputStream.readInt();
                    Image image = null;
                    if (imageLength > 0) {
                        byte[] data = readBlock(inputStream, imageLength);
                        image = Image.createImage(data, 0, data.length);
                    }
                    rowValues[i] = image;
                    break;
                default:
                    break;
            }

        }

        if (task.state.entries == null) {
            task.state.entries = new Vector();
        }
        // The page entry takes its colours from UiColors, which loadConfig filled, instead of from
        // the index table.
        Vector list = new Vector();
        list.addElement(new Integer(15));
        list.addElement(new Integer(UiColors.whiteText));
        list.addElement(new Integer(UiColors.blackBackground));
        list.addElement(new Integer(UiColors.blueLink));
        list.addElement(rowTypes);
        list.addElement(rowValues);
        list.addElement(rowAligns);
        list.addElement(new Integer(1));
        list.addElement(new Boolean(true));
        list.addElement(new Integer(UiColors.blackText));
        list.addElement(new Integer(UiColors.greyBorder));
        task.state.entries.addElement(list);
    }

    /**
     * Builds one chooser entry of display kind 11, plus a second one when the reply carries a
     * second list. The first list has a value and a text per item but no image data, so its images
     * array holds only nulls. excluded sets bit 0 of the flags and a non-empty second list sets
     * bit 0x4.
     */
    private void parseMatchList(Task task, DataInputStream inputStream, boolean excluded)
            throws IOException
    {
        int backgroundIdx = inputStream.readUnsignedByte();
        int textColorIdx = inputStream.readUnsignedByte();
        int bgColorIdx = inputStream.readUnsignedByte();
        int valueColorIdx = inputStream.readUnsignedByte();
        int prevArrowIdx = getIndex(54).intValue();
        int nextArrowIdx = getIndex(55).intValue();
        int selectedValue = inputStream.readInt();
        String label = inputStream.readUTF();
        int count = inputStream.readUnsignedByte();
        String[] choices = new String[count];
        String[] values = new String[count];
        Image[] images = new Image[count];
        // Values arrive as ints and are stored as decimal strings, paired by position with
        // choices.
        for (int i = 0; i < count; i++) {
            int value = inputStream.readInt();
            String text = inputStream.readUTF();
            Image image = null;
            choices[i] = text;
            values[i] = new Integer(value).toString();
            images[i] = image;
        }

        if (task.state.entries == null) {
            task.state.entries = new Vector();
        }

        Vector choice = new Vector();
        choice.addElement(new Integer(11));
        choice.addElement(getValue(bgColorIdx));
        choice.addElement(getValue(textColorIdx));
        choice.addElement(label);
        choice.addElement(new Integer(1));
        choice.addElement(getImage(backgroundIdx));
        choice.addElement(getImage(prevArrowIdx));
        choice.addElement(getImage(nextArrowIdx));
        choice.addElement(getValue(valueColorIdx));
        choice.addElement(getValue(valueColorIdx));
        choice.addElement(new Integer(selectedValue));
        choice.addElement(choices);
        choice.addElement(values);
        choice.addElement(this.separatorColor);
        choice.addElement(this.focusBorderColor);
        choice.addElement(this.noValue);
        choice.addElement(this.noValue);
        // Worked flags: excluded with a second list gives 10 | 1 | 4 = 15, while not excluded and
        // without a second list stays 10.
        int flags = 10;
        if (excluded) {
            flags |= 0x1;
        }
        // The second list's header is read after the first chooser is built but before its flags
        // are appended, because the flags depend on count2. count2 is a signed short, so a zero or
        // negative count adds no second chooser.
        String label2 = inputStream.readUTF();
        int count2 = inputStream.readShort();
        if (count2 > 0) {
            flags |= 0x4;
        }
        choice.addElement(new Integer(flags));
        task.state.entries.addElement(choice);
        // Items in the second list carry inline images, unlike the first list. The second
        // chooser's selected value is myTeamId and its flags are always 10.
        if (count2 > 0) {
            String[] choices2 = new String[count2];
            String[] values2 = new String[count2];
            Image[] images2 = new Image[count2];
            for (int i = 0; i < count2; i++) {
                int value = inputStream.readInt();
                String text = inputStream.readUTF();
                int imageLength = inputStream.readInt();
                Image image = null;
                if (imageLength > 0) {
                    byte[] imageData = readBlock(inputStream, imageLength);
                    image = Image.createImage(imageData, 0, imageData.length);
                }
                choices2[i] = text;
                values2[i] = new Integer(value).toString();
                images2[i] = image;
            }
            Vector choice2 = new Vector();
            choice2.addElement(new Integer(11));
            choice2.addElement(getValue(bgColorIdx));
            choice2.addElement(getValue(textColorIdx));
            choice2.addElement(label2);
            choice2.addElement(new Integer(1));
            choice2.addElement(getImage(backgroundIdx));
            choice2.addElement(getImage(prevArrowIdx));
            choice2.addElement(getImage(nextArrowIdx));
            choice2.addElement(getValue(valueColorIdx));
            choice2.addElement(getValue(valueColorIdx));
            choice2.addElement(new Integer(this.myTeamId));
            choice2.addElement(choices2);
            choice2.addElement(values2);
            choice2.addElement(this.separatorColor);
            choice2.addElement(this.focusBorderColor);
            choice2.addElement(this.noValue);
            choice2.addElement(this.noValue);
            choice2.addElement(new Integer(10));
            task.state.entries.addElement(choice2);
        }
    }

    /**
     * Builds one chart entry of display kind 17 from a row count and, for each column, one byte
     * value and a label. topLabels holds each value as text and lineValues the raw value. pageData
     * numbers the columns from 1, so three columns give 1, 2, 3.
     */
    private void parseStandings(Task task, DataInputStream inputStream)
            throws IOException
    {
        int rowCount = inputStream.readUnsignedByte();
        int columnCount = inputStream.readUnsignedByte();
        String[] topLabels = new String[columnCount];
        int[] lineValues = new int[columnCount];
        String[] bottomLabels = new String[columnCount];
        int[] pageData = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            int value = inputStream.readUnsignedByte();
            String text = inputStream.readUTF();
            topLabels[i] = new Integer(value).toString();
            lineValues[i] = value;
            bottomLabels[i] = text;
            pageData[i] = (i + 1);
        }
        int bgColorIdx = getIndex(48).intValue();
        int textColorIdx = getIndex(58).intValue();
        int hLineColorIdx = getIndex(56).intValue();
        // The horizontal and vertical line colours both come from slot 56.
        int vLineColorIdx = getIndex(56).intValue();
        int lineColorIdx = getIndex(57).intValue();
        int fillColorIdx = getIndex(59).intValue();
        int leftArrowIdx = getIndex(54).intValue();
        int rightArrowIdx = getIndex(55).intValue();
        Vector chart = new Vector();
        chart.addElement(new Integer(17));
        chart.addElement(getValue(bgColorIdx));
        chart.addElement(getValue(textColorIdx));
        chart.addElement("");
        chart.addElement("");
        chart.addElement(topLabels);
        chart.addElement(bottomLabels);
        chart.addElement(lineValues);
        chart.addElement(pageData);
        chart.addElement(new Integer(rowCount));
        chart.addElement(new Integer(columnCount));
        chart.addElement(getValue(hLineColorIdx));
        chart.addElement(getValue(vLineColorIdx));
        chart.addElement(getValue(lineColorIdx));
        chart.addElement(getValue(fillColorIdx));
        chart.addElement(getImage(leftArrowIdx));
        chart.addElement(getImage(rightArrowIdx));
        if (task.state.entries == null) {
            task.state.entries = new Vector();
        }
        task.state.entries.addElement(chart);
    }

    /**
     * Encodes one request for task.kind, sends it, and decodes the reply into fields, UiStrings
     * labels and task.state.entries. It returns the server status byte, where 0 means the payload
     * was parsed. The result stays 1 when the kind has no case and becomes 2 after any exception.
     */
    protected int process(Task task)
    {
        int processingResult = 1;
        boolean failed = false;
        // message starts as the connection error text, so a kind that sends nothing still leaves
        // that text as the task key.
        String message = UiStrings.connectionErrorMessage;
        Vector parameters = task.args;
        DataInputStream inputStream = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        DataOutputStream outputStream = new DataOutputStream(output);
        // state.kind is set only while it is still 0. Kinds 1000 to 1002 map to 15, 1003 maps to
        // 11, 1004 leaves it at 0, and every other kind maps to itself. extras is created on that
        // same first pass.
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
            // Common header sent before every request: client id and version as UTF strings, the
            // screen width as a short, and the plain font height plus 2 as one byte. sendSocket
            // strips exactly these fields from requests on an open connection, so any change to
            // this header must be matched in its offset.
            outputStream.writeUTF(AppMidlet.getInstance().getCid());
            outputStream.writeUTF(AppMidlet.getInstance().getVersion());
            outputStream.writeShort(BaseCanvas.getInstance().getWidth());
            outputStream.write(BaseCanvas.getInstance().plainFont.getHeight() + 2);

            // write keeps only the low 8 bits, so kinds above 255 go out wrapped; 1000 is sent as
            // 232.
            outputStream.write(task.kind);
            // Every case that sends a request reads the same start of the reply: a status byte and
            // a message string. The payload after them is parsed only when the status is 0;
            // statuses 3 and 4 carry one more string, which is read after this switch.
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
                        // A remote team name that differs from the stored one means the rest of
                        // the reply is a new configuration blob. When the names match, the blob
                        // saved by an earlier login is reused instead.
                        if (!Settings.teamName.equals(remoteTeamName)) {
                            byte[] buffer = new byte[1024 * 4];
                            int totalSize = 0;
                            int readSize = 0;

                            // The blob has no length prefix, so it is read until the end of the
                            // stream. Growth keeps more than 512 bytes free: once the data reaches
                            // 3584 bytes in the 4096-byte buffer, the buffer grows to 8192. read
                            // is therefore never asked for zero bytes, which would return 0 and
                            // never end the loop.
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
                            // The blob is stored under ps3data, and the new team name saved, only
                            // after the whole stream has been read.
                            premierScoresClient.writeRecord("ps3data", config);
                            Settings.teamName = remoteTeamName;
                            premierScoresClient.saveSettings();
                        } else {
                            config = premierScoresClient.readRecord("ps3data");
                        }
                        // config is null when nothing was saved under ps3data; in that case
                        // loadConfig is skipped and the tables keep whatever they held.
                        if (config != null)
                            try {
                                loadConfig(config);
                            } catch (Exception ex) {
                                // Clearing the stored team name makes the next login's comparison
                                // differ from any non-empty remote name, which forces a fresh
                                // download instead of reloading the same record.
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
                        // My-team reply: the team id, the name (also copied into the title label),
                        // an optional logo and then the records.
                        this.myTeamId = inputStream.readInt();
                        this.myTeamName = inputStream.readUTF();
                        UiStrings.myTeamTitleLabel = this.myTeamName;
                        int imageSize = inputStream.readInt();
                        this.logoImage = null;
                        if (imageSize > 0) {
                            byte[] imageData = readBlock(inputStream, imageSize);
                            this.logoImage = Image.createImage(imageData, 0, imageData.length);
                        }
                        // -2 disables striping for this parse, so every striped row uses its even
                        // background slot and the counter does not move.
                        this.stripeRow = -2;
                        this.separatorColor = this.mainSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 3:
                    // The last timestamp received is sent back, and the timestamp in the reply
                    // replaces it for the next call.
                    outputStream.writeLong(this.lastUpdate);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        this.lastUpdate = inputStream.readLong();
                        this.updateInterval = inputStream.readShort();
                        String notice = inputStream.readUTF();
                        // A zero interval is replaced by 3600, so a successful update never leaves
                        // updateInterval at 0.
                        if (this.updateInterval == 0) {
                            this.updateInterval = 3600;
                        }
                        if (task.state.entries == null) {
                            task.state.entries = new Vector();
                        }
                        // The notice string becomes an entry ahead of the parsed rows.
                        task.state.entries.addElement(notice);
                        this.stripeRow = 0;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 4:
                    // The match id comes from the first argument and is kept in the field, which
                    // player rows later put into their menu data. A second argument overrides the
                    // stored sequence.
                    this.matchId = Integer.parseInt(parameters.elementAt(0).toString());
                    int lastCommentarySeq = this.commentarySeq;
                    if (parameters.size() > 1) {
                        lastCommentarySeq = Integer.parseInt(parameters.elementAt(1).toString());
                    }
                    outputStream.writeInt(this.matchId);
                    // write sends only the low byte of the sequence, which matches the unsigned
                    // byte the reply uses for it.
                    outputStream.write(lastCommentarySeq);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        // The reply's sequence is one byte (0..255) and its refresh value an
                        // unsigned short (0..65535).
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
                    int lastDetailsSeq = this.detailsSeq;
                    if (parameters.size() > 1) {
                        lastDetailsSeq = Integer.parseInt(parameters.elementAt(1).toString());
                    }
                    outputStream.writeInt(this.matchId);
                    outputStream.write(lastDetailsSeq);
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
                    // Without arguments, the news request uses the user's own team and page 0; the
                    // page number goes out as a short.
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
                    // The news item id is sent as an int, and the article comes back as one
                    // compact page.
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
                    // League table for the group id in the first argument, drawn with the
                    // alternate separator.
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
                    // Live scores send no arguments beyond the common header and use the main
                    // separator.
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
                    // The chooser mode is sent as one byte and the value as an int, both
                    // defaulting to 0 when arguments are missing. The reply is built with excluded
                    // set.
                    int chooserMode = 0;
                    int chooserValue = 0;
                    if ((parameters != null) && (parameters.size() > 0)) {
                        chooserMode = Integer.parseInt(parameters.elementAt(0).toString());
                    }
                    if ((parameters != null) && (parameters.size() > 1)) {
                        chooserValue = Integer.parseInt(parameters.elementAt(1).toString());
                    }
                    outputStream.write(chooserMode);
                    outputStream.writeInt(chooserValue);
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
                    // Sends the id and reads only the status and message; no payload is parsed.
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
                    int statsMatchId = Integer.parseInt(parameters.elementAt(0).toString());
                    int statsPlayerId = Integer.parseInt(parameters.elementAt(1).toString());
                    outputStream.writeInt(statsMatchId);
                    outputStream.writeInt(statsPlayerId);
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
                    // The page number is sent as a short, and the page comes back in compact form.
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
                    // The second argument is written before the group id from the first, so the
                    // wire order is the reverse of the argument order.
                    int trendGroupId = Integer.parseInt(parameters.elementAt(0).toString());
                    outputStream.writeInt(Integer.parseInt(parameters.elementAt(1).toString()));
                    outputStream.writeInt(trendGroupId);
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
                        // stripeRow is not reset for this reply, so any striped rows continue from
                        // the value the previous parse left.
                        UiStrings.heatMapLabel = inputStream.readUTF();
                        HEAT_IMAGE_INDEX = inputStream.readUnsignedByte();
                        this.separatorColor = this.mainSeparatorColor;
                        parseRecords(task, inputStream);
                    }
                    break;
                case 18:
                    this.gamesGroupId = Integer.parseInt(parameters.elementAt(0).toString());
                    this.gamesTeamId = Integer.parseInt(parameters.elementAt(1).toString());
                    // Sort order and page offset fall back to the stored sortOrder and to 0 when
                    // the task has fewer than three or four arguments. sort goes out as one byte
                    // and the offset as a short.
                    int sort = this.sortOrder;
                    if (parameters.size() > 2) {
                        sort = Integer.parseInt(parameters.elementAt(2).toString());
                    }
                    int pageOffset = 0;
                    if (parameters.size() > 3) {
                        pageOffset = Integer.parseInt(parameters.elementAt(3).toString());
                    }
                    outputStream.writeInt(this.gamesGroupId);
                    outputStream.writeInt(this.gamesTeamId);
                    outputStream.write(sort);
                    outputStream.writeShort(pageOffset);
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
                    // stageId records the stage type, and the optional second argument defaults to
                    // 0.
                    int stageType = Integer.parseInt(parameters.elementAt(0).toString());
                    int stageValue = 0;
                    if ((parameters != null) && (parameters.size() > 1)) {
                        stageValue = Integer.parseInt(parameters.elementAt(1).toString());
                    }

                    this.stageId = stageType;
                    outputStream.write(stageType);
                    outputStream.writeInt(stageValue);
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
                    int otherGroupId = Integer.parseInt(parameters.elementAt(0).toString());
                    int otherTeamId = Integer.parseInt(parameters.elementAt(1).toString());
                    outputStream.writeInt(otherGroupId);
                    // otherTeamId goes out as a single byte, so only its low 8 bits are sent; 300
                    // is sent as 44.
                    outputStream.write(otherTeamId);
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
                    int glanceGroupId = Integer.parseInt(parameters.elementAt(0).toString());
                    int glanceTeamId = Integer.parseInt(parameters.elementAt(1).toString());
                    outputStream.writeInt(glanceGroupId);
                    outputStream.writeInt(glanceTeamId);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.teamGlanceTitleLabel = inputStream.readUTF();
                        // The glance header image is optional, and the rows that follow are parsed
                        // with striping disabled.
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
                    // The searched name becomes an entry, followed by one [id, name] Vector per
                    // result, up to 255 results.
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
                    String loginName = parameters.elementAt(0).toString();
                    int optionId = Integer.parseInt(parameters.elementAt(1).toString());
                    outputStream.writeUTF(loginName);
                    outputStream.writeInt(optionId);
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        // The entries receive the outcome code, the outcome text and the login
                        // name, in that order.
                        int outcome = inputStream.readUnsignedByte();
                        String outcomeText = inputStream.readUTF();
                        if (task.state.entries == null) {
                            task.state.entries = new Vector();
                        }
                        task.state.entries.addElement(new Integer(outcome));
                        task.state.entries.addElement(outcomeText);
                        task.state.entries.addElement(loginName);
                    }
                    break;
                case 102:
                    inputStream = sendRequest(output, outputStream);
                    processingResult = inputStream.read();
                    message = inputStream.readUTF();
                    if (processingResult == 0) {
                        UiStrings.myAccountTitleLabel = inputStream.readUTF();
                        ACCOUNT_IMAGE_INDEX = inputStream.readUnsignedByte();
                        // Only the value 1 sets canUnsubscribe.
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
            // Statuses 3 and 4 are followed by one extra string, which is appended to the entries.
            // When no case sent a request, processingResult is still 1, so this switch never reads
            // from the null stream.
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
            // Any exception ends the request here, whether from the network, parsing, a
            // non-numeric argument or a missing table slot; the result is forced after the finally
            // block.
            failed = true;
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException ignored) { }
                inputStream = null;
            }
        }
        // A non-empty server message replaces the task key, while an empty one keeps whatever key
        // the task already had.
        if (!"".equals(message)) {
            task.key = message;
        }
        // Failure overrides both the status and any server message that was already read.
        if (failed) {
            processingResult = 2;
            task.key = UiStrings.connectionErrorMessage;
        }
        return processingResult;
    }
}
