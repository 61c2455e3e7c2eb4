/*
 * STAND-IN for the EDF library the night profile code imports, which its maker does not publish.
 * It reads EDF and EDF+ files (the public European Data Format) with only the members that code calls.
 */
package com.resmed.java.edf.header;

import com.resmed.java.edf.exceptions.EDFParseException;
import com.resmed.java.edf.signals.EDFNumericSignal;
import com.resmed.java.edf.signals.EDFSignal;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * The fixed 256-byte header and the 256 bytes per signal that follow it.
 */
public class EDFHeader {
	public static final int FIXED_HEADER_LENGTH = 256;
	public static final int SIGNAL_HEADER_LENGTH = 256;
	private static final String ANNOTATIONS_LABEL = "EDF Annotations";

	private final Date startDate;
	private final int numberOfDataRecords;
	private final EDFSignal<?>[] signals;
	private final int sumSignalDataSample;

	public EDFHeader(byte[] fixedHeader, byte[] signalHeaders) throws EDFParseException {
		numberOfDataRecords = parseInt(text(fixedHeader, 236, 8));
		startDate = parseDate(text(fixedHeader, 168, 8) + " " + text(fixedHeader, 176, 8));

		int ns = signalHeaders.length / SIGNAL_HEADER_LENGTH;
		signals = new EDFSignal<?>[ns];
		int offsetInRecord = 0;
		for (int i = 0; i < ns; i++) {
			String label = text(signalHeaders, 16 * i, 16);
			// label 16, transducer 80, dimension 8, then the four ranges of 8 bytes each
			Map<EDFHeaderProperties, String> properties = new EnumMap<>(EDFHeaderProperties.class);
			EDFHeaderProperties[] ranges = EDFHeaderProperties.values();
			for (int r = 0; r < ranges.length; r++) {
				properties.put(ranges[r], text(signalHeaders, ns * (16 + 80 + 8 + 8 * r) + 8 * i, 8));
			}
			// prefiltering 80, then samples per record 8
			int samples = parseInt(text(signalHeaders, ns * (16 + 80 + 8 + 32 + 80) + 8 * i, 8));
			try {
				signals[i] = ANNOTATIONS_LABEL.equals(label)
						? new EDFSignal<String>(label, samples, offsetInRecord, properties)
						: new EDFNumericSignal(label, samples, offsetInRecord, properties);
			} catch (NumberFormatException e) {
				throw new EDFParseException("Invalid range of signal " + label);
			}
			offsetInRecord += 2 * samples;
		}
		sumSignalDataSample = offsetInRecord / 2;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Null when the file has no signal of that label.
	 */
	public EDFSignal<?> getSignal(String label) {
		for (EDFSignal<?> signal : signals) {
			if (signal.getLabel().equals(label)) {
				return signal;
			}
		}
		return null;
	}

	public EDFSignal<?>[] getSignals() {
		return signals.clone();
	}

	/**
	 * Samples per data record over all signals.
	 */
	public int getSumSignalDataSample() {
		return sumSignalDataSample;
	}

	/**
	 * -1 while the recorder is still writing the file.
	 */
	public int getNumberOfDataRecords() {
		return numberOfDataRecords;
	}

	private static String text(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length, StandardCharsets.US_ASCII).trim();
	}

	private static int parseInt(String value) throws EDFParseException {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new EDFParseException("Not a number: '" + value + "'");
		}
	}

	private static Date parseDate(String value) throws EDFParseException {
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH.mm.ss");
		// EDF years 85 to 99 are 1985 to 1999, 00 to 84 are 2000 to 2084.
		format.set2DigitYearStart(new GregorianCalendar(1985, 0, 1).getTime());
		format.setLenient(false);
		try {
			return format.parse(value);
		} catch (ParseException e) {
			throw new EDFParseException("Invalid start date and time: '" + value + "'");
		}
	}
}
