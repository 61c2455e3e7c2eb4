/*
 * Contributes a filter on every path that stamps each request with System.nanoTime. Once a second,
 * a daemon timer thread compares that stamp with the configured idle period; when the period is
 * reached, it exits the process through WebstartUtil with status 0. The timer starts in init, and
 * destroy stops it.
 */
package syneza.webstart.configuration;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.ProvidesIntoSet;

import syneza.webstart.util.WebstartUtil;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.jetty.servlet.FilterHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ends the program once no request has come for the period set in webstart-server.properties.
 */
public class AutoShutdownFilterModule extends AbstractModule {

	@ProvidesIntoSet
	FilterConfiguration autoShutdownFilter(AutoShutdownFilter filter) {
		return new FilterConfiguration(new FilterHolder(filter), "/*");
	}

	public static class AutoShutdownFilter implements Filter {
		private static final Logger log = LoggerFactory.getLogger(AutoShutdownFilter.class);

		private final WebstartUtil util;
		private final long idleNanos;
		/**
		 * Daemon, so this thread alone never keeps the JVM running.
		 */
		private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread thread = new Thread(runnable, "AutoShutdownTimer");
			thread.setDaemon(true);
			return thread;
		});
		/**
		 * volatile because request threads write it and the timer thread reads it.
		 */
		private volatile long lastRequest;

		@Override
		public void init(FilterConfig filterConfig) {
			// Set before scheduling because the default 0 means nothing against nanoTime's
			// arbitrary origin; without it, the first check could exit at once.
			lastRequest = System.nanoTime();
			timer.scheduleWithFixedDelay(this::exitWhenIdle, 1, 1, TimeUnit.SECONDS);
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
				throws IOException, ServletException {
			lastRequest = System.nanoTime();
			chain.doFilter(request, response);
		}

		@Override
		public void destroy() {
			timer.shutdownNow();
		}

		private void exitWhenIdle() {
			// With idleSeconds 300, this fires at the first check at least 300 s after the latest
			// request began. With 0, it exits at the first check, after one second.
			if (System.nanoTime() - lastRequest >= idleNanos) {
				log.info("action=autoShutdown, message=\"No request for {} seconds, shutting down\"", TimeUnit.NANOSECONDS.toSeconds(idleNanos));
				timer.shutdown();
				util.systemExit(0);
			}
		}

		@Inject
		public AutoShutdownFilter(WebstartUtil util, @Named("server.auto.shutdown.idle.seconds") long idleSeconds) {
			this.util = util;
			// TimeUnit saturates at Long.MAX_VALUE, so a huge setting effectively never triggers.
			this.idleNanos = TimeUnit.SECONDS.toNanos(idleSeconds);
		}
	}
}
