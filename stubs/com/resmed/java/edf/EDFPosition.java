/*
 * STAND-IN for the EDF library the night profile code imports, which its maker does not publish.
 * It reads EDF and EDF+ files (the public European Data Format) with only the members that code calls.
 */
package com.resmed.java.edf;

/**
 * A data record of the file.
 */
public class EDFPosition {
	private final int recordIndex;
	private final long filePosition;

	EDFPosition(int recordIndex, long filePosition) {
		this.recordIndex = recordIndex;
		this.filePosition = filePosition;
	}

	int getRecordIndex() {
		return recordIndex;
	}

	/**
	 * The byte offset of the record in the file.
	 */
	public long getFilePosition() {
		return filePosition;
	}
}
