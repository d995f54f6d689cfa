// Stand-in for the AdMob SDK (no registry here serves it): only the members this game calls.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** A request keeps the extras it was built with, per ad network. */
public class AdRequest {
	private final Map<Class<?>, Bundle> extras;

	private AdRequest(Map<Class<?>, Bundle> extras) {
		this.extras = extras;
	}

	public Bundle getNetworkExtrasBundle(Class<?> adapter) {
		return extras.get(adapter);
	}

	public static class Builder {
		private final Map<Class<?>, Bundle> extras = new HashMap<>();

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
			extras.put(adapter, bundle);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new HashMap<>(extras));
		}
	}
}
