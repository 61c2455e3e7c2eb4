/*
 * Exposes device initialization to page script as two calls: one starts initialization on a device
 * and another polls its status. Each call runs its device work inside
 * AccessController.doPrivileged, wrapped by withPrivilegedActionExceptionHandler with the caller's
 * failure callback name. The caller's original device info goes to withSameDeviceAction, which
 * supplies the HSTDevice. Results go back through named JavaScript callbacks rather than return
 * values. Script is expected to call startInitialization first, then call
 * checkInitializationStatus repeatedly until the completed callback fires.
 */
package syneza.cardtocloud.hst.initialization;

import syneza.cardtocloud.AppletLog;
import syneza.cardtocloud.CardException;
import syneza.cardtocloud.hst.common.HSTAppletBase;
import syneza.cardtocloud.hst.common.HSTDateTimeFormatter;
import syneza.cardtocloud.hst.common.HSTDevice;
import syneza.cardtocloud.hst.common.HSTDeviceInitializationStatus;
import syneza.cardtocloud.hst.common.HSTExceptionBase;
import syneza.cardtocloud.hst.common.HSTInitializationException;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;

import netscape.javascript.JSObject;

public class HSTInitializationApplet extends HSTAppletBase {

	private static final String ERROR_INITIALIZING_DEVICE = "errorInitializingALCDevice";
	private static final String APPLET_STARTED_CALLBACK = "appletStartedCallback";
	
	public HSTInitializationApplet() {
		// Passes the startup callback name and the initialization error key to the base class.
		super(APPLET_STARTED_CALLBACK, ERROR_INITIALIZING_DEVICE);
	}

	public void startInitialization(final JSObject originalDeviceInfo,
			final String successCallback, final String failureCallback) {
		withPrivilegedActionExceptionHandler(failureCallback, new PrivilegedAction() {
			
			@Override
			public void execute() throws PrivilegedActionException {
				// doPrivileged runs the device work with the applet's own permissions; checked
				// exceptions from run come back wrapped in PrivilegedActionException.
				Boolean allOk = AccessController.doPrivileged(new PrivilegedExceptionAction<Boolean>() {
					@Override
					public Boolean run() throws CardException
					{
						return withSameDeviceAction(originalDeviceInfo, new DeviceAction<Boolean>() {
							
							@Override
							public Boolean execute(HSTDevice device) throws HSTExceptionBase {
								device.startInitialization();
								// Reaching this line means startInitialization returned without
								// throwing, so the action itself only ever yields TRUE.
								return Boolean.TRUE;
							}
							
						});
					}
				});
				
				// Runs only when doPrivileged returned normally, so a thrown exception skips the
				// success callback entirely.
				javascriptInvoker.invokeCallback(successCallback, allOk);
			}
		});
	}
	
	public void checkInitializationStatus(final JSObject originalDeviceInfo,
			final String completedCallback,
			final String stillInitializingCallback,
			final String failureCallback) {
		withPrivilegedActionExceptionHandler(failureCallback, new PrivilegedAction() {
			
			@Override
			public void execute() throws PrivilegedActionException {
				AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
					@Override
					public Void run() throws CardException
					{
						return withSameDeviceAction(originalDeviceInfo, new DeviceAction<Void>() {
							
							@Override
							public Void execute(HSTDevice device) throws HSTExceptionBase {
								AppletLog.log("Getting device initialization status");
								// The status is read once per call; script must poll again after
								// the still-initializing callback.
								HSTDeviceInitializationStatus status = device.getInitializationStatus();
								switch (status) {
								case IN_PROGRESS:
									AppletLog.log("Still initializing...");
									javascriptInvoker.invokeCallback(stillInitializingCallback);
									break;
								case COMPLETED:
									AppletLog.log("Initialization complete");
									// postInitialization gets a formatter built from the current
									// time and must return normally before the completed callback
									// is invoked.
									device.postInitialization(new HSTDateTimeFormatter(new Date()));
									javascriptInvoker.invokeCallback(completedCallback);
									break;
								default:
									AppletLog.log("Unexpected status: " + status);
									// Any status other than IN_PROGRESS or COMPLETED throws out of
									// the device action instead of invoking either status
									// callback.
									throw new HSTInitializationException("Received unexpected status");
								}
								
								// Void actions must return null.
								return null;
							}
							
						});
					}
				});
			}
		});
	}
}
