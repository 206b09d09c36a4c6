/*
 * Serializable wrapper for one string value, which is null until setValue is called.
 */
package ads.cache;

import java.io.Serializable;

public class ValueHolder implements Serializable {
    String value = null;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
