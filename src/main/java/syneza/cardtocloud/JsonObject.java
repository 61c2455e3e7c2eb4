package syneza.cardtocloud;

/**
 * An object that writes itself as a single-quoted JSON-like text for the page.
 */
public interface JsonObject {
    String toJson();
}
