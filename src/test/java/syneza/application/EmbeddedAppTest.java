/*
 * Builds the embedded application from EmbeddedMainModule and checks two things. The first is the
 * visible texts of the About and Help frames, collected by walking their component trees. The
 * second is that one server answers card jobs under /cardtocloud and recorder jobs under
 * /diagnostics. The server test first writes a card into a temporary media folder and points the
 * static card locators there, so the card route finds it, while the recorder route finds no
 * device.
 */
package syneza.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import syneza.cardtocloud.TestCard;
import syneza.webstart.TestServer;

import java.awt.Component;
import java.awt.Container;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The embedded app as ApplicationInitializer builds it: the tray's windows, and both job sets under
 * their prefixes of one server. The windows need a display (the README runs the tests under Xvfb).
 */
class EmbeddedAppTest {

	@Test
	void aboutAndHelpWindowsShowTheApplication() {
		Injector injector = Guice.createInjector(new EmbeddedMainModule());
		JFrame about = injector.getInstance(AboutPanel.class).createAboutPanel();
		JFrame help = injector.getInstance(HelpPanel.class).createHelpPanel();
		try {
			assertEquals(List.of("SynezaConnect", "Version 1.0.0", "Copyright (c) Syneza. All rights reserved."), texts(about));
			String helpText = String.join("\n", texts(help));
			// The expected folder is built from user.home, so it holds on any account that runs
			// the test.
			assertTrue(helpText.contains(System.getProperty("user.home") + "/SynezaConnect/logs"), helpText);
		} finally {
			// Disposing in finally frees both frames even when an assertion fails.
			about.dispose();
			help.dispose();
		}
	}

	@Test
	void servesCardAndRecorderJobsUnderTheirPrefixes(@TempDir Path media) throws Exception {
		TestCard.card(media.resolve("CARD"), "33333333333", 36, 39, LocalDateTime.of(2026, 12, 1, 12, 0), 3);
		TestCard.useMediaRoot(media);
		try (TestServer server = new TestServer(new EmbeddedMainModule())) {
			HttpResponse<String> card = server.get("/cardtocloud/cardInformation");
			assertEquals(200, card.statusCode());
			assertTrue(card.body().contains("\"serialNumber\":\"33333333333\""), card.body());

			HttpResponse<String> recorder = server.get("/diagnostics/deviceInformation?startDownload=false");
			// With no recorder attached the job answers 404 with its own JSON errorCode, which
			// shows the /diagnostics prefix reached the recorder jobs.
			assertEquals(404, recorder.statusCode());
			assertTrue(recorder.body().contains("\"errorCode\":\"deviceNotFoundError\""), recorder.body());
		}
	}

	/**
	 * Depth-first, in child order. JLabel and JTextComponent are Containers too, so they are
	 * tested before the Container branch; otherwise their text would be skipped and only their
	 * children searched.
	 */
	private static List<String> texts(Container container) {
		List<String> texts = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (component instanceof JLabel) {
				texts.add(((JLabel) component).getText());
			} else if (component instanceof JTextComponent) {
				texts.add(((JTextComponent) component).getText());
			} else if (component instanceof Container) {
				texts.addAll(texts((Container) component));
			}
		}
		return texts;
	}
}
