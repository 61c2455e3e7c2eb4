/*
 * Wraps a list of WriteableVolume objects and joins their toJson output into one object holding a
 * volumes array; a null list is kept as null and rendered as empty.
 */
package syneza.cardtocloud.cardsettings;

import syneza.cardtocloud.JsonObject;

import java.util.List;

public class WriteableVolumeList implements JsonObject {
    private final List<WriteableVolume> volumes;
    /**
     * Fixed at construction, so it holds the list length as of then, or 0 for a null list.
     */
    private int size = 0;
    
    public WriteableVolumeList(List<WriteableVolume> volumes) {
        this.volumes = volumes;
        if (volumes != null){
            this.size = volumes.size();
        }
    }
    
    public int size() {
        return size;
    }

    @Override
    public String toJson() {
        String json = "{'volumes':[";
        if (volumes != null) {
            for (int i = 0; i < volumes.size(); ++i) {
                WriteableVolume vol = volumes.get(i);
                json += vol.toJson();
                // Separators go only between elements, so two volumes give {'volumes':[A, B]} and
                // none give {'volumes':[]}.
                if (i < volumes.size() - 1) {
                	json += ", ";
                }
            }
        }
        json += "]}";
        return json;
    }

    /**
     * @return the volumes
     */
    public List<WriteableVolume> getVolumes() {
        return volumes;
    }

    /**
     * @return the size
     */
    public int getSize() {
        return size;
    }
}
