/*
 * Tests the location screens end to end: MapsActivity showing a History row's marker, circle and
 * menu; the History tab's list and its per-row dialog; the GSM cell lookup against a local cell
 * server; and deleting, sorting and clearing history. Each test inserts rows directly, builds
 * MainActivity or MapsActivity over them, and idles or lays the list out before its assertions.
 */
package ru.eltalia.personlocation;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.android.vending.billing.Owned;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cellservice.CellServer;
import ru.eltalia.personlocation.database.DBHelper;
import ru.eltalia.personlocation.include.DSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapHistoryTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every row gets the same person, battery 80, volume 5 and GPS point 55.75, 37.62, with the
     * GSM point empty so only a lookup fills it; mcc 250, mnc 1 and lac 7700 together with cid
     * pick the cell.
     */
    private static long insertRow(String type, String cmd, String cid) {
        return insert(DBHelper.TABLE_NAME_HISTORY, "person_id", "1", "name", "Анна", "phone", "+79990001122",
                "type", type, "battery", "80", "network", "MTS", "volume", "5", "cmd", cmd,
                "gps_latitude", "55.75", "gps_longitude", "37.62", "gsm_latitude", "", "gsm_longitude", "",
                "gsm_radius", "", "cid", cid, "lac", "7700", "mnc", "1", "mcc", "250",
                "date", "17.12.2026", "time", "12:00");
    }

    private MapsActivity openMap(Intent intent) {
        return Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    }

    private MapsActivity openMap(long id) {
        return openMap(new Intent(app, MapsActivity.class).putExtra("id", "" + id));
    }

    /**
     * The map arrives through a callback, so a one-element array carries it out of the anonymous
     * class and idle lets the callback run; the result is null if it never ran.
     */
    private static GoogleMap map(MapsActivity maps) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        idle();
        return map[0];
    }

    private static RecyclerView history(MainActivity main) {
        show(main, R.id.navigation_history);
        return main.findViewById(R.id.recyclerView);
    }

    private static String subtitle(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.itemSubtitle)).getText().toString();
    }

    // Opens the row dialog of that position and picks an item of it.
    private static void pick(RecyclerView list, int position, int item) {
        row(list, position).performClick();
        // The items are, in order, open map, call and details, which the history test checks at
        // indices 0, 1 and 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    // Waits for the cell lookup: the map it opens, or null once it has shown a toast.
    private Intent awaitLookup() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, the same as the lookup's connect and read
        // timeouts; a toast ends the wait early. Sleeping gives the AsyncTask's background thread
        // time to work, idle delivers its onPostExecute, and the started intent is read from the
        // application because M starts the map through the application context.
        for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == 0; i++) {
            idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null)
                return started;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void mapShowsAGpsRowWithItsMenu() {
        MapsActivity maps = openMap(insertRow("GPS", "applyLocation", ""));
        assertEquals("Анна здесь", maps.getSupportActionBar().getTitle().toString());
        GoogleMap map = map(maps);
        Marker marker = map.markers.get(0);
        assertEquals(55.75, marker.getPosition().latitude, 0);
        assertEquals(37.62, marker.getPosition().longitude, 0);
        assertEquals("Анна\n" + app.getString(R.string.maps_marker_snippet),
                ((TextView) maps.findViewById(R.id.map)).getText().toString());
        // A GPS row draws no accuracy circle, shows the GPS accuracy item and hides the GSM one.
        assertTrue(map.circles.isEmpty());
        Menu menu = ((Toolbar) maps.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertFalse(menu.findItem(R.id.menu_gsm_inaccurate).isVisible());
        assertTrue(menu.findItem(R.id.menu_gps_inaccurate).isVisible());

        shadowOf(maps).clickMenuItem(R.id.menu_copyLocation);
        assertEquals("55.75, 37.62", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        // From here startActivity fails for intents no installed activity handles, so "open in"
        // finds no maps app and shows a toast instead.
        shadowOf(app).checkActivities(true);
        shadowOf(maps).clickMenuItem(R.id.menu_openIn);
        assertEquals(app.getString(R.string.echo_MapsNotFound), ShadowToast.getTextOfLatestToast());

        maps.findViewById(R.id.map).performClick();
        assertEquals(app.getString(R.string.maps_dialog_info_details_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Going up does not close an unpaid map at once; a dialog opens first, and its negative
        // button is what closes the screen.
        shadowOf(maps).clickMenuItem(android.R.id.home);
        assertFalse(maps.isFinishing());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(maps.isFinishing());
    }

    @Test
    public void paidMapShowsBatteryAndSosAndClosesWithoutPrompt() {
        Owned.set("fullversion");
        MapsActivity maps = openMap(insertRow("GPS", "applySOSLocation", ""));
        // With the full version, the marker's title carries the SOS mark and its snippet the row's
        // battery and volume, and Back closes the screen without a dialog.
        Marker marker = map(maps).markers.get(0);
        assertEquals("SOS! Анна", marker.getTitle());
        assertEquals("Заряд: 80%, громкость: 5", marker.getSnippet());

        maps.onBackPressed();
        assertTrue(maps.isFinishing());
    }

    @Test
    public void historyListsNewestFirstAndItsDialogOpensCallsAndTells() {
        long gps = insertRow("GPS", "applyLocation", "");
        insertRow("GPS", "applySOSLocation", "");
        RecyclerView list = history(startMain());
        // The default order is newest first: the SOS row was inserted second, so it sits at
        // position 0, and the older row's subtitle is just its date and time.
        assertTrue(subtitle(list, 0).endsWith("SOS!"));
        assertEquals("17.12.2026 12:00", subtitle(list, 1));

        pick(list, 1, 0);
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("" + gps, map.getStringExtra("id"));
        pick(list, 1, 1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+79990001122", call.getDataString());
        pick(list, 1, 2);
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Without a purchase, the details hold the GPS latitude and the full-version phrase.
        assertTrue(info, info.contains("55.75") && info.contains("в полной версии"));
    }

    @Test
    public void gsmRowIsLookedUpAndShownWithItsCircle() throws Exception {
        File cells = folder.newFile("cells.csv");
        // One known cell: mcc 250, mnc 1, lac 7700 and cid 12345 at 55.7558, 37.6173 with an 800 m
        // range. It matches the first row inserted below but not cid 99999.
        Files.write(cells.toPath(), "250,1,7700,12345,55.7558,37.6173,800\n".getBytes());
        HttpServer server = CellServer.start(cells, 18085);
        try {
            long known = insertRow("GSM", "applyLocation", "12345");
            insertRow("GSM", "applyLocation", "99999");
            RecyclerView list = history(startMain());

            // Position 1 is the older row, the known cell; the lookup stores its point and range,
            // so the map's circle has radius 800 and the camera zoom is 15.
            pick(list, 1, 0);
            Intent intent = awaitLookup();
            assertEquals("" + known, intent.getStringExtra("id"));
            GoogleMap map = map(openMap(intent));
            assertEquals(55.7558, map.markers.get(0).getPosition().latitude, 0);
            assertEquals(800, map.circles.get(0).getRadius(), 0);
            assertEquals(15, map.getCameraPosition().zoom, 0);

            // Position 0 is cid 99999, which the file lacks, so the lookup gives null, shows the
            // toast and starts no map.
            pick(list, 0, 0);
            assertNull(awaitLookup());
            assertEquals(app.getString(R.string.echo_CellNotFound), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping the server in finally frees port 18085 even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void historyDeletesARowSortsAndClears() {
        insertRow("GPS", "applyLocation", "");
        insertRow("GSM", "applySOSLocation", "1");
        insertRow("GPS", "applyLocation", "");
        MainActivity main = startMain();
        RecyclerView list = history(main);

        // Deletes position 0, the newest GPS row, which leaves the SOS row as the newest.
        row(list, 0).findViewById(R.id.imageButton).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(subtitle(list, 0).endsWith("SOS!"));
        // Sorting stores a raw ORDER BY clause and reloads the list, so the oldest GPS row comes
        // first.
        shadowOf(main).clickMenuItem(R.id.menu_sortByDateASC);
        assertEquals("id ASC", new DSP().getString("pr_history_sortBy", null));
        assertFalse(subtitle(list, 0).endsWith("SOS!"));

        shadowOf(main).clickMenuItem(R.id.menu_clearHistory);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
