/*
 * Finds removable volumes and decides which hold a recognised card layout. Candidate roots come
 * from the Mac volumes folder, the Linux media folder, or otherwise the drive ids printed by a
 * wmic query on Windows. locateCardVolume returns the first candidate matching the S9 or Astral
 * checks. It raises BlankCardFoundException when volumes exist but none match, and
 * CardNotFoundException otherwise. buildVolumeList instead describes every candidate with a label,
 * serial and data flag. Both entry points run inside AccessController.doPrivileged, so their
 * checked exceptions arrive wrapped in PrivilegedActionException.
 */
package syneza.cardtocloud;

import syneza.cardtocloud.cardsettings.CardContentManager;
import syneza.cardtocloud.cardsettings.WriteableVolume;
import syneza.cardtocloud.cardsettings.WriteableVolumeList;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

/**
 * This class locates the card, and handles any erroneous situations.
 */
public class CardVolumeLocator {
    public static final String MAC_VOLUME_ROOT = "//Volumes";
    public static final String LINUX_VOLUME_ROOT = "/media";
    /**
     * drivetype=2 selects removable disks; each printed line is then tried as a drive root.
     */
    public static final String WINDOWS_GET_USB_DRIVES_COMMAND = "wmic logicaldisk where drivetype=2 get deviceid";

    /**
     * Reassigned for each volume in buildVolumeList, so afterwards it holds the last volume's
     * manager.
     */
    private CardContentManager cardContentManager;

    /**
     * Operating system name utility.
     */
    private OsNameUtility osNameUtility = new OsNameUtility();

    private File[] locateRemovableDisks() throws PrivilegedActionException {
        final String osName = osNameUtility.getOsName();
        AppletLog.log("Locating card on OS " + osName);
        // A null or empty result becomes CardNotFoundException, which reaches callers wrapped in
        // PrivilegedActionException.
        return AccessController.doPrivileged(
                new PrivilegedExceptionAction<File[]>() {
                    @Override
                    public File[] run() throws BlankCardFoundException, CardNotFoundException {
                        final File[] volumesToInvestigate = getVolumeRootsToInvestigate();

                        if (volumesToInvestigate == null || volumesToInvestigate.length == 0) {
                            throw new CardNotFoundException("Unable to find removable disk volume(s).");
                        }

                        return volumesToInvestigate;
                    }
                });
    }

    public WriteableVolumeList buildVolumeList() throws PrivilegedActionException {
        List<WriteableVolume> volumes = new ArrayList<WriteableVolume>();
        File[] removableDisks = locateRemovableDisks();
        // Always non-null at this point, since locateRemovableDisks throws on a null or empty
        // result.
        if (removableDisks != null) {
            for (int i = 0; i < removableDisks.length; i++) {
                final File volume = removableDisks[i];
                cardContentManager = new CardContentManager(volume.getAbsolutePath());
                String[] labels = getDeviceLabels(volume);
                // labels[0] is the display label and labels[1] the serial number, or empty when no
                // card info was read.
                volumes.add(new WriteableVolume(volume.toString(), labels[0], labels[1], cardContentManager.hasFoundDataOnCard()));
            }
        }
        return new WriteableVolumeList(volumes);
    }

    private String[] getDeviceLabels(File volume) {
        FileSystemView fsv = FileSystemView.getFileSystemView();
        // Starts empty so that a non-card volume, or a card whose info read fails, falls back to
        // the system type description below.
        String[] labels = {"", ""};
        if (isCardVolume(volume)) {
            FlowGenCard validCard = new FlowGenCard(volume);
            try {
                CardInformation cardInfo = validCard.getCardInformation();
                // Example: MID 36 and VID 39 give the label FlowGen.36.39.
                labels[0] = "FlowGen." + cardInfo.metaDataId + "." + cardInfo.versionId;
                labels[1] = cardInfo.serialNumber;
            } catch (Exception e) {
                // Any failure reading the card keeps the default labels instead of aborting the
                // whole list.
                AppletLog.log("Exception encountered while reading ResMed card info! " + e.getMessage());
            }
        }

        if (labels[0].isEmpty())
            labels[0] = fsv.getSystemTypeDescription(volume);

        AppletLog.log("Generating diskLabel for card " + volume + " '" + labels[0] + "' '" + labels[1] + "'");
        return labels;
    }

    public File locateCardVolume() throws PrivilegedActionException {
        final String osName = osNameUtility.getOsName();
        AppletLog.log("Locating card on OS " + osName);
        return AccessController.doPrivileged(
                new PrivilegedExceptionAction<File>() {
                    @Override
                    public File run() throws BlankCardFoundException, CardNotFoundException {
                        final File[] volumesToInvestigate = getVolumeRootsToInvestigate();
                        // Example: two mounted volumes with no card files give
                        // BlankCardFoundException, while no volumes at all give
                        // CardNotFoundException.
                        final File foundCardVolume = findCardVolume(volumesToInvestigate);

                        if (foundCardVolume == null) {
                            if (volumesToInvestigate.length > 0) {
                                throw new BlankCardFoundException("Card does not contain data supported by AirView, so no data could be uploaded.");
                            }
                            throw new CardNotFoundException("Unable to find card.");
                        }
                        return foundCardVolume;
                    }
                });
    }

    /**
     * Return the set of file system roots on which the card may possibly be mounted.
     *
     * @return list of files which are potentially the root of the card volume
     */
    protected File[] getVolumeRootsToInvestigate() {
        // Checked in the order Mac, Linux, Windows. A Mac or Linux host whose volume folder is
        // missing falls through to the wmic query.
        if (osNameUtility.isMac()) {
            final File volumesFile = createFileWithPath(MAC_VOLUME_ROOT);
            if (volumesFile.exists()) {
                // listFiles returns null if the folder cannot be listed.
                return volumesFile.listFiles();
            }
        }
        if (osNameUtility.isLinux()) {
            final File volumesFile = createFileWithPath(LINUX_VOLUME_ROOT);
            if (volumesFile.exists()) {
                return volumesFile.listFiles();
            }
        }
        return getWindowsUsbRoots();
    }

    protected static File findCardVolume(File[] volumes) {
        // The first match wins, and later volumes are not inspected.
        for (final File volume : volumes) {
            AppletLog.log("Investigating contents of volume '" + volume + "'");
            if (isCardVolume(volume)) {
                AppletLog.log("Volume '" + volume + "' is a card volume - returning");
                return volume;
            }
            AppletLog.log("Volume '" + volume + "' is NOT a card volume");
        }
        return null;
    }

    protected static boolean isCardVolume(final File volume) {
        // S9 is tested before Astral, so a volume matching both is reported as S9.
        if (isS9CardVolume(volume)) {
            AppletLog.log("S9 Card layout found");
            return true;
        }
        if (isAstralCardVolume(volume)) {
            AppletLog.log("Astral Card layout found");
            return true;
        }
        return false;
    }

    private static boolean fileExists(final File volume, final String fileName) {
        final File idFile = new File(volume, fileName);

        // A directory with a matching name does not count.
        return idFile.exists() && !idFile.isDirectory();
    }

    /**
     * Overridable, so a subclass can supply a different File for the Mac or Linux root.
     */
    protected File createFileWithPath(String path) {
        return new File(path);
    }

    protected File[] getWindowsUsbRoots() {
        List<File> usbDrives = new ArrayList<>();

        WindowsExecutor executor = new WindowsExecutor();

        try {
            executor.executeCommand(WINDOWS_GET_USB_DRIVES_COMMAND);

            String potentialUsbDrive;
            // Reads until the executor returns null at the end of output.
            while ((potentialUsbDrive = executor.readOutputLine()) != null) {
                if (!potentialUsbDrive.isEmpty()) {
                    // Example: the line E: becomes the root E:\ and is kept only if that directory
                    // exists, so output lines that are not drive ids drop out.
                    File potentialUsbRoot = new File(potentialUsbDrive + File.separatorChar);
                    if (potentialUsbRoot.exists() && potentialUsbRoot.isDirectory()) {
                        usbDrives.add(potentialUsbRoot);
                        AppletLog.log("Found usb drive:" + potentialUsbRoot.getName());
                    }
                }
            }
        } catch (IOException e) {
            // A failed command leaves whatever drives were collected so far, possibly none.
            AppletLog.log("Error executing windows command: " + WINDOWS_GET_USB_DRIVES_COMMAND);
        } finally {
            try {
                // Runs in finally, so the executor is closed whether or not the command failed.
                executor.close();
            } catch (IOException e) {
                AppletLog.log("Error closing the executor.");
            }
        }

        File[] usbDrivesArray = new File[usbDrives.size()];
        return usbDrives.toArray(usbDrivesArray);
    }

    private static boolean isS9CardVolume(final File volume) {
        // Any one of these four files at the volume root is enough.
        return fileExists(volume, "Identification.tgt") ||
                fileExists(volume, "Identification.crc") ||
                fileExists(volume, "STR.edf") ||
                fileExists(volume, "STR.crc");
    }

    private static boolean isAstralCardVolume(final File volume) {
        if (volume != null) {
            // Look for file name ending with _DATA
            final File[] testFolders = volume.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String name) {
                    return name.endsWith("_DATA");
                }
            });
            if (testFolders != null && testFolders.length > 0) {

                for (File test : testFolders) {
                    // Only readable directories are examined for card files.
                    if (test.isDirectory() && test.canRead()) {
                        AppletLog.log("Testing folder '" + test.getName() + "'");
                        if (isAstralFolder(test)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean isAstralFolder(final File folder) {
        // Mirrors the S9 check, but looks inside the _DATA folder and uses STR1 file names.
        return fileExists(folder, "Identification.tgt") ||
                fileExists(folder, "Identification.crc") ||
                fileExists(folder, "STR1.edf") ||
                fileExists(folder, "STR1.crc");
    }

    /**
     * Package-private, so code in this package can swap in different OS detection.
     */
    void setOsNameUtility(OsNameUtility osNameUtility) {
        this.osNameUtility = osNameUtility;
    }

    OsNameUtility getOsNameUtility() {
        return this.osNameUtility;
    }
}
