/*
 * Shows the stored history records in a vertical RecyclerView and lets the user reorder or wipe
 * them from the options menu. onCreateView inflates the layout, then init builds the layout
 * manager, a DBHelper and a HistoryAdapter bound to the list, and the adapter is attached
 * afterwards. Each sort choice is saved under the key pr_history_sortBy and then the adapter is
 * refreshed. onResume refreshes again every time the screen returns, so the list reflects changes
 * made while it was hidden.
 */
package ru.eltalia.personlocation.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ru.eltalia.personlocation.R;
import ru.eltalia.personlocation.adapters.HistoryAdapter;
import ru.eltalia.personlocation.database.DBHelper;
import ru.eltalia.personlocation.include.D;
import ru.eltalia.personlocation.include.DSP;
import ru.eltalia.personlocation.include.M;

@SuppressWarnings("unused")
public class HistoryFragment extends Fragment {
    private View rootView; // Корневое представление фрагмента
    private LinearLayoutManager mLayoutManager; // LayoutManager списка
    private ActionBar actionBar; // ActionBar
    private AppCompatActivity activity; // Ссылка на текущую активность
    private HistoryAdapter mHistoryAdapter; // Адаптер списка
    private DBHelper dbHelper; // Помошник БД
    private RecyclerView mHistoryList; // Список историй

    // Инициализация
    private void init() {
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected below are not called
        // for this fragment.
        setHasOptionsMenu(true);
        activity = (AppCompatActivity) getActivity();
        actionBar = activity.getSupportActionBar();
        mHistoryList = rootView.findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(activity);
        dbHelper = new DBHelper();
        // The adapter receives the same DBHelper and the RecyclerView that onCreateView later
        // attaches it to.
        mHistoryAdapter = new HistoryAdapter(dbHelper, mHistoryList, activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Инициализация фрагмента
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        // init looks up views inside rootView, so the inflate above must come first; calling init
        // earlier would fail on a null rootView.
        init();

        // Создание списка
        mHistoryList.setAdapter(mHistoryAdapter);
        // setHasFixedSize tells RecyclerView that content changes do not alter the list's own
        // size, so it can skip re-measuring it.
        mHistoryList.setHasFixedSize(true);
        mHistoryList.setLayoutManager(mLayoutManager);

        return rootView;
    }

    /**
     * Изменить порядок сортировки элементов списка
     * @param order Порядок сортировки
     */
    public void changeSort(String order) {
        // The order string is written under pr_history_sortBy before the refresh, so
        // updateDataList runs only after the new value is stored.
        new DSP().setString("pr_history_sortBy", order);
        mHistoryAdapter.updateDataList();
        M.echo(R.string.echo_saved);
    }

    // Создание меню
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Обработчики нажатий по элементам меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort case passes an SQLite ordering expression. The name variants add COLLATE
        // NOCASE, so "anna" and "Anna" compare equal apart from ASCII case. The ascending name
        // option omits ASC because ascending is the default direction.
        switch (item.getItemId()) {
            case R.id.menu_sortByDateDESC:
                changeSort("id DESC");
                break;
            case R.id.menu_sortByDateASC:
                changeSort("id ASC");
                break;
            case R.id.menu_sortByNameDESC:
                changeSort("name COLLATE NOCASE DESC");
                break;
            case R.id.menu_sortByNameASC:
                changeSort("name COLLATE NOCASE");
                break;
            case R.id.menu_clearHistory:
                D.confirm(R.string.history_dialog_confirm_clear_title, R.string.history_dialog_confirm_clear_btnPositive, R.string.history_dialog_confirm_clear_btnNegative, R.string.history_dialog_confirm_clear_html, new D.ButtonInterface() {
                    @Override
                    public void positive() {
                        // Only the confirming callback empties the history table and refreshes the
                        // list; the negative callback leaves both untouched.
                        DBHelper.clearTable(DBHelper.TABLE_NAME_HISTORY);
                        mHistoryAdapter.updateDataList();
                    }

                    @Override
                    public void negative() {

                    }
                }, activity);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Жизненный цикл фрагмента - возобновление
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here as well as at creation picks up records added while the fragment was
        // paused. The title and subtitle are reset because the other screens set their own.
        mHistoryAdapter.updateDataList();
        actionBar.setTitle(R.string.title_history);
        actionBar.setSubtitle(R.string.subtitle_history);
    }
}
