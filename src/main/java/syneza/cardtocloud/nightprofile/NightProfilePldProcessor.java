/*
 * Reads one or more PLD EDF files and turns eight of their 2-second signals into downsampled
 * series for the night profile. parse walks the files in list order. Each file is opened into the
 * inherited currentEdf, must pass the inherited CRC check and have at least one data record, and
 * then adds one entry to every list in downsampledData. A file that fails a check or throws is
 * skipped, with the exception logged, and the EDF is closed in every case. Callers read the
 * accumulated lists through getters that return read-only views.
 */
package syneza.cardtocloud.nightprofile;

import syneza.cardtocloud.AppletLog;
import syneza.cardtocloud.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NightProfilePldProcessor extends AbstractNightProfileEdfProcessor {

    /**
     * One minute sampled every 2 seconds gives 60 / 2 = 30 samples, the window size passed to
     * getNightProfileSignalValues for each signal.
     */
    public static final int NUMBER_SAMPLES_PER_MINUTE = 30;  // samples per minute of the 2-second signals
    /**
     * Passed to getNightProfileSignalValues for every extracted signal, not only leak and IPAP.
     */
    public static final float INVALID_LEAK_OR_IPAP_SIGNAL_VALUE = -1f;

    /**
     * Files are processed in this list's order, so the entries in each downsampled list follow the
     * same order.
     */
    private final List<File> pldFiles;
    public NightProfilePldProcessor(File pldEdf, EdfReadMode edfReadMode) {
        // Wraps the single file in a fixed-size list and delegates to the list constructor.
        this(Arrays.asList(pldEdf), edfReadMode);
    }

    public NightProfilePldProcessor(List<File> pldFiles, EdfReadMode edfReadMode) {
        super(edfReadMode);
        this.pldFiles = pldFiles;
    }

    // Signals of the Flow Gen PLD EDF; the order is the zero-indexed signal position
    public enum FlowGenPldSignal implements EdfSignalInterface {
        /**
         * Columns are short name, EDF label, signal position, scale factor and downsampling
         * method. The five entries with a null label (this one, snore, flow limitation and the two
         * admittance signals) have no key in downsampledData, so they are never extracted.
         */
        FILT_MASK_PRESS    ("MKF",  null,            0, 1, SignalDownsamplingMethod.AVERAGE),
        THERAPY_PRESSURE   ("MKT",  "Press.2s",      1, 1, SignalDownsamplingMethod.AVERAGE),
        EPR_PRESSURE       ("MKE",  "EprPress.2s",   2, 1, SignalDownsamplingMethod.AVERAGE),
        /**
         * Leak is the only signal with a scale factor other than 1; the factor is exposed through
         * getScaleFactor.
         */
        FILT_MASK_LEAK     ("LKF",  "Leak.2s",       3, 60, SignalDownsamplingMethod.AVERAGE),
        HI_RES_RR          ("RRR",  "RespRate.2s",   4, 1, SignalDownsamplingMethod.AVERAGE),
        TIDAL_VOL_5B       ("ATI",  "TidVol.2s",     5, 1, SignalDownsamplingMethod.AVERAGE),
        BREATHS5_MV        ("MV5",  "MinVent.2s",    6, 1, SignalDownsamplingMethod.AVERAGE),
        SNORE_IDX          ("SNI",  null,            7, 1, SignalDownsamplingMethod.AVERAGE),
        FUZZY_FLOW_LIM     ("FFL",  null,            8, 1, SignalDownsamplingMethod.AVERAGE),
        ABS_ADMITTANCE     ("CYP",  null,            9, 1, SignalDownsamplingMethod.AVERAGE),
        ARG_ADMITTANCE     ("CYA",  null,            10, 1, SignalDownsamplingMethod.AVERAGE),
        /**
         * The two ratio signals carry order -1, outside the 0 to 10 positions of the others, yet
         * both are keys in downsampledData and are extracted.
         */
        REC_SPT_CL_RATIO   ("RCR",  "CLRatio.2s",    -1, 1, SignalDownsamplingMethod.AVERAGE),
        REC_SPT_TR_RATIO   ("RTR",  "TRRatio.2s",    -1, 1, SignalDownsamplingMethod.AVERAGE);

        private final String shortName;
        private final String edfLabel;
        private final int order;
        private final float scaleFactor;
        private final SignalDownsamplingMethod downSamplingMethod;

        FlowGenPldSignal(String shortName, String edfLabel, int order, float scaleFactor,
                         SignalDownsamplingMethod downSamplingMethod) {
            this.shortName = shortName;
            this.edfLabel = edfLabel;
            this.order = order;
            this.scaleFactor = scaleFactor;
            this.downSamplingMethod = downSamplingMethod;
        }

        public String getShortName() {
            return shortName;
        }
        public String getEdfLabel() { return edfLabel; }
        public int getOrder() {
            return order;
        }
        public float getScaleFactor() {
            return scaleFactor;
        }
        public SignalDownsamplingMethod getDownSamplingMethod() {
            return downSamplingMethod;
        }
    }

    /**
     * The keys are exactly the signals that get extracted. HashMap iteration order is unspecified,
     * so the order of extraction across signals within a file is not fixed, but each list still
     * grows by one entry per accepted file.
     */
    private Map<FlowGenPldSignal, List<NightProfileSignalData>> downsampledData = new HashMap<FlowGenPldSignal, List<NightProfileSignalData>>() {{
        put(FlowGenPldSignal.THERAPY_PRESSURE, new ArrayList<>());
        put(FlowGenPldSignal.EPR_PRESSURE, new ArrayList<>());
        put(FlowGenPldSignal.FILT_MASK_LEAK, new ArrayList<>());
        put(FlowGenPldSignal.HI_RES_RR, new ArrayList<>());
        put(FlowGenPldSignal.TIDAL_VOL_5B, new ArrayList<>());
        put(FlowGenPldSignal.REC_SPT_CL_RATIO, new ArrayList<>());
        put(FlowGenPldSignal.REC_SPT_TR_RATIO, new ArrayList<>());
        put(FlowGenPldSignal.BREATHS5_MV, new ArrayList<>());
    }};

    @Override
    public void parse() {
        // A failure in one file does not stop the rest, because parsePldFile catches its own
        // exceptions.
        for (File pldFile: pldFiles) {
            parsePldFile(pldFile);
        }
    }
    public List<NightProfileSignalData> getIpapDownsampledData() {
        return getDownsampledData(FlowGenPldSignal.THERAPY_PRESSURE);
    }
    public List<NightProfileSignalData> getEpapDownsampledData() { return getDownsampledData(FlowGenPldSignal.EPR_PRESSURE); }
    public List<NightProfileSignalData> getLeakDownsampledData() {
        return getDownsampledData(FlowGenPldSignal.FILT_MASK_LEAK);
    }
    public List<NightProfileSignalData> getRespRateDownsampledData() { return getDownsampledData(FlowGenPldSignal.HI_RES_RR); }
    public List<NightProfileSignalData> getTidalVolumeDownsampledData() { return getDownsampledData(FlowGenPldSignal.TIDAL_VOL_5B); }
    /**
     * Spontaneous trigger maps to the TR ratio signal, and spontaneous cycle to the CL ratio
     * signal.
     */
    public List<NightProfileSignalData> getSpontaneousTriggerDownsampledData() { return getDownsampledData(FlowGenPldSignal.REC_SPT_TR_RATIO); }
    public List<NightProfileSignalData> getSpontaneousCycleDownsampledData() { return getDownsampledData(FlowGenPldSignal.REC_SPT_CL_RATIO); }
    public List<NightProfileSignalData> getMinuteVentilationDownsampledData() { return getDownsampledData(FlowGenPldSignal.BREATHS5_MV); }

    private List<NightProfileSignalData> getDownsampledData(FlowGenPldSignal signal) {
        // Returns an unmodifiable view rather than a copy, so holders see entries added by later
        // parse calls but cannot add entries themselves.
        return Collections.unmodifiableList(downsampledData.get(signal));
    }

    private void parsePldFile(File pldFile) {
        try {
            // currentEdf is inherited state read by the validation and extraction calls below, so
            // it must be assigned before them.
            currentEdf = openEdfFile(pldFile);
            // Support interface in order to minimize / centralize validation logic.
            // It is important that these validation checks are run first, and before
            // the code has any other opportunity to raise an exception.
            if (!nightProfileCrcValidated()) {
                return;
            }
            // A file with no data records is skipped, so it adds nothing to any list.
            if (currentEdf.getNbDataRecordPerSignal() <= 0) {
                return;
            }

            for (FlowGenPldSignal signal : downsampledData.keySet()) {
                // Each accepted file adds exactly one entry per key, so every list's size equals
                // the number of accepted files.
                downsampledData.get(signal).add(getNightProfileSignalValues(signal,
                        NUMBER_SAMPLES_PER_MINUTE, INVALID_LEAK_OR_IPAP_SIGNAL_VALUE));
            }
        } catch (Exception e) {
            // Catching the exception here lets parse continue with the remaining files.
            AppletLog.logAlways("Exception opening/validating/parsing pldFile: " + pldFile.getName(), e);
        } finally {
            // Also runs on the early returns, so a file rejected by the CRC or record-count check
            // is still closed.
            Utils.gracefulClose(currentEdf);
        }

    }
}
