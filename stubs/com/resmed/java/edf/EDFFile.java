/*
 * STAND-IN for the EDF library the night profile code imports, which its maker does not publish.
 * It reads EDF and EDF+ files (the public European Data Format) with only the members that code calls.
 */
package com.resmed.java.edf;

import com.resmed.java.edf.datarecord.EDFNumericalDataRecord;
import com.resmed.java.edf.exceptions.EDFComplianceException;
import com.resmed.java.edf.exceptions.EDFParseException;
import com.resmed.java.edf.header.EDFHeader;
import com.resmed.java.edf.signals.EDFNumericSignal;
import com.resmed.java.edf.signals.EDFSignal;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An EDF or EDF+ file: its header and its data records of 16-bit little-endian samples.
 */
public class EDFFile implements Iterable<EDFPosition>, Closeable {
	private final File file;
	private final RandomAccessFile data;
	private final EDFHeader header;
	private final long dataStart;
	private final int recordLength;
	private final int numberOfRecords;

	public EDFFile(File file) throws EDFParseException, IOException {
		this.file = file;
		this.data = new RandomAccessFile(file, "r");
		try {
			byte[] fixedHeader = readBytes(0, EDFHeader.FIXED_HEADER_LENGTH);
			int ns = Integer.parseInt(new String(fixedHeader, 252, 4, "US-ASCII").trim());
			header = new EDFHeader(fixedHeader, readBytes(EDFHeader.FIXED_HEADER_LENGTH, ns * EDFHeader.SIGNAL_HEADER_LENGTH));
			dataStart = EDFHeader.FIXED_HEADER_LENGTH + (long) ns * EDFHeader.SIGNAL_HEADER_LENGTH;
			recordLength = 2 * header.getSumSignalDataSample();
			numberOfRecords = header.getNumberOfDataRecords() >= 0 || recordLength == 0
					? header.getNumberOfDataRecords()
					: (int) ((data.length() - dataStart) / recordLength);
		} catch (NumberFormatException e) {
			data.close();
			throw new EDFParseException("Invalid number of signals in " + file);
		} catch (IOException | EDFParseException | RuntimeException e) {
			data.close();
			throw e;
		}
	}

	public EDFHeader getHeader() {
		return header;
	}

	public File getFile() {
		return file;
	}

	public int getNbDataRecordPerSignal() {
		return numberOfRecords;
	}

	/**
	 * The record after the given one; the first for null, and null after the last.
	 */
	public EDFPosition next(EDFPosition position) {
		int index = position == null ? 0 : position.getRecordIndex() + 1;
		if (index >= numberOfRecords) {
			return null;
		}
		return new EDFPosition(index, dataStart + (long) index * recordLength);
	}

	@Override
	public Iterator<EDFPosition> iterator() {
		return new Iterator<EDFPosition>() {
			private EDFPosition following = EDFFile.this.next(null);

			@Override
			public boolean hasNext() {
				return following != null;
			}

			@Override
			public EDFPosition next() {
				if (following == null) {
					throw new NoSuchElementException();
				}
				EDFPosition current = following;
				following = EDFFile.this.next(current);
				return current;
			}
		};
	}

	/**
	 * The signal's raw bytes in that record.
	 */
	public byte[] readBytes(EDFSignal<?> signal, EDFPosition position) throws IOException, EDFComplianceException {
		long offset = position.getFilePosition() + signal.getOffsetInRecord();
		int length = 2 * signal.getSamplesPerRecord();
		if (offset + length > data.length()) {
			throw new EDFComplianceException(String.format("Record %d of %s ends past the end of the file", position.getRecordIndex(), file));
		}
		return readBytes(offset, length);
	}

	/**
	 * The signal's physical values in that record.
	 */
	public EDFNumericalDataRecord read(EDFNumericSignal signal, EDFPosition position) throws IOException, EDFComplianceException {
		ByteBuffer samples = ByteBuffer.wrap(readBytes(signal, position)).order(ByteOrder.LITTLE_ENDIAN);
		float[] values = new float[signal.getSamplesPerRecord()];
		for (int i = 0; i < values.length; i++) {
			values[i] = signal.toPhysical(samples.getShort());
		}
		return new EDFNumericalDataRecord(values);
	}

	@Override
	public void close() throws IOException {
		data.close();
	}

	private byte[] readBytes(long offset, int length) throws IOException {
		byte[] bytes = new byte[length];
		data.seek(offset);
		data.readFully(bytes);
		return bytes;
	}
}
