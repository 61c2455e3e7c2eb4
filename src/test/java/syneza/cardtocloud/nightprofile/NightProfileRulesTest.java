/*
 * Tests night profile rules on card volumes that TestCard writes under a fresh temporary media
 * root. Two tests ask for night profile data through CardResource or the card locator, and check
 * which sessions are kept, counted or cut. The other two call the SAD processor's downsampling and
 * the session date conversion directly. The date tests and the kept-session checks build their
 * expected Dates in the system default zone, the same zone the helpers use.
 */
package syneza.cardtocloud.nightprofile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;
import com.resmed.java.edf.EDFFile;

import syneza.cardtocloud.EcoUtils;
import syneza.cardtocloud.FlowGenCard;
import syneza.cardtocloud.TestCard;
import syneza.cardtocloud.configuration.MainModule;
import syneza.cardtocloud.jaxrs.CardResource;
import syneza.cardtocloud.model.NightProfileCardData;
import syneza.cardtocloud.nightprofile.NightProfileSadProcessor.FlowGenSadSignal;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the night profile job rests on: CRC failures, downsampling, the session's noon and the
 * 30-session cut.
 */
class NightProfileRulesTest {
	/**
	 * Formats a session start as the DATALOG folder name, for example 2024-01-03T22:00 as
	 * 20240103.
	 */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	/**
	 * JUnit gives each test its own empty directory, so a card written by one test is never seen
	 * by another.
	 */
	@TempDir
	Path media;

	/**
	 * Day 10 keeps its session, and its middle minute comes back as -1. Day 11's PLD CRC file is
	 * altered, so that session is counted as bad and left out of the data.
	 */
	@Test
	void badRecordCrcGivesInvalidMinuteAndBadPldCrcLeavesSessionOut() throws Exception {
		TestCard.useMediaRoot(media);
		Path volume = TestCard.card(media.resolve("SDCARD"), "22161234567", 36, 39, LocalDateTime.of(2024, 3, 10, 12, 0), 3);
		TestCard.session(volume.resolve("DATALOG/20240310"), LocalDateTime.of(2024, 3, 10, 22, 0), 3, 1);
		Path otherDay = volume.resolve("DATALOG/20240311");
		TestCard.session(otherDay, LocalDateTime.of(2024, 3, 11, 22, 0), 3, -1);
		Path pldCrc = otherDay.resolve("20240311_220000_PLD.crc");
		byte[] crc = Files.readAllBytes(pldCrc);
		// XOR with 0x55 always changes the first byte, so the stored CRC can no longer match.
		crc[0] ^= 0x55;
		Files.write(pldCrc, crc);

		// Builds the whole program's injector and calls the resource method directly, not over
		// HTTP.
		NightProfileCardData data = (NightProfileCardData) Guice.createInjector(new MainModule(new String[0]))
			.getInstance(CardResource.class).getNightProfileDataOnCard("22161234567", "36", "39", "20240310", "true").getEntity();

		assertEquals(1, data.getNumNightProfileSessionsWithBadCrc());
		JSONArray sessions = new JSONArray(data.getNightProfileData());
		// The message shows the whole JSON when the count is wrong.
		assertEquals(1, sessions.length(), sessions.toString());
		JSONObject kept = sessions.getJSONObject(0);
		assertEquals("20240310", kept.getString("Date"));
		assertEquals(List.of(18.0, -1.0, 18.0), values(kept, "Val.Leak.1m"));
		assertEquals(List.of(10.0, -1.0, 10.0), values(kept, "Val.TgtIPAP.1m"));
	}

	/**
	 * Reads only the first entry of the key's array as the list of values, so later entries of a
	 * signal are not checked.
	 */
	private static List<Double> values(JSONObject session, String key) {
		JSONArray values = session.getJSONArray(key).getJSONObject(0).getJSONArray("Values");
		List<Double> result = new ArrayList<>();
		for (int i = 0; i < values.length(); i++) {
			result.add(values.getDouble(i));
		}
		return result;
	}

	/**
	 * The samples are checked against the signal's 0 to 100 range in the generated file.
	 */
	@Test
	void downsamplingSkipsSamplesOutOfThePhysicalRangeAndGivesInvalidValueForWindowWithoutAny() throws Exception {
		Path sad = TestCard.edf(media.resolve("SAD.edf"), LocalDateTime.of(2024, 3, 10, 22, 0), 60, 1, false,
			List.of(new TestCard.Signal("SpO2.1s", 0, 100, 0, 100, 60, r -> TestCard.fill(60, 95))));
		// windows of 3: out of range first, all out of range, out of range below after a valid one, range ends inclusive
		float[] values = {101, 95, 93, -1, 100.5f, 200, 90, -5, 99.5f, 0, 100, 150};
		// The EDF is set on the processor before downsampling, and the file stays open while the
		// processor uses it.
		NightProfileSadProcessor processor = new NightProfileSadProcessor(sad.toFile());
		try (EDFFile edf = new EDFFile(sad.toFile())) {
			processor.setCurrentEdf(edf);
			// The window size is 3 and the invalid value is -1. The in-range means are
			// (95+93)/2=94, then nothing valid gives -1, then (90+99.5)/2=94.75, then
			// (0+100)/2=50.
			assertArrayEquals(new float[]{94, -1, 94.75f, 50},
				processor.downsampleSignalValues(FlowGenSadSignal.OXY_SATURATION, values, 3, -1), 1e-3f);
			// The minima of the same in-range samples are 93, -1, 90 and 0. A 0 that lies on the
			// range end still counts.
			assertArrayEquals(new float[]{93, -1, 90, 0},
				processor.downsampleSignalValues(FlowGenSadSignal.OXY_SATURATION_MIN, values, 3, -1), 1e-3f);
		}
	}

	/**
	 * A session date is the noon at or before the start. Just before noon on 1 March falls back to
	 * the leap day, midnight on New Year falls back across the year, and exactly noon already
	 * counts as the new day.
	 */
	@Test
	void sessionDateIsTheNoonThatStartsTheNight() {
		assertEquals(noon(2024, 2, 29), sessionDate(LocalDateTime.of(2024, 3, 1, 11, 59, 59, 999_000_000)));
		assertEquals(noon(2023, 12, 31), sessionDate(LocalDateTime.of(2024, 1, 1, 0, 0)));
		assertEquals(noon(2024, 3, 1), sessionDate(LocalDateTime.of(2024, 3, 1, 12, 0)));
		assertEquals(noon(2024, 3, 1), sessionDate(LocalDateTime.of(2024, 3, 1, 23, 59, 59, 999_000_000)));
	}

	/**
	 * 32 nightly sessions from 1 January to 1 February are written, and only the last 30 are kept.
	 * That makes 3 January the earliest key and 1 February the latest, each keyed at noon of its
	 * start day.
	 */
	@Test
	void keepsOnlyTheThirtyMostRecentSessions() throws Exception {
		TestCard.useMediaRoot(media);
		LocalDateTime first = LocalDateTime.of(2024, 1, 1, 22, 0);
		Path volume = TestCard.card(media.resolve("SDCARD"), "22161234567", 36, 39, first.withHour(12), 32);
		for (int day = 0; day < 32; day++) {
			LocalDateTime start = first.plusDays(day);
			TestCard.session(volume.resolve("DATALOG/" + start.format(DAY)), start, 1, -1);
		}

		// The locator finds the card through the media root set at the start of this test.
		Set<Calendar> sessions = FlowGenCard.locateFlowGenCard().getNpFilesBySession().keySet();

		assertEquals(30, sessions.size());
		assertEquals(noon(2024, 1, 3), Collections.min(sessions).getTime());
		assertEquals(noon(2024, 2, 1), Collections.max(sessions).getTime());
	}

	/**
	 * Converts through the same system default zone as noon(), so the expected and actual Dates
	 * agree.
	 */
	private static Date sessionDate(LocalDateTime start) {
		Date date = Date.from(start.atZone(ZoneId.systemDefault()).toInstant());
		return EcoUtils.edfStartDateToSessionDate(EcoUtils.edfStartDateToCalendar(date)).getTime();
	}

	private static Date noon(int year, int month, int day) {
		return Date.from(LocalDate.of(year, month, day).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
	}
}
