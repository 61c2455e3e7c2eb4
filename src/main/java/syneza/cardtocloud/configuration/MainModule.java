/*
 * Guice configuration for the card server. It binds the card resource, the two exception mappers,
 * the JSON provider and the command-line arguments. It also installs the shared server module and
 * supplies a servlet context handler at the root path.
 */
package syneza.cardtocloud.configuration;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.name.Names;

import syneza.cardtocloud.exception.NewCardDetectedExceptionMapper;
import syneza.cardtocloud.exception.PrivilegedActionExceptionMapper;
import syneza.cardtocloud.jaxrs.CardResource;
import syneza.cardtocloud.util.FlowGenCardUtil;
import syneza.webstart.configuration.WebstartServerModule;

import javax.inject.Singleton;

import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Root Guice module of C2CApp: the card jobs at the server root. It has no window to close, so it
 * ends by itself when idle.
 */
public class MainModule extends AbstractModule {
    private final String[] args;

    public MainModule(String[] args) {
        this.args = args;
    }

    @Override
    protected void configure() {
        // One CardResource instance serves every request, so any state it keeps lasts across
        // calls.
        bind(CardResource.class).in(Singleton.class);
        bind(PrivilegedActionExceptionMapper.class);
        bind(NewCardDetectedExceptionMapper.class);
        bind(FlowGenCardUtil.class);
        bind(JacksonJaxbJsonProvider.class).in(Scopes.SINGLETON);
        // Exposes the raw arguments for injection under the name command-line-args.
        bind(String[].class).annotatedWith(Names.named("command-line-args")).toInstance(args);
        install(new WebstartServerModule(true));
    }

    @Provides
    ServletContextHandler servletContextHandler() {
        final ServletContextHandler handler = new ServletContextHandler();
        // The root context path serves resource paths directly under the server root.
        handler.setContextPath("/");
        return handler;
    }
}
