/*
 * Guice wiring for the embedded Jetty HTTPS server. configure binds the loopback host, empty set
 * binders for filters, servlets and context listeners, the server manager, the exception mappers
 * and an assisted-inject factory for shutdown threads. The provider methods load a keystore from a
 * classpath resource and build a singleton Server with a TLS connector on that host. The
 * certificate password is injected by name and is used both to open the keystore and as the TLS
 * key store password.
 */
package syneza.webstart.configuration;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import syneza.webstart.annotations.Configured;
import syneza.webstart.error.CallbackErrorMapper;
import syneza.webstart.error.DefaultJettyFailureMapper;
import syneza.webstart.error.IllegalArgumentExceptionMapper;
import syneza.webstart.error.JsonParseExceptionMapper;
import syneza.webstart.error.UnhandledExceptionMapper;
import syneza.webstart.server.ConfiguredServerProvider;
import syneza.webstart.server.ServerManager;
import syneza.webstart.server.ServerManagerImpl;
import syneza.webstart.server.ServerShutdownThreadFactory;
import syneza.webstart.server.StartupPolicy;
import syneza.webstart.util.WebstartUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class JettyServerModule extends AbstractModule {

	@Override
	protected void configure() {
		// Host is the loopback address, so the socket address and the connector below both listen
		// only on the local machine.
		bind(String.class).annotatedWith(Names.named("jetty.server.host")).toInstance("127.0.0.1");
		// Declaring the set binders here lets injection of these sets succeed with empty sets even
		// when no module adds elements.
		Multibinder.newSetBinder(binder(), FilterConfiguration.class);
		Multibinder.newSetBinder(binder(), ServletConfiguration.class);
		Multibinder.newSetBinder(binder(), ServletContextListener.class);

		bind(ServerManager.class).to(ServerManagerImpl.class);
		// A separately qualified Server binding, distinct from the unqualified one built by
		// server(); ConfiguredServerProvider supplies it once per injector.
		bind(Server.class).annotatedWith(Configured.class).toProvider(ConfiguredServerProvider.class).in(Singleton.class);
		bind(WebstartUtil.class);
		bind(StartupPolicy.class);

		// Registers the exception mappers with the injector so Guice constructs them with their
		// injected loggers and factories.
		bind(UnhandledExceptionMapper.class);
		bind(JsonParseExceptionMapper.class);
		bind(IllegalArgumentExceptionMapper.class);
		bind(DefaultJettyFailureMapper.class);
		bind(CallbackErrorMapper.class);
		
        // Generates an implementation of ServerShutdownThreadFactory whose methods construct
        // instances from assisted parameters.
        install(new FactoryModuleBuilder().build(ServerShutdownThreadFactory.class));
	}

	@Provides
	@Singleton
	private Server server(@Named("jetty.server.host") String host, @Named("jetty.cert.password") String password, KeyStore keyStore) {
		// This constructor already adds a plain connector on host with port 0, so a free port is
		// chosen when the server starts.
		Server server = new Server(new InetSocketAddress(host, 0));

		SslContextFactory sslContextFactory = new SslContextFactory();
		sslContextFactory.setKeyStore(keyStore);
		sslContextFactory.setKeyStorePassword(password);
		// Removes DES, export-grade RC4 and DES, 3DES and the DHE RSA and DSS AES suites from
		// negotiation; any suite not listed remains eligible.
		sslContextFactory.setExcludeCipherSuites(
			"SSL_RSA_WITH_DES_CBC_SHA",
			"SSL_DHE_RSA_WITH_DES_CBC_SHA",
			"SSL_DHE_DSS_WITH_DES_CBC_SHA",
			"SSL_RSA_EXPORT_WITH_RC4_40_MD5",
			"SSL_RSA_EXPORT_WITH_DES40_CBC_SHA",
			"SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA",
			"SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
			"SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
			"TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
			"TLS_DHE_DSS_WITH_AES_256_CBC_SHA256",
			"TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
			"TLS_DHE_DSS_WITH_AES_256_CBC_SHA",
			"TLS_DHE_RSA_WITH_AES_128_CBC_SHA256",
			"TLS_DHE_DSS_WITH_AES_128_CBC_SHA256",
			"TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
			"TLS_DHE_DSS_WITH_AES_128_CBC_SHA"
		);
		// SSLv3 is excluded by protocol name as well as through the suite list.
		sslContextFactory.setExcludeProtocols("SSLv3");
		ServerConnector serverConnector = new ServerConnector(server, sslContextFactory);
		// Binding the TLS connector to the same host keeps it on the loopback interface too.
		serverConnector.setHost(host);

		server.addConnector(serverConnector);

		return server;
	}

	@Provides
	@Singleton
	private KeyStore keyStore(@Named("jetty.cert.password") String password) {
		// If the resource is absent, the stream is null and KeyStore.load initializes an empty
		// keystore instead of failing; try-with-resources closes the stream after loading.
		try (InputStream in = getClass().getResourceAsStream("/cert/keystore")) {
			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(in, password.toCharArray());
			return keyStore;
		} catch (KeyStoreException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (CertificateException e) {
			throw new RuntimeException(e);
		}
	}
}
