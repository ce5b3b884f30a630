/*
 * Tests for the news pages, other teams' news, schedules and tables, choosing a team, the info
 * pages and the banner link. Each test begins on My Team through Phone.onMyTeam against a fresh
 * ScoreServer. It then moves through Navigate (right soft key) and Options (left soft key),
 * checking titles with waitForScreen and content with the '|'-joined screen text. The static
 * helper paints a single item off-screen to check how centred text is laid out.
 */
package se.norlefen.premierscores3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import scoreserver.ScoreServer;
import se.norlefen.aclient.items.Item;

/** News, schedules and tables, choosing my team, info pages, links and banners. */
public class NewsAndTablesTest {
    ScoreServer server;
    Phone phone;

    @Before
    public void setUp() throws Exception {
        server = new ScoreServer();
        // Default intervals are kept because no test here waits for a live update.
        server.start(0, 0);
        phone = Phone.onMyTeam(server);
    }

    @After
    public void tearDown() {
        if (phone != null) phone.exit();
        server.stop();
    }

    @Test
    public void newsPagesAndTheFullItem() throws Exception {
        phone.navigate("News", "My Team News");
        phone.waitForScreen("Arsenal News");
        assertTrue(phone.text().contains("Saka signs new deal"));
        // menu() opens Options, collects only the linked entries, then closes the menu with the
        // right soft key, so the screen is unchanged afterwards.
        assertFalse("no page before the first", phone.menu().contains("Previous Page"));
        phone.options("Next Page");
        phone.waitForText("Arsenal top the table");
        phone.waitForScreen("Arsenal News");
        assertFalse(phone.text().contains("Saka signs new deal"));
        assertFalse("no page after the last", phone.menu().contains("Next Page"));
        phone.options("Previous Page");
        phone.waitForText("Saka signs new deal");
        phone.waitForScreen("Arsenal News");
        phone.focus("Saka signs new deal");
        phone.key(Phone.FIRE);
        phone.waitForScreen("News Item");
        assertTrue(phone.text(), phone.text().contains("contract with Arsenal.\narsenal.example/video/"));
        phone.focus("More on Arsenal");
        phone.key(Phone.FIRE);
        phone.waitForScreen("Arsenal News");
    }

    @Test
    public void otherTeamNews() throws Exception {
        phone.navigate("News", "Other Team News");
        phone.waitForScreen("Other Team News");
        phone.focus("Team");
        // ARROW_RIGHT moves the focused Team choice one step past its first entry, and the left
        // soft key then opens the news for the team that is now shown.
        phone.key(Phone.ARROW_RIGHT);
        phone.key(Phone.LEFT);
        phone.waitForScreen("Chelsea News");
        assertTrue(phone.text(), phone.text().contains("Jackson fit for the derby"));
    }

    @Test
    public void tablesAndWhatATeamRowOffers() throws Exception {
        phone.navigate("Schedules & Tables", "Tables");
        phone.waitForScreen("Schedules & Tables");
        // The joystick switches the competition shown on the same screen, so the title stays the
        // same and only the team names change.
        phone.key(Phone.ARROW_RIGHT);
        phone.waitForScreen("Schedules & Tables");
        assertFalse("the League Cup's teams", phone.text().contains("Chelsea"));
        phone.key(Phone.ARROW_LEFT);
        phone.waitForScreen("Schedules & Tables");
        assertTrue(phone.text().contains("Chelsea"));
        phone.key(Phone.LEFT);
        phone.waitForScreen("League Table");
        // In the joined text, the leader's row is followed directly by its summary line and then
        // by the next row.
        assertTrue(phone.text(), phone.text().contains("1|Arsenal|6|P3 W2 D0 L1 GD 0|2|Liverpool|5|"));
        phone.focus("Liverpool");
        phone.options("Table Trend");
        phone.waitForScreen("Liverpool trend");
        assertTrue(phone.text(), phone.text().contains("R1|R2|R3|"));
        phone.key(Phone.BACK);
        phone.waitForScreen("League Table");
        phone.focus("Liverpool");
        phone.options("Team Glance");
        phone.waitForScreen("Liverpool");
        assertTrue(phone.text(), phone.text().contains("Salah reaches 200 goals"));
        // focus matches against the focused item's joined texts, so the position prefix selects
        // the table row on Liverpool's page rather than another item that shows the name.
        phone.focus("2|Liverpool");
        phone.options("Season Fixtures");
        phone.waitForScreen("Season");
        assertTrue(phone.text(), phone.text().contains("LIV|MCI|1|1|"));
        // The second page holds the reverse fixture, which is why a second page must exist.
        phone.options("Next Page");
        phone.waitForText("MCI|LIV|0|0|");
    }

    @Test
    public void resultsOfTheChosenTeamAndOther() throws Exception {
        phone.navigate("Schedules & Tables", "Results");
        phone.waitForScreen("Schedules & Tables");
        phone.focus("Team");
        phone.key(Phone.ARROW_RIGHT);
        phone.key(Phone.LEFT);
        phone.waitForScreen("Results");
        assertTrue(phone.text(), phone.text().contains("Chelsea, Premier League"));
        // The chosen team's results must leave out a match that Chelsea did not play in.
        assertFalse(phone.text(), phone.text().contains("MCI|ARS"));
        phone.navigate("Schedules & Tables", "Other");
        phone.waitForScreen("Schedules & Tables");
        phone.key(Phone.LEFT);
        phone.waitForScreen("Top scorers");
        assertTrue(phone.text(), phone.text().contains("Bukayo Saka (ARS)|2 goals|"));
    }

    @Test
    public void chooseMyTeam() throws Exception {
        phone.navigate("My Account", "Choose My Team");
        phone.waitForScreen("Choose your team");
        phone.focus("Team");
        phone.key(Phone.ARROW_RIGHT);
        phone.key(Phone.LEFT);
        phone.waitForScreen("Chelsea");
        assertTrue(phone.text().contains("Palmer named player of the"));
        // The restart skips wipe, so the stored choice survives and the app reopens on Chelsea's
        // page.
        phone.exit();
        phone = Phone.start(server);
        phone.waitForScreen("Chelsea");
    }

    @Test
    public void infoPages() throws Exception {
        phone.navigate("More", "Help");
        phone.waitForText("Use Navigate for the screens");
        phone.navigate("More", "About");
        phone.waitForText("PremierScores3 brings you live football scores");
        phone.navigate("Sports on 3");
        phone.waitForText("Sports on 3: scores, news and video");
        // Centred text laid out starting at the middle would leave the left quarter blank.
        assertTrue("the centred text is drawn about the middle, not from it", drawsInLeftQuarter(phone.focusedItem()));
        phone.navigate("New in 3.0.1");
        phone.waitForText("Version 3.0.1 adds shots on goal");
    }

    /** Paints an item on its own and says whether it drew anything in its left quarter. */
    static boolean drawsInLeftQuarter(Item item) {
        // The image reaches the item's far edges, so the item paints at its own coordinates with
        // no translation.
        Image image = Image.createImage(item.getX() + item.getWidth(), item.getY() + item.getHeight());
        item.paint(image.getGraphics());
        // Only a quarter of the width is sampled; a 240-pixel item gives 60 pixels per row, and an
        // item narrower than 4 gives an empty row and returns false.
        int[] row = new int[item.getWidth() / 4];
        for (int y = item.getY(); y < image.getHeight(); y++) {
            // Each row is read from 4 pixels inside the item's left edge, from the item's top down
            // to the image bottom.
            image.getRGB(row, 0, row.length, item.getX() + 4, y, row.length, 1);
            // Any pixel that differs from the first in its row means something was drawn there, so
            // a plain background gives false.
            for (int pixel : row) if (pixel != row[0]) return true;
        }
        return false;
    }

    @Test
    public void bannerAsksBeforeLeavingTheApplication() throws Exception {
        // The banner shows no text, so it is found by its class.
        phone.focus(se.norlefen.aclient.items.AnimatedImageItem.class);
        phone.key(Phone.FIRE);
        phone.waitForText(UiStrings.externalLinkMessage);
        // Confirming ends the MIDlet, and the emulator's platformRequest records the URL in
        // browser() instead of opening it.
        phone.key(Phone.LEFT);
        phone.waitFor("the MIDlet to end", phone::destroyed);
        assertTrue(phone.browser().contains("http://sportson3.example/"));
    }
}
