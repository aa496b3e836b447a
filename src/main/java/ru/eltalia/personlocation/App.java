package ru.eltalia.personlocation;

import android.app.Application;

import ru.eltalia.personlocation.include.M;

/**
 * The app's start: hands the application context to M before any screen opens, since DBHelper,
 * DSP and M read it.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        M.context = this;
    }
}
