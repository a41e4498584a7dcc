package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A named record store whose records are entries: each record begins with its entry name written
 * by writeUTF, followed by the payload.
 */
public class Archive {
	public RecordStore store;
	public String name;

	/** True while this archive holds an open reference to the store. */
	private boolean opened;

	/** Opens the record store of that name, creating it when missing. */
	public Archive(String name) {
		this.name = name;
		this.reopen();
	}

	/** Tells whether a record store of that name exists. */
	public static boolean exists(String storeName) {
		String[] names = RecordStore.listRecordStores();
		// listRecordStores returns null when no store exists.
		if (names == null || storeName == null) return false;
		for (int i = 0; i < names.length; i++) {
			if (storeName.equals(names[i])) return true;
		}
		return false;
	}

	/**
	 * Returns the entry whose record starts with entryName; a record holding only the name is added
	 * when there is none, so the returned recordId is always valid while the store is open.
	 */
	public ArchiveEntry openEntry(String entryName) {
		int id = this.findRecord(entryName);
		// If the store is null or the add fails, the entry is made with id -1.
		if (id < 0 && this.store != null) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				// writeUTF writes a 2-byte length before the text, which is why findRecord skips
				// records shorter than 2 bytes.
				out.writeUTF(entryName);
				out.close();
				byte[] data = bytes.toByteArray();
				id = this.store.addRecord(data, 0, data.length);
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}
		return new ArchiveEntry(this, id, entryName);
	}

	public ArchiveEntry open(String entryName) { return this.openEntry(entryName); }

	public ArchiveEntry getEntry(String entryName) { return this.openEntry(entryName); }

	public boolean hasEntry(String entryName) {
		return this.findRecord(entryName) >= 0;
	}

	/** Closes the store; a second call does nothing. */
	public void close() {
		if (this.opened && this.store != null) {
			// The flag is cleared before closing, so a close that fails is not tried again.
			this.opened = false;
			try {
				this.store.closeRecordStore();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void close(Archive archive) { archive.close(); }

	public static void closeArchive(Archive archive) { archive.close(); }

	/** Reopens a closed archive under its name. */
	public static void open(Archive archive) {
		if (!archive.opened) archive.reopen();
	}

	/** Closes for good and drops the store reference. */
	public void release() {
		this.close();
		this.store = null;
	}

	private void reopen() {
		try {
			// Passing true creates the store when it is missing.
			this.store = RecordStore.openRecordStore(this.name, true);
			// opened is set only after the open succeeds; on failure the earlier state stays.
			this.opened = true;
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	/** Returns the id of the record whose leading string is entryName, or -1. */
	private int findRecord(String entryName) {
		if (this.store == null || !this.opened || entryName == null) return -1;
		RecordEnumeration records = null;
		try {
			// No filter and no order are given, so when names repeat, whichever match comes up
			// first is returned.
			records = this.store.enumerateRecords(null, null, false);
			while (records.hasNextElement()) {
				int id = records.nextRecordId();
				byte[] data = this.store.getRecord(id);
				if (data == null || data.length < 2) continue;
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					String recordName = in.readUTF();
					in.close();
					if (entryName.equals(recordName)) return id;
				} catch (IOException ex) {
					// Not an entry record; skip it.
				}
			}
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		} finally {
			// The enumeration is destroyed on every path, including the early return.
			if (records != null) records.destroy();
		}
		return -1;
	}
}
