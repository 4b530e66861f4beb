/*
 * Robolectric tests that drive the app's launcher screen the way a user would and check which
 * pages, dialogs and colours result. Every test starts with setUp, which prepares the host, and
 * then builds a fresh MenuActivity through launch(). The tests click grid cells, drawer items,
 * options-menu items and dialog buttons, and read back the intents the activity started and the
 * preferences it saved. Default shared preferences and installed packages carry over between
 * launches within one test, and some tests depend on that, such as the promo check and the rater
 * count.
 */
package com.fensarix.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fensarix.ringtonemaker.activities.AboutActivity;
import com.fensarix.ringtonemaker.activities.RecordActivity;
import com.fensarix.ringtonemaker.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * The Robolectric application, used to resolve strings and colours, to read default
     * preferences and to reach the package manager and its shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        Host.install();
        app = RuntimeEnvironment.getApplication();
    }

    private MenuActivity launch() {
        // The intent comes from the manifest's launcher entry, so the next line also checks that
        // MenuActivity is the screen the app starts on.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and making it visible, so its
        // grid has child views to click. Each call builds a new instance.
        return Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
    }

    private static int background(View view) {
        // The cast fails unless the theme colour is applied as a plain ColorDrawable, so this also
        // checks how the background is painted.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private void selectDrawerItem(MenuActivity activity, int id) {
        // Flag 0 runs the item's action as a tap would. Idling the main looper then runs any work
        // the handler posted, such as showing a dialog.
        activity.navigation.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsTheGridAndCellThreeOpensTheRecorder() {
        MenuActivity activity = launch();
        // With no saved theme index, the screen starts in the slate colour.
        assertEquals(app.getString(R.string.app_name), activity.toolbar.getTitle());
        assertEquals(app.getColor(R.color.theme_slate), background(activity.getWindow().getDecorView()));

        RecyclerView grid = activity.recyclerView;
        // Child 3 must be the recorder cell. Children 1 and 3 are clicked below and lead to
        // different screens.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.recorder_activity_title),
                ((TextView) grid.getChildAt(3).findViewById(R.id.textView2)).getText().toString());

        grid.getChildAt(3).performClick();
        assertEquals(RecordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        grid.getChildAt(1).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        // The default of -1 makes the assertion fail if the "index" extra is missing, rather than
        // passing by chance.
        assertEquals(1, tab.getIntExtra("index", -1));
    }

    @Test
    public void themeSwatchIsSavedAndRepaintsTheScreen() {
        // Theme index 1 is saved before launch, so the dialog should tick swatch 1 and not swatch
        // 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("write_theme_index", 1).commit();
        MenuActivity activity = launch();
        selectDrawerItem(activity, R.id.drawer_themes);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView swatches = dialog.findViewById(R.id.theme_recyclerView);
        // Robolectric does not lay out the dialog's list on its own. Measuring it and laying it
        // out in a 600 by 600 box creates swatch children 0 to 2 for the checks and the click.
        swatches.measure(0, 0);
        swatches.layout(0, 0, 600, 600);
        assertEquals(View.GONE, swatches.getChildAt(0).findViewById(R.id.tick_image).getVisibility());
        assertEquals(View.VISIBLE, swatches.getChildAt(1).findViewById(R.id.tick_image).getVisibility());

        // A single click on swatch 2 must store index 2, repaint both the window and the drawer
        // teal, and close the dialog.
        swatches.getChildAt(2).performClick();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("write_theme_index", 0));
        assertEquals(app.getColor(R.color.theme_teal), background(activity.getWindow().getDecorView()));
        assertEquals(app.getColor(R.color.theme_teal), background(activity.navigation));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void drawerAndOptionsOpenTheirPages() {
        MenuActivity activity = launch();
        selectDrawerItem(activity, R.id.drawer_rate_app);
        assertEquals("market://details?id=com.fensarix.ringtonemaker",
                shadowOf(activity).getNextStartedActivity().getDataString());

        selectDrawerItem(activity, R.id.drawer_more_app);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        selectDrawerItem(activity, R.id.drawer_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // clickMenuItem fires an options-menu item rather than a drawer item, so no looper idling
        // is needed here.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent under EXTRA_INTENT, and its text must contain
        // the store link for this package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.fensarix.ringtonemaker"));

        shadowOf(activity).clickMenuItem(R.id.action_policy);
        assertEquals("https://privacy.example/privacy.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void promoItemGoesWhenThePromotedAppIsInstalled() {
        assertNotNull(launch().navigation.getMenu().findItem(R.id.drawer_ad));

        PackageInfo promoted = new PackageInfo();
        promoted.packageName = "com.fensarix.musicplayer";
        // The package is installed after the first launch, so a fresh launch is needed before the
        // drawer reflects it.
        shadowOf(app.getPackageManager()).installPackage(promoted);
        assertNull(launch().navigation.getMenu().findItem(R.id.drawer_ad));
    }

    @Test
    public void aboutScreenShowsTheVersionAndMailsSupport() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about screen must show the version name "1.1.5" in textView9.
        assertEquals("1.1.5", ((TextView) about.findViewById(R.id.textView9)).getText().toString());

        about.findViewById(R.id.button4).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto URI, the scheme-specific part is the address, which must equal the
        // support_email string.
        assertEquals(app.getString(R.string.support_email), mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void appRaterAsksOnceAfterEnoughLaunchesAndDays() {
        // This sets the first-launch stamp 4 days back (4 × 24 × 60 × 60 × 1000 = 345,600,000 ms),
        // so the day condition is already met and only the launch count still decides.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("apprater_first_launch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000)
                .commit();
        // Launches one to four show no dialog, and the fifth shows the rater. The count lives in
        // preferences that persist across these launches.
        for (int i = 0; i < 4; i++) {
            launch();
            assertNull(ShadowDialog.getLatestDialog());
        }
        launch();
        AlertDialog rater = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rater.isShowing());

        rater.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowDialog.reset();
        for (int i = 0; i < 6; i++) {
            launch();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
