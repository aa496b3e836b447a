/*
 * Keeps the user here until the permissions in perms are granted: MainActivity opens it from
 * onResume whenever the check fails, the button runs the check with true, and the result callback
 * closes the screen once a fresh check passes. Pressing back closes both this screen and the main
 * activity through its static reference.
 */
package ru.eltalia.personlocation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import ru.eltalia.personlocation.include.M;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * Shared list that MainActivity also checks on every resume, so adding a permission here makes
     * both screens require it.
     */
    public static String[] perms = {
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.SEND_SMS,
            android.Manifest.permission.READ_SMS,
            android.Manifest.permission.RECEIVE_SMS,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        Button btnRequestPermissions = findViewById(R.id.button3);
        btnRequestPermissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M.checkPermissions(PermissionsActivity.this, true, perms);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled here and others go to the superclass; if the repeated
        // check still fails, the screen stays open for another try.
        switch (requestCode) {
            case 0:
                if (M.checkPermissions(PermissionsActivity.this, false, perms))
                    finish();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the app instead of returning to MainActivity, whose onResume would only
        // reopen this screen while permissions are missing.
        finish();
        MainActivity.sActivity.finish();
    }
}
