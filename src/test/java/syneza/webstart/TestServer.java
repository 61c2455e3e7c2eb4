/*
 * Starts a program's server for tests and sends HTTPS requests to it. The constructor overrides
 * the root module's WebstartUtil with one that records systemExit statuses, and applies any
 * further overrides. It then starts the server through ServerManager, reads the HTTPS connector's
 * port and builds a client for it. The server runs until close runs ServerManager's stop task, so
 * callers use the server in try-with-resources.
 */
package syneza.webstart;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.util.Modules;

import syneza.webstart.annotations.Configured;
import syneza.webstart.server.ServerManager;
import syneza.webstart.util.WebstartUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * A program's server started from its root module as its main class starts it, with systemExit
 * recorded instead of ending the test JVM, and an HTTPS client that trusts its self-signed
 * certificate.
 */
public class TestServer implements AutoCloseable {
	/**
	 * A thread-safe list, because exits may be recorded on a server thread while the test thread
	 * reads the list.
	 */
	public final List<Integer> exitStatuses = new CopyOnWriteArrayList<>();
	public final Injector injector;
	public final String baseUrl;
	private final HttpClient client;

	public TestServer(Module rootModule, Module... overrides) throws Exception {
		WebstartUtil recordingUtil = new WebstartUtil() {
			@Override
			public void systemExit(int status) {
				exitStatuses.add(status);
			}
		};
		// Bindings in the with part replace the root module's. The recording util and the caller's
		// overrides are combined, so an override that binds WebstartUtil again clashes with it.
		injector = Guice.createInjector(Modules.override(rootModule).with(
			Modules.combine(binder -> binder.bind(WebstartUtil.class).toInstance(recordingUtil), Modules.combine(overrides))));
		injector.getInstance(ServerManager.class).startServer();
		// The port is read after the server has started, from the connector that actually listens.
		baseUrl = "https://127.0.0.1:" + sslPort(injector.getInstance(Key.get(Server.class, Configured.class)));
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Accepts any server certificate chain without checks, so the server's self-signed
		// certificate is taken.
		ssl.init(null, new TrustManager[]{new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		}}, null);
		client = HttpClient.newBuilder().sslContext(ssl).build();
	}

	/**
	 * Every connector is cast to ServerConnector. The first one whose default protocol starts with
	 * SSL gives the port, and IllegalStateException is thrown when there is none.
	 */
	private static int sslPort(Server server) {
		for (Connector connector : server.getConnectors()) {
			ServerConnector serverConnector = (ServerConnector) connector;
			if (serverConnector.getDefaultProtocol().startsWith("SSL")) {
				return serverConnector.getLocalPort();
			}
		}
		throw new IllegalStateException("no HTTPS connector");
	}

	/**
	 * Sends a request to the path, with a JSON body when one is given, and an Origin header.
	 */
	public HttpResponse<String> send(String method, String path, String jsonBody) throws Exception {
		// The Origin header goes on every request, which the CORS checks rely on.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
			.header("Origin", "https://page.example")
			.method(method, jsonBody == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(jsonBody));
		// Content-Type is set only when there is a body.
		if (jsonBody != null) {
			request.header("Content-Type", "application/json");
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	public HttpResponse<String> get(String path) throws Exception {
		return send("GET", path, null);
	}

	@Override
	public void close() {
		// Runs the stop task on the calling thread.
		injector.getInstance(ServerManager.class).stopServerTask().run();
	}
}
