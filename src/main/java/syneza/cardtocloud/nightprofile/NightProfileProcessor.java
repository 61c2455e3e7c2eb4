/*
 * Combines the PLD, EVE and SAD processors into one NightProfileData. parse runs the PLD processor
 * first and continues only when both its leak and IPAP series are non-empty. It then parses the
 * SAD and EVE data, copies their results into the profile and, depending on mid, adds further PLD
 * and SAD series. Without leak or IPAP data it returns null, and the other two processors are
 * never parsed.
 */
package syneza.cardtocloud.nightprofile;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class NightProfileProcessor {
    private NightProfilePldProcessor pldProcessor;
    private NightProfileEveProcessor eveProcessor;
    private NightProfileSadProcessor sadProcessor;

    /**
     * A mid of 40 adds the fullest set of extra series, 46 adds a subset, and any other value or
     * null adds none.
     */
    private static final int LUMIS_MID = 40;
    private static final int PACIFIC_MID = 46;
    private Integer mid;

    public NightProfileProcessor(List<File> pldEdfFiles, List<File> eveEdfFiles,
                                 List<File> sadEdfFiles, AbstractNightProfileEdfProcessor.EdfReadMode edfReadMode,
                                 Integer mid) {
        this.pldProcessor = new NightProfilePldProcessor(pldEdfFiles, edfReadMode);
        this.eveProcessor = new NightProfileEveProcessor(eveEdfFiles);
        this.sadProcessor = new NightProfileSadProcessor(sadEdfFiles);
        this.mid = mid;
    }

    public NightProfileProcessor(File pld, File eve, File sad, AbstractNightProfileEdfProcessor.EdfReadMode edfReadMode,
                             Integer mid) {
        // A null PLD or EVE file becomes a one-element list holding null, while a null SAD file
        // becomes a null list.
        this(Arrays.asList(pld), Arrays.asList(eve),
            sad != null ? Arrays.asList(sad) : null, edfReadMode, mid);
    }

    public NightProfileData parse() {
        NightProfileData result = new NightProfileData();
        // The PLD processor appends on every parse call, so calling this method twice on one
        // instance repeats each PLD entry.
        this.pldProcessor.parse();
        if (!this.pldProcessor.getLeakDownsampledData().isEmpty() && !this.pldProcessor.getIpapDownsampledData().isEmpty()) {
            result.setLeakData(pldProcessor.getLeakDownsampledData());
            result.setIpapData(pldProcessor.getIpapDownsampledData());
            result.setEpapData(pldProcessor.getEpapDownsampledData());
            this.sadProcessor.parse();
            result.setOxySaturationData(sadProcessor.getOxySaturationDownsampledData());
            this.eveProcessor.parse();
            result.setRespiratoryEvents(eveProcessor.getRespiratoryEvents());
            // The null check comes first because comparing a null Integer with an int unboxes it
            // and would throw.
            if (mid != null && mid == LUMIS_MID) {
                result.setRespRateData(pldProcessor.getRespRateDownsampledData());
                result.setTidalVolumeData(pldProcessor.getTidalVolumeDownsampledData());
                result.setSpontTriggerData(pldProcessor.getSpontaneousTriggerDownsampledData());
                result.setSpontCycleData(pldProcessor.getSpontaneousCycleDownsampledData());
                result.setOxySaturationMinData(sadProcessor.getOxySaturationMinDownsampledData());
                result.setMinuteVentilationData(pldProcessor.getMinuteVentilationDownsampledData());
            }
            // A mid of 46 gets resp rate, tidal volume and minute ventilation, but not the ratio
            // and SpO2 minimum series that 40 gets.
            if (mid != null && mid == PACIFIC_MID) {
                result.setRespRateData(pldProcessor.getRespRateDownsampledData());
                result.setTidalVolumeData(pldProcessor.getTidalVolumeDownsampledData());
                result.setMinuteVentilationData(pldProcessor.getMinuteVentilationDownsampledData());
            }
            return result;
        }
        return null;
    }


}
