package ru.eltalia.personlocation.include;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import ru.eltalia.personlocation.MapsActivity;
import ru.eltalia.personlocation.R;
import ru.eltalia.personlocation.database.DBHelper;

/**
 * Static helpers on the application context, which the app's start puts in context.
 */
@SuppressWarnings("deprecation")
public class M {
    public static Context context;

    public static String str(int id) {
        return context.getString(id);
    }

    public static Spanned html(String html) {
        return Html.fromHtml(html);
    }

    public static void echo(int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when every permission is granted. When one is missing and request is true, all of them
     * are asked for with request code 0.
     */
    public static boolean checkPermissions(Activity activity, boolean request, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                if (request)
                    ActivityCompat.requestPermissions(activity, perms, 0);
                return false;
            }
        }
        return true;
    }

    public static boolean isConnection(boolean echo) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info != null && info.isConnected())
            return true;
        if (echo)
            echo(R.string.echo_NoConnection);
        return false;
    }

    // Started from the application context, so the activity needs a new task.
    private static void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openMaps(String id) {
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra("id", id);
        start(intent);
    }

    public static void call(String phone) {
        start(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    public static void toClipboard(String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static void shareText(int id, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, str(id));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void openLinkInBrowser(int id) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(str(id))));
    }

    public static void sendEmail(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + str(R.string.settings_email_support)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    /**
     * Looks a GSM row's cell (mcc, mnc, lac, cid) up at the service that R.string.gsm_lookup_url
     * names, stores the point and its range in the row, then opens the map. A cell that the service
     * does not know, or a service that does not answer, gives a toast and no map.
     */
    public static class DownloadAndOpen extends AsyncTask<String, Void, String> {

        public static void openMapsGSM(String id) {
            new DownloadAndOpen().execute(id);
        }

        // Answers the id once the row holds the point, or null when the lookup failed.
        @Override
        protected String doInBackground(String... ids) {
            String id = ids[0];
            HashMap<String, String> row = DBHelper.getRow(DBHelper.TABLE_NAME_HISTORY, "id", id);
            try {
                URL url = new URL(String.format(str(R.string.gsm_lookup_url),
                        row.get("mcc"), row.get("mnc"), row.get("lac"), row.get("cid")));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return null;
                // The answer is "latitude,longitude,range", the range in whole metres.
                String[] cell = new BufferedReader(new InputStreamReader(connection.getInputStream()))
                        .readLine().split(",");
                HashMap<String, String> point = new HashMap<>();
                point.put("gsm_latitude", cell[0]);
                point.put("gsm_longitude", cell[1]);
                point.put("gsm_radius", cell[2]);
                DBHelper.update(DBHelper.TABLE_NAME_HISTORY, "id=?", new String[]{id}, point);
                return id;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String id) {
            if (id == null)
                echo(R.string.echo_CellNotFound);
            else
                openMaps(id);
        }
    }
}
