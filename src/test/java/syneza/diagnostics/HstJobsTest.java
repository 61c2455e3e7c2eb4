/*
 * Tests the recorder jobs over HTTPS through a TestServer built from HstModule. Before each test
 * the recorder property is cleared. After each test the property is put back and the drive folder
 * is deleted, so no test sees another's recorder or files. attachRecorder writes the recorder's
 * properties and points the property at them. The test then checks the recorder's state with
 * request, as "IST" for the initialization state and "DAT" and "TIM" for the date and time.
 */
package syneza.diagnostics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import syneza.cardtocloud.hst.common.CedarHIDAPI;
import syneza.diagnostics.configuration.HstModule;
import syneza.webstart.TestServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The recorder jobs as HstApp serves them, with the stand-in recorder of a properties file (a fresh,
 * uninitialized recorder for each test) and its drive root, the folder T:\ in the working directory.
 */
class HstJobsTest {
	/**
	 * The serial number and product name match SRN and PNA in attachRecorder's file. A query for
	 * another serial is refused as deviceChanged.
	 */
	private static final String DEVICE = "?serialNumber=HST123&productName=Recorder";
	private static final ObjectMapper JSON = new ObjectMapper();
	private final Path drive = new File("T:\\").toPath().toAbsolutePath();
	/**
	 * The tests read the recorder's state from this instance after the jobs have run.
	 */
	private final CedarHIDAPI recorder = CedarHIDAPI.getInstance();
	/**
	 * Holds the property's value from before the test, so restore can put it back and leave the
	 * JVM as it found it.
	 */
	private String previousRecorder;
	@TempDir
	Path dir;

	@BeforeEach
	void noRecorder() {
		// clearProperty returns the old value, so each test starts with no recorder attached.
		previousRecorder = System.clearProperty(CedarHIDAPI.RECORDER_PROPERTY);
	}

	@AfterEach
	void restore() throws Exception {
		if (previousRecorder == null) {
			System.clearProperty(CedarHIDAPI.RECORDER_PROPERTY);
		} else {
			System.setProperty(CedarHIDAPI.RECORDER_PROPERTY, previousRecorder);
		}
		deleteDrive();
	}

	/**
	 * Opening the pipe first lets a waiting download end. The walk is then sorted in reverse, so
	 * files come before the folders that hold them, because File.delete does not remove a folder
	 * that still has entries. Failed deletes are ignored.
	 */
	private void deleteDrive() throws Exception {
		Path pipe = drive.resolve("pipe");
		if (Files.exists(pipe)) {
			// Lets a download still waiting on the pipe end.
			new RandomAccessFile(pipe.toFile(), "rw").close();
		}
		if (Files.exists(drive)) {
			try (Stream<Path> paths = Files.walk(drive)) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	/**
	 * MID and VID are hex: 1A and 0f come back from deviceInformation as 26 and 15.
	 */
	private void attachRecorder() throws Exception {
		Path file = Files.writeString(dir.resolve("recorder.properties"),
			"SRN=HST123\nPNA=Recorder\nPCD=PC1\nSID=SW2\nMID=1A\nVID=0f\nGSI=2\nGST=3\ndrive=T\n");
		System.setProperty(CedarHIDAPI.RECORDER_PROPERTY, file.toString());
	}

	/**
	 * Checks the status and the errorCode field of the JSON body, and shows the body on failure.
	 */
	private static void assertError(int status, String errorCode, HttpResponse<String> response) throws Exception {
		assertEquals(status, response.statusCode(), response.body());
		assertEquals(errorCode, JSON.readTree(response.body()).path("errorCode").asText(), response.body());
	}

	/**
	 * The recorder is attached after the server has started and is then found, so the server looks
	 * for it on each request.
	 */
	@Test
	void deviceInformationAnswersTheRecorderWithIdsReadFromHexOrDeviceNotFound() throws Exception {
		try (TestServer server = new TestServer(new HstModule(new String[0]))) {
			assertError(404, "deviceNotFoundError", server.get("/deviceInformation?startDownload=false"));

			attachRecorder();
			HttpResponse<String> response = server.get("/deviceInformation?startDownload=false");
			assertEquals(200, response.statusCode(), response.body());
			JsonNode info = JSON.readTree(response.body());
			assertEquals("HST123", info.path("serialNumber").asText());
			assertEquals("Recorder", info.path("productName").asText());
			assertEquals("26", info.path("mid").asText());
			assertEquals("15", info.path("vid").asText());
		}
	}

	@Test
	void initializationStartsOnlyTheSameRecorder() throws Exception {
		attachRecorder();
		try (TestServer server = new TestServer(new HstModule(new String[0]))) {
			// A request for another serial or without productName is refused, and the recorder
			// stays NOT_STARTED.
			assertError(404, "deviceChanged", server.send("PUT", "/initialization?serialNumber=OTHER&productName=Recorder", null));
			assertEquals(400, server.send("PUT", "/initialization?serialNumber=HST123", null).statusCode());
			assertEquals("NOT_STARTED", recorder.request("IST"), "started for a refused request");

			HttpResponse<String> started = server.send("PUT", "/initialization" + DEVICE, null);
			assertEquals(202, started.statusCode(), started.body());
			assertEquals(Map.of("allOk", true), JSON.readValue(started.body(), Map.class));
			assertEquals("IN_PROGRESS", recorder.request("IST"));
		}
	}

	@Test
	void initializationStatusIsUnexpectedBeforeAStartThenAcceptedThenDoneWithDateAndTimeSet() throws Exception {
		attachRecorder();
		try (TestServer server = new TestServer(new HstModule(new String[0]))) {
			// The status before any start is an initializationError. After a start, the first poll
			// answers 202 and the next answers 204, and by then the recorder's date and time are
			// set.
			assertError(500, "initializationError", server.get("/initialization/status" + DEVICE));

			assertEquals(202, server.send("PUT", "/initialization" + DEVICE, null).statusCode());
			assertEquals(202, server.get("/initialization/status" + DEVICE).statusCode());
			Date before = new Date();
			assertEquals(204, server.get("/initialization/status" + DEVICE).statusCode());
			Date after = new Date();

			assertEquals(new SimpleDateFormat("ddMMyyyy").format(after), recorder.request("DAT"));
			String time = recorder.request("TIM");
			SimpleDateFormat hhmmss = new SimpleDateFormat("HHmmss");
			// Both HHmmss strings have fixed width, so comparing them as strings orders them as
			// times and brackets the recorder's time between before and after.
			assertTrue(time.compareTo(hhmmss.format(before)) >= 0 && time.compareTo(hhmmss.format(after)) <= 0, time);
		}
	}

	@Test
	void downloadStatusAnswersInProgressThenTheDriveFilesZippedOrDownloadError() throws Exception {
		Files.createDirectories(drive.resolve("sub"));
		Files.writeString(drive.resolve("first.txt"), "first");
		Files.writeString(drive.resolve("sub/second.txt"), "second");
		// The download waits on the pipe until the test writes to it, so it is surely in progress.
		Path pipe = drive.resolve("pipe");
		// mkfifo must exist on the system. Exit status 0 means the pipe was made.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.toString()).start().waitFor());
		attachRecorder();
		try (TestServer server = new TestServer(new HstModule(new String[0]))) {
			// startDownload=true starts the download, which then blocks on reading the pipe, so
			// the first status poll answers 202.
			assertEquals(200, server.get("/deviceInformation?startDownload=true").statusCode());
			assertEquals(202, server.get("/download/status" + DEVICE).statusCode());
			// Writing to the pipe blocks until the download opens it for reading. The preemptive
			// timeout fails the test instead of hanging if it never does.
			assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Files.writeString(pipe, "piped"));

			HttpResponse<String> done = pollDownload(server);
			assertEquals(200, done.statusCode(), done.body());
			JsonNode result = JSON.readTree(done.body());
			assertEquals("HST123", result.path("deviceInfo").path("serialNumber").asText());
			byte[] zipped = Base64.getDecoder().decode(result.path("deviceData").asText());
			// The zip's 22-byte end record comes last, with no filler after it.
			assertArrayEquals(new byte[]{'P', 'K', 5, 6}, Arrays.copyOfRange(zipped, zipped.length - 22, zipped.length - 18));
			Map<String, String> files = new HashMap<>();
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped))) {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					files.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			// Entry names are relative to the drive and use '/', and the pipe is zipped with the
			// text written into it.
			assertEquals(Map.of("first.txt", "first", "sub/second.txt", "second", "pipe", "piped"), files);

			// With the drive deleted, a second download fails and reports downloadError.
			deleteDrive();
			assertEquals(200, server.get("/deviceInformation?startDownload=true").statusCode());
			assertError(500, "downloadError", pollDownload(server));
		}
	}

	/**
	 * Polls at most 200 more times 50 ms apart, about 10 s. It returns the last answer, which may
	 * still be 202.
	 */
	private static HttpResponse<String> pollDownload(TestServer server) throws Exception {
		HttpResponse<String> response = server.get("/download/status" + DEVICE);
		for (int i = 0; response.statusCode() == 202 && i < 200; i++) {
			Thread.sleep(50);
			response = server.get("/download/status" + DEVICE);
		}
		return response;
	}
}
