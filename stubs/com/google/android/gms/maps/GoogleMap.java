/*
 * Keeps added markers and circles in public lists, and animateCamera sets the camera at once;
 * until the first move, getCameraPosition returns null, unlike the real map, which always has a
 * position.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map (drawn by the Play services app, which this host lacks). It keeps what the
 * code adds: markers, circles and the camera; a shown info window is its text view, whose tap
 * reaches the OnInfoWindowClickListener.
 */
public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public final List<Marker> markers = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    final TextView infoWindow;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(TextView infoWindow) {
        this.infoWindow = infoWindow;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void showInfoWindow(final Marker marker) {
        infoWindow.setText(marker.getTitle() + "\n" + marker.getSnippet());
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null)
                    onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
    }
}
