/*
 * Names the two kinds of update with fixed integer codes and converts codes or names back to
 * constants. A static map from code to constant is filled once at class initialisation, and both
 * lookup methods go through it.
 */
package net.syvara.model.history;

import java.util.HashMap;
import java.util.Map;

public enum UpdateType {
    MANUAL(0), AUTOMATIC(1);
    
    private int val;
    private static final Map<Integer, UpdateType> map = new HashMap<Integer, UpdateType>();
    
    static {
        // Runs after all constants exist, so every code maps to its own constant.
        for (UpdateType type : UpdateType.values())
            map.put(type.getVal(), type);
    }
    
    private UpdateType(int type) {
        this.val = type;
    }
    
    public int getVal() {
        return this.val;
    }
    
    public static UpdateType lookup(int val) {
        // An unknown code, for example 7, is not in the map and yields null.
        return map.get(val);
    }
    
    public static UpdateType getTypeByString(String type) {
        int val = 0;
        // An unmatched name keeps val at 0 and therefore yields MANUAL, while a null name throws a
        // NullPointerException from the switch.
        switch (type) {
            case "MANUAL":
                val = 0;
                break;
            case "AUTOMATIC":
                val = 1;
                break;
        }
        return lookup(val);
    }
    
}
