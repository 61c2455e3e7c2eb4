package syneza.cardtocloud.common;

import syneza.cardtocloud.CardException;
import syneza.webstart.util.LogUtil;

import java.security.PrivilegedActionException;

/**
 * Base of the applets the page drives: they answer through javascriptInvoker's callbacks.
 */
public class EcoAppletBase {
    protected JavascriptInvoker javascriptInvoker;
    private final String startedCallback;
    private final String errorReadingCard;
    private final LogUtil logUtil = new LogUtil();

    public EcoAppletBase(String startedCallback, String errorReadingCard) {
        this.startedCallback = startedCallback;
        this.errorReadingCard = errorReadingCard;
    }

    public void setJavascriptInvoker(JavascriptInvoker javascriptInvoker) {
        this.javascriptInvoker = javascriptInvoker;
    }

    /**
     * Calls the failure callback with the cause's error code, or errorReadingCard for a cause that
     * has none, and the cause's stack trace.
     */
    protected void handlePrivilegedActionException(String failureCallback, PrivilegedActionException e) {
        Exception cause = e.getException();
        String errorCode = cause instanceof CardException ? ((CardException) cause).getErrorCode() : errorReadingCard;
        javascriptInvoker.invokeCallback(failureCallback, errorCode, logUtil.getStackTrace(cause));
    }
}
