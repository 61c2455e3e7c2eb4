/*
 * Finds a flow generator's SD card volume, chooses its identification file and a model-specific
 * helper, and groups night profile session files from the DATALOG directory. The constructor picks
 * the JSON or TGT identification file and reads card information from it. It then selects an S9 or
 * S10 helper by metadata id and groups PLD, EVE and SAD/SA2 files by session date, keeping at most
 * 30 sessions. Callers check required files (locateFlowGenCard does this) and run
 * checkNightProfileEdfCrcs to flag sessions with bad CRCs, then call parseNightProfileEdfs, which
 * skips flagged sessions. Upload payloads come from getCardContents and getCurrentSettings as
 * base64 strings.
 */
package syneza.cardtocloud;

import syneza.cardtocloud.edf.CrcDoesNotMatchException;
import syneza.cardtocloud.edf.EdfCrc;
import syneza.cardtocloud.nightprofile.AbstractNightProfileEdfProcessor;
import syneza.cardtocloud.nightprofile.NightProfileData;
import syneza.cardtocloud.nightprofile.NightProfileProcessor;
import syneza.cardtocloud.nightprofile.NightProfileSessionFiles;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public final class FlowGenCard {
    /**
     * Static and non-final, so the volume lookup used by locateFlowGenCard can be replaced for
     * every later call.
     */
    protected static CardVolumeLocator cardVolumeLocator = new CardVolumeLocator();

    public static final String IDENTIFICATION_TGT = "Identification.tgt";
    public static final String IDENTIFICATION_JSON = "Identification.json";
    public static final String ID_CRC_NAME = "Identification.crc";
    public static final String SUMMARY_DATA_FILE_NAME = "STR.edf";
    public static final String SUMMARY_DATA_CRC_NAME = "STR.crc";
    public static final String SUMMARY_ASTRAL_DATA_FILE_NAME = "STR1.edf";
    public static final String SUMMARY_ASTRAL_DATA_CRC_NAME = "STR1.crc";
    public static final String SETTINGS_DATA_FILE_NAME = "SETTINGS/CurrentSettings.json";
    public static final String SETTINGS_DATA_CRC_NAME = "SETTINGS/CurrentSettings.crc";

    private static final String DATALOG_DIR = "DATALOG";
    /**
     * Metadata ids compared with cardInformation.metaDataId: S9_MID selects the S9 helper and
     * makes STR.crc required, while PACIFIC_MID makes the settings file pair required and
     * returned.
     */
    private static final int S9_MID = 26;
    private static final Integer PACIFIC_MID = 46;
    /**
     * Upper bound on sessions kept by getMostRecentNightProfileSessions; older sessions are
     * dropped before any CRC check or parse.
     */
    private static final int MAX_NIGHT_PROFILE_SESSIONS = 30;

    private final File volume;
    private final File idFile;
    private final File idFileCrc;
    private final File summaryDataFile;
    private final File summaryDataFileCrc;
    private final File dataLogDir;
    private final CardFileReader cardFileReader = new CardFileReader();
    private FlowGenCardHelper helper;

    private File settingsDataFile;
    private File settingsDataFileCrc;
    private CardInformation cardInformation;
    /**
     * Keyed by session date; stays null when the constructor fails to read card information, and
     * the night profile methods dereference it, so they need a card that was read successfully.
     */
    private Map<Calendar, NightProfileSessionFiles> npFilesBySession;


    public FlowGenCard(File volume) {
        this.volume = volume;
        // The identification file must be chosen before card information is read, because
        // readCardInformation picks the JSON or TGT reader from this name.
        String identificationFile = getIdentificationFile();
        this.idFile = new File(volume, identificationFile);
        this.idFileCrc = new File(volume, ID_CRC_NAME);
        this.summaryDataFile = new File(volume, SUMMARY_DATA_FILE_NAME);
        this.summaryDataFileCrc = new File(volume, SUMMARY_DATA_CRC_NAME);
        this.dataLogDir = new File(getPath(), DATALOG_DIR);
        this.settingsDataFile = new File(volume, SETTINGS_DATA_FILE_NAME);
        this.settingsDataFileCrc = new File(volume, SETTINGS_DATA_CRC_NAME);

        try {
            this.cardInformation = readCardInformation(identificationFile, idFile, summaryDataFile);
            if (cardInformation.metaDataId == S9_MID) {
                this.helper = new FlowGenCardS9Helper();
            } else {
                this.helper = new FlowGenCardS10Helper();
            }
        } catch (Exception e) {
            AppletLog.log("Unable to read the card information on '" + volume + "'", e);
            this.helper = new FlowGenCardS9Helper();
            return;
        }
        // Listing DATALOG needs the helper chosen above, and nightProfileEnabled needs the session
        // map built here, so these two steps must run in this order.
        initListOfNightProfileFiles();
        cardInformation.nightProfileEnabled = containsNightProfileData();
    }

    /**
     * Scans the card root for names containing Identification.crc and Identification.json, reading
     * the expected CRC from the former. The JSON file is used only when it exists and its computed
     * checksum equals that expected value. Otherwise, including when the CRC file is absent or
     * does not match, the TGT file is used. Read failures surface as RuntimeException.
     */
    private String getIdentificationFile() {
        File idJson = null;
        long idCrcValue = 0;
        try {
            for (File file : cardFileReader.listFilesInDir(volume)) {
                if (file.getName().contains(ID_CRC_NAME)) {
                    idCrcValue = EdfCrc.getExpectedCrcByteArrayAsLong(cardFileReader.read(file), 0);
                } else if (file.getName().contains(IDENTIFICATION_JSON)) {
                    idJson = file;
                }
            }


            if (idJson == null || idCrcValue != EdfCrc.getCheckSum(cardFileReader.read(idJson))) {
                return IDENTIFICATION_TGT;
            }
            return IDENTIFICATION_JSON;
        } catch (PrivilegedActionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Both readers take the identification file and STR.edf; only the identification file name
     * decides which reader parses them.
     */
    private CardInformation readCardInformation(String identificationFile, File metaFile, File summaryFile) throws PrivilegedActionException, InvalidMidVidException {
        return identificationFile.equals(IDENTIFICATION_TGT) ?
                new IdentificationFileTgt(metaFile, summaryFile) :
                new IdentificationFileJson(metaFile, summaryFile);
    }

    /**
     * Builds npFilesBySession from the files the model helper lists under DATALOG; a null listing
     * is treated as no files, giving an empty map.
     */
    private void initListOfNightProfileFiles() {
        try {
            File[] allFilesArray = helper.listFiles(cardFileReader, dataLogDir);
            if (allFilesArray == null) {
                allFilesArray = new File[]{};
            }
            List<File> allFiles = Arrays.asList(allFilesArray);

            List<File> nightProfilePldEdfFiles = Utils.filter(".*PLD\\.edf$", allFiles);
            List<File> nightProfilePldCrcFiles = Utils.filter(".*PLD\\.crc$", allFiles);
            List<File> nightProfileEveEdfFiles = Utils.filter(".*EVE\\.edf$", allFiles);
            List<File> nightProfileEveCrcFiles = Utils.filter(".*EVE\\.crc$", allFiles);
            // SA[D2] accepts names ending in SAD.edf or SA2.edf; these files have no CRC lists and
            // are never CRC-checked.
            List<File> nightProfileSadEdfFiles = Utils.filter(".*SA[D2]\\.edf$", allFiles);

            // Sorting keeps each session's EDF and CRC lists in the same name order, which
            // validateEdfCrcs relies on when it pairs the i-th EDF with the i-th CRC.
            Collections.sort(nightProfilePldEdfFiles);
            Collections.sort(nightProfilePldCrcFiles);
            Collections.sort(nightProfileEveEdfFiles);
            Collections.sort(nightProfileEveCrcFiles);
            Collections.sort(nightProfileSadEdfFiles);

            this.npFilesBySession = getNightProfileFilesBySession(nightProfilePldEdfFiles, nightProfilePldCrcFiles, nightProfileEveEdfFiles, nightProfileEveCrcFiles, nightProfileSadEdfFiles);
        } catch (PrivilegedActionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True as soon as any session reports night profile data; an empty map gives false.
     */
    private boolean containsNightProfileData() {
        for (Calendar nightProfileSession : npFilesBySession.keySet()) {
            NightProfileSessionFiles nightProfileSessionFiles = npFilesBySession.get(nightProfileSession);
            if (nightProfileSessionFiles.containsNightProfileData())
                return true;
        }
        return false;
    }

    /**
     * Rejects the card when any required file is absent, empty, a directory or unreadable.
     */
    public static FlowGenCard locateFlowGenCard() throws CardMissingAnyOfTheRequiredFilesException, PrivilegedActionException, ParseException, InvalidMidVidException {
        // The constructor logs and swallows card-information errors, so the required-files check
        // below is what turns an unreadable card into an exception.
        File cardVolume = cardVolumeLocator.locateCardVolume();
        FlowGenCard card = new FlowGenCard(cardVolume);
        if (card.isCardMissingAnyOfTheRequiredFiles()) {
            throw new CardMissingAnyOfTheRequiredFilesException("The SD card contains missing or invalid files, so no data could be uploaded.");
        }
        return card;
    }

    public String getPath() {
        return volume.getAbsolutePath();
    }

    /**
     * Reads STR.edf whole and base64-encodes it with the GZIP option; an IOException from encoding
     * is wrapped as RuntimeIOException.
     */
    public String getCompressedSummaryDataInBase64() throws PrivilegedActionException {
        try {
            return Base64.encodeBytes(cardFileReader.read(summaryDataFile), Base64.GZIP);
        } catch (IOException e) {
            throw new RuntimeIOException("Failed to read bytes from card", e);
        }
    }

    /*
     * The summary data CRC file is only there for S9.
     */
    public String getSummaryDataCrcInBase64() throws PrivilegedActionException {
        if (cardInformation.metaDataId == S9_MID) {
            return encodeDataToBase64(summaryDataFileCrc);
        } else {
            return "";
        }
    }

    /**
     * Plain base64 of the whole file with no compression, used for the CRC, identification and
     * settings files.
     */
    private String encodeDataToBase64(File dataFile) throws PrivilegedActionException {
        return Base64.encodeBytes(cardFileReader.read(dataFile));
    }

    /**
     * Argument order must match FlowGenCardFilesContent's constructor: compressed summary, summary
     * CRC (empty string when not S9), identification file, identification CRC.
     */
    public FlowGenCardFilesContent getCardContents() throws PrivilegedActionException {
        return new FlowGenCardFilesContent(
                getCompressedSummaryDataInBase64(),
                getSummaryDataCrcInBase64(),
                encodeDataToBase64(idFile),
                encodeDataToBase64(idFileCrc));
    }

    /**
     * Only a card whose metadata id equals PACIFIC_MID returns its settings file and CRC; any
     * other model gets an instance with both fields left null.
     */
    public FlowGenCardSettings getCurrentSettings() throws PrivilegedActionException {

        if (cardInformation.metaDataId == PACIFIC_MID) {
            return new FlowGenCardSettings(
                    encodeDataToBase64(settingsDataFile),
                    encodeDataToBase64(settingsDataFileCrc));
        } else {
            return new FlowGenCardSettings();
        }
    }

    /**
     * Counts sessions flagged invalid, which checkNightProfileEdfCrcs does for each session that
     * fails a count or CRC check.
     */
    public int getNumNightProfileSessionsWithBadCrc() {
        int result = 0;
        for (NightProfileSessionFiles npFiles : npFilesBySession.values()) {
            if (npFiles.isInvalidSession())
                result++;
        }
        return result;
    }

    /**
     * Returns without checking when the helper says CRCs are not checked. Counts are compared
     * first for each session, because the CRC checks pair files by index. The first failure flags
     * the session invalid and the loop moves on, so one bad file does not stop the other sessions
     * from being checked.
     */
    public void checkNightProfileEdfCrcs() throws PrivilegedActionException
    {
        if(!helper.shouldCheckCrcs()) {
            return;
        }
        AppletLog.log("checkNightProfileEdfCrcs(): Now checking CRC of Night Profile data files");
        for (NightProfileSessionFiles npFiles : npFilesBySession.values()) {
            try {
                validateEqualNumberEdfsToCrcs(npFiles);
                validateEdfCrcs(npFiles.getPldFiles(), npFiles.getPldCrcFiles());
                validateEdfCrcs(npFiles.getEveFiles(), npFiles.getEveCrcFiles());
            } catch (NightProfileCrcException e) {
                npFiles.setInvalidSession(true);
            }
        }
        AppletLog.log("checkNightProfileEdfCrcs(): Night Profile data CRC validation completed. All files passed.");
    }

    /**
     * Reads both files fully; a mismatch is logged with the actual and expected CRCs and rethrown
     * as NightProfileCrcException, which checkNightProfileEdfCrcs treats as a bad session.
     */
    public void validateEdfCrc(File edf, File crc) throws PrivilegedActionException, NightProfileCrcException {
        AppletLog.log(String.format("Validating CRC for edfFile='%s', crcFile='%s'", edf, crc));
        try {
            EdfCrc.checkCrc(cardFileReader.read(edf), cardFileReader.read(crc));
        } catch (CrcDoesNotMatchException e) {
            String errorMessage = String.format("CRC file does not match for edfFile='%s', crcFile='%s'. Actual CRC='%s', expected='%s'", edf, crc, e.getActualCrc(), e.getExpectedCrc());
            AppletLog.log(errorMessage);
            throw new NightProfileCrcException(errorMessage);
        }
        AppletLog.log(String.format("CRC for edfFile='%s', crcFile='%s' passed validation", edf, crc));
    }

    /**
     * This method attempts to parse the night profile data present on the card.
     *
     */
    public List<NightProfileData> parseNightProfileEdfs() {
        AppletLog.log("parseNightProfileEdfs(): number of night profile sessions:" + npFilesBySession.size());
        List<NightProfileData> result = new ArrayList<NightProfileData>();
        // Iteration follows HashMap order, so the result is sorted by NightProfileData's natural
        // ordering before returning. Invalid sessions and sessions that parse to null are skipped,
        // but an exception while parsing any one session stops the whole parse with
        // NightProfileEdfException.
        for (NightProfileSessionFiles npFiles : npFilesBySession.values()) {
            if (npFiles.isInvalidSession()) {
                AppletLog.log("parseNightProfileEdfs():Night profile session is invalid..Skipping: " + npFiles.getSessionDate());
                continue;
            }
            try {
                AbstractNightProfileEdfProcessor.EdfReadMode edfReadMode = helper.getEdfReadMode();
                NightProfileProcessor nightProfileProcessor = new NightProfileProcessor(npFiles.getPldFiles(), npFiles.getEveFiles(), npFiles.getSadFiles(), edfReadMode, cardInformation.metaDataId);
                NightProfileData npData = nightProfileProcessor.parse();
                if (npData == null) {
                    AppletLog.log("Night profile session data was null for session: " + npFiles.getSessionDate());
                    continue;
                }
                result.add(npData);
            } catch (Exception e) {
                String message = String.format("parseNightProfileEdfs() -Exception while converting detailed data into Night Profile data; pldFiles='%s', eveFiles='%s'", npFiles.getPldFiles(), npFiles.getEveFiles());
                AppletLog.log(message, e);
                throw new NightProfileEdfException(message, e);
            }
        }
        Collections.sort(result);
        return result;
    }

    protected Map<Calendar, NightProfileSessionFiles> getNightProfileFilesBySession(List<File> pldFiles, List<File> pldCrcFiles, List<File> eveFiles, List<File> eveCrcFiles, List<File> sadEdfFiles) {
        Map<Calendar, NightProfileSessionFiles> result = new HashMap<Calendar, NightProfileSessionFiles>();

        Map<Calendar, List<File>> pldFilesBySession = aggregateEdfsBySessionDate(pldFiles);
        Map<Calendar, List<File>> pldCrcFilesBySession = aggregateEdfsBySessionDate(pldCrcFiles);
        Map<Calendar, List<File>> eveFilesBySession = aggregateEdfsBySessionDate(eveFiles);
        Map<Calendar, List<File>> eveCrcFilesBySession = aggregateEdfsBySessionDate(eveCrcFiles);
        Map<Calendar, List<File>> sadEdfFilesBySession = aggregateEdfsBySessionDate(sadEdfFiles);

        // Only sessions with at least one PLD file become entries, so EVE, CRC or SAD files of a
        // session without PLD files are dropped; file types a session lacks become empty lists.
        for (Calendar pldStartDate : pldFilesBySession.keySet()) {
            result.put(pldStartDate, new NightProfileSessionFiles(pldStartDate, emptyListIfNull(pldFilesBySession.get(pldStartDate)), emptyListIfNull(pldCrcFilesBySession.get(pldStartDate)),
                    emptyListIfNull(eveFilesBySession.get(pldStartDate)), emptyListIfNull(eveCrcFilesBySession.get(pldStartDate)), emptyListIfNull(sadEdfFilesBySession.get(pldStartDate))));
        }
        return getMostRecentNightProfileSessions(result);
    }

    private Map<Calendar, NightProfileSessionFiles> getMostRecentNightProfileSessions(Map<Calendar, NightProfileSessionFiles> result) {
        int sessionCount = result.size();
        if (sessionCount <= MAX_NIGHT_PROFILE_SESSIONS) {
            return result;
        }
        // Calendar's natural order sorts dates ascending, so with 35 sessions subList(5, 35) holds
        // the newest 30, and retainAll on the key set removes the five oldest entries from the
        // same map.
        SortedSet<Calendar> sortedDates = new TreeSet<Calendar>(result.keySet());
        List<Calendar> mostRecentSessionDates = new ArrayList<Calendar>(sortedDates).subList(sessionCount - MAX_NIGHT_PROFILE_SESSIONS, sessionCount);
        result.keySet().retainAll(mostRecentSessionDates);
        return result;
    }

    protected Map<Calendar, List<File>> aggregateEdfsBySessionDate(List<File> edfFiles) {
        Map<Calendar, List<File>> result = new HashMap<Calendar, List<File>>();
        // Each file name must begin with a timestamp in this pattern; a name that fails to parse
        // aborts the whole grouping with RuntimeException.
        String fileNamePrefix = "yyyyMMdd_HHmmss";
        SimpleDateFormat df = new SimpleDateFormat(fileNamePrefix);

        for (File edfFile : edfFiles) {
            Calendar edfFileNameStartDate;
            try {
                edfFileNameStartDate = EcoUtils.edfStartDateToCalendar(df.parse(edfFile.getName().substring(0, fileNamePrefix.length() + 1)));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            // Files whose start times map to the same session date share one list, appended in
            // input order so the sorted order from initListOfNightProfileFiles is kept.
            Calendar sessionDate = EcoUtils.edfStartDateToSessionDate(edfFileNameStartDate);
            if (result.containsKey(sessionDate)) {
                result.get(sessionDate).add(edfFile);
            } else {
                result.put(sessionDate, new ArrayList<File>(Arrays.asList(edfFile)));
            }
        }
        return result;
    }

    /**
     * A file counts as missing when it does not exist, is a directory, or has zero length; the
     * check runs inside AccessController.doPrivileged.
     */
    protected static boolean isFileMissing(final File file) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            @Override
            public Boolean run() {
                return !file.exists() || file.isDirectory() || file.length() == 0;
            }
        });
    }

    /**
     * Equal EDF and CRC counts for PLD and EVE are required before validateEdfCrcs pairs files by
     * index; otherwise a mismatch is logged with all four counts and thrown.
     */
    private void validateEqualNumberEdfsToCrcs(NightProfileSessionFiles npFiles) throws NightProfileCrcException
    {
        if(npFiles.getEveCrcFiles().size() != npFiles.getEveFiles().size() ||
            npFiles.getPldCrcFiles().size() != npFiles.getPldFiles().size()) {
            String errorMessage = "Number of EDF to CRC files do not match for session" + npFiles.getSessionDate()
                + "; cannot verify CRC." + 
                " File counts: PLD.crc=" + npFiles.getPldCrcFiles().size() + ", " +
                "PLD.edf=" + npFiles.getPldFiles().size() + ", " + 
                "EVE.crc=" + npFiles.getEveCrcFiles().size() + ", " +
                "EVE.edf=" + npFiles.getEveFiles().size();
            AppletLog.log(errorMessage);
            throw new NightProfileCrcException(errorMessage);
        }
    }

    /**
     * Pairs the i-th EDF with the i-th CRC from the sorted lists; the first failing pair throws
     * and the remaining pairs are not checked.
     */
    private void validateEdfCrcs(List<File> edfs, List<File> crcs) throws PrivilegedActionException, NightProfileCrcException
    {
        assert(edfs.size() == crcs.size());
        for(int i = 0; i < edfs.size(); i++) {
            validateEdfCrc(edfs.get(i), crcs.get(i));
        }
    }

    /**
     * cardInformation == null is tested after the two file checks and before any metaDataId
     * access, so a card whose information could not be read returns true instead of throwing.
     */
    private boolean isCardMissingAnyOfTheRequiredFiles() {
        AppletLog.log("Looking for the required files on card '" + volume + "'");
        // The identification CRC is required only when the helper checks CRCs, the summary CRC
        // only on S9, and the settings pair only on the model handled by isSettingsFilesMissing.
        // Identification and summary files that are there but could not be read are invalid.
        return isFileMissing(idFile) 
            || isFileMissing(summaryDataFile) 
            || cardInformation == null
            || ((helper.shouldCheckCrcs()) && isFileMissing(idFileCrc)) 
            || (cardInformation.metaDataId == S9_MID && isFileMissing(summaryDataFileCrc))
            || isSettingsFilesMissing();
    }

    /**
     * True only for the PACIFIC_MID model when either settings file is missing; other models never
     * require them.
     */
    private boolean isSettingsFilesMissing() {
        return cardInformation.metaDataId == PACIFIC_MID && 
          (isFileMissing(settingsDataFile) 
            || isFileMissing(settingsDataFileCrc));
    }



    /**
     * Gives a new empty list for a session lacking that file type, so NightProfileSessionFiles
     * never receives null.
     */
    private static List<File> emptyListIfNull(List<File> files) {
        if (files == null) {
            return new ArrayList<File>();
        }
        return files;
    }

    public CardInformation getCardInformation() {
        return cardInformation;
    }

    public Map<Calendar, NightProfileSessionFiles> getNpFilesBySession() {
        return npFilesBySession;
    }

}
