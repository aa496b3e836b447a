/*
 * Builds and shows AlertDialogs over an activity, with the message passed through M.html so HTML
 * tags become styled text. The int overloads turn resource ids into strings through M.str and then
 * call the String versions, so M.context must be set before any of them runs.
 */
package ru.eltalia.personlocation.include;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialogs: the message is HTML, the title and button texts are plain strings or string
 * resources.
 */
public class D {

    /**
     * Callbacks for confirm; the dialog closes on either button.
     */
    public interface ButtonInterface {
        void positive();

        void negative();
    }

    public static void info(int title, int html, boolean cancelable, Activity activity) {
        info(M.str(title), M.str(html), cancelable, activity);
    }

    /**
     * One button closes it; cancelable tells whether Back or a tap outside may close it too.
     */
    public static void info(String title, String html, boolean cancelable, Activity activity) {
        // The OK button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(M.html(html))
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void confirm(int title, int positiveText, int negativeText, int html,
                               ButtonInterface buttons, Activity activity) {
        confirm(M.str(title), M.str(positiveText), M.str(negativeText), M.str(html), buttons, activity);
    }

    public static void confirm(String title, String positiveText, String negativeText, String html,
                               final ButtonInterface buttons, Activity activity) {
        // There is no setCancelable call, so the dialog stays cancelable and Back or a tap outside
        // closes it with neither callback called.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(M.html(html))
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buttons.positive();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buttons.negative();
                    }
                })
                .show();
    }
}
