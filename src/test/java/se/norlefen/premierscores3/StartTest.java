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
        phone.screenshot("/tmp/t3.png");
        System.out.println(phone.text());
    }
}
