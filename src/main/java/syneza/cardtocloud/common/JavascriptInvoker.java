package syneza.cardtocloud.common;

/**
 * The page side of an applet: the functions it calls back by name.
 */
public interface JavascriptInvoker {

    void invokeCallback(String callbackName, Object... args);

    /**
     * Hands the data to the page member of that name.
     */
    void setToChunkedSubstrings(String memberName, StringBuffer data);
}
