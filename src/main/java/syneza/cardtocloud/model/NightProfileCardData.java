/*
 * Carries the night profile result that GET /nightprofileInformation returns as JSON. It bundles
 * the night profile data string, the number of night profile sessions whose CRC check failed, and
 * the card serial number. Every field is set in the constructor or through setters.
 */
package syneza.cardtocloud.model;

public class NightProfileCardData {
	private String nightProfileData;
	/**
	 * Counts sessions, not individual records or samples.
	 */
	private int numNightProfileSessionsWithBadCrc;
	private String serialNumber;

	public String getNightProfileData() {
		return nightProfileData;
	}
	
	public int getNumNightProfileSessionsWithBadCrc() {
		return numNightProfileSessionsWithBadCrc;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}

	public void setNightProfileData(String nightProfileData) {
		this.nightProfileData = nightProfileData;
	}

	public void setNumNightProfileSessionsWithBadCrc(
			int numNightProfileSessionsWithBadCrc) {
		this.numNightProfileSessionsWithBadCrc = numNightProfileSessionsWithBadCrc;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * The only constructor, so every instance is built with all three values supplied.
	 */
	public NightProfileCardData(String nightProfileData,
			int numNightProfileSessionsWithBadCrc, String serialNumber) {
		this.nightProfileData = nightProfileData;
		this.numNightProfileSessionsWithBadCrc = numNightProfileSessionsWithBadCrc;
		this.serialNumber = serialNumber;
	}

}
