/*
 * Names the two kinds of source with fixed integer codes and converts codes or names back to
 * constants. A static map from code to constant is filled once when the class is initialised, and
 * both lookup methods resolve through it.
 */
package net.syvara.model.history;

import java.util.HashMap;
import java.util.Map;

public enum SourceType {
    NOTIFY(0), SDK(1);
    
    private int val;
    private static final Map<Integer, SourceType> map = new HashMap<Integer, SourceType>();
    
    static {
        // This loop runs after every constant has been built, so each code in the map points at
        // its constant.
        for (SourceType type : SourceType.values())
            map.put(type.getVal(), type);
    }
    
    private SourceType(int type) {
        this.val = type;
    }
    
    public int getVal() {
        return this.val;
    }
    
    public static SourceType lookup(int val) {
        // A code with no constant, such as 5, is absent from the map and gives null.
        return map.get(val);
    }
    
    public static SourceType getTypeByString(String type) {
        int val = 0;
        // A name other than the two listed leaves val at 0 and so returns NOTIFY, and a null name
        // throws a NullPointerException from the string switch.
        switch (type) {
            case "NOTIFY":
                val = 0;
                break;
            case "SDK":
                val = 1;
                break;
        }
        return lookup(val);
    }
    
}
