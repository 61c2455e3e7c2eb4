/*
 * Holds the settings that PUT /cardSettings reads from its JSON body and hands to
 * CardService.writeSettingsToCard. The fields cover a target volume, CRC and ECP file contents or
 * names, a settings JSON string and a Pacific flag. Jackson fills the fields through the
 * no-argument constructor and setters, while code can use the all-fields constructor instead.
 */
package syneza.cardtocloud.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CardSettings
{
	private String volume;
	private String crcFile;
	private String ecpFile;
	private String settingsJson;
	
	/**
	 * The annotation makes Jackson treat this field as a property under its own name, isPacific,
	 * in addition to the name it derives from setPacific and isPacific().
	 */
	@JsonProperty
	private boolean isPacific;

	public CardSettings()
	{
		//jackson needs a noop constructor
	}

	public void setVolume(String volume)
	{
		this.volume = volume;
	}

	public void setCrcFile(String crcFile)
	{
		this.crcFile = crcFile;
	}

	public void setEcpFile(String ecpFile)
	{
		this.ecpFile = ecpFile;
	}

	public void setSettingsJson(String settingsJson)
	{
		this.settingsJson = settingsJson;
	}

	@JsonProperty
	public void setPacific(boolean isPacific)
	{
		this.isPacific = isPacific;
	}

	public String getVolume()
	{
		return volume;
	}

	public String getCrcFile()
	{
		return crcFile;
	}

	public String getEcpFile()
	{
		return ecpFile;
	}

	public String getSettingsJson()
	{
		return settingsJson;
	}

	public boolean isPacific()
	{
		return isPacific;
	}

	/**
	 * Assigns every field at once, for code that builds settings without going through JSON.
	 */
	public CardSettings(String volume, String crcFile, String ecpFile,
					  String settingsJson, boolean isPacific)
	{
		this.volume = volume;
		this.crcFile = crcFile;
		this.ecpFile = ecpFile;
		this.settingsJson = settingsJson;
		this.isPacific = isPacific;
	}

}
