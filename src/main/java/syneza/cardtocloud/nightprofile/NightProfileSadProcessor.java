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

/**
 * Parses the optional SAD files of a session. Each file that opens, passes the CRC check and has
 * data records adds one downsampled entry per signal.
 */
public class NightProfileSadProcessor extends AbstractNightProfileEdfProcessor {
    /**
     * Passed to getNightProfileSignalValues as the number of samples per minute.
     */
    public static final int NUMBER_SAMPLES_PER_MINUTE = 60;
    // Flow Generator invalid oximetry saturation value
    public static final float INVALID_OXY_SAT_SIGNAL_VALUE = -1f;
    private List<File> sadFiles;

    public enum FlowGenSadSignal implements AbstractNightProfileEdfProcessor.EdfSignalInterface {
        // Names, labels, and order may need to be updated if more SAD signals are added later
        OXY_SATURATION("SAO", "SpO2.1s", 1, 1f, AbstractNightProfileEdfProcessor.SignalDownsamplingMethod.AVERAGE),
        /**
         * Both constants read the same EDF label and differ only in downsampling method, so one
         * set of raw samples yields both an average series and a minimum series.
         */
        OXY_SATURATION_MIN("SMO", "SpO2.1s", 1, 1f, AbstractNightProfileEdfProcessor.SignalDownsamplingMethod.MIN);

        private final String shortName;
        private final String edfLabel;
        private final int order;
        private final float scaleFactor;
        private final AbstractNightProfileEdfProcessor.SignalDownsamplingMethod downSamplingMethod;

        FlowGenSadSignal(final String shortName, final String edfLabel, final int order, final float scaleFactor, final AbstractNightProfileEdfProcessor.SignalDownsamplingMethod downSamplingMethod) {
            this.shortName = shortName;
            this.edfLabel = edfLabel;
            this.order = order;
            this.scaleFactor = scaleFactor;
            this.downSamplingMethod = downSamplingMethod;
        }

        public String getShortName() {
            return shortName;
        }

        @Override
        public String getEdfLabel() {
            return edfLabel;
        }

        @Override
        public int getOrder() {
            return order;
        }

        @Override
        public float getScaleFactor() {
            return scaleFactor;
        }

        @Override
        public AbstractNightProfileEdfProcessor.SignalDownsamplingMethod getDownSamplingMethod() {
            return downSamplingMethod;
        }
    }

    /**
     * Signal data from files in a <b>session</b>
     *
     * @param sadFiles A list of sessions SAD files
     */
    public NightProfileSadProcessor(final List<File> sadFiles) {
        // SAD signals are located in the EDF by label.
        super(AbstractNightProfileEdfProcessor.EdfReadMode.BY_LABEL);
        this.sadFiles = sadFiles;
    }

    /**
     * Signal data from a <b>single file</b>
     *
     * @param sadFile Session SAD file
     */
    public NightProfileSadProcessor(final File sadFile) {
        // A null file gives a one-element list holding null, not an empty list, so parse() does
        // not skip it.
        this(Arrays.asList(sadFile));
    }

    /**
     * Lists are pre-created for each signal so that parseSadFile can add to them without a null
     * check. Only the signals put here are parsed; another enum constant would get no data and its
     * getter would return an empty list.
     */
    private Map<FlowGenSadSignal, List<NightProfileSignalData>> downsampledData = new HashMap<FlowGenSadSignal, List<NightProfileSignalData>>() {
        {
            put(FlowGenSadSignal.OXY_SATURATION, new ArrayList<NightProfileSignalData>());
            put(FlowGenSadSignal.OXY_SATURATION_MIN, new ArrayList<NightProfileSignalData>());
        }
    };

    @Override
    public void parse() {
        // SAD files are optional so bail out if we don't have any
        if (sadFiles == null || sadFiles.isEmpty()) {
            return;
        }

        for (final File sadFile : sadFiles) {
            parseSadFile(sadFile);
        }
    }

    public List<NightProfileSignalData> getOxySaturationDownsampledData() {
        return getDownsampledData(FlowGenSadSignal.OXY_SATURATION);
    }

    public List<NightProfileSignalData> getOxySaturationMinDownsampledData() {
        return getDownsampledData(FlowGenSadSignal.OXY_SATURATION_MIN);
    }

    private List<NightProfileSignalData> getDownsampledData(final FlowGenSadSignal signal) {
        final List<NightProfileSignalData> data = downsampledData.get(signal);
        // Callers get a read-only view. A signal with no list gets a fresh empty list.
        return data != null ? Collections.unmodifiableList(downsampledData.get(signal)) : new ArrayList<NightProfileSignalData>();
    }

    private void parseSadFile(final File sadFile) {
        try {
            currentEdf = openEdfFile(sadFile);

            // TODO: maybe we want to be more lenient with validation here - in case we have a SAD file with
            // no SPO2 values. Or at least report it as a warning, rather than stopping processing the file.
            if (!nightProfileCrcValidated()) {
                // A file that fails the CRC check is skipped quietly, and the remaining files are
                // still parsed.
                return;
            }

            if (currentEdf.getNbDataRecordPerSignal() <= 0) {
                // A file with no data records contributes nothing to any signal list.
                return;
            }

            // HashMap key order is not enum order, but each signal has its own list, so order does
            // not matter.
            for (final FlowGenSadSignal signal : downsampledData.keySet()) {
                downsampledData.get(signal).add(getNightProfileSignalValues(signal, NUMBER_SAMPLES_PER_MINUTE, INVALID_OXY_SAT_SIGNAL_VALUE));
            }
        } catch (Exception e) {
            // The exception is logged and swallowed so that one bad file does not stop the rest of
            // the session.
            AppletLog.logAlways("Exception opening/validating/parsing sadFile: " + sadFile.getName(), e);
        } finally {
            // Runs on the early returns as well, so each opened file is closed.
            Utils.gracefulClose(currentEdf);
        }
    }
}
