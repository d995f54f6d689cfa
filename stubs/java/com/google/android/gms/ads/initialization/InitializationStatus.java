// Stand-in for the AdMob SDK (no registry here serves it): only the members this game calls.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
