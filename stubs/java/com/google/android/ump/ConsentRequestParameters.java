// Stand-in for the User Messaging Platform (no registry here serves it): only the members this game calls.
package com.google.android.ump;

public class ConsentRequestParameters {
	private final boolean underAgeOfConsent;

	private ConsentRequestParameters(boolean underAgeOfConsent) {
		this.underAgeOfConsent = underAgeOfConsent;
	}

	public static class Builder {
		private boolean underAgeOfConsent;

		public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
			this.underAgeOfConsent = underAgeOfConsent;
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters(underAgeOfConsent);
		}
	}
}
