package syneza.cardtocloud;

import syneza.cardtocloud.nightprofile.AbstractNightProfileEdfProcessor.EdfReadMode;

import java.io.File;
import java.security.PrivilegedActionException;

/**
 * What differs between the card generations: where the DATALOG files lie, whether their CRCs are
 * checked and how signals are found in them.
 */
public interface FlowGenCardHelper {

    /**
     * The night profile files under DATALOG; null when there are none to list.
     */
    File[] listFiles(CardFileReader cardFileReader, File dataLogDir) throws PrivilegedActionException;

    boolean shouldCheckCrcs();

    EdfReadMode getEdfReadMode();
}
