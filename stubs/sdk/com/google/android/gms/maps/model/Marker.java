// Stand-in for Google Maps' marker: where it stands and its pin; no tag can be set on it.
package com.google.android.gms.maps.model;

public class Marker {
    public final LatLng position;
    public final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public Object getTag() {
        return null;
    }
}
