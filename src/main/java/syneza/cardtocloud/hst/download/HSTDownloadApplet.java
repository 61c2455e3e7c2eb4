package syneza.cardtocloud.hst.download;

import syneza.cardtocloud.AppletLog;
import syneza.cardtocloud.CardException;
import syneza.cardtocloud.hst.common.HSTAppletBase;
import syneza.cardtocloud.hst.common.HSTCedarDevice;
import syneza.cardtocloud.hst.common.HSTDevice;
import syneza.cardtocloud.hst.common.HSTDownloadException;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import netscape.javascript.JSObject;

public class HSTDownloadApplet extends HSTAppletBase {

    private static final String ERROR_DOWNLOADING_DEVICE = "errorDownloadingALCDevice";
    private static final String APPLET_STARTED_CALLBACK = "appletStartedCallback";
    /**
     * 8 * 4 * 32768 = 1048576 bytes.
     */
    private static final int CHUNK_SIZE = (8 * 4 * 32768); // 1 MB
    protected HSTDownloadThread downloadThread = null;

    public HSTDownloadApplet() {
        super(APPLET_STARTED_CALLBACK, ERROR_DOWNLOADING_DEVICE);
    }

    @Override
    protected void onDeviceInfoQuery(final HSTDevice device) throws CardException {
        super.onDeviceInfoQuery(device);
        // Each device-info query starts a new background download of this device's drive, because
        // the HSTDownloadThread constructor starts the thread itself.
        downloadThread = new HSTDownloadThread(device.getDriveLetter());
    }
    
    /**
     * Checks to see whether the background download is done, not done, or generated an error.
     * If the download is done, then the results will be streamed into a buffer and the chunks of 
     * the buffer will be sent to the Javascript.
     * @param originalDeviceInfo - the original device info from the javascript environment.
     * @param completedCallback - the stored javascript callback function name
     * @param deviceDataSubstringsMember - the javascript member that receives the device data substrings
     * @param stillDownloadingCallback - the stored javascript callback function name
     * @param failureCallback - the stored javascript callback function name
     */
    public void checkDownloadStatus(final JSObject originalDeviceInfo, 
            final String completedCallback, 
            final String deviceDataSubstringsMember,
            final String stillDownloadingCallback,
            final String failureCallback) {
        
        // getDeviceInformation must have run first on this applet so that downloadThread is set.
        withPrivilegedActionExceptionHandler(failureCallback, new PrivilegedAction() {
            
            @Override
            public void execute() throws PrivilegedActionException {

                AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
                    @Override
                    public Void run() throws CardException {
                        // The status is read only after the connected device is confirmed to be
                        // the one in originalDeviceInfo.
                        return withSameDeviceAction(originalDeviceInfo, new DeviceAction<Void>() {
                           
                            @Override
                            public Void execute(HSTDevice device) throws CardException {
                                
                                AppletLog.log("Getting download status");
                                HSTDownloadThread.HSTDownloadThreadStatus status = downloadThread.getStatus();
                                switch (status) {
                                    case IN_PROGRESS:
                                        AppletLog.log("Still downloading...");
                                        javascriptInvoker.invokeCallback(stillDownloadingCallback);
                                        break;
                                    case COMPLETED:
                                        // For a Cedar device, getDeviceContents deletes this data
                                        // file after reading it, so the chunks are counted first.
                                        String dataFileName = downloadThread.getDataFileName();
                                        String totalChunks = String.valueOf(downloadThread.getTotalChunks());
                                        if (device instanceof HSTCedarDevice) {
                                            AppletLog.log("Download complete - sending ALC data to JS");
                                            javascriptInvoker.setToChunkedSubstrings(deviceDataSubstringsMember,
                                                            downloadThread.getDeviceContents(dataFileName));
                                        } 
                                        AppletLog.log("Download complete - callback");
                                        javascriptInvoker.invokeCallback(completedCallback, 
                                                    device.getDeviceInfo(),
                                                    dataFileName,
                                                    totalChunks);
                                        // The contents buffer is cleared only after the substrings
                                        // have been set and the completion callback has run.
                                        downloadThread.resetBuffer();
                                        if (device instanceof HSTCedarDevice) {
                                            // After a Cedar download completes, a new device-info
                                            // query is needed before the status can be checked
                                            // again.
                                            downloadThread = null;
                                        }
                                        break;
                                    // FAILED also lands here, so a failed download reaches
                                    // failureCallback as HSTDownloadException.
                                    default:
                                        AppletLog.log("Unexpected status: " + status);
                                        throw new HSTDownloadException("Unexpected download status " + status);
                                } 
                                return null;
                            } 
                        });
                    }
                });
            }
        });
    }
}
