/*
 * Serializable holder for the placement id that findPlacement reads; the id is null until set.
 */
package ads.cache;

import java.io.Serializable;

public class Placement implements Serializable {
    String placementId;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPlacementName(String placementName) {
    }
}
