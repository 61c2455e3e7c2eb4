/*
 * STAND-IN for the EDF library the night profile code imports, which its maker does not publish.
 * It reads EDF and EDF+ files (the public European Data Format) with only the members that code calls.
 */
package com.resmed.java.edf.exceptions;

public class EDFComplianceException extends Exception {
	private static final long serialVersionUID = 1L;

	public EDFComplianceException(String message) {
		super(message);
	}
}
