/*
 * Lists saved persons by name and phone, each row with a delete button that asks before deleting.
 * The constructor and every delete call updateDataList, which swaps in a new array from the
 * Persons table in the order the preference holds and hides the list when it is empty.
 * onBindViewHolder and getItemCount both read that one array, so positions and the row count agree
 * after each reload.
 */
package ru.eltalia.personlocation.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import ru.eltalia.personlocation.R;
import ru.eltalia.personlocation.database.DBHelper;
import ru.eltalia.personlocation.include.D;
import ru.eltalia.personlocation.include.DSP;
import ru.eltalia.personlocation.include.M;

/**
 * Adapter over the Persons table, written like HistoryAdapter: each row is a map from column name
 * to decrypted value, and updateDataList reloads the whole list at once.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One map per row in display order; it is only ever replaced as a whole, so positions match
     * the last query.
     */
    private HashMap<String, String>[] data;
    private DBHelper dbHelper;
    private RecyclerView recyclerView;

    private Activity activity;

    public HomeAdapter(DBHelper dbHelper, RecyclerView recyclerView, Activity activity) {
        this.dbHelper = dbHelper;
        this.recyclerView = recyclerView;
        this.activity = activity;
        updateDataList();
    }

    public void updateDataList() {
        // The sort order is a raw ORDER BY clause read from the "pr_home_sortBy" preference.
        data = DBHelper.getTableList(DBHelper.TABLE_NAME_PERSONS,
                new DSP().getString("pr_home_sortBy", "id DESC"));
        // With no rows the list is removed from the layout; one or more rows make it visible
        // again.
        recyclerView.setVisibility(data.length < 1 ? View.GONE : View.VISIBLE);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_history_item,
                viewGroup, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough; the row's
        // views are looked up by id on each bind.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // Copied to finals so the listener set on this bind deletes and names this row's person; a
        // reused view gets a new listener when it is bound again.
        final String id = data[position].get("id");
        final String name = data[position].get("name");

        ((TextView) view.findViewById(R.id.itemTitle)).setText(name);
        ((TextView) view.findViewById(R.id.itemSubtitle)).setText(data[position].get("phone"));
        ((ImageButton) view.findViewById(R.id.imageButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button deletes; the person's name replaces $PERSON_NAME in the
                // HTML message.
                D.confirm(
                        M.str(R.string.home_dialog_confirm_delete_title),
                        M.str(R.string.home_dialog_confirm_delete_btnPositive),
                        M.str(R.string.home_dialog_confirm_delete_btnNegative),
                        M.str(R.string.home_dialog_confirm_delete_html).replace("$PERSON_NAME", name),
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

    // id is never encrypted, so it is matched as plain text.
    public void deleteRow(String id) {
        dbHelper.getWritableDatabase().delete(DBHelper.TABLE_NAME_PERSONS, "id=?", new String[]{id});
        // Reloading after the delete shifts the later rows up one position and hides the list if
        // this was the last row.
        updateDataList();
    }

    @Override
    public int getItemCount() {
        return data.length;
    }
}
