// Stand-in for Google Maps' ready callback: Google's map renderer cannot run here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
