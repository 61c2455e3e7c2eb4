/*
 * Serves CardResource's own paths below /cardtocloud, because JAX-RS treats the method without an
 * HTTP verb as a sub-resource locator.
 */
package syneza.application.jaxrs;

import syneza.cardtocloud.jaxrs.CardResource;

import javax.inject.Inject;
import javax.ws.rs.Path;

/**
 * Serves the card jobs under /cardtocloud.
 */
@Path("/cardtocloud")
public class CardResourceWrapper {
    private final CardResource cardResource;

    @Path("/")
    public CardResource getCardResource() {
        return cardResource;
    }

    @Inject
    public CardResourceWrapper(final CardResource cardResource) {
        this.cardResource = cardResource;
    }
}
