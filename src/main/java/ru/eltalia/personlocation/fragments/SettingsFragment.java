/*
 * Builds the settings screen from the preference_settings XML and sends clicks on its entries to
 * one listener. onCreate loads the XML first. Then init caches the activity, the ActionBar and a
 * context taken from M.context, the version entry receives the installed version name, and ten
 * keys are bound to onPreferenceClick. The purchase category is removed once
 * PurchaseActivity.isPurchased("fullversion") is true. The options menu is emptied, and onResume
 * sets the settings title with no subtitle.
 */
package ru.eltalia.personlocation.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;

import ru.eltalia.personlocation.PurchaseActivity;
import ru.eltalia.personlocation.R;
import ru.eltalia.personlocation.include.D;
import ru.eltalia.personlocation.include.M;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private ActionBar actionBar; // ActionBar
    private AppCompatActivity activity; // Ссылка на текущую активность
    private Context context; // Контекст приложения


    // Инициализация
    private void init() {
        setHasOptionsMenu(true);
        activity = (AppCompatActivity) getActivity();
        context = M.context;
        actionBar = activity.getSupportActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findPreference finds entries only after the XML is added, so this call must come before
        // every findPreference below.
        addPreferencesFromResource(R.xml.preference_settings);
        init();

        // getAppVersion uses the context set in init, so init must run before this line.
        findPreference("pr_version").setSummary(getAppVersion());

        // Установка слушателей для элементов
        findPreference("pr_purchaseFull").setOnPreferenceClickListener(this);
        findPreference("pr_purchasePartial").setOnPreferenceClickListener(this);
        findPreference("pr_shareApp").setOnPreferenceClickListener(this);
        findPreference("pr_social_vk").setOnPreferenceClickListener(this);
        findPreference("pr_social_interview").setOnPreferenceClickListener(this);
        findPreference("pr_social_EltaliaMagazine").setOnPreferenceClickListener(this);
        findPreference("pr_social_instagram").setOnPreferenceClickListener(this);
        findPreference("pr_support").setOnPreferenceClickListener(this);
        findPreference("pr_osl").setOnPreferenceClickListener(this);
        findPreference("pr_author").setOnPreferenceClickListener(this);

        if (PurchaseActivity.isPurchased("fullversion")) {
            // Only the full purchase hides the category; with just the partial purchase, both
            // purchase entries stay visible.
            getPreferenceScreen().removePreference(findPreference("pr_category_purchase"));
        }
    }

    /**
     * Вернуть версию приложения
     *
     * @return Версия приложения
     */
    public String getAppVersion() {
        try {
            // Flag 0 requests the basic package info, which is enough to read versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A dash is shown as the version summary when the package lookup fails.
            return "—";
        }
    }

    // Слушатель на нажатие элементов предпочтение
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Both purchase keys open PurchaseActivity and differ only in the SKU extra:
        // pr_purchaseFull sends "fullversion" and pr_purchasePartial sends "partialversion".
        switch (preference.getKey()) {
            case "pr_purchaseFull": {
                Intent intent = new Intent(activity, PurchaseActivity.class);
                intent.putExtra("SKU", "fullversion");
                startActivity(intent);
                break;
            }
            case "pr_purchasePartial": {
                Intent intent = new Intent(activity, PurchaseActivity.class);
                intent.putExtra("SKU", "partialversion");
                startActivity(intent);
                break;
            }

            case "pr_shareApp":
                M.shareText(R.string.settings_link_shareApp, activity);
                break;
            case "pr_social_vk":
                M.openLinkInBrowser(R.string.settings_link_social_vk);
                break;
            case "pr_social_interview":
                M.openLinkInBrowser(R.string.settings_link_social_interview);
                break;
            case "pr_social_EltaliaMagazine":
                M.openLinkInBrowser(R.string.settings_link_social_EltaliaMagazine);
                break;
            case "pr_social_instagram":
                M.openLinkInBrowser(R.string.settings_link_social_instagram);
                break;
            case "pr_support":
                M.sendEmail("", activity);
                break;
            case "pr_osl":
                D.info(R.string.settings_dialog_info_osl_title, R.string.settings_dialog_info_osl_html, false, activity);
                break;
            case "pr_author":
                M.openLinkInBrowser(R.string.settings_link_author);
                break;
        }

        // Returning true for every key, including unmatched ones, marks the click as handled.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the super call removes whatever items the menu already holds, so this
        // screen shows an empty options menu even though init enabled setHasOptionsMenu.
        menu.clear();
    }

    // Жизненный цикл фрагмента - возобновление
    @Override
    public void onResume() {
        super.onResume();
        actionBar.setTitle(R.string.title_settings);
        // The subtitle is cleared explicitly because the home and history screens set their own,
        // and it would otherwise remain visible here.
        actionBar.setSubtitle(null);
    }
}
