// Stand-in for the User Messaging Platform (no registry here serves it): only the members this game calls.
package com.google.android.ump;

public class ConsentRequestParameters {
	public static class Builder {
		public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
