// Stand-in for the AdMob SDK (no registry here serves it): only the members this game calls.
package com.google.android.gms.ads;

public class AdError {
	private final String message;

	public AdError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
