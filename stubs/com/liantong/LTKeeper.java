// Stand-in for the China Unicom data-package SDK: keeps the subscription state in memory; unpaid (isAllow false) until something saves another.
package com.liantong;

public class LTKeeper {
	private static LTState sState = null;

	public static synchronized void saveSate(LTState state) {
		sState = state;
	}

	// never null: with nothing saved the state is unpaid
	public static synchronized LTState getState() {
		if (sState == null) {
			return new LTState();
		}
		return sState;
	}
}
