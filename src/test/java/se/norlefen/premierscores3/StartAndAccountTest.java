/*
 * Tests of the first run and subscription, payment refusal, My Account, the sound and vibrate
 * settings, exit, the idle timeout, start-up failures, the promotion and the socket transport.
 * setUp wipes every record store, so each test begins as a new phone and creates its own Phone
 * instances. Restarts within a test keep stored records, which is how persistence is checked.
 * Descriptor keys are overridden through Phone.start's key/value pairs.
 */
package se.norlefen.premierscores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import scoreserver.ScoreServer;

/** The start, subscription and my account, sound and vibrate settings, exit, start-up checks, the socket transport. */
public class StartAndAccountTest {
    ScoreServer server;
    Phone phone;

    @Before
    public void setUp() throws Exception {
        // Wiping first makes the first start a new phone's, which is what triggers the payment
        // offer.
        Phone.wipe();
        server = new ScoreServer();
        server.start(0, 0);
    }

    @After
    public void tearDown() {
        if (phone != null) phone.exit();
        server.stop();
    }

    @Test
    public void newUserMeetsPaymentOptionsThenMyTeamOnceSubscribed() throws Exception {
        phone = Phone.start(server);
        phone.waitForText("Monthly pass");
        // The client id must be exactly the one the server last issued.
        String cid = phone.midlet.getCid();
        assertEquals(server.lastIssuedCid(), cid);
        // Phone.start resets teamName to "", so this prefix was written by the client during
        // start-up.
        assertTrue(Settings.teamName.startsWith("cfg3-"));
        phone.exit();

        // Once the server knows the id is subscribed, the next start skips payment and asks for a
        // team.
        server.subscribe(cid);
        phone = Phone.start(server);
        phone.waitForText("Please choose your team.");
        phone.key(Phone.LEFT);
        phone.waitForScreen("Choose your team");
        // The second LEFT accepts the first team offered, which is Arsenal.
        phone.key(Phone.LEFT);
        phone.waitForScreen("Arsenal");
        String page = phone.text();
        assertTrue(page, page.contains("ARS|CHE|2|1|"));
        assertTrue(page, page.contains("1|Arsenal|6|P3 W2 D0 L1"));
    }

    @Test
    public void refusedPaymentReturnsToTheOptionsAndCancelExits() throws Exception {
        phone = Phone.start(server);
        phone.waitForText("Season pass");
        phone.focus("Season pass");
        // The payment choice made with the left soft key is refused, and a second LEFT returns to
        // the options list.
        phone.key(Phone.LEFT);
        phone.waitForText("Your payment did not go through.");
        phone.key(Phone.LEFT);
        phone.waitForText("Monthly pass");
        // The right soft key cancels from the options list, which ends the MIDlet.
        phone.key(Phone.RIGHT);
        phone.waitFor("the MIDlet to end", phone::destroyed);
    }

    @Test
    public void unsubscribeFromMyAccount() throws Exception {
        phone = Phone.onMyTeam(server);
        phone.navigate("My Account", "My Account");
        phone.waitForScreen("My Account");
        assertTrue(phone.text(), phone.text().contains("Subscription|Active|"));
        phone.options("Unsubscribe");
        phone.waitForText("You are unsubscribed.");
        phone.key(Phone.LEFT);
        phone.waitForText("Subscription|None|");
        phone.waitForScreen("My Account");
        // After unsubscribing, the Options menu must no longer offer the entry.
        assertFalse(phone.menu().contains("Unsubscribe"));
        phone.exit();
        // A restart after unsubscribing goes back to the payment offer.
        phone = Phone.start(server);
        phone.waitForText("Monthly pass");
    }

    @Test
    public void soundAndVibrateSettingsAreKept() throws Exception {
        phone = Phone.onMyTeam(server);
        // Navigating fires the entry, which switches sound off; the vibrate entry is then fired
        // twice, switching it off and back on.
        phone.navigate("My Account", "Play sound on change");
        assertFalse(Settings.soundOnChange);
        phone.focus("Vibrate on change");
        phone.key(Phone.FIRE);
        assertFalse(Settings.vibrateOnChange);
        phone.key(Phone.FIRE);
        assertTrue(Settings.vibrateOnChange);
        // Phone.start sets both flags back to true, so the values seen after the restart come from
        // storage.
        phone.exit();
        phone = Phone.start(server);
        phone.waitForScreen("Arsenal");
        assertFalse(Settings.soundOnChange);
        assertTrue(Settings.vibrateOnChange);
    }

    @Test
    public void exitAsksFirst() throws Exception {
        phone = Phone.onMyTeam(server);
        phone.navigate("Exit Application");
        phone.waitForText(UiStrings.exitConfirmMessage);
        // The right soft key declines the exit prompt and returns to My Team.
        phone.key(Phone.RIGHT);
        phone.waitForScreen("Arsenal");
        assertFalse(phone.destroyed());
        phone.navigate("Exit Application");
        phone.waitForText(UiStrings.exitConfirmMessage);
        phone.key(Phone.LEFT);
        phone.waitFor("the MIDlet to end", phone::destroyed);
    }

    @Test
    public void idleTimeoutEndsTheApplication() throws Exception {
        server.pollSeconds = 1;
        // No key is pressed after start-up, so the 3 set for MAXNOACTIVITY has to end the MIDlet
        // inside waitFor's 20 seconds.
        phone = Phone.onMyTeam(server, "MAXNOACTIVITY", "3");
        assertFalse(phone.destroyed());
        phone.waitFor("the idle MIDlet to end", phone::destroyed);
    }

    @Test
    public void startUpChecksThatEndTheApplication() throws Exception {
        // Changes come in key/value pairs; the null value removes ID-URL, and the server URL
        // points at a local address where the test expects the connection to fail.
        phone = Phone.start(server, "CID", "c1", "ID-URL", null, "SERVER-URL", "http://127.0.0.1:9/scores/j2me");
        phone.waitForText(UiStrings.connectionErrorMessage);
        assertTrue(phone.text().contains(UiStrings.errorLabel));
        phone.key(Phone.LEFT);
        phone.waitFor("the MIDlet to end", phone::destroyed);

        // Each start builds a new Phone, which resets the destroyed flag left set by the previous
        // case.
        phone = Phone.start(server, "CCID-URL", "http://127.0.0.1:9/ccid");
        phone.waitForText(UiStrings.connectionErrorMessage);
        phone.key(Phone.LEFT);
        phone.waitFor("the MIDlet to end", phone::destroyed);

        // A client id the server does not know leads to the not-registered message.
        phone = Phone.start(server, "CID", "stranger");
        phone.waitForText("This phone is not registered with the service.");
        phone.key(Phone.LEFT);
        phone.waitFor("the MIDlet to end", phone::destroyed);
    }

    @Test
    public void promotionOpensItsUrlOrGoesOn() throws Exception {
        phone = Phone.onMyTeam(server);
        phone.exit();
        // Only the start that follows sees the promotion; the left soft key label "Open" shows it
        // is on screen.
        server.promotion = true;
        phone = Phone.start(server);
        phone.waitFor("the promotion", () -> "Open".equals(phone.softKey()));
        phone.key(Phone.RIGHT);
        phone.waitForScreen("Arsenal");
        phone.exit();
        phone = Phone.start(server);
        phone.waitFor("the promotion", () -> "Open".equals(phone.softKey()));
        phone.key(Phone.LEFT);
        phone.waitFor("the MIDlet to end", phone::destroyed);
        // Opening the promotion ends the app and hands its URL to the platform, which Phone
        // records in browser().
        assertTrue(phone.browser().contains(server.promotionUrl));
    }

    @Test
    public void socketTransportKeepsOneConnection() throws Exception {
        // The count is taken only after start-up, so the check covers the screens opened later and
        // not the first connection.
        phone = Phone.onMyTeam(server, "PROTO", "2");
        int connections = server.socketConnections;
        phone.navigate("News", "All News");
        phone.waitForScreen("All News");
        assertTrue(phone.text().contains("Saka signs new deal"));
        phone.navigate("Live");
        phone.waitForScreen("Live");
        assertTrue(phone.text().contains("Chelsea|Arsenal"));
        assertEquals(connections, server.socketConnections);
    }
}
