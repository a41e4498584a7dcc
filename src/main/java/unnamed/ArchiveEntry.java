package unnamed;

/**
 * One named record of an Archive.
 */
public class ArchiveEntry {
	public Archive archive;
	/**
	 * This is -1 when the record could not be found or added.
	 */
	public int recordId;
	public String name;

	public ArchiveEntry(Archive archive, int recordId, String name) {
		this.archive = archive;
		this.recordId = recordId;
		this.name = name;
	}
}
