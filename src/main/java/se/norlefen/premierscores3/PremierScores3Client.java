/*
 * Runs the score app's MIDlet lifecycle and keeps user settings in the device record store. On
 * first start it may open and at once close one HTTP connection, then shows a splash screen; later
 * starts only show the existing view again. Coming to the foreground installs a new
 * ScoreDataLoader and ScoreScreen. Messages 1 and 2 change the sound and vibrate flags and save
 * all settings, which onSetup reads back in the same order.
 */
package se.norlefen.premierscores3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import se.norlefen.aclient.AppMidlet;
import se.norlefen.aclient.SplashCanvas;

public class PremierScores3Client extends AppMidlet {

	protected void startApp() {
		// A null display marks the first start; otherwise this is a resume and the current view is
		// shown again.
		if (display == null) {
			display = Display.getDisplay(this);

			String version = getVersion();

			Connection connection = null;
			try {
				// Opened only when EARLY-CONN is exactly "true"; it is closed at once, and any
				// error is swallowed so startup still reaches the splash screen.
				if ("true".equals(getAppProperty("EARLY-CONN"))) {
					connection = Connector.open("http://vip.scoresapp.example/scores/j2me", Connector.READ_WRITE, true);
				}
			} catch (Exception ex) {
			} finally {
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception ex) {
					}
					connection = null;
				}
			}

			startWithSplash(display, new SplashCanvas("/gfx-splash.png", 0x000000, 0xffffff, version, 0xffffff), 250);
		} else {
			display.setCurrent(view);
		}
	}

	protected void onStateChanged(boolean foreground) {
		if (foreground) {
			setController(new ScoreDataLoader());
			setView(new ScoreScreen());
		} else {
			// On leaving the foreground, the view gets message 1 only when checkRemoteId returns
			// true.
			if (((ScoreScreen)view).checkRemoteId()) {
				view.dispatch(1, null);
			}
		}
	}

	protected void pauseApp() {
		super.pauseApp();
	}

	protected void destroyApp(boolean unconditional) {
		super.destroyApp(unconditional);
	}

	protected void onMessage(int type, Object value) {
		boolean saveSettings = false;

		switch (type) {
			case 1:
				// Non-Boolean values are ignored and nothing is saved.
				if (value instanceof Boolean) {
					Settings.soundOnChange = (Boolean)value;
					saveSettings = true;
				}
				break;
			case 2:
				if (value instanceof Boolean) {
					Settings.vibrateOnChange = (Boolean)value;
					saveSettings = true;
				}
				break;
		}

		if (saveSettings) {
			saveSettings();
		}
	}

	protected void onSetup() {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {
			byte[] b = readRecord("ps3settings");
			if (b != null) {
				bais = new ByteArrayInputStream(b);
				dis = new DataInputStream(bais);

				// Read order must match saveSettings: team name, sound flag, vibrate flag. With no
				// record, Settings keeps its current values.
				Settings.teamName = dis.readUTF();
				Settings.soundOnChange = dis.readBoolean();
				Settings.vibrateOnChange = dis.readBoolean();
			}
		} catch (Exception ex) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception ex) {
				}
			}

			if (bais != null) {
				try {
					bais.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	protected byte[] readRecord(String recordStoreName) {
		RecordStore recordStore = null;
		byte[] record = null;

		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);

			// An empty store yields null; only record 1 is read.
			if (recordStore.getNumRecords() > 0) {
				record = recordStore.getRecord(1);
			}
		} catch (Exception ex) {
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}

		return record;
	}

	protected void saveSettings() {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;

		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			dos.writeUTF(Settings.teamName);
			dos.writeBoolean(Settings.soundOnChange);
			dos.writeBoolean(Settings.vibrateOnChange);

			writeRecord("ps3settings", baos.toByteArray());
		} catch (Exception ex) {
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception ex) {
				}
			}

			if (baos != null) {
				try {
					baos.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	protected void writeRecord(String recordStoreName, byte[] data) {
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);

			// The first write adds the record, which in a new store gets ID 1; later writes
			// overwrite record 1.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
		} catch (Exception ex) {
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
	}
}
