package com.google.android.gms.maps;

/**
 * Stand-in for the map service's callback (the map is drawn by the Play services app, which this
 * host lacks).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
