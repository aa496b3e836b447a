package ru.eltalia.personlocation;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.android.vending.billing.Owned;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.eltalia.personlocation.fragments.HistoryFragment;
import ru.eltalia.personlocation.fragments.HomeFragment;
import ru.eltalia.personlocation.fragments.SettingsFragment;
import ru.eltalia.personlocation.include.DSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startShowsHomeAndNavigates() {
        MainActivity activity = startMain();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        // This plain start opens no other activity; show swaps in the fragment for each navigation
        // item.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(show(activity, R.id.navigation_history) instanceof HistoryFragment);
        assertTrue(show(activity, R.id.navigation_settings) instanceof SettingsFragment);
    }

    @Test
    public void firstStartOpensPermissionsAndIntro() {
        // Denying one permission of the list and clearing the intro flag make the start open two
        // screens.
        shadowOf(app).denyPermissions(PermissionsActivity.perms[7]);
        new DSP().setBoolean("pr_isIntro", false);
        MainActivity activity = startMain();

        // The newest first: the intro lies above the permissions screen.
        assertEquals(IntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PermissionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interstitialIsRequestedOnlyWhenUnpaidAndNeverShownUnloaded() {
        startMain();
        idle();
        assertNotNull(MainActivity.mInterstitialAd.getAdUnitId());
        assertFalse(MainActivity.isAdInit());
        MainActivity.showAd();

        // Once fullversion is owned, a new start leaves the ad unit unset.
        Owned.set("fullversion");
        startMain();
        assertNull(MainActivity.mInterstitialAd.getAdUnitId());
    }

    @Test
    public void settingsShowVersionAndHandleTheirItems() {
        MainActivity activity = startMain();
        PreferenceFragment settings = (PreferenceFragment) show(activity, R.id.navigation_settings);

        assertEquals("1.0", settings.findPreference("pr_version").getSummary());
        click(settings, "pr_purchasePartial");
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals("partialversion", purchase.getStringExtra("SKU"));
        click(settings, "pr_social_vk");
        // The social link is started through the application, not the activity, so it is read from
        // the application's shadow.
        assertEquals(activity.getString(R.string.settings_link_social_vk),
                shadowOf(app).getNextStartedActivity().getDataString());
        click(settings, "pr_support");
        assertEquals("mailto:" + activity.getString(R.string.settings_email_support),
                shadowOf(activity).getNextStartedActivity().getDataString());
        click(settings, "pr_osl");
        assertEquals(activity.getString(R.string.settings_dialog_info_osl_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * Calls the listener directly instead of clicking a view; a missing key or listener ends in a
     * NullPointerException.
     */
    private static void click(PreferenceFragment settings, String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }
}
