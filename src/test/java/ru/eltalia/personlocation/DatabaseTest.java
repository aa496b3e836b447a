/*
 * Checks the database layer: values are stored encrypted when the device has an ANDROID_ID and
 * stored plain when it has none, they read back decrypted and can be found again by value, a
 * version-1 file is upgraded, and the permissions screen closes only once every permission is
 * granted.
 */
package ru.eltalia.personlocation;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import ru.eltalia.personlocation.database.DBHelper;
import ru.eltalia.personlocation.fragments.HomeFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DatabaseTest extends AppTest {

    /**
     * Raw SQL bypasses DBHelper's decryption, so this gives the first Persons row's phone exactly
     * as it is stored.
     */
    private static String storedPhone() {
        Cursor cursor = new DBHelper().getReadableDatabase().rawQuery("SELECT phone FROM Persons", null);
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    @Test
    public void valuesAreStoredEncryptedReadPlainAndFoundAgain() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        long id = insert(DBHelper.TABLE_NAME_PERSONS, "name", "Анна", "phone", "+79990001122");

        assertNotEquals("+79990001122", storedPhone());
        assertEquals("+79990001122", DBHelper.getRow(DBHelper.TABLE_NAME_PERSONS, "id", "" + id).get("phone"));
        // The home fragment's lookup must match the exact stored number and no other, even though
        // the stored form is encrypted.
        HomeFragment home = (HomeFragment) startMain().getFragmentManager().findFragmentById(R.id.content);
        assertTrue(home.isPersonExist("+79990001122"));
        assertFalse(home.isPersonExist("+79990001123"));
    }

    @Test
    public void withoutDeviceIdValuesAreStoredPlain() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        insert(DBHelper.TABLE_NAME_PERSONS, "name", "Анна", "phone", "+79990001122");

        assertEquals("+79990001122", storedPhone());
    }

    @Test
    public void versionOneDatabaseGainsCmd() {
        File path = app.getDatabasePath(DBHelper.DB_NAME);
        path.getParentFile().mkdirs();
        // The old file is written before DBHelper first opens it, so opening it runs the upgrade
        // on a History table that has no cmd column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE History (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        old.setVersion(1);
        old.close();

        Cursor cursor = new DBHelper().getReadableDatabase().rawQuery("SELECT * FROM History", null);
        assertTrue(cursor.getColumnIndex("cmd") >= 0);
    }

    @Test
    public void permissionsScreenAsksAndClosesOnceAllAreGranted() {
        shadowOf(app).denyPermissions(PermissionsActivity.perms);
        MainActivity main = startMain();
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class).setup().get();

        screen.findViewById(R.id.button3).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(PermissionsActivity.perms, request.requestedPermissions);
        // All zeros, which equals PERMISSION_GRANTED. Both calls pass the same results, so whether
        // the screen closes depends on the real grant state and not on these values.
        int[] results = new int[8];
        screen.onRequestPermissionsResult(0, PermissionsActivity.perms, results);
        assertFalse(screen.isFinishing());
        shadowOf(app).grantPermissions(PermissionsActivity.perms);
        screen.onRequestPermissionsResult(0, PermissionsActivity.perms, results);
        assertTrue(screen.isFinishing());

        Activity again = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // Back on the permissions screen finishes MainActivity as well as the screen.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(main.isFinishing());
    }
}
