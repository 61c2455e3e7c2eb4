/*
 * STAND-IN for the EDF library the night profile code imports, which its maker does not publish.
 * It reads EDF and EDF+ files (the public European Data Format) with only the members that code calls.
 */
package com.resmed.java.edf.datarecord;

/**
 * The physical values of one signal in one data record.
 */
public class EDFNumericalDataRecord {
	private final float[] values;

	public EDFNumericalDataRecord(float[] values) {
		this.values = values;
	}

	public float[] getValues() {
		return values;
	}
}
