package com.dorrinor.photoframes.birthdaycakephotoframes;

/**
 * Builds the query that the font provider reads for one font family.
 */
public class FontQueryBuilder {
    private String familyName;

    public FontQueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    /**
     * The family name goes into the query as given, without escaping.
     */
    public String build() {
        return "name=" + familyName;
    }
}
