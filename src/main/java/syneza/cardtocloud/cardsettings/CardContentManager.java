package syneza.cardtocloud.cardsettings;

import syneza.cardtocloud.FlowGenCard;
import syneza.cardtocloud.edf.EdfCrc;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Reads and rewrites the content of one volume: whether it holds therapy data, erasing it, and
 * writing new settings onto it.
 */
public class CardContentManager {
    public static final String ECP_FILE_NAME = "SETTINGS/CurrentSettings.ecp";
    private static final String DATALOG_DIR = "DATALOG";

    private final File volume;

    public CardContentManager(String volumePath) {
        this.volume = new File(volumePath);
    }

    /**
     * True when the volume holds a summary file (STR.edf or STR1.edf) or any file under a DATALOG
     * folder.
     */
    public boolean hasFoundDataOnCard() {
        try (Stream<Path> paths = Files.walk(volume.toPath())) {
            return paths.anyMatch(this::isTherapyData);
        } catch (IOException | UncheckedIOException e) {
            return false;
        }
    }

    private boolean isTherapyData(Path path) {
        String name = path.getFileName().toString();
        if (name.equals(FlowGenCard.SUMMARY_DATA_FILE_NAME) || name.equals(FlowGenCard.SUMMARY_ASTRAL_DATA_FILE_NAME)) {
            return true;
        }
        Path relative = volume.toPath().relativize(path);
        for (int i = 0; i < relative.getNameCount() - 1; i++) {
            if (relative.getName(i).toString().equals(DATALOG_DIR)) {
                return Files.isRegularFile(path);
            }
        }
        return false;
    }

    /**
     * Deletes everything on the volume. A volume with therapy data is left whole and answers false.
     */
    public boolean eraseVolume() throws IOException {
        if (hasFoundDataOnCard()) {
            return false;
        }
        List<Path> content;
        try (Stream<Path> paths = Files.walk(volume.toPath())) {
            content = paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        }
        for (Path path : content) {
            if (!path.equals(volume.toPath())) {
                Files.delete(path);
            }
        }
        return true;
    }

    /**
     * The settings JSON and its CRC file, where FlowGenCard reads them.
     */
    public void writeSettingsDataPacific(String settingsJson) throws IOException {
        byte[] settings = settingsJson.getBytes(StandardCharsets.UTF_8);
        write(FlowGenCard.SETTINGS_DATA_FILE_NAME, settings);
        long crc = EdfCrc.getCheckSum(settings);
        write(FlowGenCard.SETTINGS_DATA_CRC_NAME, new byte[]{(byte) crc, (byte) (crc >> 8)});
    }

    /**
     * The CRC file and the ECP file as the page sends them, in Base64.
     */
    public void writeSettingsData(String crcFile, String ecpFile) throws IOException {
        write(FlowGenCard.SETTINGS_DATA_CRC_NAME, Base64.getMimeDecoder().decode(crcFile));
        write(ECP_FILE_NAME, Base64.getMimeDecoder().decode(ecpFile));
    }

    private void write(String name, byte[] data) throws IOException {
        File file = new File(volume, name);
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), data);
    }
}
