/*
 * Serves the HST device endpoints at the root path: device information, starting initialization,
 * initialization status and download status. Each endpoint delegates to a service that drives an
 * applet through named callbacks. Every endpoint that takes serialNumber and productName validates
 * them before calling a service. The status endpoints report state through the HTTP status: 202
 * Accepted while work is still running, 204 No Content once initialization is complete, and 200
 * with a body when download results exist.
 */
package syneza.diagnostics.jaxrs;

import syneza.diagnostics.service.HstDeviceService;
import syneza.diagnostics.service.HstDownloadService;
import syneza.diagnostics.service.HstInitializationService;

import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path("/")
public class HstServerResource {
    private final HstDeviceService deviceService;
    private final HstInitializationService initializationService;
    private final HstDownloadService downloadService;
    private final HstInputValidator inputValidator;

    @Path("/deviceInformation")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDeviceInformation(@QueryParam("startDownload") boolean startDownload) throws Exception {
        return Response.ok(deviceService.getHstDeviceInformation(startDownload)).build();
    }

    @Path("/initialization")
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public Response initialize(
            @QueryParam("serialNumber") String serialNumber,
            @QueryParam("productName") String productName) throws Exception {
        inputValidator.validateSerialNumAndProductName(serialNumber, productName);
        // Returns 202 because the call only starts initialization; the body is the fixed {"allOk":
        // true} map.
        return Response
                .status(Status.ACCEPTED)
                .entity(initializationService.startInitialization(serialNumber, productName))
                .build();
    }

    @Path("/initialization/status")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response checkInitializationStatus(
            @QueryParam("serialNumber") String serialNumber,
            @QueryParam("productName") String productName) throws Exception {
        inputValidator.validateSerialNumAndProductName(serialNumber, productName);
        // Applet failures arrive as exceptions from the service, so this branch sees only the
        // completed and still-in-progress results.
        if (initializationService.isInitializationComplete(serialNumber, productName)) {
            return Response.status(Status.NO_CONTENT).build();
        } else {
            return Response.status(Status.ACCEPTED).build();
        }
    }

    @Path("/download/status")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAlcDownloadStatus(
            @QueryParam("serialNumber") String serialNumber,
            @QueryParam("productName") String productName) throws Exception {
        inputValidator.validateSerialNumAndProductName(serialNumber, productName);

        Map<String, Object> result = downloadService.getAlcDownloadStatus(serialNumber, productName);
        // HstDownloadService sets an empty map when the applet reports in_progress, which is
        // answered here with 202 and no body.
        if (result.isEmpty()) {
            return Response.status(Status.ACCEPTED).build();
        } else {
            // A non-empty map carries deviceInfo and/or deviceData, depending on which callbacks
            // fired.
            return Response.ok(result).build();
        }
    }

    @Inject
    public HstServerResource(
            HstDeviceService deviceService,
            HstInitializationService initializationService,
            HstDownloadService downloadService,
            HstInputValidator inputValidator) {
        this.deviceService = deviceService;
        this.initializationService = initializationService;
        this.downloadService = downloadService;
        this.inputValidator = inputValidator;
    }
}
