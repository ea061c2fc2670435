/*
 * Stand-in for Google Maps (a renderer, not served here): instead of drawing tiles it lists its
 * markers and the camera's place as text in the map fragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    /**
     * Returns nothing in this stub, where Google Maps returns the Marker it adds.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once here; Google Maps moves it in an animation.
        camera = update;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map");
        if (camera != null) {
            text.append(" at ").append(camera.target.latitude).append(", ").append(camera.target.longitude)
                    .append(" (zoom ").append(camera.zoom).append(")");
        }
        for (MarkerOptions m : markers) {
            text.append("\n\u25CF ").append(m.getTitle()).append(" (").append(m.getPosition().latitude)
                    .append(", ").append(m.getPosition().longitude).append(")");
        }
        view.setText(text);
    }
}
