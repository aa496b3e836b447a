package com.google.android.gms.maps;

/**
 * Stand-in for the map's UI settings: the plain stand-in map has no controls to show.
 */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
