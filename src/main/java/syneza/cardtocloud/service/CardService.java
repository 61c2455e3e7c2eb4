/*
 * Reads settings, summary contents and night-profile data from a flow generator card, and writes
 * settings to a chosen card volume. Every read goes through FlowGenCardUtil, which locates the
 * card again on each call, so checkCardIsTheSame runs just before the data is fetched; if the card
 * now present differs from the caller's CardInfo, NewCardDetectedException("newCardDetected") is
 * thrown and no data is returned. A write erases the volume first and throws the same exception
 * type with "usedCardDetected" if the erase fails. Building the night-profile JSON and listing
 * volumes both run inside AccessController.doPrivileged.
 */
package syneza.cardtocloud.service;

import syneza.cardtocloud.CardInfo;
import syneza.cardtocloud.CardInformation;
import syneza.cardtocloud.CardVolumeLocator;
import syneza.cardtocloud.FlowGenCardFilesContent;
import syneza.cardtocloud.FlowGenCardSettings;
import syneza.cardtocloud.cardsettings.CardContentManager;
import syneza.cardtocloud.cardsettings.WriteableVolumeList;
import syneza.cardtocloud.exception.NewCardDetectedException;
import syneza.cardtocloud.model.CardSettings;
import syneza.cardtocloud.model.NightProfileCardData;
import syneza.cardtocloud.nightprofile.NightProfileData;
import syneza.cardtocloud.util.FlowGenCardUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

import org.json.JSONArray;

public class CardService {
	private final FlowGenCardUtil flowGenCardUtil;
	private final Logger logger;

	private static final String NEW_CARD_DETECTED = "newCardDetected";
	private static final String USED_CARD_DETECTED = "usedCardDetected";

	/**
	 * Static, so every CardService instance shares this one locator; only getVolumes uses it.
	 */
	private static CardVolumeLocator cardVolumeLocator = new CardVolumeLocator();

	//-----------------------------------------------------------------------
	// Card data read/write operations below...
	//-----------------------------------------------------------------------
	public CardInformation getCardInformation() throws Exception {
		return flowGenCardUtil.getCardInformation();
	}

	public FlowGenCardSettings findSettingsDataOnCardIfCardIsSame(final CardInfo originalCardInfo)
			throws Exception {
		checkCardIsTheSame(originalCardInfo);
		return flowGenCardUtil.getCardSettings();
	}

	public FlowGenCardFilesContent findSummaryDataOnCardIfCardIsSame(final CardInfo originalCardInfo)
			throws Exception {
		checkCardIsTheSame(originalCardInfo);
		return flowGenCardUtil.getCardContents();
	}

	public NightProfileCardData findNightProfileOnCardIfCardIsSame(final CardInfo originalCardInfo)
            throws Exception {
		// The serial number returned at the end comes from this read, which is separate from the
		// lookup inside checkCardIsTheSame.
		CardInformation cardInformation = flowGenCardUtil.getCardInformation();
		checkCardIsTheSame(originalCardInfo);

		// The check runs on a card object that FlowGenCardUtil then discards, and the parse and
		// bad-CRC count below each repeat it on their own freshly located card.
		flowGenCardUtil.checkNightProfileEdfCrcs();
		List<NightProfileData> npDataAllSessions = flowGenCardUtil.parseNightProfileEdfs();

		// The JSON is built inside a privileged block.
		JSONArray json = AccessController.doPrivileged(new PrivilegedExceptionAction<JSONArray>() {
			@Override
			public JSONArray run() throws Exception {
				// org.json builds one JSON object per NightProfileData element, taken from its
				// bean getters.
				return new JSONArray(npDataAllSessions);
			}
		});

		// The whole JSON for all sessions is logged at INFO, so the log line grows with the number
		// of sessions.
		logger.log(Level.INFO, "getNightProfileData() Returning JSON {0}", json.toString());

		// The bad-CRC count comes from yet another card lookup and CRC pass.
		return new NightProfileCardData(json.toString(),
				flowGenCardUtil.getNumNightProfileSessionsWithBadCrc(),
				cardInformation.getSerialNumber());
	}

	/**
	 * Compares the card present now against the caller's CardInfo and throws
	 * NewCardDetectedException with "newCardDetected" on a mismatch.
	 */
	private void checkCardIsTheSame(CardInfo originalCardInfo) throws Exception {
		CardInformation card = flowGenCardUtil.getCardInformation();
		if (!card.isSameCard(originalCardInfo)) {
			throw new NewCardDetectedException(NEW_CARD_DETECTED);
		}
	}

	public void writeSettingsToCard(CardSettings cardSettings) throws Exception {
		logger.log(Level.INFO, "Inside writeSettingsToCard...");

		String volumePath = cardSettings.getVolume();
		CardContentManager cardContentManager = flowGenCardUtil.getCardContentManager(volumePath);

		// Nothing is written unless the erase reports success; a false result is reported as a
		// used card.
		if (!cardContentManager.eraseVolume()) {
			throw new NewCardDetectedException(USED_CARD_DETECTED);
		}

		// Pacific cards take a single settings JSON, while other cards take separate CRC and ECP
		// files.
		if (cardSettings.isPacific()) {
			cardContentManager.writeSettingsDataPacific(cardSettings.getSettingsJson());
		} else {
			cardContentManager.writeSettingsData(cardSettings.getCrcFile(), cardSettings.getEcpFile());
		}
	}

	public WriteableVolumeList getVolumes() throws Exception{
		// doPrivileged passes a checked exception from run back to the caller wrapped in
		// PrivilegedActionException.
		return AccessController.doPrivileged(new PrivilegedExceptionAction<WriteableVolumeList>() {
			@Override
			public WriteableVolumeList run() throws PrivilegedActionException {
				return cardVolumeLocator.buildVolumeList();
			}
		});
	}

	//-----------------------------------------------------------------------
	// Card data read/write operations above...
	//-----------------------------------------------------------------------

	@Inject
	public CardService(final FlowGenCardUtil flowGenCardUtil, final Logger logger) {
		this.flowGenCardUtil = flowGenCardUtil;
		this.logger = logger;
	}


}
