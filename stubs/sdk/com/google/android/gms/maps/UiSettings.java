// Stand-in for Google Maps' UI settings: it keeps what it is given.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * All start false here; Google Maps enables most by default.
     */
    public boolean allGestures, mapToolbar, myLocationButton, compass, zoomControls;

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
