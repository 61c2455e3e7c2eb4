/*
 * Publishes card access as JSON over HTTP, with every endpoint delegating to the injected
 * CardService. GET /cardInformation returns general card information, and GET
 * /cardSettings/volumes returns writeable volumes. PUT /cardSettings writes settings from a
 * CardSettings body. Three further GET endpoints take the same five query parameters:
 * serialNumber, metaDataId, versionId, startDate and nightProfileEnabled. These pass through
 * validateAndGetCardInfo into a CardInfo, which the matching "IfCardIsSame" service method
 * receives. Each successful call returns 200 with the service result as the entity. Exceptions,
 * including the IllegalArgumentException from validation, leave the method unhandled.
 */
package syneza.cardtocloud.jaxrs;

import com.google.common.base.Strings;

import syneza.cardtocloud.CardInfo;
import syneza.cardtocloud.CardInformation;
import syneza.cardtocloud.FlowGenCardFilesContent;
import syneza.cardtocloud.FlowGenCardSettings;
import syneza.cardtocloud.cardsettings.WriteableVolumeList;
import syneza.cardtocloud.model.CardSettings;
import syneza.cardtocloud.model.NightProfileCardData;
import syneza.cardtocloud.service.CardService;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/")
public class CardResource
{
	/**
	 * Set once by the injected constructor and shared by every request this instance serves.
	 */
	private final CardService cardService;
	/**
	 * Message for the IllegalArgumentException thrown when any card-identity query parameter is
	 * missing.
	 */
	private static final String INVALID_PARAMS = "Invalid Params";
	
	@Path("/cardInformation")
	@GET
	@Produces("application/json")
	public Response getCardInformation() throws Exception
	{
		// Needs no parameters, unlike the identity-checked endpoints below.
		CardInformation cardInformation = cardService.getCardInformation();
		
		return Response.ok(cardInformation).build();
	}

	@Path("/settingsInformation")
	@GET
	@Produces("application/json")
	public Response getSettingsDataOnCard(@QueryParam("serialNumber") String serialNo,
										  @QueryParam("metaDataId") String metaDataId,
										  @QueryParam("versionId") String versionId,
										  @QueryParam("startDate") String startDate,
										  @QueryParam("nightProfileEnabled") String nightProfileEnabled) throws Exception
	{
		
		// Validation runs before the service is touched. A request with serialNumber empty throws
		// here and the service method is never called.
		CardInfo cardInfo = validateAndGetCardInfo(serialNo, metaDataId,
				versionId, startDate, nightProfileEnabled);

		FlowGenCardSettings settingsData = cardService.findSettingsDataOnCardIfCardIsSame(cardInfo);
		
		return Response.ok(settingsData).build();
	}

	@Path("/summaryInformation")
	@GET
	@Produces("application/json")
	public Response getSummaryDataOnCard(@QueryParam("serialNumber") String serialNo,
										 @QueryParam("metaDataId") String metaDataId,
										 @QueryParam("versionId") String versionId,
										 @QueryParam("startDate") String startDate,
										 @QueryParam("nightProfileEnabled") String nightProfileEnabled) throws Exception
	{
		
		CardInfo cardInfo = validateAndGetCardInfo(serialNo, metaDataId,
				versionId, startDate, nightProfileEnabled);

		// Same five-parameter contract as the settings endpoint; only the service method and
		// result type differ.
		FlowGenCardFilesContent summaryData = cardService.findSummaryDataOnCardIfCardIsSame(cardInfo);
		
		return Response.ok(summaryData).build();
	}

	@Path("/nightprofileInformation")
	@GET
	@Produces("application/json")
	public Response getNightProfileDataOnCard(@QueryParam("serialNumber") String serialNo,
											  @QueryParam("metaDataId") String metaDataId,
											  @QueryParam("versionId") String versionId,
											  @QueryParam("startDate") String startDate,
											  @QueryParam("nightProfileEnabled") String nightProfileEnabled) throws Exception
	{
		
		CardInfo cardInfo = validateAndGetCardInfo(serialNo, metaDataId,
				versionId, startDate, nightProfileEnabled);

		// Night profile data comes back as a NightProfileCardData, carrying the data string, the
		// bad-CRC session count and the serial number.
		NightProfileCardData data = cardService.findNightProfileOnCardIfCardIsSame(cardInfo);
		
		return Response.ok(data).build();
	}
	
	@Path("/cardSettings")
	@PUT
	@Consumes("application/json")
	@Produces("application/json")
	public Response writeSettingsToCard(CardSettings cardSettings) throws Exception
	{
		// The response carries no entity, so a client sees only the 200 status on success.
		cardService.writeSettingsToCard(cardSettings);
		
		return Response.ok().build();
	}
	
	@Path("/cardSettings/volumes")
	@GET
	@Produces("application/json")
	public Response getVolumes() throws Exception
	{
		WriteableVolumeList volumeList = cardService.getVolumes();
		
		return Response.ok(volumeList).build();		
	}

	/**
	 * Validates first and then builds, so a CardInfo is never created from a missing parameter.
	 */
	private CardInfo validateAndGetCardInfo(String serialNo, String metaDataId,
			String versionId, String startDate, String nightProfileEnabled) {
		validateParams(serialNo, metaDataId, versionId, startDate,
				nightProfileEnabled);
		return getCardInfo(serialNo, metaDataId, versionId, startDate,
				nightProfileEnabled);
	}

	private CardInfo getCardInfo(String serialNo, String metaDataId,
			String versionId, String startDate, String nightProfileEnabled) {
		// All values stay raw strings here; neither startDate nor nightProfileEnabled is parsed in
		// this class.
		return new CardInfo(serialNo, metaDataId, versionId, startDate, nightProfileEnabled);
	}

	private void validateParams(String serialNo, String metaDataId,
			String versionId, String startDate, String nightProfileEnabled) {
		// Guava's isNullOrEmpty rejects both a missing parameter (null) and an empty one, such as
		// "?serialNumber=". A value made only of spaces passes.
		if (Strings.isNullOrEmpty(serialNo)
				|| Strings.isNullOrEmpty(metaDataId)
				|| Strings.isNullOrEmpty(versionId)
				|| Strings.isNullOrEmpty(startDate)
				|| Strings.isNullOrEmpty(nightProfileEnabled)) {
			throw new IllegalArgumentException(INVALID_PARAMS);
		}
	}
	
	/**
	 * Constructor injection keeps cardService final; no no-argument constructor exists.
	 */
	@Inject
	public CardResource(CardService cardService)
	{
		this.cardService = cardService;
	}

}
