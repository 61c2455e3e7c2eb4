/*
 * Wraps FlowGenCard so that each public read calls FlowGenCard.locateFlowGenCard() anew through
 * getCardData. No card object is kept between calls, so two calls in a row may see different
 * cards. The night-profile methods repeat the CRC check on the card they have just located before
 * they parse or count. getCardContentManager only builds a manager for a volume path and does not
 * locate a card.
 */
package syneza.cardtocloud.util;

import syneza.cardtocloud.CardInformation;
import syneza.cardtocloud.FlowGenCard;
import syneza.cardtocloud.FlowGenCardFilesContent;
import syneza.cardtocloud.FlowGenCardSettings;
import syneza.cardtocloud.cardsettings.CardContentManager;
import syneza.cardtocloud.nightprofile.NightProfileData;

import java.util.List;

import javax.inject.Inject;

public class FlowGenCardUtil {

    @Inject
    public FlowGenCardUtil() {
    }

    public CardInformation getCardInformation() throws Exception {
        return getCardData().getCardInformation();
    }

    public FlowGenCardSettings getCardSettings() throws Exception {
        return getCardData().getCurrentSettings();
    }

    public FlowGenCardFilesContent getCardContents() throws Exception{
        return getCardData().getCardContents();
    }

    /**
     * The CRC check's flags live on the card it ran on, so it runs again on the card read here.
     */
    public List<NightProfileData> parseNightProfileEdfs() throws Exception {
        FlowGenCard card = getCardData();
        card.checkNightProfileEdfCrcs();
        return card.parseNightProfileEdfs();
    }

    public void checkNightProfileEdfCrcs() throws Exception {
        getCardData().checkNightProfileEdfCrcs();
    }

    /**
     * The count is read from the same card object on which the check just ran, because a card
     * located by an earlier call is a different object.
     */
    public int getNumNightProfileSessionsWithBadCrc() throws Exception {
        FlowGenCard card = getCardData();
        card.checkNightProfileEdfCrcs();
        return card.getNumNightProfileSessionsWithBadCrc();
    }

    /**
     * Locates the card again on every call; there is no caching.
     */
    private FlowGenCard getCardData() throws Exception{
        return FlowGenCard.locateFlowGenCard();
    }

    public CardContentManager getCardContentManager(String volumePath) {
        return new CardContentManager(volumePath);
    }

}
