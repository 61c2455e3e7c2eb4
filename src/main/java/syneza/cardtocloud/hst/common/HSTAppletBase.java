package syneza.cardtocloud.hst.common;

import syneza.cardtocloud.AppletLog;
import syneza.cardtocloud.CardException;
import syneza.cardtocloud.MultipleDevicesFoundException;
import syneza.cardtocloud.common.EcoAppletBase;
import syneza.webstart.error.ApplicationError;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import netscape.javascript.JSObject;

public class HSTAppletBase extends EcoAppletBase {

    public HSTAppletBase(String startedCallback, 
            String errorReadingCard) {
        super(startedCallback, errorReadingCard);
    }    
    
    /*
     * Browser Java escalates user privileges using java.security.AccessController
     * in order to perform generally unsafe actions (e.g. file and network IO).  
     * AccessController.doPrivileged() block code in try/catch block and throws 
     * AccessControlException for any undeclared exceptions in callback.  User 
     * defined exceptions that extend Exception are wrapped as 
     * PrivilegedActionException.  Code with privileges should catch 
     * PrivilegedActionException and throw actual exception reason embedded 
     * inside.  See documentation for java.security.AccessController for more information.
     */
    protected void withPrivilegedActionExceptionHandler(final String failureCallback, final PrivilegedAction action) {
        try {
            action.execute();
        } catch (PrivilegedActionException e) {
            handlePrivilegedActionException(failureCallback, e);
        }
    }

    public interface PrivilegedAction {
        void execute() throws PrivilegedActionException;
    }

    /**
     * Executes an action on a device of unknown type after verifying that
     * the detected device has the same serial number and product name as the
     * given original device information.
     * 
     * @param originalDeviceInfo a JSObject holding previously received device information.
     * @param action the action to take on the device
     * @return an object provided by the action that was performed
     *           on the device.
     * @throws CardException if an Applet-related error occurs
     */
    protected <T> T withSameDeviceAction(final JSObject originalDeviceInfo, 
            final DeviceAction<T> action) throws CardException {
        
        // The check runs on the freshly opened device, so a device swapped since the original
        // query is refused before the action runs.
        return withDeviceAction(new DeviceAction<T>() {

            @Override
            public T execute(HSTDevice device) throws CardException {
                AppletLog.log("Getting device info");
                HSTDeviceInformation info = device.getDeviceInfo();
                if (info.isSameDevice(originalDeviceInfo)) {
                    return action.execute(device);
                }
                
                AppletLog.log("Different device: " + originalDeviceInfo.toString());
                // Raised only when the serial number or product name differs; the action is not
                // run.
                throw new HSTDeviceChangedException("Different device: " + originalDeviceInfo.toString());
            }
        });
    }
    
    /**
     * Executes an action on a device of unknown type
     * 
     * @param action the action to take on the device
     * @return an object provided by the action that was performed
     *           on the device.
     * @throws CardException if an Applet-related error occurs
     */
    protected <T> T withDeviceAction(DeviceAction<T> action) throws CardException {
        AppletLog.log("Start fresh round of detection");
        // Only one device kind is handled: if a Cedar device is not found,
        // HSTDeviceNotFoundException is raised.
        boolean isApnealink = false;
        try {
            isApnealink = isApneaLinkPresent();
        } catch (HSTDeviceUnsupportedException e) {
            throw e;
        } catch (MultipleDevicesFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new HSTExceptionBase(ApplicationError.HID_ERROR, e.toString());
        }

        if (isApnealink) {
            return tryApnealinkDownload(action);
        }

        throw new HSTDeviceNotFoundException("");
    }

    /**
     * Determine if Apnealink are connected
     * 
     * @return true if Apnealink are connected
     * @throws CardException if an Applet-related error occurs
     */
    private boolean isApneaLinkPresent() throws CardException {
        // The device is opened only to prove it is there and closed at once. tryApnealinkDownload
        // opens it again for the real action.
        HSTCedarDevice device = CedarHIDAPI.getInstance().getDevice();
        if (device != null) {
            device.close();
            return true;
        }
        return false;
    }

    /**
     * Perform an action on an Apnealink device
     * 
     * @param action the action to take on the device
     * @return an object provided by the action that was performed
     *           on the device.
     * @throws CardException if an Applet-related error occurs
     */
    private <T> T tryApnealinkDownload(DeviceAction<T> action) throws CardException {
        HSTCedarDevice device = null;
        T retVal = null;
        try {
            device = CedarHIDAPI.getInstance().getDevice();
            retVal = action.execute(device);
        } finally {
            if (device != null) {
                device.close();
            }
        }
        return retVal;
    }

    public interface DeviceAction<T> {
        T execute(HSTDevice device) throws CardException;
    }

    /**
     * Hook for subclasses. It runs while the device is still open, right after its information has
     * been read.
     */
    protected void onDeviceInfoQuery(final HSTDevice device) throws CardException {
        
    }
    
    public void getDeviceInformation(final String successCallback, final String failureCallback) {
        withPrivilegedActionExceptionHandler(failureCallback, new PrivilegedAction() {
            @Override
            public void execute() throws PrivilegedActionException {

                HSTDeviceInformation info = AccessController.doPrivileged(new PrivilegedExceptionAction<HSTDeviceInformation>() {
                    @Override
                    public HSTDeviceInformation run() throws CardException {
                        return 
                            withDeviceAction(new DeviceAction<HSTDeviceInformation>() {
                                @Override
                                public HSTDeviceInformation execute(HSTDevice device) throws CardException {
                                    HSTDeviceInformation info = device.getDeviceInfo();
                                    // Called after getDeviceInfo, so an override can use the
                                    // device and the returned info stays the one read first.
                                    onDeviceInfoQuery(device);
                                    return info;
                                }
                            });
                    }
                });
                // The callback runs outside the privileged block, after the device has been
                // closed.
                javascriptInvoker.invokeCallback(successCallback, info);
            }
        });
    }
}
