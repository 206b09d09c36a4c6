/*
 * Serializable pair of label and text strings, both null until set.
 */
package ads.cache;

import java.io.Serializable;

public class AltStringPair implements Serializable {
    String label, text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLabel() {
        return label;
    }

    public void setSubtitle(String text) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
