/*
 * Shows a two-column grid of four menu entries with a navigation drawer and toolbar actions, all
 * on the saved theme background. onCreate starts crash reporting, ads and launch tracking. It
 * reads the theme index from "write_theme_index" and applies the same theme_array entry to the
 * window and the drawer; later, the theme dialog's onThemeSelected changes both again. Drawer
 * items open the rating page, developer apps, about screen, theme chooser or a store listing, and
 * the toolbar menu handles sharing and the policy page. drawerToggle is created in onCreate and
 * then used by onPostCreate, onConfigurationChanged and onOptionsItemSelected.
 */
package com.fensarix.ringtonemaker;

import io.fabric.sdk.android.Fabric;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.fensarix.ringtonemaker.activities.AboutActivity;
import com.fensarix.ringtonemaker.adapter.MenuAdapter;
import com.fensarix.ringtonemaker.adapter.ThemeAdapter;
import com.fensarix.ringtonemaker.util.AppRater;
import com.fensarix.ringtonemaker.util.GridSpacingItemDecoration;
import com.fensarix.ringtonemaker.util.PaddingItemDecoration;
import com.fensarix.ringtonemaker.util.RingtoneHelper;

/**
 * Control Activity with RecyclerView
 */

public class MenuActivity extends AppCompatActivity implements ThemeAdapter.ThemeSelectListener {

    @BindView(R.id.tool_bar)
    Toolbar toolbar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.navigation_view)
    NavigationView navigation;

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Icon i pairs with label i of menuItems in onCreate, so the two arrays must keep the same
     * order and length (four each).
     */
    private static int[] menuIcons = {
            R.drawable.ic_ringtone,
            R.drawable.ic_contact,
            R.drawable.ic_cropped, R.drawable.ic_mic_white_24dp
    };

    static {
        // Runs once when the class loads, before any instance exists, so vector drawables from
        // resources work for every menu screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_menu);
        ButterKnife.bind(this);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AppRater.trackLaunch(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The same saved index themes the drawer background below, so the window and the drawer
        // always start on the same entry.
        int index = prefs.getInt("write_theme_index", 0);
        TypedArray themeArray = getResources().obtainTypedArray(R.array.theme_array);
        getWindow().getDecorView().setBackgroundResource(themeArray.getResourceId(index, 0));
        themeArray.recycle();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Two columns for four entries give two rows; setHasFixedSize holds because the item count
        // never changes after the adapter is set.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);

        PaddingItemDecoration paddingItemDecoration = new PaddingItemDecoration(this, R.dimen.item_offset);

        recyclerView.addItemDecoration(paddingItemDecoration);

        String[] menuItems = {getString(R.string.menu_one), getString(R.string.menu_two), getString(R.string.menu_three), getString(R.string.recorder_activity_title)};
        MenuAdapter menuAdapter = new MenuAdapter(this, menuIcons, menuItems);
        recyclerView.setAdapter(menuAdapter);

        // Registered as a drawer listener, the toggle animates its icon with the drawer;
        // onPostCreate syncs its initial state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close_drawer);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);

        TypedArray navigationThemes = getResources().obtainTypedArray(R.array.theme_array);
        navigation.setBackgroundResource(navigationThemes.getResourceId(index, 0));
        navigationThemes.recycle();
        navigation.setItemIconTintList(null);
        if (RingtoneHelper.isPackageInstalled(this, "com.fensarix.musicplayer")) {
            navigation.getMenu().removeGroup(R.id.grop_ad);
        }
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.drawer_rate_app:
                        openRatingPage();
                        break;
                    case R.id.drawer_more_app:
                        RingtoneHelper.openDeveloperApps(MenuActivity.this);
                        break;
                    case R.id.drawer_about:
                        startActivity(new Intent(MenuActivity.this, AboutActivity.class));
                        break;
                    case R.id.drawer_themes:
                        // The dialog is created before the adapter because ThemeAdapter takes it
                        // as an argument. The list is scrolled to the current selection before the
                        // dialog is shown.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MenuActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert));
                        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.theme_dialog, null);

                        final RecyclerView themeRecyclerView = layout.findViewById(R.id.theme_recyclerView);

                        int numberOfColumns = 3;
                        themeRecyclerView.setLayoutManager(new GridLayoutManager(MenuActivity.this, numberOfColumns));

                        themeRecyclerView.addItemDecoration(new GridSpacingItemDecoration(numberOfColumns, 50, true));

                        builder.setView(layout);
                        builder.setTitle(getString(R.string.choose_theme));

                        final Dialog dialog = builder.create();

                        ThemeAdapter adapter = new ThemeAdapter(MenuActivity.this, dialog);
                        themeRecyclerView.setAdapter(adapter);
                        themeRecyclerView.scrollToPosition(adapter.getSelectedIndex());

                        dialog.show();
                        break;
                    case R.id.drawer_ad:
                        // setPackage limits the intent to the Play Store app. If that app is
                        // missing, ActivityNotFoundException is swallowed and, because logCustom
                        // comes after startActivity, no click is logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.fensarix.musicplayer"));
                        intent.setPackage("com.android.vending");
                        try {
                            startActivity(intent);
                            Answers.getInstance().logCustom(new CustomEvent("Ad clicked")
                                    .putCustomAttribute("App", "com.fensarix.musicplayer"));
                        } catch (ActivityNotFoundException e) {
                        }
                        break;
                }
                // Returning false tells NavigationView not to mark the tapped item as selected.
                return false;
            }
        });

        new InterstitialAdManager(getApplicationContext());
    }


    private void openRatingPage() {
        // The amazon_console resource picks the store. Each branch first tries the store app's own
        // scheme and falls back to the web address on ActivityNotFoundException.
        if (getResources().getBoolean(R.bool.amazon_console)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("amzn://apps/android?p=com.fensarix.ringtonemaker")));
            } catch (ActivityNotFoundException e) {
                // if the Amazon Appstore app is not available, use browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://www.amazon.com/gp/mas/dl/android?p=com.fensarix.ringtonemaker")));
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.fensarix.ringtonemaker")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://play.google.com/store/apps/details?id=com.fensarix.ringtonemaker")));
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the drawer indicator match whether the drawer was left open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so its indicator follows the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes presses on its drawer icon first; every other item falls through to
        // share or policy and then to super.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_share) {
            RingtoneHelper.shareApp(MenuActivity.this);
        } else if (item.getItemId() == R.id.action_policy) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://privacy.example/privacy.html")));
            } catch (ActivityNotFoundException ignored) {
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onThemeSelected(TypedArray array, int index) {
        // Applies the chosen entry to the window and the drawer, the same two places onCreate
        // themes.
        getWindow().getDecorView().setBackgroundResource(array.getResourceId(index, 0));
        navigation.setBackgroundResource(array.getResourceId(index, 0));
    }
}
