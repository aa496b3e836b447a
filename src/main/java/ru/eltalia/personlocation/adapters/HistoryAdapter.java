/*
 * Shows the stored location history as a RecyclerView list and lets the user act on each entry.
 * The constructor and each deletion call updateDataList, which reloads the whole History table
 * through DBHelper.getTableList in the order held in the pr_history_sortBy preference and hides
 * the list when it is empty. onBindViewHolder fills a row from the cached data array. It wires
 * taps to showDialog and the delete button to a confirmation that ends in deleteRow. The static
 * genInfo, getBatteryInfo and dashIfEmpty build the HTML detail text that the dialog's third item
 * shows.
 */
package ru.eltalia.personlocation.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import ru.eltalia.personlocation.PurchaseActivity;
import ru.eltalia.personlocation.R;
import ru.eltalia.personlocation.database.DBHelper;
import ru.eltalia.personlocation.include.D;
import ru.eltalia.personlocation.include.DSP;
import ru.eltalia.personlocation.include.M;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One map per History row, keyed by column name and holding decrypted values; updateDataList
     * replaces it whole, and binding, dialogs and getItemCount read it by index.
     */
    private HashMap<String, String>[] data;
    private DBHelper dbHelper;
    private RecyclerView recyclerView;

    private Activity activity;

    public HistoryAdapter(DBHelper dbHelper, RecyclerView recyclerView, Activity activity) {
        this.dbHelper = dbHelper;
        this.recyclerView = recyclerView;
        this.activity = activity;
        // Loading here means data is non-null before the RecyclerView first asks for getItemCount.
        updateDataList();
    }

    public static String genInfo(HashMap<String, String> data) {
        String info;

        // Joins localized HTML fragments, each followed by the row's value; the volume and type
        // fragments instead carry $VOLUME and $TYPE placeholders that get replaced.
        info = M.str(R.string.history_dialog_info_html_name) + data.get("name");
        info += M.str(R.string.history_dialog_info_html_phone) + data.get("phone");
        info += M.str(R.string.history_dialog_info_html_date) + data.get("date");
        info += M.str(R.string.history_dialog_info_html_time) + data.get("time");
        info += getBatteryInfo(data.get("battery"));
        info += M.str(R.string.history_dialog_info_html_volume)
                .replace("$VOLUME", data.get("volume"));
        info += M.str(R.string.history_dialog_info_html_foundBy).replace("$TYPE", data.get("type"));
        // GPS rows show the gps_ coordinates; any other type shows the gsm_ coordinates plus the
        // cell identifiers cid, lac, mnc and mcc.
        if (data.get("type").equals("GPS")) {
            info += M.str(R.string.history_dialog_info_html_latitude)
                    + dashIfEmpty(data.get("gps_latitude"));
            info += M.str(R.string.history_dialog_info_html_longintude)
                    + dashIfEmpty(data.get("gps_longitude"));
        } else {
            info += M.str(R.string.history_dialog_info_html_latitude)
                    + dashIfEmpty(data.get("gsm_latitude"));
            info += M.str(R.string.history_dialog_info_html_longintude)
                    + dashIfEmpty(data.get("gsm_longitude"));
            info += M.str(R.string.history_dialog_info_html_cid) + data.get("cid");
            info += M.str(R.string.history_dialog_info_html_lac) + data.get("lac");
            info += M.str(R.string.history_dialog_info_html_mnc) + data.get("mnc");
            info += M.str(R.string.history_dialog_info_html_mcc) + data.get("mcc");
        }

        return info;
    }

    public static String getBatteryInfo(String batteryLevel) {
        // The battery level appears only when the "both" purchase is owned; otherwise a fixed
        // string takes its place and batteryLevel is ignored.
        if (PurchaseActivity.isPurchased("both")) {
            return M.str(R.string.history_dialog_info_html_battery_purchased).replace("$BATTERY",
                    batteryLevel);
        } else {
            return M.str(R.string.history_dialog_info_html_battery);
        }
    }

    public static String dashIfEmpty(String str) {
        // An empty string becomes an em dash so the coordinate line is never blank; a null
        // argument throws on isEmpty.
        return (str.isEmpty() ? "\u2014" : str);
    }

    public void updateDataList() {
        // The preference value is passed as the SQL ORDER BY clause, defaulting to the highest id,
        // that is the latest inserted row, first.
        data = DBHelper
                .getTableList(DBHelper.TABLE_NAME_HISTORY, new DSP().getString("pr_history_sortBy",
                        "id DESC"));
        if (data.length < 1) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Whole-list refresh, so every visible row is rebound and its listeners capture the new
        // positions.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_history_item,
                viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        View view = holder.itemView;
        TextView title = view.findViewById(R.id.itemTitle);
        TextView subtitle = view.findViewById(R.id.itemSubtitle);
        ImageButton imageButton = view.findViewById(R.id.imageButton);
        ImageView imageView = view.findViewById(R.id.itemImage);

        final String id = data[position].get("id");
        final String name = data[position].get("name");
        String type = data[position].get("type");
        String prefix = "";
        // Prefixing "" turns a missing cmd (null) into the text "null", so the equals check below
        // cannot throw on rows without a cmd value.
        String cmd =  "" + data[position].get("cmd");
        String date = data[position].get("date");
        String time = data[position].get("time");

        // SOS entries get the error icon and a bold marker appended to the subtitle, whatever
        // their type.
        if (cmd.equals("applySOSLocation")) {
            imageView.setImageResource(R.drawable.ic_error_black_36dp);
            prefix = "&nbsp;&nbsp;<b>SOS!</b>";
        }
        else {
            switch (type) {
                case "GPS":
                    imageView.setImageResource(R.drawable.ic_gps_fixed_black_36dp);
                    break;
                case "GSM":
                    imageView.setImageResource(R.drawable.ic_network_cell_black_36dp);
                    break;
            }
        }

        title.setText(name);
        // Date, time and the optional SOS marker are rendered as HTML, which is why the prefix
        // uses &nbsp; entities.
        subtitle.setText(M.html(date + " " + time + prefix));

        // Tap and long tap open the same dialog; the long-click handler returns true so the event
        // is consumed there.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(position, id);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDialog(position, id);
                return true;
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion happens only from the positive button of the confirmation; the negative
                // one does nothing.
                D.confirm(
                        R.string.history_dialog_confirm_delete_title,
                        R.string.history_dialog_confirm_delete_btnPositive,
                        R.string.history_dialog_confirm_delete_btnNegative,
                        R.string.history_dialog_confirm_delete_html,
                        new D.ButtonInterface() {
                            public void positive() {
                                deleteRow(id);
                            }

                            public void negative() {
                            }
                        },
                        activity);
            }
        });
    }

    public void showDialog(final int position, final String id) {
        // The row is fetched by the position captured when the item was bound.
        final HashMap<String, String> item = data[position];
        AlertDialog.Builder dial = new AlertDialog.Builder(activity);

        String title;
        String btnTitles[];
        Resources r = activity.getResources();

        title = r.getString(R.string.history_dialog_title);
        title = title.replace("$PERSON_NAME", item.get("name"));

        // The indices handled below (0 maps, 1 call, 2 info) must match the order of entries in
        // this string array.
        btnTitles = r.getStringArray(R.array.history_dialog_items);

        dial.setTitle(title)
                .setItems(btnTitles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Maps open only when M.isConnection(true) reports a connection;
                                // GPS rows go to M.openMaps and other types to
                                // M.DownloadAndOpen.openMapsGSM, both given the row id.
                                if (M.isConnection(true)) {
                                    if (item.get("type").equals("GPS")) {
                                        M.openMaps(id);
                                    } else {
                                        M.DownloadAndOpen.openMapsGSM(id);
                                    }
                                }
                                break;
                            case 1:
                                M.call(item.get("phone"));
                                break;
                            case 2:
                                String info = genInfo(data[position]);
                                D.info(
                                        M.str(R.string.history_dialog_info_title),
                                        info,
                                        false,
                                        activity);
                                break;
                        }
                    }
                });

        dial.create();
        dial.show();
    }

    public void deleteRow(String id) {
        // Matches the id with LIKE on the bound string, then reloads so the list and its
        // empty-state visibility reflect the removal.
        dbHelper.getWritableDatabase().delete(DBHelper.TABLE_NAME_HISTORY, "id LIKE ?",
                new String[]{id});
        updateDataList();
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    /**
     * Holds only the item view; onBindViewHolder looks up the child views on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
        }

    }

}
