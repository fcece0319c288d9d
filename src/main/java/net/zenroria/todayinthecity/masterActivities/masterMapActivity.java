/*
 * Shows a Google map in one of three modes chosen in onMapReady. With todayMapMode set, it draws a
 * marker for each entry of allPoints, and each marker's info window opens Activity_Rooydad for
 * that event. With mPoint null, it is a picker: a tap drops one marker, and tapping that marker's
 * info window returns the spot to the caller. Otherwise it shows a single marker at mPoint.
 * todayMapMode, allPoints and mPoint are read when the map becomes ready, so they must be set
 * before then. mMapView is assigned outside this class and receives the forwarded lifecycle calls.
 */
package net.zenroria.todayinthecity.masterActivities;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

import net.zenroria.todayinthecity.Activity_Rooydad;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.customClass.mapMarkerInfoWindowAdapter;
import net.zenroria.todayinthecity.dbConfig.eventplaceData;

public class masterMapActivity extends masterActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    public MapView mMapView;
    public GoogleMap mGoogleMap;
    public ClusterManager mClusterManager;

    public LatLng mPoint;

    public LatLng Mashhad = new LatLng(36.3164008, 59.5493205);
    public boolean todayMapMode = false;

    public ArrayList<eventplaceData> allPoints = new ArrayList<>();

    public LatLng lastClickedPoint;
    ArrayList<Marker> allMarkers=new ArrayList<>();


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        allMarkers=new ArrayList<>();
        if (todayMapMode) {
            for (int i = 0; i < allPoints.size(); i++) {
                eventplaceData mData = allPoints.get(i);
                // mPoint is overwritten on each pass, so after the loop it holds the last place
                // and the camera below centres there. With three points it targets
                // allPoints.get(2); with none, mPoint keeps its earlier value.
                mPoint = new LatLng(mData.getLat(), mData.getLon());
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(mPoint)
                        .title(mData.getTitle())
                        .snippet(mData.getAddress())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
            }
                    // marker ids are "m<index>", matching the order of allPoints
                    mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // The text after the leading character of the marker id is parsed as
                            // an index into allPoints, so id m3 gives allPoints.get(3). The event
                            // id travels as a string extra under "id".
                            eventplaceData mData =allPoints.get(Integer.valueOf(marker.getId().substring(1)));
                            Intent go =new Intent(getActivity(), Activity_Rooydad.class);
                            go.putExtra("id",""+mData.getEventId());
                            startActivity(go);

                        }
                    });



        }
        else if (mPoint == null) {
            // No preset point means pick mode, and each tap goes to onMapClick.
            mGoogleMap.setOnMapClickListener(this);
        }
        else {
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(mPoint)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
        }

        MapsInitializer.initialize(getActivity());
        // The default camera target is the city coordinates from the preferences. Any non-null
        // mPoint takes precedence, and the zoom is 11 either way.
        LatLng cameraTarget=new LatLng(Double.valueOf(mPreference.getCityLat()), Double.valueOf(mPreference.getCityLon()));
        if (mPoint!=null) cameraTarget=mPoint;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget, 11));


    }

    @Override
    protected void onResume() {
        super.onResume();
        MapsInitializer.initialize(getActivity());
        try {
            if (mMapView != null) {
                mMapView.onResume();
            }

        } catch (
                Exception e)

        {

        }

    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapClick(LatLng point) {
        // The tapped point is kept in a field because the info window listener below reads it
        // later, when the user confirms.
        lastClickedPoint=point;
        // Clearing first removes the marker of a previous tap, so at most one picked marker is on
        // the map.
        mGoogleMap.clear();
        mGoogleMap.setInfoWindowAdapter(new mapMarkerInfoWindowAdapter(getActivity()));
        Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                .position(point)
                .title("")
                .snippet("")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));

        // Opening the info window at once lets the user confirm the pick with one further tap.
        marker.showInfoWindow();

        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent go =new Intent();
                // The result is "lat,lon" as one string. For example, a tap at 36.3, 59.5 returns
                // "36.3,59.5" with RESULT_OK before the activity finishes.
                go.putExtra("point",lastClickedPoint.latitude+","+lastClickedPoint.longitude);
                setResult(RESULT_OK,go);
                finish();
            }
        });
    }
}
