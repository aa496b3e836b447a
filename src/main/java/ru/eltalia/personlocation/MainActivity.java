/*
 * Hosts the app's main screen, where a bottom navigation bar swaps three fragments into the
 * R.id.content container; the fragments are built once in onCreate and the home one is shown
 * first. When isPurchased("fullversion") is false, onCreate also loads an interstitial ad, and the
 * ad and the activity are kept in static fields so other screens can call showAd or finish this
 * activity. Each resume sends the user to PermissionsActivity when the check on
 * PermissionsActivity.perms fails, and to IntroActivity when the stored pr_isIntro flag is not
 * true. onDestroy clears the static references once the activity is finishing.
 */
package ru.eltalia.personlocation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import ru.eltalia.personlocation.fragments.HistoryFragment;
import ru.eltalia.personlocation.fragments.HomeFragment;
import ru.eltalia.personlocation.fragments.SettingsFragment;
import ru.eltalia.personlocation.include.DSP;
import ru.eltalia.personlocation.include.M;

public class MainActivity extends AppCompatActivity {

    private ActionBar AB = null;
    private ImageView iv_banner;
    private HistoryFragment historyFragment;
    private SettingsFragment settingsFragment;
    private HomeFragment homeFragment;

    /**
     * Static so other screens, such as the map screen on close, can trigger the ad held here; a
     * call before loading finishes, or after onDestroy nulled the field, shows nothing.
     */
    public static void showAd() {
        //рекламу показываем только в том случае, если она загружена и пользователь не купил полную версию
        if (!PurchaseActivity.isPurchased("fullversion") && isAdInit())
            mInterstitialAd.show();
    }

    /**
     * The null check comes first, so this returns false both before init creates the ad and after
     * a finishing onDestroy clears it.
     */
    public static boolean isAdInit() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
            return true;
        else
            return false;
    }

    private static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private static final String ADBLOCK_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Shared static state: created in init, loaded only when AdInit runs, and set to null when a
     * finishing activity is destroyed.
     */
    public static InterstitialAd mInterstitialAd;

    /**
     * Static handle on the live main activity, set in init, so PermissionsActivity can finish it;
     * cleared in onDestroy when finishing.
     */
    public static Activity sActivity;

    /**
     * When true at the moment an ad is closed, the ad listener finishes this activity instead of
     * loading the next ad, and resets the flag.
     */
    private static boolean isFinish = false;

    /**
     * replace removes whatever fragment sits in R.id.content and adds the given one under the tag;
     * the same three instances are reused on every tab switch.
     */
    public void switchFragment(Fragment fragment, String TAG_FRAGMENT) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, fragment, TAG_FRAGMENT);
        transaction.commit();
    }

    /**
     * Returning true marks the tapped tab as selected; any id outside the three known items
     * returns false and leaves the content unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    switchFragment(homeFragment, "TAG_FRAGMENT_HOME");
                    return true;
                case R.id.navigation_history:
                    switchFragment(historyFragment, "TAG_FRAGMENT_HISTORY");
                    return true;
                case R.id.navigation_settings:
                    switchFragment(settingsFragment, "TAG_FRAGMENT_SETTINGS");
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The fragments are created once here and reused by the navigation listener rather than
        // rebuilt on each tap.
        homeFragment = new HomeFragment();
        historyFragment = new HistoryFragment();
        settingsFragment = new SettingsFragment();
        // init must run before AdInit, because AdInit configures the InterstitialAd instance that
        // init creates.
        init();
        if (!PurchaseActivity.isPurchased("fullversion"))
            AdInit();
        // The home fragment is put in place on every onCreate call, whatever savedInstanceState
        // holds.
        switchFragment(homeFragment, "TAG_FRAGMENT_HOME");
    }

    public void init() {
        AB = getSupportActionBar();
        sActivity = this;
        mInterstitialAd = new InterstitialAd(this.getBaseContext());

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        iv_banner = findViewById(R.id.imageView5);
    }


    /**
     * Sets up the ads SDK, assigns the ad unit and requests the first interstitial; after each
     * close the listener requests another, since a shown interstitial cannot be shown again, so
     * showAd has a loaded ad later.
     */
    public void AdInit() {

        MobileAds.initialize(this, APP_ID);
        mInterstitialAd.setAdUnitId(ADBLOCK_ID);

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                if (isFinish) {
                    isFinish = false;
                    finish();
                } else
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

    }


    /**
     * Runs on every return to this screen, so the permission and intro screens keep reappearing
     * until their conditions hold; both can be started in one pass, the intro then landing on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!M.checkPermissions(this, false, PermissionsActivity.perms))
            startActivity(new Intent(this, PermissionsActivity.class));
        if (!new DSP().getBoolean("pr_isIntro", false))
            startActivity(new Intent(this, IntroActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A finishing activity lets go of the shared static state, so it is not kept alive.
        if (isFinishing()) {
            sActivity = null;
            mInterstitialAd = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
