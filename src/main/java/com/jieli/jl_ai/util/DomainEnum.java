/*
 * Lists the domains the code can name, each paired with the exact string the NLU result uses.
 */
package com.jieli.jl_ai.util;

/**
 * 语义领域（值与NLU结果的domain一致）
 */
public enum DomainEnum {
    WEATHER("weather"),
    CALENDAR("calendar"),
    CALCULATOR("calculator"),
    MUSIC("music"),
    RADIO("radio"),
    PLAYER("player"),
    INSTRUCTION("instruction"),
    JOKE("joke"),
    STORY("story"),
    PERSON("person"),
    NOVEL("novel"),
    ALARM("alarm"),
    VEHICLE_INSTRUCTION("vehicle_instruction");

    private final String value;

    DomainEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * null for null or an unknown domain
     */
    public static DomainEnum getDoMain(String domain) {
        for (DomainEnum d : values()) {
            // Compares from the constant's side, so a null domain matches nothing and gives null
            // instead of throwing. Matching is exact and case-sensitive, so "Music" also gives
            // null.
            if (d.value.equals(domain)) return d;
        }
        return null;
    }
}
