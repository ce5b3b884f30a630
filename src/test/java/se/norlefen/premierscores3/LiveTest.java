/*
 * End-to-end tests of My Team, the Live screen, the ticker and following one match, run against an
 * in-process ScoreServer. Each test starts from a freshly subscribed phone already on My Team, and
 * ends by exiting the MIDlet and stopping the server. Assertions read the screen through
 * Phone.text(), which joins every item string with '|', so an expected value such as
 * "ARS|CHE|2|1|" is a run of adjacent fields. After server.advance() a test never asserts at once:
 * it polls with waitFor until the client has fetched the change.
 */
package se.norlefen.premierscores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import scoreserver.ScoreServer;
import se.norlefen.aclient.items.CyclingTextItem;
import se.norlefen.aclient.items.DualLineItem;
import se.norlefen.aclient.items.Item;

/** My team's page, live updates, the Live screen and following a match. */
public class LiveTest {
    ScoreServer server;
    Phone phone;

    @Before
    public void setUp() throws Exception {
        server = new ScoreServer();
        // One-second intervals let changes made by server.advance() reach the screens well inside
        // waitFor's 20-second limit.
        server.pollSeconds = 1;
        server.refreshSeconds = 1;
        // The server must be running first, because Phone.start rewrites the descriptor's ports
        // from server.httpPort() and server.socketPort().
        server.start(0, 0);
        phone = Phone.onMyTeam(server);
        // Waiting for the ticker line makes sure the first live data has arrived before any test
        // begins.
        phone.waitForText("Live: CHE 1-0 ARS");
    }

    @After
    public void tearDown() {
        // The phone is null if setUp failed before onMyTeam returned, and exit() only ends the
        // MIDlet when it is not already destroyed.
        if (phone != null) phone.exit();
        server.stop();
    }

    @Test
    public void myTeamGroupCollapsesAndExpandsAsOptionsSays() throws Exception {
        assertTrue(phone.text().contains("ARS|CHE|2|1|"));
        phone.focus("Premier League|");
        phone.options("Collapse");
        phone.waitForScreen("Arsenal");
        // Absence of a row cannot be waited for with waitForText, so a negated condition is polled
        // instead.
        phone.waitFor("the group's matches to hide", () -> !phone.text().contains("ARS|CHE|2|1|"));
        phone.focus("Premier League|");
        phone.options("Expand");
        phone.waitForText("ARS|CHE|2|1|");
        phone.focus("ARS|CHE|2|1|");
        phone.options("Expand");
        // focusedItem() descends through nested containers, so the cast lands on the match row
        // itself rather than on its group.
        assertTrue(((DualLineItem) phone.focusedItem()).isExpanded());
        phone.options("Collapse");
        assertFalse(((DualLineItem) phone.focusedItem()).isExpanded());
        phone.focus("Premier League|");
        phone.options("Expand All");
        assertEquals(5, expandedRows());
        phone.focus("Premier League|");
        phone.options("Collapse All");
        assertEquals(0, expandedRows());
        assertFalse(phone.text().contains("ARS|CHE|2|1|"));
        // Leaving for Live and coming back checks that My Team keeps its collapsed state instead
        // of being rebuilt.
        phone.navigate("Live");
        phone.waitForScreen("Live");
        phone.navigate("My Team");
        phone.waitForScreen("Arsenal");
        assertEquals("My Team is shown again as it was left", 0, expandedRows());
    }

    /**
     * Counts expanded match rows among the right menu's items as returned by getItems(true); it
     * returns 0 when the menu has no DualLineItem.
     */
    int expandedRows() {
        int expanded = 0;
        for (Item item : phone.screen().rightMenu.getItems(true)) {
            if (item instanceof DualLineItem && ((DualLineItem) item).isExpanded()) expanded++;
        }
        return expanded;
    }

    @Test
    public void liveUpdateChangesTheMatchOnEveryScreenAndTheTicker() throws Exception {
        phone.focus("Live: CHE 1-0 ARS");
        // FIRE on the ticker's line is what opens the Live screen.
        phone.key(Phone.FIRE);
        phone.waitForScreen("Live");
        phone.focus("Chelsea|Arsenal");
        assertEquals("Chelsea 1 - 0 Arsenal", focusedRow());
        server.advance();
        // The goal arrives through polling, so the row is re-read on every pass of waitFor rather
        // than captured once.
        phone.waitFor("the goal on the Live row", () -> "Chelsea 1 - 1 Arsenal".equals(focusedRow()));
        phone.waitFor("the goal on the ticker", () -> ticker().contains("|Chelsea 1 - 1 Arsenal|"));
        // BACK must return to My Team, where the same row has to show the updated score as well.
        phone.key(Phone.BACK);
        phone.waitForScreen("Arsenal");
        phone.focus("Chelsea|Arsenal");
        assertEquals("Chelsea 1 - 1 Arsenal", focusedRow());
    }

    /** The focused match row's score as the ticker words it: describe takes paint's branch (the score only when the row has no info text). */
    String focusedRow() {
        // Passing the ticker's width makes the row word its score exactly as the ticker would draw
        // it.
        return ((DualLineItem) phone.focusedItem()).describe(phone.screen().ticker.getAvailableWidth());
    }

    /** Each text the ticker cycles through, as it draws them. */
    String ticker() {
        CyclingTextItem ticker = phone.screen().ticker;
        // Starting with '|' and closing every value with '|' lets a contains check match one whole
        // ticker value, such as "|Chelsea 1 - 1 Arsenal|", never a fragment spanning two.
        StringBuilder out = new StringBuilder("|");
        for (Object value : ticker.getValues()) out.append(value instanceof Item ? ((Item) value).describe(ticker.getAvailableWidth()) : value).append('|');
        return out.toString();
    }

    @Test
    public void followingAMatch() throws Exception {
        phone.focus("Chelsea|Arsenal");
        phone.options("Commentary");
        phone.waitForScreen("Commentary");
        // The page text is the failure message, so a miss shows what the screen held.
        assertTrue(phone.text(), phone.text().contains("31'|Goal! Palmer scores from the spot."));
        server.advance();
        phone.waitForText("52'|Goal! Saka equalises with a header.");
        String page = phone.text();
        // A lower index means nearer the top, so the newer goal must come before the older one.
        assertTrue("new lines on top", page.indexOf("Goal! Saka equalises") < page.indexOf("Goal! Palmer"));
        assertTrue("the clock cell follows", page.contains("CHE 1-0 ARS|52|"));
        phone.options("Match Statistics");
        phone.waitForScreen("Statistics");
        assertTrue(phone.text(), phone.text().contains("Shots|1 - 2"));
        // The flag is read straight off the screen's task once Statistics is showing.
        assertTrue("leaving Commentary stops its refresh", phone.screen().commentaryTask.cancelled);
        phone.options("Line-up");
        phone.waitForScreen("Line-up");
        phone.focus("Cole Palmer");
        phone.options("Player Statistics");
        phone.waitForText("4 matches, 2 goals, 2 shots, 1 cards");
        phone.options("Back");
        phone.waitForScreen("Line-up");
        // Two labels walk a submenu: Options opens, "Match Info" is fired, then "Shots on Goal"
        // inside it.
        phone.options("Match Info", "Shots on Goal");
        phone.waitForScreen("Shots on Goal");
        phone.options("Match Details");
        phone.waitForScreen("Details");
        assertTrue(phone.text(), phone.text().contains("52'|Bukayo Saka|ARS"));
        // The details task must still be running while its screen is shown.
        assertFalse(phone.screen().detailsTask.cancelled);
    }
}
