/*
 * Gathers the night profile files by listing DATALOG, then listing each entry in it, and
 * flattening the results into one array.
 */
package syneza.cardtocloud;

import syneza.cardtocloud.nightprofile.AbstractNightProfileEdfProcessor.EdfReadMode;

import java.io.File;
import java.security.PrivilegedActionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cards after the S9: the files lie in DATALOG/yyyyMMdd/ day folders, their CRCs are checked, and
 * their signals are found by label.
 */
public class FlowGenCardS10Helper implements FlowGenCardHelper {

    @Override
    public File[] listFiles(CardFileReader cardFileReader, File dataLogDir) throws PrivilegedActionException {
        File[] dayFolders = cardFileReader.listFilesInDir(dataLogDir);
        // An absent or unreadable DATALOG yields null, as the interface allows.
        if (dayFolders == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        for (File dayFolder : dayFolders) {
            File[] dayFiles = cardFileReader.listFilesInDir(dayFolder);
            // A plain file directly in DATALOG, or an unreadable folder, lists as null and is
            // skipped.
            if (dayFiles != null) {
                files.addAll(Arrays.asList(dayFiles));
            }
        }
        // A DATALOG with no day folders gives an empty array, not null.
        return files.toArray(new File[0]);
    }

    @Override
    public boolean shouldCheckCrcs() {
        return true;
    }

    @Override
    public EdfReadMode getEdfReadMode() {
        return EdfReadMode.BY_LABEL;
    }
}
