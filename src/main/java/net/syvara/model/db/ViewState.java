package net.syvara.model.db;

import java.util.HashMap;
import java.util.Map;

/**
 * A view is private, ready for the market, or published there; the JSON carries the integer.
 */
public enum ViewState {
    /**
     * Codes 0 to 2; createView defaults to PRIVATE when none is given and never encrypts
     * MARKET_READY or PUBLISHED views.
     */
    PRIVATE(0), MARKET_READY(1), PUBLISHED(2);

    private int val;
    /**
     * Maps the stored integer back to its constant; filled once when the class loads.
     */
    private static final Map<Integer, ViewState> map = new HashMap<Integer, ViewState>();

    static {
        for (ViewState type : ViewState.values())
            map.put(type.getVal(), type);
    }

    private ViewState(int type) {
        this.val = type;
    }

    public int getVal() {
        return this.val;
    }

    /**
     * Returns null for any integer with no constant.
     */
    public static ViewState lookup(int val) {
        return map.get(val);
    }

}
