package syneza.diagnostics.service.ext;

import syneza.cardtocloud.CardException;
import syneza.cardtocloud.hst.common.HSTDevice;
import syneza.cardtocloud.hst.download.HSTDownloadApplet;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * The download applet for the service, which asks for the status without a page that first started
 * the download.
 */
public class HstDownloadManagerApplet extends HSTDownloadApplet {

	/**
	 * Starts a download of the attached recorder when none is running, then calls successCallback.
	 */
	public void ensureDownloadStarted(final String successCallback, final String failureCallback) {
		withPrivilegedActionExceptionHandler(failureCallback, new PrivilegedAction() {
			@Override
			public void execute() throws PrivilegedActionException {
				AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
					@Override
					public Void run() throws CardException {
						if (downloadThread == null) {
							withDeviceAction(new DeviceAction<Void>() {
								@Override
								public Void execute(HSTDevice device) throws CardException {
									onDeviceInfoQuery(device);
									return null;
								}
							});
						}
						return null;
					}
				});
				javascriptInvoker.invokeCallback(successCallback);
			}
		});
	}
}
