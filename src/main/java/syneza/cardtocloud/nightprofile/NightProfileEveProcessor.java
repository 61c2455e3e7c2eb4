/*
 * Collects respiratory events from a list of EVE files into one list, which parse fills and
 * getRespiratoryEvents returns as a read-only view. For each file, parseEveFile opens it into the
 * inherited currentEdf, checks its CRCs and reads the annotations signal record by record. It
 * splits each record into annotation lists and hands each list to addEvent, which builds the
 * NightProfileEvent objects. Events are appended in file order and the list is never cleared, so
 * each call to parse appends them again.
 */
package syneza.cardtocloud.nightprofile;

import com.resmed.java.edf.EDFPosition;
import com.resmed.java.edf.signals.EDFSignal;

import syneza.cardtocloud.AppletLog;
import syneza.cardtocloud.EcoUtils;
import syneza.cardtocloud.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Reads the respiratory events of a session's EVE files: each EDF+ annotation whose text names a
 * NightProfileEvent.Type becomes an event; the others (the records' time-keeping annotations,
 * unknown texts) are skipped.
 */
public class NightProfileEveProcessor extends AbstractNightProfileEdfProcessor {
    private static final String ANNOTATIONS_LABEL = "EDF Annotations";
    private static final char ONSET_DURATION_SEPARATOR = 0x15;
    private static final char TEXT_SEPARATOR = 0x14;

    private final List<File> eveFiles;
    private final List<NightProfileEvent> respiratoryEvents = new ArrayList<>();

    public NightProfileEveProcessor(List<File> eveFiles) {
        super(EdfReadMode.BY_LABEL);
        this.eveFiles = eveFiles;
    }

    @Override
    public void parse() {
        for (File eveFile : eveFiles) {
            parseEveFile(eveFile);
        }
    }

    public List<NightProfileEvent> getRespiratoryEvents() {
        return Collections.unmodifiableList(respiratoryEvents);
    }

    /**
     * A file that fails its checks or cannot be read is logged and skipped, like the other night
     * profile files.
     */
    private void parseEveFile(File eveFile) {
        try {
            currentEdf = openEdfFile(eveFile);
            if (!nightProfileCrcValidated()) {
                return;
            }
            EDFSignal<?> annotations = currentEdf.getHeader().getSignal(ANNOTATIONS_LABEL);
            if (annotations == null) {
                return;
            }
            Calendar edfStartDate = EcoUtils.edfStartDateToCalendar(currentEdf.getHeader().getStartDate());
            // Seconds from the session date to the file's start, added to every onset. For
            // example, a session date 9 h 30 min before the file start gives 34200.
            long startNoonOffsetSeconds = (edfStartDate.getTimeInMillis()
                    - EcoUtils.edfStartDateToSessionDate(edfStartDate).getTimeInMillis()) / 1000;
            for (EDFPosition pos : currentEdf) {
                String record = new String(currentEdf.readBytes(annotations, pos), StandardCharsets.UTF_8);
                // String.split drops trailing empty strings, so the NUL padding at a record's end
                // adds nothing; empty pieces elsewhere are rejected by addEvent.
                for (String annotation : record.split("\0")) {
                    addEvent(edfStartDate, startNoonOffsetSeconds, annotation);
                }
            }
        } catch (Exception e) {
            AppletLog.logAlways("Exception opening/validating/parsing eveFile: " + eveFile.getName(), e);
        } finally {
            Utils.gracefulClose(currentEdf);
        }
    }

    /**
     * One time-stamped annotation list: "+onset[\x15duration]\x14text\x14...".
     */
    private void addEvent(Calendar edfStartDate, long startNoonOffsetSeconds, String annotation) {
        // parts[0] holds the onset and an optional duration, and the other parts are texts. A list
        // with no text, or whose first text is empty, is skipped whole.
        String[] parts = annotation.split(String.valueOf(TEXT_SEPARATOR));
        if (parts.length < 2 || parts[1].isEmpty()) {
            return;
        }
        String[] onsetAndDuration = parts[0].split(String.valueOf(ONSET_DURATION_SEPARATOR));
        // parseDouble accepts the leading plus sign. An onset of +120.4 with a duration of 10.6
        // rounds to onset 120 and duration 11, so with an offset of 34200 the event sits at 34320.
        double onset = Double.parseDouble(onsetAndDuration[0]);
        double duration = onsetAndDuration.length > 1 ? Double.parseDouble(onsetAndDuration[1]) : 0;
        for (int i = 1; i < parts.length; i++) {
            try {
                respiratoryEvents.add(new NightProfileEvent(edfStartDate, parts[i], (int) Math.round(duration),
                        (int) (startNoonOffsetSeconds + Math.round(onset))));
            } catch (IllegalArgumentException e) {
                AppletLog.log("Skipping annotation '" + parts[i] + "'");
            }
        }
    }
}
