/*
 * Checks, over one TestServer on MainModule shared by every test, when the card jobs refuse and
 * which status and errorCode each refusal carries. Every test writes its cards under its own
 * temporary media folder and repoints the static card locators through mediaRoot, so the server
 * reads whichever folder was set last. assertError parses the JSON body and compares status and
 * errorCode, using the body as the failure message.
 */
package syneza.cardtocloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import syneza.cardtocloud.configuration.MainModule;
import syneza.webstart.TestServer;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the card jobs rest on, with the answers C2CApp's server gives when they refuse.
 */
class CardRulesTest {
	/**
	 * Same start day as CardJobsTest, so query's fixed startDate 20240305 matches the cards.
	 */
	static final LocalDateTime START = CardJobsTest.START;
	static TestServer server;

	@TempDir
	Path tmp;

	@BeforeAll
	static void start() throws Exception {
		// Started once for the class and closed in stop; the tests differ only in the media root
		// they set.
		server = new TestServer(new MainModule(new String[0]));
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	@Test
	void readsRefuseACardWithAnotherSerial() throws Exception {
		TestCard.card(mediaRoot("media").resolve("CARD"), "S1", 36, 26, START, 3);

		// The card holds S1 but the request names S2, so the job answers 409 newCardDetected.
		HttpResponse<String> answer = server.get("/summaryInformation" + query("S2", 36, 26));

		assertError(409, "newCardDetected", answer);
		// The refusal still carries exactly one CORS allow-origin value.
		assertEquals(List.of("https://page.example"), answer.headers().allValues("Access-Control-Allow-Origin"));
	}

	@Test
	void writeRefusesAVolumeHoldingTherapyDataAndLeavesItWhole() throws Exception {
		Path media = mediaRoot("media");
		Path card = TestCard.card(media.resolve("CARD"), "S1", 36, 26, START, 3);
		// LOGS has no identification file, only a session under DATALOG, and it must still count
		// as used.
		Path datalogOnly = Files.createDirectories(media.resolve("LOGS/DATALOG/20240306"));
		Files.writeString(datalogOnly.resolve("20240306_220000_BRP.edf"), "data");

		// Each volume's listing must be the same before and after the refused PUT.
		for (Path volume : List.of(card, media.resolve("LOGS"))) {
			List<String> before = CardJobsTest.content(volume);

			HttpResponse<String> answer = server.send("PUT", "/cardSettings",
				String.format("{\"volume\":\"%s\",\"isPacific\":true,\"settingsJson\":\"{}\"}", volume));

			assertError(409, "usedCardDetected", answer);
			assertEquals(before, CardJobsTest.content(volume));
		}
	}

	@Test
	void noVolumeAnswersCardNotFound() throws Exception {
		// An empty media root holds no volume at all, so both the card job and the volume list
		// answer cardNotFound.
		mediaRoot("media");

		assertError(404, "cardNotFound", server.get("/cardInformation"));
		assertError(404, "cardNotFound", server.get("/cardSettings/volumes"));
	}

	@Test
	void volumesWithoutCardLayoutAnswerBlankCardFound() throws Exception {
		// An empty DATALOG folder and a stray file without identification count as a blank card,
		// not a used one.
		Path stick = Files.createDirectories(mediaRoot("media").resolve("USBSTICK/DATALOG"));
		Files.writeString(stick.resolveSibling("notes.txt"), "not a card");

		assertError(404, "blankCardFound", server.get("/cardInformation"));
	}

	@Test
	void cardMissingOrWithAnUnreadableRequiredFileAnswersUnexpectedError() throws Exception {
		// Four broken cards in turn, each under its own media root: MID 36 without
		// Identification.crc, MID 46 as TestCard.card writes it, MID 26 without STR.crc, and a MID
		// that is not a number.
		Path s10 = TestCard.card(mediaRoot("s10").resolve("CARD"), "S1", 36, 26, START, 3);
		Files.delete(s10.resolve("Identification.crc"));
		assertError(500, "unexpectedError", server.get("/cardInformation"));

		TestCard.card(mediaRoot("pacific").resolve("CARD"), "S1", 46, 1, START, 3);
		assertError(500, "unexpectedError", server.get("/cardInformation"));

		Path s9 = TestCard.card(mediaRoot("s9").resolve("CARD"), "S1", 26, 1, START, 3);
		Files.delete(s9.resolve("STR.crc"));
		assertError(500, "unexpectedError", server.get("/cardInformation"));

		Path unreadable = TestCard.card(mediaRoot("unreadable").resolve("CARD"), "S1", 36, 26, START, 3);
		// "3x" cannot be read as a MID; the stack trace shows this is reported as
		// CardMissingAnyOfTheRequiredFilesException.
		Files.writeString(unreadable.resolve("Identification.tgt"), "#SRN S1\n#MID 3x\n#VID 26\n");
		HttpResponse<String> answer = server.get("/cardInformation");
		assertError(500, "unexpectedError", answer);
		assertTrue(json(answer).get("errorStackTrace").asText().startsWith(
			CardMissingAnyOfTheRequiredFilesException.class.getName()), answer.body());
	}

	@Test
	void mid26CardNeedsAndAnswersItsSummaryCrcButNotTheIdentificationCrc() throws Exception {
		Path s9 = TestCard.card(mediaRoot("media").resolve("CARD"), "S9", 26, 1, START, 3);
		TestCard.session(s9.resolve("DATALOG"), START.plusDays(1).withHour(22), 3, -1);

		HttpResponse<String> summary = server.get("/summaryInformation" + query("S9", 26, 1));
		assertEquals(200, summary.statusCode(), summary.body());
		// MID 26 answers its STR.crc in Base64, unlike the empty summary CRC of a MID 36 card.
		assertEquals(CardJobsTest.base64(s9.resolve("STR.crc")), json(summary).get("encodedSummaryDataCrc").asText());

		// Removed only after the summary call: a MID 26 card must still be read without it.
		Files.delete(s9.resolve("Identification.crc"));
		HttpResponse<String> information = server.get("/cardInformation");
		assertEquals(200, information.statusCode(), information.body());
		assertEquals("S9", json(information).get("serialNumber").asText());
		assertTrue(json(information).get("nightProfileEnabled").asBoolean(), "S9 sessions lie directly in DATALOG");
	}

	@Test
	void identificationJsonIsReadOnlyWhenTheIdentificationCrcIsItsOwn() throws Exception {
		Path card = TestCard.card(mediaRoot("media").resolve("CARD"), "TGT", 36, 26, START, 3);
		// The JSON's serial and VID differ from the .tgt's, so each answer shows which file was
		// read.
		Path idJson = Files.writeString(card.resolve("Identification.json"), "{\"SRN\":\"JSON\",\"MID\":\"36\",\"VID\":\"27\"}");

		assertEquals("TGT", json(server.get("/cardInformation")).get("serialNumber").asText());

		// Both files share the base name, so this overwrites Identification.crc with the JSON's
		// CRC; the JSON is now read, giving serial JSON and VID 27.
		TestCard.crcFile(idJson);
		JsonNode information = json(server.get("/cardInformation"));
		assertEquals("JSON", information.get("serialNumber").asText());
		assertEquals(27, information.get("versionId").asInt());
	}

	Path mediaRoot(String name) throws Exception {
		Path media = Files.createDirectories(tmp.resolve(name));
		TestCard.useMediaRoot(media);
		return media;
	}

	/**
	 * For example, query("S2", 36, 26) gives
	 * ?serialNumber=S2&metaDataId=36&versionId=26&startDate=20240305&nightProfileEnabled=false.
	 */
	static String query(String serial, int mid, int vid) {
		return String.format("?serialNumber=%s&metaDataId=%d&versionId=%d&startDate=20240305&nightProfileEnabled=false", serial, mid, vid);
	}

	static JsonNode json(HttpResponse<String> answer) throws Exception {
		return new ObjectMapper().readTree(answer.body());
	}

	static void assertError(int status, String errorCode, HttpResponse<String> answer) throws Exception {
		assertEquals(status, answer.statusCode(), answer.body());
		assertEquals(errorCode, json(answer).get("errorCode").asText(), answer.body());
	}
}
