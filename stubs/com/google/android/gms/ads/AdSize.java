// Stand-in for the ad service's AdSize (not rebuilt here): only the banner size Main asks for.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
