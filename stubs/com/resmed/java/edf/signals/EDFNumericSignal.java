/*
 * STAND-IN for the EDF library the night profile code imports, which its maker does not publish.
 * It reads EDF and EDF+ files (the public European Data Format) with only the members that code calls.
 */
package com.resmed.java.edf.signals;

import com.resmed.java.edf.header.EDFHeaderProperties;

import java.util.Map;

/**
 * A signal of 16-bit samples, turned into physical values through its digital and physical range.
 */
public class EDFNumericSignal extends EDFSignal<Float> {
	private final double physicalMin;
	private final double digitalMin;
	private final double scale;

	public EDFNumericSignal(String label, int samplesPerRecord, int offsetInRecord, Map<EDFHeaderProperties, String> properties) {
		super(label, samplesPerRecord, offsetInRecord, properties);
		physicalMin = Double.parseDouble(getProperty(EDFHeaderProperties.PHYSICAL_MIN));
		digitalMin = Double.parseDouble(getProperty(EDFHeaderProperties.DIGITAL_MIN));
		double physicalMax = Double.parseDouble(getProperty(EDFHeaderProperties.PHYSICAL_MAX));
		double digitalMax = Double.parseDouble(getProperty(EDFHeaderProperties.DIGITAL_MAX));
		scale = (physicalMax - physicalMin) / (digitalMax - digitalMin);
	}

	public float toPhysical(short digital) {
		return (float) ((digital - digitalMin) * scale + physicalMin);
	}
}
