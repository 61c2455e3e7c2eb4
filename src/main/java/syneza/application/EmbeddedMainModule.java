/*
 * Guice wiring for the embedded run of the application. It binds the JAX-RS resource wrappers,
 * exception mappers and Jackson support, and fixes an empty command-line argument array. It also
 * installs the tray module and the webstart server module, and provides a Jetty servlet context
 * rooted at /.
 */
package syneza.application;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.name.Names;

import syneza.application.jaxrs.CardResourceWrapper;
import syneza.application.jaxrs.HstServerResourceWrapper;
import syneza.cardtocloud.exception.NewCardDetectedExceptionMapper;
import syneza.cardtocloud.exception.PrivilegedActionExceptionMapper;
import syneza.cardtocloud.util.FlowGenCardUtil;
import syneza.diagnostics.configuration.ConfiguredObjectMapperProvider;
import syneza.diagnostics.configuration.JacksonConfig;
import syneza.diagnostics.service.EcoAppletCache;
import syneza.webstart.annotations.Configured;
import syneza.webstart.configuration.WebstartServerModule;

import javax.inject.Singleton;

import org.eclipse.jetty.servlet.ServletContextHandler;

public class EmbeddedMainModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(CardResourceWrapper.class).in(Singleton.class);
        bind(PrivilegedActionExceptionMapper.class);
        bind(NewCardDetectedExceptionMapper.class);
        bind(FlowGenCardUtil.class);
        bind(EcoAppletCache.class).in(Singleton.class);
        bind(HstServerResourceWrapper.class).in(Singleton.class);
        // Injection points asking for an ObjectMapper marked @Configured get one shared instance
        // built by ConfiguredObjectMapperProvider; plain ObjectMapper requests are not covered by
        // this binding.
        bind(ObjectMapper.class).annotatedWith(Configured.class).toProvider(ConfiguredObjectMapperProvider.class).in(Singleton.class);
        bind(JacksonConfig.class);
        bind(JacksonJaxbJsonProvider.class).in(Scopes.SINGLETON);
        // An empty array is bound, so components asking for command-line-args see no arguments
        // whatever main received.
        bind(String[].class).annotatedWith(Names.named("command-line-args")).toInstance(new String[0]);
        install(new ApplicationTrayModule());
        install(new WebstartServerModule(false));
    }

    @Provides
    ServletContextHandler servletContextHandler() {
        final ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/");
        return handler;
    }
}
