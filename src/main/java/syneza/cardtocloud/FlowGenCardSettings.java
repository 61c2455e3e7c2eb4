/*
 * Carries the base64 settings file and its CRC that FlowGenCard.getCurrentSettings reads. toJson
 * formats both fields after JsonUtil.nullToEmpty.
 */
package syneza.cardtocloud;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class FlowGenCardSettings implements JsonObject {
    private String encodedSettingsData;
    private String encodedSettingsDataCrc;

    /**
     * Used for models without a settings file, leaving both fields null.
     */
    public FlowGenCardSettings() {
    }

    public FlowGenCardSettings(String encodedSettingsData, String encodedSettingsDataCrc) {
        this.encodedSettingsData = encodedSettingsData;
        this.encodedSettingsDataCrc = encodedSettingsDataCrc;
    }

    @Override
    public String toJson() {
        return String.format("{'encodedSettingsData':'%s', 'encodedSettingsDataCrc':'%s'}",
                JsonUtil.nullToEmpty(encodedSettingsData), JsonUtil.nullToEmpty(encodedSettingsDataCrc));
    }

}
