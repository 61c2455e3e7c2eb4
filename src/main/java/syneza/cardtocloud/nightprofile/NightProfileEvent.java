package syneza.cardtocloud.nightprofile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.json.JSONArray;
import org.json.JSONString;

/**
 * Lombok equality covers every field, including edfStartDate, so two events that differ only in
 * source file date are unequal.
 */
@Getter
@EqualsAndHashCode
public class NightProfileEvent implements JSONString {
    /**
     * Lombok generates the constructor that sets eventName.
     */
    @RequiredArgsConstructor
    public enum Type {
        HYPOPNEA("Hypopnea"),
        CENTRAL_APNEA("Central apnea"),
        OBSTRUCTIVE_APNEA("Obstructive apnea"),
        APNEA("Apnea"),
        AROUSAL("Arousal"),
        SPO2_DESATURATION("SpO2 Desaturation");

        private final String eventName;
        private final static Map<String, Type> ALL_EVENT_NAMES;

        static {
            // Keys are lowercased so lookup ignores case. Event names must stay unique when case
            // is ignored, or a later constant replaces an earlier one.
            ALL_EVENT_NAMES = new HashMap<>();
            for (Type t : values()) {
                ALL_EVENT_NAMES.put(t.eventName.toLowerCase(), t);
            }
        }

        /**
         * Throws IllegalArgumentException for an unknown name. A null name throws
         * NullPointerException from toLowerCase.
         */
        private static Type fromString(String eventName) {
            // Compared using case-insensitive check (e.g. Obstructive and OBSTRUCTIVE match).
            if (!ALL_EVENT_NAMES.containsKey(eventName.toLowerCase())) {
                throw new IllegalArgumentException(
                        String.format("Specified eventName '%s' is not valid", eventName));
            }
            return ALL_EVENT_NAMES.get(eventName.toLowerCase());
        }

        public String getEventName() {
            return eventName;
        }
    }
    private final Type eventType;
    private final int eventDurationSeconds;
    private final int eventNoonOffsetSeconds;  // eventNoonOffsetSeconds is seconds since noon

    private final Calendar edfStartDate;  // for sorting and debugging only; not serialized to JSON

    /**
     * Create a respiratory event record.
     * @param edfStartDate The start date of the EDF file from which this event was extracted.
     * @param eventName The name of the event (e.g. Hypopnea)
     * @param eventDurationSeconds The duration of the event, in seconds.
     * @param eventNoonOffsetSeconds The start of the event, starting from the most recent noon.
     */
    public NightProfileEvent(Calendar edfStartDate, String eventName, int eventDurationSeconds, int eventNoonOffsetSeconds) {
        this.edfStartDate = edfStartDate;
        // An unrecognised event name makes the constructor throw, so no event is ever created with
        // a null type.
        this.eventType = Type.fromString(eventName);
        this.eventDurationSeconds = eventDurationSeconds;
        this.eventNoonOffsetSeconds = eventNoonOffsetSeconds;
    }

    @Override
    public String toJSONString() {
        // Format: [offset, duration, event as string] e.g. [97878,12,"Arousal"]
        List<Object> result = new ArrayList<>();
        // The element order is offset, then duration, then name. edfStartDate is never written.
        result.add(eventNoonOffsetSeconds);
        result.add(eventDurationSeconds);
        result.add(eventType.eventName);
        return new JSONArray(result).toString();
    }
}
