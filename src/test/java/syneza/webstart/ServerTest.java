package syneza.webstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.name.Names;

import syneza.cardtocloud.configuration.MainModule;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The server as C2CApp starts it: its jobs answer, errors come through the mappers with the CORS
 * header, and it ends itself when idle.
 */
class ServerTest {

	@Test
	void startedServerAnswersJobsAndMapsErrorsWithCorsHeader() throws Exception {
		try (TestServer server = new TestServer(new MainModule(new String[0]))) {
			// summaryInformation with only a serial number is answered 400 with errorCode Invalid
			// Params.
			HttpResponse<String> missingParameter = server.get("/summaryInformation?serialNumber=1");
			assertEquals(400, missingParameter.statusCode());
			assertEquals(List.of("https://page.example"), missingParameter.headers().allValues("Access-Control-Allow-Origin"));
			assertTrue(missingParameter.body().contains("\"errorCode\":\"Invalid Params\""), missingParameter.body());

			HttpResponse<String> unknownPath = server.get("/noSuchJob");
			assertEquals(404, unknownPath.statusCode());
			assertEquals(List.of("https://page.example"), unknownPath.headers().allValues("Access-Control-Allow-Origin"));

			// A CORS preflight for cardSettings must also name the page origin.
			HttpResponse<String> preflight = server.send("OPTIONS", "/cardSettings", null);
			assertEquals("https://page.example", preflight.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
		}
	}

	@Test
	void endsItselfOnceIdleForThePeriod() throws Exception {
		// The idle period is set to 3 s. After one request the server must still run at 1.5 s and
		// then end within about 10 s more with the single exit status 0.
		try (TestServer server = new TestServer(new MainModule(new String[0]),
				binder -> binder.bindConstant().annotatedWith(Names.named("server.auto.shutdown.idle.seconds")).to(3L))) {
			server.get("/cardSettings/volumes");
			Thread.sleep(1500);
			assertTrue(server.exitStatuses.isEmpty(), "ended while requests still came");
			for (int i = 0; i < 100 && server.exitStatuses.isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertEquals(List.of(0), server.exitStatuses);
		}
	}
}
