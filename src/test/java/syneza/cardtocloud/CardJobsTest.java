/*
 * Calls each card job on a CardResource taken from MainModule's injector, directly or, for the
 * PUT, through a TestServer, against card folders that TestCard writes under a per-test temporary
 * folder. Each test first points the card locators at its own media folder through mediaRoot.
 * Those locators are static, so the shared resource always reads the folder set last. Entities are
 * cast to the job's model type and checked field by field, and written volumes are compared as
 * sorted lists of relative paths from content.
 */
package syneza.cardtocloud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;

import syneza.cardtocloud.cardsettings.WriteableVolume;
import syneza.cardtocloud.cardsettings.WriteableVolumeList;
import syneza.cardtocloud.configuration.MainModule;
import syneza.cardtocloud.jaxrs.CardResource;
import syneza.webstart.TestServer;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test per card job, through CardResource as C2CApp wires it, on card folders under a
 * temporary folder standing for /media.
 */
class CardJobsTest {
	/**
	 * Cards are built from this day, so their start date reads back as 20240305.
	 */
	static final LocalDateTime START = LocalDateTime.of(2024, 3, 5, 12, 0);
	/**
	 * Built once for all tests; what it reads changes with each mediaRoot call, not with a new
	 * resource.
	 */
	static CardResource resource;

	@TempDir
	Path tmp;

	@BeforeAll
	static void wire() {
		resource = Guice.createInjector(new MainModule(new String[0])).getInstance(CardResource.class);
	}

	@Test
	void cardInformationDescribesTheCardVolumeAmongOthers() throws Exception {
		Path media = mediaRoot("media");
		// A non-card volume beside the card, which the job must pass over.
		Files.createDirectories(media.resolve("USBSTICK"));
		Files.writeString(media.resolve("USBSTICK/notes.txt"), "not a card");
		Path card = TestCard.card(media.resolve("CARD"), "22161234567", 36, 26, START, 3);
		// A session in a dated DATALOG folder, which the test expects to turn nightProfileEnabled
		// on.
		TestCard.session(card.resolve("DATALOG/20240306"), LocalDateTime.of(2024, 3, 6, 22, 0), 3, -1);

		CardInformation info = (CardInformation) resource.getCardInformation().getEntity();

		assertEquals("22161234567", info.getSerialNumber());
		assertEquals(36, info.getMetaDataId());
		assertEquals(26, info.getVersionId());
		// 3 is the days argument given to TestCard.card, which is also the record count of
		// STR.edf.
		assertEquals(3, info.getAvailableData());
		assertEquals("20240305", info.getStartDate());
		assertTrue(info.getNightProfileEnabled());
	}

	@Test
	void settingsInformationAnswersTheSettingsPairOfAMid46CardOnly() throws Exception {
		Path media = mediaRoot("media");
		Path card = TestCard.card(media.resolve("CARD"), "S46", 46, 1, START, 3);
		// A MID 46 card keeps its settings as SETTINGS/CurrentSettings.json, and crcFile writes
		// CurrentSettings.crc beside it.
		Path json = Files.createDirectories(card.resolve("SETTINGS")).resolve("CurrentSettings.json");
		Files.writeString(json, "{\"mode\":\"CPAP\"}");
		Path crc = TestCard.crcFile(json);

		// The arguments are serial, MID, VID, start date and flag, all as strings, in the form the
		// query parameters take.
		FlowGenCardSettings settings = (FlowGenCardSettings) resource.getSettingsDataOnCard("S46", "46", "1", "20240305", "false").getEntity();

		assertEquals(base64(json), settings.getEncodedSettingsData());
		assertEquals(base64(crc), settings.getEncodedSettingsDataCrc());

		// A second media folder replaces the first as the locators' root, so only the MID 36 card
		// is visible from here on.
		Path otherMedia = mediaRoot("media36");
		TestCard.card(otherMedia.resolve("CARD"), "S36", 36, 26, START, 3);

		FlowGenCardSettings none = (FlowGenCardSettings) resource.getSettingsDataOnCard("S36", "36", "26", "20240305", "false").getEntity();

		// A MID 36 card has no settings pair, so both fields stay null rather than empty.
		assertNull(none.getEncodedSettingsData());
		assertNull(none.getEncodedSettingsDataCrc());
	}

	@Test
	void summaryInformationAnswersTheSummaryAndIdentificationFilesInBase64() throws Exception {
		Path media = mediaRoot("media");
		Path card = TestCard.card(media.resolve("CARD"), "S36", 36, 26, START, 3);

		FlowGenCardFilesContent summary = (FlowGenCardFilesContent) resource.getSummaryDataOnCard("S36", "36", "26", "20240305", "true").getEntity();

		// The summary comes back gzipped and then Base64 encoded, so it is decoded and gunzipped
		// before the bytes are compared with STR.edf.
		byte[] gzipped = Base64.getDecoder().decode(summary.getEncodedCompressedSummaryData());
		assertArrayEquals(Files.readAllBytes(card.resolve("STR.edf")), new GZIPInputStream(new ByteArrayInputStream(gzipped)).readAllBytes());
		// A MID 36 card answers an empty summary CRC even though TestCard wrote STR.crc, unlike
		// the MID 26 case in CardRulesTest.
		assertEquals("", summary.getEncodedSummaryDataCrc());
		assertEquals(base64(card.resolve("Identification.tgt")), summary.getEncodedIdentificationData());
		assertEquals(base64(card.resolve("Identification.crc")), summary.getEncodedIdentificationDataCrc());
	}

	@Test
	void putCardSettingsErasesAVolumeWithoutDataAndWritesTheSettingsOfEitherKind() throws Exception {
		Path media = mediaRoot("media");
		Path pacific = media.resolve("PACIFIC");
		// Stale content, a nested old folder and an Identification.tgt without therapy data, all
		// of which the write must erase.
		Files.writeString(Files.createDirectories(pacific.resolve("SETTINGS/old")).resolve("stale.txt"), "old");
		Files.writeString(pacific.resolve("Identification.tgt"), "#SRN old\n");
		Path other = Files.createDirectories(media.resolve("OTHER"));
		Files.writeString(other.resolve("stale.txt"), "old");
		// Arbitrary bytes: for a non-Pacific volume the CRC file is stored as sent, not computed.
		byte[] crc = {0x12, 0x34};
		byte[] ecp = "ecp settings".getBytes(StandardCharsets.US_ASCII);
		// "123456789" is valid JSON, and its CRC-16 CCITT (0x1021, start 0xFFFF) is the check value 0x29B1
		String settingsJson = "123456789";

		// Volume paths go into the JSON unescaped, so they must hold no quote or backslash.
		try (TestServer server = new TestServer(new MainModule(new String[0]))) {
			HttpResponse<String> pacificAnswer = server.send("PUT", "/cardSettings", String.format(
				"{\"volume\":\"%s\",\"isPacific\":true,\"settingsJson\":\"%s\"}", pacific, settingsJson));
			// The non-Pacific body carries the CRC and ECP files Base64 encoded instead of
			// settings JSON.
			HttpResponse<String> otherAnswer = server.send("PUT", "/cardSettings", String.format(
				"{\"volume\":\"%s\",\"isPacific\":false,\"crcFile\":\"%s\",\"ecpFile\":\"%s\"}", other,
				Base64.getEncoder().encodeToString(crc), Base64.getEncoder().encodeToString(ecp)));

			assertEquals(200, pacificAnswer.statusCode(), pacificAnswer.body());
			assertEquals(200, otherAnswer.statusCode(), otherAnswer.body());
		}

		// Only the new SETTINGS folder is left: the old entries are gone, and the Pacific write
		// adds a computed .crc next to the .json.
		assertEquals(List.of("SETTINGS", "SETTINGS/CurrentSettings.crc", "SETTINGS/CurrentSettings.json"), content(pacific));
		assertEquals(settingsJson, Files.readString(pacific.resolve("SETTINGS/CurrentSettings.json")));
		// 0x29B1 stored low byte first, B1 then 29, the same order crcFile uses.
		assertArrayEquals(new byte[]{(byte) 0xB1, 0x29}, Files.readAllBytes(pacific.resolve("SETTINGS/CurrentSettings.crc")));

		// The non-Pacific volume gets .crc and .ecp files and no .json.
		assertEquals(List.of("SETTINGS", "SETTINGS/CurrentSettings.crc", "SETTINGS/CurrentSettings.ecp"), content(other));
		assertArrayEquals(crc, Files.readAllBytes(other.resolve("SETTINGS/CurrentSettings.crc")));
		assertArrayEquals(ecp, Files.readAllBytes(other.resolve("SETTINGS/CurrentSettings.ecp")));
	}

	@Test
	void volumesListsEachVolumeWithItsCardLabelSerialAndData() throws Exception {
		Path media = mediaRoot("media");
		// A folder name with a space and an apostrophe, which must come back unchanged as the
		// drive.
		TestCard.card(media.resolve("Ann's CARD"), "22161234567", 36, 26, START, 3);
		Files.createDirectories(media.resolve("EMPTY"));

		WriteableVolumeList list = (WriteableVolumeList) resource.getVolumes().getEntity();

		// Volumes arrive in no set order. Sorting by drive puts the card's folder before EMPTY,
		// because A sorts before E.
		List<WriteableVolume> volumes = list.getVolumes().stream()
			.sorted(Comparator.comparing(WriteableVolume::getDrive)).collect(Collectors.toList());
		assertEquals(2, volumes.size());
		WriteableVolume card = volumes.get(0);
		assertEquals(media.resolve("Ann's CARD").toString(), card.getDrive());
		// The label is FlowGen.<MID>.<VID> from the card's identification, here 36 and 26.
		assertEquals("FlowGen.36.26", card.getLabel());
		assertEquals("22161234567", card.getSerialNo());
		assertTrue(card.isHasData());
		WriteableVolume empty = volumes.get(1);
		assertEquals(media.resolve("EMPTY").toString(), empty.getDrive());
		// String.valueOf turns a null label into "null", so the check passes whether the label is
		// null or some other text.
		assertFalse(String.valueOf(empty.getLabel()).startsWith("FlowGen."));
		assertEquals("", empty.getSerialNo());
		assertFalse(empty.isHasData());

		// toJson is checked separately: both drives must appear under volumes, in either order.
		JSONArray listed = new JSONObject(list.toJson()).getJSONArray("volumes");
		assertEquals(Set.of(card.getDrive(), empty.getDrive()),
			Set.of(listed.getJSONObject(0).getString("drive"), listed.getJSONObject(1).getString("drive")));
	}

	/**
	 * Makes a fresh folder under tmp and repoints the static locators, replacing whatever an
	 * earlier test or call set.
	 */
	Path mediaRoot(String name) throws Exception {
		Path media = Files.createDirectories(tmp.resolve(name));
		TestCard.useMediaRoot(media);
		return media;
	}

	/**
	 * Base64 of the whole file, the form in which the jobs answer file contents; CardRulesTest
	 * uses it too.
	 */
	static String base64(Path file) throws Exception {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(file));
	}

	/**
	 * The volume's entries, relative and sorted.
	 */
	static List<String> content(Path volume) throws Exception {
		// Files.walk keeps directories open until closed, hence try-with-resources; backslashes
		// become slashes so that listings compare the same on Windows.
		try (var paths = Files.walk(volume)) {
			return paths.filter(p -> !p.equals(volume)).map(p -> volume.relativize(p).toString().replace('\\', '/'))
				.sorted().collect(Collectors.toList());
		}
	}
}
