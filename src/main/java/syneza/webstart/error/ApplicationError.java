/*
 * Lists the application's error codes, each pairing a string code sent to clients with the HTTP
 * status to reply with; the four device-related errors use 404 and the rest use 500.
 */
package syneza.webstart.error;

public enum ApplicationError {
	DEVICE_NOT_FOUND("deviceNotFoundError", 404),
	DEVICE_CHANGED("deviceChanged", 404),
	DEVICE_UNSUPPORTED("deviceUnsupported", 404),
	MULTIPLE_DEVICE_ERROR("multipleDeviceError", 404),
	DOWNLOAD_ERROR("downloadError", 500),
	HID_ERROR("hidError", 500),
	LOAD_LIBRARY_ERROR("loadLibraryError", 500),
	INITIALIZATION_ERROR("initializationError", 500),
	ALC_INITIALIZATION_ERROR("errorInitializingALCDeviceError", 500),
	DOWNLOAD_ALC_ERROR("errorDownloadingALCDevice", 500),
	UNEXPECTED_ERROR("unexpectedError", 500);
	
	/**
	 * Searches values() in order for an exact, case-sensitive match; e.g. "hidError" gives
	 * HID_ERROR, while "HidError", an unknown code or null gives null.
	 */
	public static ApplicationError getByErrorCode(String errCode) {
		if (errCode == null) return null;
		for(ApplicationError error : values()) {
			if(error.getErrorCode().equals(errCode)) {
				return error;
			}
		}
		return null;
	}
	
	private String errorCode;
	private int httpCode;
	
	private ApplicationError(String errorCode, int httpCode) {
		this.errorCode = errorCode;
		this.httpCode = httpCode;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public int getHttpCode() {
		return httpCode;
	}
}
