/*
 * STAND-IN for the EDF library the night profile code imports, which its maker does not publish.
 * It reads EDF and EDF+ files (the public European Data Format) with only the members that code calls.
 */
package com.resmed.java.edf.header;

/**
 * The signal header fields that a signal answers by getProperty, in the order the header holds them.
 */
public enum EDFHeaderProperties {
	PHYSICAL_MIN,
	PHYSICAL_MAX,
	DIGITAL_MIN,
	DIGITAL_MAX
}
