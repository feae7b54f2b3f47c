/*
 * Maps each constant to a fixed integer code and back, looking codes up in a static map or names
 * up through a switch.
 */
package net.syvara.model.generic;

import java.util.HashMap;
import java.util.Map;

public enum ExcelType {
    VIEW(0),
    SNAPSHOT(1),
    SHARING(2),
    OPENDATA(3),
    FORM(4),
    COEDIT(5),
    WORKBOOK(6),
    SERIES(7);

    private int val;
    /**
     * Keyed by code and filled once in the static block below, after all constants exist.
     */
    private static final Map<Integer, ExcelType> map = new HashMap<>();
    ExcelType(int val) { this.val = val; }
    public int getVal() { return val; }
    static { for (ExcelType s : ExcelType.values()) { map.put(s.getVal(), s); } }
    /**
     * Returns null for any code outside 0 to 7.
     */
    public static ExcelType lookup(int val) { return map.get(val); }
    /**
     * Matching is exact and case-sensitive, so any unmatched name keeps val at 0 and returns VIEW,
     * while a null category throws NullPointerException at the switch.
     */
    public static ExcelType getTypeByString(String category) {
        int val = 0;
        switch (category) {
            case "VIEW": val = 0; break;
            case "SNAPSHOT": val = 1; break;
            case "SHARING": val = 2; break;
            case "OPENDATA": val = 3; break;
            case "FORM": val = 4; break;
            case "COEDIT": val = 5; break;
            case "WORKBOOK": val = 6; break;
            case "SERIES": val = 7; break;
        }
        return ExcelType.lookup(val);
    }
}
