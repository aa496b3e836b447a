/*
 * Lists the saved persons in a RecyclerView and adds new ones picked from the system phone-contact
 * picker. onCreateView inflates the layout, runs init to collect views and create a DBHelper,
 * starts the hint arrow animation, then attaches a HomeAdapter and loads its data. While the
 * persons table is empty, tapping the floating button opens the picker directly. Once the table
 * holds any entry, the picker opens only if PurchaseActivity.isPurchased("both") is true;
 * otherwise a purchase prompt is offered. The picker's result returns through onActivityResult
 * under request code 123, where the number is checked for duplicates, inserted, and the list is
 * refreshed.
 */
package ru.eltalia.personlocation.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.HashMap;

import ru.eltalia.personlocation.IntroActivity;
import ru.eltalia.personlocation.PurchaseActivity;
import ru.eltalia.personlocation.R;
import ru.eltalia.personlocation.adapters.HomeAdapter;
import ru.eltalia.personlocation.database.DBHelper;
import ru.eltalia.personlocation.include.D;
import ru.eltalia.personlocation.include.DSP;
import ru.eltalia.personlocation.include.M;

@SuppressWarnings("unused")
public class HomeFragment extends Fragment {
    private LinearLayoutManager mLayoutManager;
    private AppCompatActivity activity;
    private FloatingActionButton fab;
    private View rootView;
    private ActionBar actionBar;
    private HomeAdapter mPersonsAdapter;
    private RecyclerView mPersonsList;
    private DBHelper dbHelper;
    private ImageView mHintArrow;


    private void init() {
        // Needed so the menu_home items appear and their clicks reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        activity = (AppCompatActivity) getActivity();
        actionBar = activity.getSupportActionBar();

        mPersonsList = rootView.findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(activity);
        fab = rootView.findViewById(R.id.floatingActionButton);

        dbHelper = new DBHelper();

        mHintArrow = rootView.findViewById(R.id.hintArrow);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Инициализация фрагмента
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Everything below depends on init, because mHintArrow, mPersonsList, mLayoutManager and
        // dbHelper stay null until it assigns them.
        init();// * сначала init

        mHintArrow.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_arrow_down));

        // Создание списка
        mPersonsAdapter = new HomeAdapter(dbHelper, mPersonsList, getActivity());
        mPersonsList.setAdapter(mPersonsAdapter);
        mPersonsList.setHasFixedSize(true);
        mPersonsList.setLayoutManager(mLayoutManager);
        mPersonsAdapter.updateDataList(); // * потом обновление списка

        // Обработчик нажатия на FAB кнопку
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With zero rows the length is 0 and the picker opens with no purchase check, so
                // the first person can be added without a purchase. With one or more rows, the
                // "both" purchase is required.
                if (DBHelper.getTableList(DBHelper.TABLE_NAME_PERSONS, null).length > 0) {
                    if (PurchaseActivity.isPurchased("both")) {

                        openContactsList();

                    } else {
                        D.confirm(R.string.home_dialog_confirm_purchse_title, R.string.home_dialog_confirm_purchse_btnPositive, R.string.home_dialog_confirm_purchse_btnNegative, R.string.home_dialog_confirm_purchse_html, new D.ButtonInterface() {
                            @Override
                            public void positive() {
                                // The positive callback opens PurchaseActivity with the SKU extra
                                // "fullversion". The negative callback does nothing, and in that
                                // case the picker is not opened.
                                Intent intent = new Intent(activity, PurchaseActivity.class);
                                intent.putExtra("SKU", "fullversion");
                                startActivity(intent);
                            }

                            @Override
                            public void negative() {

                            }
                        }, activity);
                    }
                } else {
                    openContactsList();
                }
            }
        });

        return rootView;
    }

    /**
     * Открывает системное окно выбора контактов
     */
    private void openContactsList() {
        // открыть выбор контактов
        Uri uri = Uri.parse("content://contacts");
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        // Setting the phone directory MIME type makes the picker return a phone-number row, whose
        // data1 column onActivityResult reads as the number.
        intent.setType("vnd.android.cursor.dir/phone_v2");
        // Request code 123 must match the check in onActivityResult, which ignores results
        // carrying any other code.
        startActivityForResult(intent, 123);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == 123) {
            // A cancelled pick returns a result other than RESULT_OK, so nothing is queried or
            // added.
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                String phoneNumber;
                String name;

                // даем запрос в контакты и получаем данные
                String[] projection = {"data1", "display_name"};
                // Only two columns are requested: data1, which holds the number for a phone row,
                // and display_name.
                Cursor c = activity.getContentResolver().query(contactData, projection, null, null, null);

                // The picked URI points at a single row, so only the first row is read and the
                // cursor is closed right after.
                c.moveToFirst();
                int column_phone = c.getColumnIndex("data1");
                int column_display_name = c.getColumnIndex("display_name");
                phoneNumber = c.getString(column_phone);
                name = c.getString(column_display_name);
                c.close();

                // Duplicates are detected by phone number only. Picking the same number under
                // another name shows the already-exists message instead of inserting a row.
                if (!isPersonExist(phoneNumber)) {
                    addToDB(name, phoneNumber);
                    mPersonsAdapter.updateDataList();

                    // The $PERSON_NAME placeholder in the text is replaced by the picked name; for
                    // example, picking Anna turns "$PERSON_NAME" into "Anna".
                    D.info(M.str(R.string.home_dialog_info_reminder_title), M.str(R.string.home_dialog_info_reminder_html).replace("$PERSON_NAME", name), false, activity);
                } else {
                    M.echo(R.string.echo_ContactAlreadyExist);
                }
            }
        }
    }

    /**
     * Добавить в БД персону
     *
     * @param name  Имя персоны
     * @param phone Телефон персоны
     */
    public void addToDB(String name, String phone) {
        // The map keys are the column names name and phone, passed to DBHelper.insert as one row
        // of the persons table.
        HashMap<String, String> person = new HashMap<>();
        person.put("name", name);
        person.put("phone", phone);
        DBHelper.insert(DBHelper.TABLE_NAME_PERSONS, person);
    }

    /**
     * Проверяет наличие контакта в БД
     *
     * @param phone Телефон контакта
     * @return true - если существует, такое же, иначе - нет
     */
    public boolean isPersonExist(String phone) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The phone is passed through DBHelper.encrypt before matching, so it is compared with the
        // phone column in its encrypted form. The ? placeholder binds the value as an argument
        // rather than putting it into the SQL text.
        Cursor c = db.query(DBHelper.TABLE_NAME_PERSONS, null, "phone=?", new String[]{DBHelper.encrypt(phone)}, null, null, null);
        // Any number of matching rows above zero, one or several, counts as existing.
        boolean isExist = c.getCount() > 0;
        c.close();
        return isExist;
    }

    /**
     * Изменить порядок сортировки элементов списка
     *
     * @param order Порядок сортировки
     */
    public void changeSort(String order) {
        // The key pr_home_sortBy is separate from the history screen's key, so each list keeps its
        // own order.
        new DSP().setString("pr_home_sortBy", order);
        mPersonsAdapter.updateDataList();
        M.echo(R.string.echo_saved);
    }

    // Создание меню
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Обработчики нажатий по элементам меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sort cases use the same ordering expressions as the history screen; menu_intro and
        // menu_share appear only on this screen.
        switch (item.getItemId()) {
            case R.id.menu_intro:
                startActivity(new Intent(activity, IntroActivity.class));
                break;
            case R.id.menu_share:
                M.shareText(R.string.settings_link_shareApp, activity);
                break;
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
        }
        return super.onOptionsItemSelected(item);
    }

    // Жизненный цикл фрагмента - возобновление
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows persons changed while another screen, such as the
        // purchase screen, was in front.
        mPersonsAdapter.updateDataList();

        actionBar.setTitle(R.string.title_home);
        actionBar.setSubtitle(R.string.subtitle_home);
    }
}
