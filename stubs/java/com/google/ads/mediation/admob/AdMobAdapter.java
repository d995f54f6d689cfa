// Stand-in for the AdMob SDK (no registry here serves it): only the members this game calls.
package com.google.ads.mediation.admob;

/** Names the network whose extras an AdRequest carries. */
public class AdMobAdapter {
}
