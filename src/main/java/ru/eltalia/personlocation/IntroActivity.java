package ru.eltalia.personlocation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ru.eltalia.personlocation.include.DSP;

/**
 * Tells what the app does. MainActivity opens it on every resume until "pr_isIntro" is true, which
 * leaving it stores.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        findViewById(R.id.button_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // The button and Back both leave through here.
    @Override
    public void finish() {
        new DSP().setBoolean("pr_isIntro", true);
        super.finish();
    }
}
