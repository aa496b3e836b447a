package ru.eltalia.personlocation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.vending.billing.Owned;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import ru.eltalia.personlocation.database.DBHelper;
import ru.eltalia.personlocation.include.DSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonsTest extends AppTest {

    /**
     * The contact picker's answer: content://contacts.test/NAME/PHONE gives that one contact.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1", "display_name"});
            cursor.addRow(new Object[]{uri.getPathSegments().get(1), uri.getPathSegments().get(0)});
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void fabAddsAPickedContactOnceAndAsksToBuyForASecond() {
        // Registering the authority contacts.test sends the resolver's query for the picked URI to
        // the Contacts provider above.
        ShadowContentResolver.registerProviderInternal("contacts.test", new Contacts());
        MainActivity main = startMain();

        main.findViewById(R.id.floatingActionButton).performClick();
        // The pick intent is kept and reused below, so each result answers this same request code
        // 123.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(123, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Intent picked = new Intent().setData(Uri.parse("content://contacts.test/Анна/+79990001122"));
        // Returns the URI as the picker's OK result; the person must then be stored under the
        // provider's display name, and a dialog naming them must appear.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("Анна", DBHelper.getTableList(DBHelper.TABLE_NAME_PERSONS, null)[0].get("name"));
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("Анна"));

        // Picking the same contact again adds no row; the already-exists toast appears instead.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(1, DBHelper.getTableList(DBHelper.TABLE_NAME_PERSONS, null).length);
        assertEquals(main.getString(R.string.echo_ContactAlreadyExist), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.floatingActionButton).performClick();
        // Once a person is stored, the button starts no picker but raises a dialog whose positive
        // button opens PurchaseActivity for fullversion.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("fullversion", purchase.getStringExtra("SKU"));
    }

    @Test
    public void homeListSortsSharesAndDeletesAfterConfirmation() {
        insert(DBHelper.TABLE_NAME_PERSONS, "name", "anna", "phone", "1");
        insert(DBHelper.TABLE_NAME_PERSONS, "name", "Boris", "phone", "2");
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals("Boris", ((TextView) row(list, 0).findViewById(R.id.itemTitle)).getText().toString());

        // The ascending sort is stored as the ORDER BY text "name COLLATE NOCASE". Without case,
        // "anna" comes before "Boris", whereas a binary sort would put "Boris" first, since 'B' is
        // 66 and 'a' is 97.
        shadowOf(main).clickMenuItem(R.id.menu_sortByNameASC);
        assertEquals("name COLLATE NOCASE", new DSP().getString("pr_home_sortBy", null));
        assertEquals(main.getString(R.string.echo_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("anna", ((TextView) row(list, 0).findViewById(R.id.itemTitle)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.menu_share);
        // Sharing goes through a chooser whose EXTRA_INTENT holds the send intent with the share
        // link as its text.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.settings_link_shareApp), share.getStringExtra(Intent.EXTRA_TEXT));

        // Deleting the first row, now anna, only asks at first: the adapter keeps 2 items until
        // the dialog is confirmed, and then Boris is left.
        row(list, 0).findViewById(R.id.imageButton).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Boris", ((TextView) row(list, 0).findViewById(R.id.itemTitle)).getText().toString());
    }

    @Test
    public void introIsShownUntilItIsLeft() {
        // While the intro flag is false, a start opens IntroActivity; after its button finishes
        // it, a new start opens nothing, so leaving the intro must store the flag.
        new DSP().setBoolean("pr_isIntro", false);
        assertEquals(IntroActivity.class.getName(),
                shadowOf(startMain()).getNextStartedActivity().getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.button_intro).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(startMain()).getNextStartedActivity());
    }

    @Test
    public void purchaseEndsUnpaidAndPaidVersionsUnlock() {
        Intent intent = new Intent(app, PurchaseActivity.class).putExtra("SKU", "fullversion");
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        assertTrue(purchase.isFinishing());
        assertEquals(app.getString(R.string.echo_PurchaseFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(PurchaseActivity.isPurchased("both"));

        // Owning partialversion alone is enough for "both" but not for "fullversion"; the purchase
        // category stays until fullversion is owned.
        Owned.set("partialversion");
        assertTrue(PurchaseActivity.isPurchased("both"));
        assertFalse(PurchaseActivity.isPurchased("fullversion"));
        assertNotNull(settings().findPreference("pr_category_purchase"));
        Owned.set("fullversion");
        assertNull(settings().findPreference("pr_category_purchase"));
    }

    /**
     * Builds a fresh MainActivity on each call, so the preference list reflects the SKUs owned at
     * that moment; that is why it runs again after each Owned.set.
     */
    private static PreferenceFragment settings() {
        return (PreferenceFragment) show(startMain(), R.id.navigation_settings);
    }
}
