/*
 * Writes an S10-layout card with two sessions in dated DATALOG folders, calls the night profile
 * job on a CardResource from MainModule, and checks the answer. Both sessions must come back in
 * date order, each with per-minute leak, target pressure and SpO2 values and its two named
 * respiratory events. Times in the answer count from noon of the session's night, so each expected
 * value is derived from the session start and TestCard's fixed sample values.
 */
package syneza.cardtocloud.nightprofile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;

import syneza.cardtocloud.TestCard;
import syneza.cardtocloud.configuration.MainModule;
import syneza.cardtocloud.jaxrs.CardResource;
import syneza.cardtocloud.model.NightProfileCardData;

import java.nio.file.Path;
import java.time.LocalDateTime;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GET /nightprofileInformation as the card to cloud program wires it, on an S10 card with two sessions.
 */
class NightProfileJobTest {
	/**
	 * Used for both the card and the request; a different serial would be refused as a new card.
	 */
	private static final String SERIAL = "22161234567";

	@TempDir
	Path media;

	@Test
	void answersBothSessionsInDateOrderWithSignalsPerMinuteAndNamedEvents() throws Exception {
		TestCard.useMediaRoot(media);
		Path volume = TestCard.card(media.resolve("SDCARD"), SERIAL, 36, 39, LocalDateTime.of(2024, 3, 4, 12, 0), 3);
		// after midnight: belongs to the night from noon on the 5th; these dates make the
		// sessions come out of the card's session map in reverse date order (in most time zones)
		TestCard.session(volume.resolve("DATALOG/20240305"), LocalDateTime.of(2024, 3, 6, 1, 30), 3, -1);
		TestCard.session(volume.resolve("DATALOG/20240304"), LocalDateTime.of(2024, 3, 4, 22, 0), 2, -1);

		Response response = Guice.createInjector(new MainModule(new String[0])).getInstance(CardResource.class)
			.getNightProfileDataOnCard(SERIAL, "36", "39", "20240304", "true");

		assertEquals(200, response.getStatus());
		NightProfileCardData data = (NightProfileCardData) response.getEntity();
		assertEquals(SERIAL, data.getSerialNumber());
		// badRecord -1 matches no record in either session, so no session has a bad Crc16.
		assertEquals(0, data.getNumNightProfileSessionsWithBadCrc());
		JSONArray sessions = new JSONArray(data.getNightProfileData());
		assertEquals(2, sessions.length(), sessions.toString());
		// StartTime counts minutes from noon of the night: 22:00 on the 4th is 600, and 01:30 on
		// the 6th is 13.5 h after noon on the 5th, which is 810.
		assertSession(sessions.getJSONObject(0), "20240304", 10 * 60, 2);
		assertSession(sessions.getJSONObject(1), "20240305", 13 * 60 + 30, 3);
	}

	private static void assertSession(JSONObject session, String date, int startMinute, int minutes) {
		assertEquals(date, session.getString("Date"));
		// Leak samples are 10 and 20 on 0..100 for 0..2 L/s, that is 0.2 and 0.4 L/s, averaging
		// 0.3 L/s, or 18 L/min.
		assertPerMinute(session, "Val.Leak.1m", startMinute, minutes, 18);
		// Press 500 on 0..1500 for 0..30 cmH2O gives 10.
		assertPerMinute(session, "Val.TgtIPAP.1m", startMinute, minutes, 10);
		// EprPress 400 on the same scale gives 8.
		assertPerMinute(session, "Val.TgtEPAP.1m", startMinute, minutes, 8);
		// Half the samples are 95 and half 93, so the minute averages 94.
		assertPerMinute(session, "Val.SpO2.1m", startMinute, minutes, 94);
		// Events are in seconds: the session start plus the EVE onset, for example 600 * 60 + 120
		// = 36120 for the first hypopnea.
		int start = startMinute * 60;
		// The time-keeping annotation at +0 and the unknown Snore burst text at +400 must not
		// appear.
		JSONArray expectedEvents = new JSONArray(String.format("[[%d,12,\"Hypopnea\"],[%d,20,\"Obstructive apnea\"]]",
			start + 120, start + 300));
		JSONArray events = session.getJSONArray("Val.RespiratoryEvent");
		assertTrue(expectedEvents.similar(events), date + ": " + events);
	}

	/**
	 * Each key holds exactly one file entry, whose Values list one number a minute, each within
	 * 0.001 of value.
	 */
	private static void assertPerMinute(JSONObject session, String key, int startMinute, int minutes, double value) {
		JSONArray files = session.getJSONArray(key);
		assertEquals(1, files.length(), key);
		JSONObject file = files.getJSONObject(0);
		assertEquals(startMinute, file.getLong("StartTime"), key);
		JSONArray values = file.getJSONArray("Values");
		assertEquals(minutes, values.length(), key + ": " + values);
		for (int i = 0; i < minutes; i++) {
			assertEquals(value, values.getDouble(i), 1e-3, key + ": " + values);
		}
	}
}
