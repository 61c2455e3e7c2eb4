package syneza.cardtocloud;

import syneza.cardtocloud.nightprofile.AbstractNightProfileEdfProcessor.EdfReadMode;

import java.io.File;
import java.security.PrivilegedActionException;

/**
 * MID 26 cards: the files lie directly in DATALOG, carry no CRCs to check, and their signals are
 * found by position.
 */
public class FlowGenCardS9Helper implements FlowGenCardHelper {

    @Override
    public File[] listFiles(CardFileReader cardFileReader, File dataLogDir) throws PrivilegedActionException {
        return cardFileReader.listFilesInDir(dataLogDir);
    }

    @Override
    public boolean shouldCheckCrcs() {
        return false;
    }

    @Override
    public EdfReadMode getEdfReadMode() {
        return EdfReadMode.BY_POSITION;
    }
}
