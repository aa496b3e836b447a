/*
 * Shows one saved history entry on a Google map. init loads the row whose id came in the launching
 * intent, turns its fields into strings and picks GPS or GSM coordinates by the stored type;
 * onCreate then titles the action bar and requests the map asynchronously. onMapReady places a
 * marker with an open info window, draws an accuracy circle for GSM fixes and animates the camera.
 * The options menu copies, calls, opens another maps app or shows info dialogs, and leaving goes
 * through closeActivity, which offers an upgrade to users without the full version.
 */
package ru.eltalia.personlocation;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Locale;

import ru.eltalia.personlocation.adapters.HistoryAdapter;
import ru.eltalia.personlocation.database.DBHelper;
import ru.eltalia.personlocation.include.D;
import ru.eltalia.personlocation.include.M;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private ActionBar AB;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * Filled from the history row; prefixing "" turns a missing column into the text "null" rather
     * than a null reference, so equals calls on type and cmd do not throw.
     */
    private String name, id, phone, type, cmd;
    private double lat, lon;
    /**
     * The raw history row, kept for the details dialog, the purchased snippet and the GSM radius.
     */
    private HashMap<String, String> data;

    public void init() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Precondition: the launching intent must carry extras with an "id" key naming a history
        // row.
        id = getIntent().getExtras().getString("id");
        data = DBHelper.getRow(DBHelper.TABLE_NAME_HISTORY, "id", id);
        name = "" + data.get("name");
        phone = "" + data.get("phone");
        type = "" + data.get("type");
        cmd = "" + data.get("cmd");
        // Must run after type is set, because initLatLon chooses its column pair by it.
        initLatLon();
        AB = getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        init();
        // The $PERSON_NAME placeholder in the string resource is replaced by the row's name, as in
        // the marker title and the inaccuracy dialogs.
        AB.setTitle(M.str(R.string.maps_LocationFound).replace("$PERSON_NAME", name));
        AB.setSubtitle(M.str(R.string.maps_FoundBy) + type);
        AB.setDisplayHomeAsUpEnabled(true);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        String marker_title = M.str(R.string.maps_marker_title).replace("$PERSON_NAME", name);
        // SOS entries, recognised by cmd equal to applySOSLocation, get a different marker title.
        if (cmd.equals("applySOSLocation"))
            marker_title = M.str(R.string.maps_marker_title_sos).replace("$PERSON_NAME", name);

        LatLng point = new LatLng(lat, lon);
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // showInfoWindow opens the bubble at once so title and snippet show without a tap; tapping
        // the bubble opens the same details dialog as the info menu item.
        mMap.addMarker(new MarkerOptions()
                .position(point)
                .title(marker_title)
                .snippet(getSnippet())
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker))).showInfoWindow();
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                D.info(M.str(R.string.maps_dialog_info_details_title), HistoryAdapter.genInfo(data), false, MapsActivity.this);
            }
        });
        CameraPosition cameraPosition;
        // A GSM row carries gsm_radius, which must be an integer string; it is drawn in metres as
        // a borderless green circle with alpha 50 of 255, and the camera uses zoom 15, while every
        // other type gets zoom 17.
        if (type.equals("GSM")) {
            mMap.addCircle(new CircleOptions().center(point)
                    .radius(Integer.parseInt(data.get("gsm_radius")))
                    .strokeWidth(0)
                    .fillColor(Color.argb(50, 71, 202, 76)));
            cameraPosition = getCameraPosition(15, point);
        } else
            cameraPosition = getCameraPosition(17, point);

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    /**
     * Without the "both" purchase a fixed snippet is returned; with it, every $BATTERY and $VOLUME
     * in the purchased template is replaced by the row's values, e.g. battery 80 puts 80 in each
     * $BATTERY spot, so both columns must be non-null.
     */
    public String getSnippet() {

        if (!PurchaseActivity.isPurchased("both"))
            return M.str(R.string.maps_marker_snippet);

        String snippet;
        snippet = M.str(R.string.maps_marker_snippet_purchased);
        snippet = snippet.replace("$BATTERY", data.get("battery"));
        snippet = snippet.replace("$VOLUME", data.get("volume"));

        return snippet;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        // Only the inaccuracy item matching the fix stays visible: GPS hides the GSM one, and any
        // other type hides the GPS one.
        if (type.equals("GPS"))
            menu.findItem(R.id.menu_gsm_inaccurate).setVisible(false);
        else
            menu.findItem(R.id.menu_gps_inaccurate).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
            case R.id.menu_copyLocation:
                // The copied text uses Double's default formatting, e.g. lat 55.75 and lon 37.61
                // give "55.75, 37.61".
                M.toClipboard(lat + ", " + lon);
                break;
            case R.id.menu_call:
                M.call(phone);
                break;
            case R.id.menu_openIn:
                try {
                    // Locale.ENGLISH keeps a dot as the decimal separator, which a comma-decimal
                    // locale would otherwise break; %f gives six decimals, e.g.
                    // geo:55.750000,37.610000. If no app can handle the intent, startActivity
                    // throws and the user sees a not-found message.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f", lat, lon);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    M.context.startActivity(intent);
                } catch (Exception ex) {
                    M.echo(R.string.echo_MapsNotFound);
                }
                break;
            case R.id.menu_info:
                D.info(M.str(R.string.maps_dialog_info_details_title), HistoryAdapter.genInfo(data), false, MapsActivity.this);
                break;
            case R.id.menu_gps_inaccurate:
                D.info(M.str(R.string.maps_dialog_info_gpsInaccurate_title),
                        M.str(R.string.maps_dialog_info_gpsInaccurate_html).replace("$PERSON_NAME", name), false, MapsActivity.this);
                break;
            case R.id.menu_gsm_inaccurate:
                D.info(M.str(R.string.maps_dialog_info_gsminaccurate_title),
                        M.str(R.string.maps_dialog_info_gsminaccurate_html).replace("$PERSON_NAME", name), false, MapsActivity.this);
                break;
        }

        // Every case breaks out of the switch and still reaches the superclass, whose result is
        // returned, so the home item both runs closeActivity and gets default handling.
        return super.onOptionsItemSelected(item);
    }

    public void initLatLon() {
        // Any type other than GPS reads the GSM columns; a missing or non-numeric value makes
        // parseDouble throw.
        if (type.equals("GPS")) {
            lat = Double.parseDouble(data.get("gps_latitude"));
            lon = Double.parseDouble(data.get("gps_longitude"));
        } else {
            lat = Double.parseDouble(data.get("gsm_latitude"));
            lon = Double.parseDouble(data.get("gsm_longitude"));
        }
    }

    /**
     * Tilt 45 and bearing 0 give a north-up, angled view; the zoom, 15 or 17, is chosen in
     * onMapReady.
     */
    public CameraPosition getCameraPosition(int zoom, LatLng latlng) {
        return new CameraPosition.Builder()
                .target(latlng)      // Center Set
                .zoom(zoom)                   // Zoom
                .tilt(45)                   // Angle of the camera from the earth
                .bearing(0)                   // Angle of the camera from the north
                .build();                     // Creates a CameraPosition from the builder
    }

    /**
     * Full-version users leave at once; others get a purchase prompt where accepting opens
     * PurchaseActivity with SKU fullversion and leaves this screen beneath it, while declining
     * finishes and asks MainActivity to show its interstitial.
     */
    public void closeActivity() {
        if (PurchaseActivity.isPurchased("fullversion"))
            finish();
        else {
            D.confirm("Отличная работа!",
                    "Да, приобрести",
                    "Позже",
                    "Вам понравилось?<br>Хотите приобрести «Полную версию» приложения?", new D.ButtonInterface() {
                        @Override
                        public void positive() {
                            Intent intent = new Intent(MapsActivity.this, PurchaseActivity.class);
                            intent.putExtra("SKU", "fullversion");
                            startActivity(intent);
                        }

                        @Override
                        public void negative() {
                            finish();
                            MainActivity.showAd();
                        }
                    }, this);
        }
    }

    /**
     * Back goes through the same purchase prompt as the action bar's up button.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }
}
