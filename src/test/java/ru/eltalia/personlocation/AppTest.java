/*
 * Base of the app's Robolectric tests: before each test it sets up a returning user, and its
 * static helpers start MainActivity, switch tabs, press dialog buttons, lay out list rows and
 * insert database rows. Helpers that click then call idle, so queued main-thread work has run
 * before the test checks anything.
 */
package ru.eltalia.personlocation;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.Owned;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import ru.eltalia.personlocation.database.DBHelper;
import ru.eltalia.personlocation.include.DSP;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a returning user (permissions granted, intro seen, nothing owned).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void returningUser() {
        app = RuntimeEnvironment.getApplication();
        // With no arguments this empties the owned set, so each test starts unpaid unless it calls
        // Owned.set itself.
        Owned.set();
        shadowOf(app).grantPermissions(PermissionsActivity.perms);
        new DSP().setBoolean("pr_isIntro", true);
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Picks a bottom-navigation item and answers the screen it puts in R.id.content.
     */
    static Fragment show(MainActivity main, int navigationItem) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(navigationItem);
        // Applies the tab's fragment commit now, so findFragmentById sees the new screen and not
        // the previous one.
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentById(R.id.content);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void press(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    /**
     * The row views of a list, laid out as the screen would.
     */
    static View row(RecyclerView list, int position) {
        // Measuring and laying out at 480 by 800 makes the RecyclerView create and bind its
        // visible rows; a position outside that area gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static long insert(String table, String... columnsAndValues) {
        HashMap<String, String> row = new HashMap<>();
        // Arguments alternate column and value, so "name", "Анна" stores name = Анна; an odd count
        // throws at i + 1.
        for (int i = 0; i < columnsAndValues.length; i += 2)
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        return DBHelper.insert(table, row);
    }
}
