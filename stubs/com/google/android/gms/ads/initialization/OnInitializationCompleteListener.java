// Stand-in for the ad library's initialization listener; it is never called.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
}
