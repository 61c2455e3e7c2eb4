package syneza.cardtocloud.nightprofile;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * Represents a set of data values for a signal within a given EDF file
 */
public class NightProfileSignalData implements JSONString {
    private final Calendar edfStartDate;
    private final long noonOffsetMinutes;
    private final float[] values;
    private final float[] unDownsampledValues;

    /**
     * The arrays are stored and returned without copying, so changes made by a caller show
     * through.
     */
    public NightProfileSignalData(final Calendar edfStartDate, final long noonOffsetMinutes, final float[] values, final float[] unDownsampledValues) {
        this.edfStartDate = edfStartDate;
        this.noonOffsetMinutes = noonOffsetMinutes;
        this.values = values;
        this.unDownsampledValues = unDownsampledValues;
    }

    /**
     * Calendar start date for the EDF file that contains the signal values for this object
     *
     * @return Logical start date for all the values in this object
     */
    public Calendar getEdfStartDate() {
        return edfStartDate;
    }

    public long getNoonOffsetMinutes() {
        return noonOffsetMinutes;
    }

    public float[] getValues() {
        return values;
    }

    public float[] getUnDownsampledValues() {
        return unDownsampledValues;
    }

    /**
     * Only the noon offset and the downsampled values are serialised. The start date and
     * un-downsampled values are left out.
     */
    @Override
    public String toJSONString() {
        final Map<String, Object> orderedMap = new LinkedHashMap<>();
        orderedMap.put("StartTime", noonOffsetMinutes);
        orderedMap.put("Values", values);

        return new JSONObject(orderedMap).toString();
    }
}
