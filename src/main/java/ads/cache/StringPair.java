/*
 * Serializable pair of a string key and a string value with plain getters and setters; both are
 * null until set.
 */
package ads.cache;

import java.io.Serializable;

public class StringPair implements Serializable{
    String key, value;
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }



}
