// Stand-in for the AdMob SDK (no registry here serves it): only the members this game calls.
package com.google.android.gms.ads;

public class RequestConfiguration {
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
	public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

	private final int childDirected;

	private RequestConfiguration(int childDirected) {
		this.childDirected = childDirected;
	}

	public int getTagForChildDirectedTreatment() {
		return childDirected;
	}

	public static class Builder {
		private int childDirected = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;

		public Builder setTagForChildDirectedTreatment(int tag) {
			childDirected = tag;
			return this;
		}

		public Builder setTagForUnderAgeOfConsent(int tag) {
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(childDirected);
		}
	}
}
