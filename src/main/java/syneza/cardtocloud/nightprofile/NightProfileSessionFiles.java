/*
 * Bundles the PLD, EVE and SAD file lists of one session date, with CRC lists for PLD and EVE and
 * a settable invalid flag. Lombok @Data generates the getters, equals, hashCode and toString.
 */
package syneza.cardtocloud.nightprofile;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import lombok.Data;
import lombok.Setter;

@Data
public class NightProfileSessionFiles {
    private final Calendar sessionDate;
    private final List<File> pldFiles, pldCrcFiles, eveFiles, eveCrcFiles, sadFiles;
    @Setter
    private boolean invalidSession = false;

    /**
     * Needs at least one PLD file and one EVE file. A null list throws here instead of counting as
     * empty.
     */
    public boolean containsNightProfileData() {
        // both PLD and EVE files should be present in a session for which we can obtain profile data
        return !pldFiles.isEmpty() && !eveFiles.isEmpty();
    }

    public NightProfileSessionFiles(final Calendar sessionDate, final List<File> pldFiles, final List<File> pldCrcFiles, final List<File> eveFiles, final List<File> eveCrcFiles, final List<File> sadFiles) {
        this.sessionDate = sessionDate;
        this.pldFiles = pldFiles;
        this.pldCrcFiles = pldCrcFiles;
        this.eveFiles = eveFiles;
        this.eveCrcFiles = eveCrcFiles;
        this.sadFiles = sadFiles;
    }
}
