// Stand-in for the map SDK, written for this project: the SDK's own location providers, which can be switched off.
package com.baidu.mapapi;

import java.util.HashSet;
import java.util.Set;

public class MKLocationManager {
	private final Set<Integer> disabled = new HashSet<Integer>();

	MKLocationManager() {
	}

	/** Switches provider off (the caller uses 0 and 1); this stand-in never runs a provider of its own. */
	public boolean disableProvider(int provider) {
		return disabled.add(provider);
	}
}
