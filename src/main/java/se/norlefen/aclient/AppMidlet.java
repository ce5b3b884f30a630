package se.norlefen.aclient;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Base class for application MIDlets.
 * 
 * Derived MIDlets implement onSetup (called before the view is initialized), onMessage and
 * onStateChanged (called with true before and with false after initialization), and set
 * their controller and view with setController and setView.
 */
public abstract class AppMidlet
	extends MIDlet
	implements Runnable
{
	/**
	 * Set by the constructor, so the most recently constructed MIDlet wins; getInstance,
	 * getDisplay, openUrl and vibrate all read it.
	 */
	private static AppMidlet instance = null;
	/** The active {@link Display} */
	public Display display = null;
	/** The {@link Controller} associated with this MIDlet */
	public Controller controller = null;
	/** The root display item */
	public BaseCanvas view = null;

	/**
	 * Set only after setup fully completes, so a second call to run repeats setup only if the
	 * earlier one returned early.
	 */
	private boolean started = false;

	//splash screen
	private int splashDelay = 0;
	/** The active splash screen */
	public SplashCanvas canvas = null;

	private String cid = null;

	/**
	 * Instantiates a new AppMidlet.
	 */
	public AppMidlet()
	{
		instance = this;
	}

	protected abstract void onStateChanged(boolean backgrounded);
	protected abstract void onMessage(int result, Object args);
	protected abstract void onSetup();
	
	/**
	 * Gets the active instance.
	 * 
	 * @return the active instance
	 */
	public static AppMidlet getInstance()
	{
		return instance;
	}

	/**
	 * Gets the active {@link Display}.
	 * 
	 * @return the active display
	 */
	public static Display getDisplay()
	{
		return instance.display;
	}

	/**
	 * To be called by {@link #startApp} to start a splash screen.
	 * 
	 * @param display  a {@link Display} instance
	 * @param canvas  a {@link SplashCanvas} that is displayed while the UI of the derived MIDlet
	 * is initialized
	 * @param splashDelay  a delay (milliseconds) before initialization starts. If a cid-url is
	 * configured, the fetching of the cid will start after the delay has passed.
	 */
	protected void startWithSplash(Display display, SplashCanvas canvas, int splashDelay)
	{
		this.display = display;
		this.canvas = canvas;

		this.splashDelay = splashDelay;

		display.setCurrent(canvas);
		
		// Setup runs on its own thread so the splash canvas stays on screen during the delay and
		// initialization, and the caller returns at once.
		new Thread(this).start();
	}

	/**
	 * Does nothing.
	 */
	protected void pauseApp()
	{
	}

	/**
	 * Releases the view and shuts down the controller.
	 */
	protected void destroyApp(boolean unconditional)
	{
		try {
			if (view != null) {
				view.reset();
				view = null;
			}

			if (controller != null) {
				controller.shutdown();
				controller = null;
			}
			display = null;
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Reads the key settings, creates the UI, fetches the cid if needed and starts the controller.
	 */
	public void run()
	{
		// Defaults used when a descriptor property is missing or not an integer; each property
		// falls back on its own.
		int lsk = -6;
		int rsk = -7;
		int bsk = -1;
		int accHeight = 0;
		int accPadding = 0;


		if (!started) {
			try {
				// Keeps the splash visible for at least splashDelay ms; an interrupt only shortens
				// the wait.
				Thread.sleep(splashDelay);
			}
			catch (Exception ex) {
			}

			try {
				String lsb = getAppProperty("LeftSoftButton");
				if (lsb != null)
					lsk = Integer.parseInt(lsb);
			}
			catch (Exception ex) {
			}

			try {
				String rsb = getAppProperty("RightSoftButton");
				if (rsb != null)
					rsk = Integer.parseInt(rsb);
			}
			catch (Exception ex) {
			}

			try {
				String bsb = getAppProperty("BackButton");
				if (bsb != null)
					bsk = Integer.parseInt(bsb);
			}
			catch (Exception ex) {
			}

			try {
				String acch = getAppProperty("ACC-HEIGHT");
				if (acch != null)
					accHeight = Integer.parseInt(acch);
			}
			catch (Exception ex) {
			}
			
			try {
				String accp = getAppProperty("ACC-PADD");
				if (accp != null)
					accPadding = Integer.parseInt(accp);
			}
			catch (Exception ex) {
			}

			onSetup();
			// Called with true before the view is laid out and with false only after
			// initialization and any cid fetch succeed.
			onStateChanged(true);
			// onSetup must have called setView and setController; otherwise setup stops here and
			// the splash stays current.
			if (view == null || controller == null) {
				System.out.println("run: view or model is null");
				return;
			}

			view.setLayout(lsk, rsk, bsk, accHeight, accPadding);
			view.initialize();

			// The view is already initialized here, so a failed fetch can show it, clean it up and
			// exit the MIDlet.
			if (needsCidFetch()) {
				try {
					fetchCid();
				}
				catch (Exception ex) {
					switchScreen(false);
					view.onCleanup();
					exit();
					return;
				}
			}

			onStateChanged(false);
			controller.startScheduler();
			started = true;
		}
	}

	/**
	 * Sets the active controller.
	 */
	public void setController(Controller controller)
	{
		// Either setter may be called first; the later call links controller and view both ways.
		this.controller = controller;
		if (view != null) {
			controller.listener = view;
			view.controller = controller;
		}
	}

	/**
	 * Sets the active view.
	 */
	public void setView(BaseCanvas view)
	{
		this.view = view;

		if (controller != null) {
			controller.listener = view;
			view.controller = controller;
		}
	}

	/**
	 * Switches between the splash canvas and the root view.
	 * 
	 * @param splash  true for the splash canvas to become active,
	 * false for the root view to become active
	 */
	public void switchScreen(boolean splash)
	{
		if (splash)
			display.setCurrent(canvas);
		else
			display.setCurrent(view);
	}

	/**
	 * Dismisses the splash screen.
	 */
	public void dismissSplash()
	{
		if (canvas != null) {
			Display.getDisplay(this).setCurrent(view);

			canvas.stop();
			canvas = null;
			System.gc();
		}
	}

	/**
	 * The store holds at most one record, with id 1. Any failure leaves cid null. Bytes use the
	 * default encoding, matching saveCid.
	 */
	private void loadCid()
	{
		try {
			RecordStore rs = RecordStore.openRecordStore("LOCALCID", true);
			if (rs.getNumRecords() > 0) {
				byte[] idb = rs.getRecord(1);
				cid = new String(idb);
			}
			rs.closeRecordStore();
		}
		catch (Exception ex) {
		}
	}
	private void saveCid()
	{
		try {
			byte[] idb = cid.getBytes();

			RecordStore rs = RecordStore.openRecordStore("LOCALCID", true);
			// The first save adds the only record; later saves overwrite record 1.
			if (rs.getNumRecords() == 0)
				rs.addRecord(idb, 0, idb.length);
			else
				rs.setRecord(1, idb, 0, idb.length);
			rs.closeRecordStore();
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Gets the local cid.
	 * 
	 * @return the local cid string
	 */
	public String getCid()
	{
		// Lookup order: cached value, then the descriptor's CID, then the record store. A
		// descriptor CID hides a stored one.
		if (cid == null) {
			cid = getAppProperty("CID");

			if (cid == null)
				loadCid();
		}
		return cid;
	}

	/**
	 * Sets the cid and stores it persistently.
	 * 
	 * @param cid  a cid string
	 */
	public void setCid(String cid)
	{
		this.cid = cid;
		saveCid();
	}

	/**
	 * Gets the version as specified in the application descriptor.
	 * 
	 * @return the version string
	 */
	public String getVersion()
	{
		return getAppProperty("MIDlet-Version");
	}

	/**
	 * Loads an image (normally located in the application JAR file).
	 * 
	 * @param res  a resource string (specifying the image's location)
	 * @return the loaded image, or null on failure
	 */
	public static Image loadImage(String res)
	{
		Image img = null;
		try {
			img = Image.createImage(res);
		}
		catch (IOException ex) {
			System.err.println(ex);
		}
		return img;
	}

	/**
	 * Switches to the specified url and quits the MIDlet. This will lose any information
	 * that is held by the Controller object of the MIDlet. To minimize data loss, the MIDlet
	 * should save what information it can before calling this method.
	 * 
	 * @param url  the URL to switch to
	 */
	public static void openUrl(String url)
	{
		AppMidlet m = getInstance();
		try {
			// If platformRequest throws, destroyApp and notifyDestroyed are skipped and the MIDlet
			// keeps running.
			m.platformRequest(url);
			m.destroyApp(true);
			m.notifyDestroyed();
		}
		catch (Exception ex) {
			//ignore failure (leave the MIDlet running)
		}
	}

	public static void vibrate(int ms)
	{
		AppMidlet m = getInstance();
		Display d = Display.getDisplay(m);
		d.vibrate(ms);
	}
	
	public void exit()
	{
		try {
			destroyApp(true /* unconditional */);
			notifyDestroyed();
		}
		catch (Exception ex) {
			// notifyDestroyed is still attempted when the first try fails.
			notifyDestroyed();
		}
	}
	
	//initialization of cid is required?
	private boolean needsCidFetch()
	{
		// A fetch is needed only when no cid exists in memory, descriptor or store and a CCID-URL
		// is configured.
		if (getCid() == null && getAppProperty("CCID-URL") != null)
			return true;
		return false;
	}
	
	//fetch and store cid from corresponding web page
	private void fetchCid() throws Exception
	{
		// The body is read with readUTF, so it must start with a two-byte length followed by
		// modified UTF-8. A non-OK status throws, and run then exits.
		HttpConnection hc = (HttpConnection) Connector.open(getAppProperty("CCID-URL"), Connector.READ, true);
		if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
			DataInputStream dis = hc.openDataInputStream();
			String cid = dis.readUTF();
			AppMidlet.getInstance().setCid(cid);
		}
		else
			throw new IOException("HTTP error"); 		    	
	}
}
