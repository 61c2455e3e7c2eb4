/*
 * Supplies the injected ObjectMapper after registering a module whose serializer writes
 * HSTDeviceInformation from the object's own toJson text. The mapper returned is the injected
 * instance itself, so the registration applies wherever that mapper is shared. Each get() call
 * builds a new module and registers it on that same mapper.
 */
package syneza.diagnostics.configuration;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.VersionUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import syneza.cardtocloud.hst.common.HSTDeviceInformation;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Provider;

public class ConfiguredObjectMapperProvider implements Provider<ObjectMapper> {

    private final ObjectMapper objectMapper;

    @Override
    public ObjectMapper get() {
        StdSerializer<HSTDeviceInformation> hstDeviceInformationSerializer = new StdSerializer<HSTDeviceInformation>(HSTDeviceInformation.class) {

            @Override
            public void serialize(HSTDeviceInformation value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException {
                jgen.writeStartObject();
                String json = value.toJson();
                // Replacing each single quote with a double quote keeps the length the same, so
                // json.length() still fits. Offset 1 and length len-2 drop the first and last
                // characters, which writeStartObject and writeEndObject supply. For example,
                // "{'a':1}" (length 7) is written as "a":1 between the braces.
                jgen.writeRaw(json.replaceAll("'", "\""), 1, json.length() - 2);
                jgen.writeEndObject();
            }
        };

        // The module version comes from VersionUtil.versionFor on this class.
        SimpleModule module = new SimpleModule("DiagnosticsModule", VersionUtil.versionFor(getClass()));
        module.addSerializer(hstDeviceInformationSerializer);

        objectMapper.registerModule(module);

        return objectMapper;
    }

    @Inject
    public ConfiguredObjectMapperProvider(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }
}
