package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Buffers data for an archive entry; the entry name is written first, and close() replaces the
 * entry's record with the buffered bytes. RecordInputStream reads it back.
 */
public class RecordOutputStream extends DataOutputStream {
	public ArchiveEntry entry;
	private ByteArrayOutputStream buffer;
	private boolean closed;

	public RecordOutputStream(ArchiveEntry entry) {
		// The buffer must go to super before any field is set, so it is read back from out.
		super(new ByteArrayOutputStream());
		this.buffer = (ByteArrayOutputStream) this.out;
		this.entry = entry;
		try {
			this.writeUTF(entry.name);
		} catch (IOException ex) {
			// A ByteArrayOutputStream does not fail.
			ex.printStackTrace();
		}
	}

	/** Commits the buffered bytes into the entry's record; a second call does nothing. */
	public void close() throws IOException {
		if (this.closed) return;
		// Marked closed before committing, so a second close does not repeat a failed write.
		this.closed = true;
		this.flush();
		byte[] data = this.buffer.toByteArray();
		super.close();

		RecordStore store = this.entry.archive.store;
		if (store == null) throw new IOException("archive not open");
		try {
			// Replaces the whole record; the entry must already own recordId.
			store.setRecord(this.entry.recordId, data, 0, data.length);
		} catch (RecordStoreException ex) {
			throw new IOException(ex.toString());
		}
	}
}
