/*
 * Checks the settings record through load and save round trips, a record read after its archive
 * has closed, the storage check, two billing requests that must both fail, and HUD and dialog
 * messages.
 */
package unnamed;

import static org.junit.Assert.*;

import com.gardelin.engine.framework.IUMidlet;
import com.gardelin.engine.framework.IUMidletBase;

import org.junit.Test;

/** The settings record, the storage check, the billing requests and the messages. */
public class SettingsTest extends GameTestCase {
	@Test
	public void theSettingsRecordHoldsTheBestLevelAndScore() throws Exception {
		assertTrue(Archive.exists("two"));
		// bestLevel is zeroed in memory, so the 1 after loadSettings must come from the record.
		SettingsStore.bestLevel = 0;
		SettingsStore.loadSettings();
		assertEquals(1, SettingsStore.bestLevel);
		Entity soldier = soldierAt("soldier1", 0.0F, -150.0F);
		soldier.applyDamage(-200, false);
		soldier.onHit(player);
		sleep(300);
		// After a kill, the record holds a best score of 1, read back the same way.
		SettingsStore.bestScore = 0;
		SettingsStore.loadSettings();
		assertEquals(1, SettingsStore.bestScore);
		// Saved with sound on and cleared in memory, loadSettings must restore true.
		SettingsStore.soundOn = true;
		SettingsStore.saveSettings();
		SettingsStore.soundOn = false;
		SettingsStore.loadSettings();
		assertTrue(SettingsStore.soundOn);
	}

	@Test
	public void aRecordThatCannotBeReadGivesNoEarlierRecordsData() throws Exception {
		Archive archive = new Archive("two");
		ArchiveEntry entry = archive.open("two");
		new RecordInputStream(entry);
		archive.close();
		// A second stream opens on the entry after the archive closed; the static readInt must
		// then throw IOException rather than return data.
		new RecordInputStream(entry);
		try {
			RecordInputStream.readInt();
			fail();
		} catch (java.io.IOException e) {
		}
	}

	@Test
	public void theStorageCheckReadsBackWhatItWrote() {
		assertTrue(((IUMidlet) IUMidletBase.instance).checkStorage());
	}

	@Test
	public void billingRequestsCheckTheKeysAndEndUnpaid() {
		SettingsStore store = SettingsStore.instance;
		int requests = store.session.requestCount;
		try {
			// Index 2 must throw without counting a request.
			store.requestByIndex(2);
			fail();
		} catch (SettingsException e) {
			assertEquals(requests, store.session.requestCount);
		}

		// With keys 3, 4 and 5, requestByKey counts one request, throws, and leaves the session
		// unpaid.
		SettingsStore.store.key1 = 3;
		SettingsStore.store.key2 = 4;
		SettingsStore.store.key3 = 5;
		try {
			store.requestByKey();
			fail();
		} catch (SettingsException e) {
			assertEquals(requests + 1, store.session.requestCount);
			assertFalse(Session.paid);
		}
	}

	@Test
	public void messagesShowWhatTheyAreGiven() {
		Hud.instance.showText("HELLO", 0);
		assertTrue(Hud.instance.textBox.active);
		assertEquals("HELLO", Hud.instance.textBox.text);
		Hud.instance.showImage("/textures/hint.png", 0);
		assertNotNull(Hud.instance.image);
		DialogScreen dialog = new DialogScreen();
		dialog.showMessage("/textures/fireflamew_36x34.png");
		// The image message builds one figure in the dialog's model.
		assertEquals(1, ((FigureGroup) dialog.world).figures.size());
	}
}
