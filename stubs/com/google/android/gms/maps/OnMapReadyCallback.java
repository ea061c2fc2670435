/*
 * Stand-in for Google Maps (a renderer, not served here): the callback a map hands itself to.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
