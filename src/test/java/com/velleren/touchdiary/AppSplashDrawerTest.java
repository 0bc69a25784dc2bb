/*
 * Exercises the main activity's navigation drawer and ad area. Tapping drawer rows either swaps
 * the fragment in fragment_container, along with the toolbar title and the checked item, or starts
 * the explorer, backup or help activities. Back closes an open drawer before it finishes the
 * activity. The ad container's banner and visibility depend on connectivity and
 * AppShared.ShowAdView. Unlike TestApp.drawer, which calls the listener directly, tap clicks the
 * NavigationView's rendered row.
 */
package com.velleren.touchdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleren.touchdiary.ui.FragmentDailyDiary;
import com.velleren.touchdiary.ui.FragmentDiaryItemsSetup;
import com.velleren.touchdiary.ui.FragmentDiaryReport;
import com.velleren.touchdiary.util.AdService;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppSplashDrawerTest {

    /** Taps a drawer entry the way a user does, through the NavigationView's own row. */
    private static void tap(AppSplash activity, String title) {
        // Clicking the row rather than calling onNavigationItemSelected also covers the
        // NavigationView's own wiring to the activity.
        View row = find((ViewGroup) activity.findViewById(R.id.nav_view), title);
        row.performClick();
        TestApp.idle();
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The search is depth-first and returns the first TextView with exactly this text; its
            // parent is returned because the whole row takes the click.
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return (View) child.getParent();
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String title(AppSplash activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static Object shown(AppSplash activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void drawerSwapsScreensStartsExplorerBackupAndHelp() {
        AppSplash activity = TestApp.start().get();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // The diary title is today's text, two spaces, then the year in parentheses, as the start
        // test also checks.
        String today = GeneralHelper.GetTodayString(new Date()) + "  (" + GeneralHelper.GetYearString(new Date()) + ")";

        tap(activity, "Report");
        assertTrue(shown(activity) instanceof FragmentDiaryReport);
        assertEquals("Report", title(activity));
        assertEquals(R.id.nav_report, nav.getCheckedItem().getItemId());
        // The report's options menu reaches the fragment while it is shown, before the test moves
        // on to another screen.
        TestApp.menu(activity, R.id.action_this_month);

        tap(activity, "Item Setup");
        assertTrue(shown(activity) instanceof FragmentDiaryItemsSetup);
        assertEquals("Item Setup", title(activity));
        assertEquals(R.id.nav_setup, nav.getCheckedItem().getItemId());

        tap(activity, "Diary");
        assertTrue(shown(activity) instanceof FragmentDailyDiary);
        assertEquals(today, title(activity));
        assertEquals(GeneralHelper.GetDayOfWeekString(new Date()), ((TextView) activity.findViewById(R.id.textViewDow)).getText().toString());

        tap(activity, "Explorer");
        assertEquals(AppFileExplorer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, "Backup / Restore");
        assertEquals(AppBackup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, "Help");
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Only the scheme of the help address is checked.
        assertEquals("http", help.getData().getScheme());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        AppSplash activity = TestApp.start().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opening without animation settles at once, but closing on back animates, hence the loop
        // below.
        drawer.openDrawer(GravityCompat.START, false);
        TestApp.idle();
        activity.onBackPressed();
        // the drawer slides shut as frames are drawn
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer; the second back finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adContainerLinksToStoreAndHoldsTheBannerWhenOnline() {
        AppSplash activity = TestApp.start().get();
        // Work posted up to 100 ms ahead runs before the banner slot is inspected.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layoutAdSplash) instanceof AdService.BannerFragment);
        // Both the text link and the image button open a market: URI.
        for (int id : new int[] {R.id.textViewLinkToApps, R.id.imgbtnLinkToApps}) {
            activity.findViewById(id).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market", store.getData().getScheme());
        }
    }

    @Test
    public void adContainerHasNoBannerOfflineAndIsHiddenWithAdsOff() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline: no banner fragment is added, but
        // the container stays visible.
        shadowOf(cm).setActiveNetworkInfo(null);
        org.robolectric.android.controller.ActivityController<AppSplash> controller = TestApp.start();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.layoutAdSplash));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.layoutAdContainer).getVisibility());

        // With ads off, a recreated activity hides the container entirely; TestApp.start sets
        // ShowAdView back to true for later tests.
        AppShared.ShowAdView = false;
        controller.recreate();
        TestApp.idle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.layoutAdContainer).getVisibility());
    }
}
