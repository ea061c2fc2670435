/*
 * Stand-in for Google Maps (a renderer, not served here): a fragment whose view is a plain panel
 * that GoogleMap writes its markers into.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView panel = new TextView(inflater.getContext());
        panel.setBackgroundColor(Color.rgb(0xDC, 0xED, 0xC8));
        panel.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        panel.setPadding(24, 24, 24, 24);
        map = new GoogleMap(panel);
        for (OnMapReadyCallback callback : waiting) {
            panel.post(() -> callback.onMapReady(map));
        }
        waiting.clear();
        return panel;
    }

    /** Hands the map to the callback on the main thread once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            getView().post(() -> callback.onMapReady(map));
        }
    }
}
