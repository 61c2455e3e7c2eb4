/*
 * STAND-IN for the EDF library the night profile code imports, which its maker does not publish.
 * It reads EDF and EDF+ files (the public European Data Format) with only the members that code calls.
 */
package com.resmed.java.edf.signals;

import com.resmed.java.edf.header.EDFHeaderProperties;

import java.util.EnumMap;
import java.util.Map;

/**
 * One signal of the file: its label, its header fields, and where its samples lie in each data
 * record. T is the kind of value its samples carry.
 */
public class EDFSignal<T> {
	private final String label;
	private final int samplesPerRecord;
	private final int offsetInRecord;
	private final Map<EDFHeaderProperties, String> properties;

	public EDFSignal(String label, int samplesPerRecord, int offsetInRecord, Map<EDFHeaderProperties, String> properties) {
		this.label = label;
		this.samplesPerRecord = samplesPerRecord;
		this.offsetInRecord = offsetInRecord;
		this.properties = new EnumMap<>(properties);
	}

	public String getLabel() {
		return label;
	}

	public String getProperty(EDFHeaderProperties property) {
		return properties.get(property);
	}

	public int getSamplesPerRecord() {
		return samplesPerRecord;
	}

	/**
	 * Bytes from the start of a data record to this signal's first sample.
	 */
	public int getOffsetInRecord() {
		return offsetInRecord;
	}
}
