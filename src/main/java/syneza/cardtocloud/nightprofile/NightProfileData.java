/*
 * Holds one night's downsampled therapy signals and respiratory events, and writes them out as a
 * single JSON object. Each list is replaced through its setter and stored by reference, not
 * copied. The session date is worked out on demand from the first entry of the first non-empty
 * list. That date is used for both the JSON "Date" field and for ordering, so serializing or
 * comparing an instance whose lists are all empty throws a RuntimeException. The collect time
 * defaults to the moment the instance is constructed.
 */
package syneza.cardtocloud.nightprofile;

import syneza.cardtocloud.EcoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * Night profile by date. Night profile always starts at noon each day.
 */
public class NightProfileData implements JSONString, Comparable<NightProfileData> {

    /**
     * Written out as CollectTime; the constructor sets it to the current instant, and only code in
     * the same package can override it.
     */
    private Calendar collectTime;

    /**
     * Every list starts empty, so the isEmpty checks in toJSONString and getSessionDate work on a
     * fresh instance before any setter runs.
     */
    private List<NightProfileSignalData> leakData = new ArrayList<>();
    private List<NightProfileSignalData> ipapData = new ArrayList<>();
    private List<NightProfileSignalData> epapData = new ArrayList<>();
    private List<NightProfileSignalData> respRateData = new ArrayList<>();
    private List<NightProfileSignalData> tidalVolumeData = new ArrayList<>();
    private List<NightProfileSignalData> spontTriggerData = new ArrayList<>();
    private List<NightProfileSignalData> spontCycleData = new ArrayList<>();
    private List<NightProfileSignalData> oxySaturationData = new ArrayList<>();
    private List<NightProfileSignalData> oxySaturationMinData = new ArrayList<>();
    private List<NightProfileSignalData> minuteVentilationData = new ArrayList<>();
    /**
     * Each event serializes through its own JSON array form: offset, then duration, then name.
     */
    private List<NightProfileEvent> respiratoryEvents = new ArrayList<>();

    public NightProfileData() {
        collectTime = Calendar.getInstance();
    }

    @Override
    public String toJSONString() {
        // Both formatters use the default time zone; the collect time keeps hours, minutes and
        // seconds, while the session date keeps only the day.
        SimpleDateFormat collectDf = new SimpleDateFormat("yyyyMMdd HHmmss");
        SimpleDateFormat sessionDf = new SimpleDateFormat("yyyyMMdd");
        // Note: when serialized, this map is intended to maintain the key order
        Map<String, Object> orderedMap = new LinkedHashMap<>();
        orderedMap.put("SubscriptionId", "Night Profile");
        orderedMap.put("CollectTime", collectDf.format(collectTime.getTime()));
        // Calls getSessionDate, so an instance with no data throws here instead of producing JSON.
        orderedMap.put("Date", sessionDf.format(getSessionDate().getTime()));
        // Mandatory fields
        orderedMap.put("Val.Leak.1m", leakData);
        orderedMap.put("Val.TgtIPAP.1m", ipapData);
        // Optional fields
        if (!epapData.isEmpty()) {
            orderedMap.put("Val.TgtEPAP.1m", epapData);
        }
        if (!oxySaturationData.isEmpty()) {
            orderedMap.put("Val.SpO2.1m", oxySaturationData);
        }
        if (!oxySaturationMinData.isEmpty()) {
            orderedMap.put("Val.SpO2.Min.1m", oxySaturationMinData);
        }
        if (!respRateData.isEmpty()) {
            orderedMap.put("Val.RespRate.1m", respRateData);
        }
        if (!tidalVolumeData.isEmpty()) {
            orderedMap.put("Val.TidVol.1m", tidalVolumeData);
        }
        if (!spontTriggerData.isEmpty()) {
            orderedMap.put("Val.SpontTrig%.1m", spontTriggerData);
        }
        if (!spontCycleData.isEmpty()) {
            orderedMap.put("Val.SpontCyc%.1m", spontCycleData);
        }
        if (!minuteVentilationData.isEmpty()) {
            orderedMap.put("Val.MinVent.1m", minuteVentilationData);
        }
        // Events are always written, so a night without events yields an empty array under this
        // key rather than a missing key.
        orderedMap.put("Val.RespiratoryEvent", respiratoryEvents);
        // Values that implement JSONString, such as the events, contribute their own toJSONString
        // output when org.json renders the object.
        return new JSONObject(orderedMap).toString();
    }

    /**
     * Checks the ten signal lists in a fixed priority: leak, IPAP, EPAP, SpO2, SpO2 minimum, resp
     * rate, tidal volume, trigger, cycle, then minute ventilation. The EDF start date of the first
     * entry found is converted through EcoUtils. Events are consulted only when all ten lists are
     * empty. For example, with leak empty but IPAP populated, the first IPAP entry decides the
     * date.
     */
    public Calendar getSessionDate() {  // throws
        // Capacity 10 matches the ten lists added below; the list is rebuilt on every call, so it
        // always reflects the references most recently set.
        List<List<NightProfileSignalData>> lists = new ArrayList<List<NightProfileSignalData>>(10) {{
            add(leakData);
            add(ipapData);
            add(epapData);
            add(oxySaturationData);
            add(oxySaturationMinData);
            add(respRateData);
            add(tidalVolumeData);
            add(spontTriggerData);
            add(spontCycleData);
            add(minuteVentilationData);
        }};
        for (List<NightProfileSignalData> list : lists) {
            if (!list.isEmpty()) {
                return EcoUtils.edfStartDateToSessionDate(list.get(0).getEdfStartDate());
            }
        }
        if (respiratoryEvents.size() > 0) {
            return EcoUtils.edfStartDateToSessionDate(respiratoryEvents.get(0).getEdfStartDate());
        }
        // Reached only when every signal list and the event list are empty.
        throw new RuntimeException("All data value lists are empty; cannot calculate ECO start date.");
    }

    @Override
    public int compareTo(NightProfileData o) {  // throws
        // Compares session dates only, so profiles whose dates compare equal return zero whatever
        // their other content; a side with no data throws.
        return getSessionDate().compareTo(o.getSessionDate());
    }

    /**
     * Package-private, so only code in this package can replace the construction-time default.
     */
    void setCollectTime(Calendar collectTime) {
        this.collectTime = collectTime;
    }

    /**
     * Getters return the stored list itself rather than a copy.
     */
    public List<NightProfileSignalData> getLeakData() {
        return leakData;
    }

    /**
     * Setters keep the given reference; a null list is not supported, because getSessionDate calls
     * isEmpty on every list.
     */
    public void setLeakData(List<NightProfileSignalData> leakData) {
        this.leakData = leakData;
    }

    public List<NightProfileSignalData> getIpapData() {
        return ipapData;
    }

    public void setIpapData(List<NightProfileSignalData> ipapData) {
        this.ipapData = ipapData;
    }

    public List<NightProfileSignalData> getEpapData() {
        return epapData;
    }

    public void setEpapData(List<NightProfileSignalData> epapData) {
        this.epapData = epapData;
    }

    public List<NightProfileSignalData> getRespRateData() {
        return respRateData;
    }

    public void setRespRateData(List<NightProfileSignalData> respRateData) {
        this.respRateData = respRateData;
    }

    public List<NightProfileSignalData> getTidalVolumeData() {
        return tidalVolumeData;
    }

    public void setTidalVolumeData(List<NightProfileSignalData> tidalVolumeData) {
        this.tidalVolumeData = tidalVolumeData;
    }

    public List<NightProfileSignalData> getSpontTriggerData() {
        return spontTriggerData;
    }

    public void setSpontTriggerData(List<NightProfileSignalData> spontTriggerData) {
        this.spontTriggerData = spontTriggerData;
    }

    public List<NightProfileSignalData> getSpontCycleData() {
        return spontCycleData;
    }

    public void setSpontCycleData(List<NightProfileSignalData> spontCycleData) {
        this.spontCycleData = spontCycleData;
    }

    public List<NightProfileSignalData> getOxySaturationData() {
        return oxySaturationData;
    }

    public void setOxySaturationData(List<NightProfileSignalData> oxySaturationData) {
        this.oxySaturationData = oxySaturationData;
    }

    public List<NightProfileSignalData> getOxySaturationMinData() {
        return oxySaturationMinData;
    }

    public void setOxySaturationMinData(List<NightProfileSignalData> oxySaturationMinData) {
        this.oxySaturationMinData = oxySaturationMinData;
    }

    public List<NightProfileSignalData> getMinuteVentilationData() {
        return minuteVentilationData;
    }

    public void setMinuteVentilationData(List<NightProfileSignalData> minuteVentilationData) {
        this.minuteVentilationData = minuteVentilationData;
    }

    public List<NightProfileEvent> getRespiratoryEvents() {
        return respiratoryEvents;
    }

    public void setRespiratoryEvents(List<NightProfileEvent> respiratoryEvents) {
        this.respiratoryEvents = respiratoryEvents;
    }
}
