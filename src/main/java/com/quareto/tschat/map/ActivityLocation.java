/*
 * Displays one shared location from intent extras on an AMap 2D map. onCreate fills the address
 * line, then centres the camera on the coordinates and drops a pin titled with the address.
 * Missing coordinates leave the map at its default view. The lifecycle overrides forward each
 * Activity stage to the MapView, which the map SDK needs in order to draw, pause and keep its
 * state.
 */
package com.quareto.tschat.map;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.quareto.tschat.R;

/**
 * Shows a place on the map: "latitude" and "longitude" (text), with its "address" under the map and
 * on the pin.
 */
public class ActivityLocation extends Activity {
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        String address = getIntent().getStringExtra("address");
        ((TextView) findViewById(R.id.tv_location_address)).setText(address);
        findViewById(R.id.iv_location_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.mv_location);
        // The MapView must get onCreate, with the saved state, before getMap is used.
        mapView.onCreate(savedInstanceState);
        String latitude = getIntent().getStringExtra("latitude");
        String longitude = getIntent().getStringExtra("longitude");
        // Both coordinates are required. If either is missing, the camera move and the pin are
        // skipped, but the address text still shows.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            LatLng place = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            AMap map = mapView.getMap();
            // Zoom level 16 with the place at the centre.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
            map.addMarker(new MarkerOptions().position(place).title(address));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map pauses before the Activity and, in onDestroy, is destroyed before it, the
        // reverse of onResume where super runs first.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state goes into the same bundle that onCreate later hands to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
