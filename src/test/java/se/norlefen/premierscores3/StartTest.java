package se.norlefen.premierscores3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import scoreserver.ScoreServer;

public class StartTest {
    ScoreServer server;
    Phone phone;

    @Before
    public void setUp() throws Exception {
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
        String cid = phone.midlet.getCid();
        assertEquals(server.lastIssuedCid(), cid);
        assertTrue(Settings.teamName.startsWith("cfg3-"));
        phone.exit();

        server.subscribe(cid);
        phone = Phone.start(server);
        phone.waitForText("Please choose your team.");
        phone.key(Phone.LEFT);
        phone.waitForText("Manchester City");
        phone.key(Phone.LEFT);
        phone.waitForText("Saka signs new deal");
        String page = phone.text();
        assertTrue(page, page.contains("ARS|CHE|2|1|"));
        assertTrue(page, page.contains("1|Arsenal|6|P3 W2 D0 L1"));
    }

    @Test
    public void unreachableServerShowsTheErrorThenExits() throws Exception {
        phone = Phone.start(server, "CID", "c1", "ID-URL", null, "SERVER-URL", "http://127.0.0.1:9/scores/j2me");
        phone.waitForText(UiStrings.connectionErrorMessage);
        assertTrue(phone.text().contains(UiStrings.errorLabel));
        phone.key(Phone.LEFT);
        phone.waitFor("the MIDlet to end", phone::destroyed);
    }
}
