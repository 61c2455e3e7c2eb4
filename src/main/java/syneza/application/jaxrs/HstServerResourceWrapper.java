/*
 * Mounts the injected HstServerResource under /diagnostics, where JAX-RS continues path matching.
 */
package syneza.application.jaxrs;

import syneza.diagnostics.jaxrs.HstServerResource;

import javax.inject.Inject;
import javax.ws.rs.Path;

/**
 * Serves the recorder jobs under /diagnostics.
 */
@Path("/diagnostics")
public class HstServerResourceWrapper {
    private final HstServerResource hstServerResource;

    /**
     * This method has no HTTP method annotation, so it is a sub-resource locator that hands
     * matching on to the returned object.
     */
    @Path("/")
    public HstServerResource getHstServerResource() {
        return hstServerResource;
    }

    @Inject
    public HstServerResourceWrapper(final HstServerResource hstServerResource) {
        this.hstServerResource = hstServerResource;
    }
}
