package com.velleren.touchdiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleren.touchdiary.classes.DiaryItem;
import com.velleren.touchdiary.ui.FragmentDailyDiary;
import com.velleren.touchdiary.ui.FragmentDiaryItemsSetup;
import com.velleren.touchdiary.ui.FragmentDiaryReport;
import com.velleren.touchdiary.util.AppShared;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Test helper: the app keeps its state in static fields, which outlive one test in a Robolectric
 * sandbox, so each start puts them back to a fresh process's values, on an empty touchdiary/.
 */
public final class TestApp {
    private TestApp() { }

    public static ActivityController<AppSplash> start() {
        delete(new File(AppShared.RootFolder));
        new File(AppShared.RootFolder).mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask work runs in line; its onPostExecute runs when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        set(FragmentDailyDiary.class, "calendar", null);
        set(FragmentDailyDiary.class, "mSort", 0);
        set(FragmentDiaryItemsSetup.class, "mSort", 0);
        set(FragmentDiaryReport.class, "mCalendar", null);
        set(FragmentDiaryReport.class, "CustomDayOption", 1);
        set(AppFileExplorer.class, "SortModeFiles", 0);
        set(AppBackup.class, "mSort", 0);
        AppShared.gDate = null;
        AppShared.ReportMode = AppShared.REPORT_MODE_TODAY;
        AppShared.ReloadDiaries = false;
        AppShared.ShowAdView = true;
        AppShared.SelectedFilePath = AppShared.RootFolder;
        ActivityController<AppSplash> controller = Robolectric.buildActivity(AppSplash.class).setup().windowFocusChanged(true);
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void drawer(AppSplash activity, int id) {
        activity.onNavigationItemSelected(new RoboMenuItem(id));
        idle();
    }

    /** Picks an options menu item as the toolbar does, so the shown fragment gets it. */
    public static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The item names that a diary or setup grid lists, in order, each followed by a comma. */
    public static String itemNames(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.append(((DiaryItem) grid.getAdapter().getItem(i)).ItemName).append(',');
        return names.toString();
    }

    /** The drawable that rating mark n (1 to 5) of a diary or report grid row shows. */
    public static int star(GridView grid, int row, int n) {
        int[] ids = {R.id.imageViewValue1, R.id.imageViewValue2, R.id.imageViewValue3, R.id.imageViewValue4, R.id.imageViewValue5};
        return shadowOf(((ImageView) grid.getChildAt(row).findViewById(ids[n - 1])).getDrawable()).getCreatedFromResId();
    }

    /** The Snackbar that the activity shows now. */
    public static Snackbar.SnackbarLayout snackbar(Activity activity) {
        return find((ViewGroup) activity.getWindow().getDecorView());
    }

    public static String snackbarText(Activity activity) {
        return ((TextView) snackbar(activity).findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static Snackbar.SnackbarLayout find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Snackbar.SnackbarLayout) return (Snackbar.SnackbarLayout) child;
            if (child instanceof ViewGroup) {
                Snackbar.SnackbarLayout found = find((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
