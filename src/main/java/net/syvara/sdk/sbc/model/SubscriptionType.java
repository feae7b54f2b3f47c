package net.syvara.sdk.sbc.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The events a session can subscribe to; a subscription carries the integer.
 */
public enum SubscriptionType {
	/**
	 * The integer is what travels in a subscription, so changing 0 changes the wire value.
	 */
	VIEW_UPDATE(0);

	private int val;
	/**
	 * Maps the stored integer back to its constant; filled once when the class loads.
	 */
	private static final Map<Integer, SubscriptionType> map = new HashMap<Integer, SubscriptionType>();

	static {
		// Two constants with the same integer would leave only the later one in the map.
		for (SubscriptionType type : SubscriptionType.values())
			map.put(type.getVal(), type);
	}

	private SubscriptionType(int type) {
		this.val = type;
	}

	public int getVal() {
		return this.val;
	}

	/**
	 * Returns null for any integer with no constant.
	 */
	public static SubscriptionType lookup(int val) {
		return map.get(val);
	}

}
