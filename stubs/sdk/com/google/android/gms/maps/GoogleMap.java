// Stand-in for Google Maps' map: nothing is drawn; it keeps the camera, zoom bounds, markers and
// settings that it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public final UiSettings settings = new UiSettings();
    public final List<Marker> markers = new ArrayList<>();
    public CameraUpdate camera = null;
    public float zoomMin = 2, zoomMax = 21;
    public boolean myLocation = false;
    public OnMarkerClickListener markerClick = null;

    public UiSettings getUiSettings() {
        return settings;
    }

    /**
     * Only stores the flag; Google Maps throws SecurityException when location permission is
     * missing, which this stub never checks.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocation = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void setMaxZoomPreference(float zoom) {
        zoomMax = zoom;
    }

    public void setMinZoomPreference(float zoom) {
        zoomMin = zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClick = listener;
    }
}
