/*
 * Drives the daily diary screen of the started app through its grid rows, dialogs and menu. Each
 * action is checked twice: against the rows DataHelper holds for a date and item, and against what
 * the grid shows. Dates are int keys built from year, zero-based month and day, the same way the
 * app stores them. Rows are read by child index, so the tests rely on item 1 being row 0 and item
 * 2 being row 1.
 */
package com.velleren.touchdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velleren.touchdiary.AppSplash;
import com.velleren.touchdiary.R;
import com.velleren.touchdiary.TestApp;
import com.velleren.touchdiary.classes.DataHelper;
import com.velleren.touchdiary.classes.DiaryItemValue;
import com.velleren.touchdiary.util.GeneralHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FragmentDailyDiaryTest {
    private AppSplash activity;
    private GridView grid;

    @Before
    public void setUp() {
        activity = TestApp.start().get();
        grid = (GridView) activity.findViewById(R.id.gridViewDiaryItems);
    }

    /**
     * Builds the key for the current day with the month zero-based, as Calendar gives it. For
     * example, 5 March 2026 has month 2, so the key is 20260205.
     */
    private static int today() {
        Calendar c = Calendar.getInstance();
        return Integer.parseInt(String.format("%d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Opens its own DataHelper, keeps only the rows for one item on that date, and closes the
     * helper before returning.
     */
    private ArrayList<DiaryItemValue> stored(int diaryDate, int itemId) {
        DataHelper db = new DataHelper(activity);
        ArrayList<DiaryItemValue> rows = new ArrayList<>();
        for (DiaryItemValue value : db.selectDiaryItems(diaryDate))
            if (value.ItemID == itemId) rows.add(value);
        db.CloseDatabase();
        return rows;
    }

    private String text(int row, int id) {
        return ((TextView) grid.getChildAt(row).findViewById(id)).getText().toString();
    }

    private int star(int row, int n) {
        return TestApp.star(grid, row, n);
    }

    @Test
    public void tappingStarStoresRateForItemAndDayAndShowsIt() {
        // Row 1 belongs to item 2, and tapping its fourth star stores rate 4 for today.
        grid.getChildAt(1).findViewById(R.id.imageViewValue4).performClick();
        TestApp.idle();
        assertEquals(4f, stored(today(), 2).get(0).ItemRate, 0f);
        assertEquals("4.0", text(1, R.id.textViewRate));
        assertEquals(R.drawable.ic_action_important, star(1, 4));
        assertEquals(R.drawable.ic_action_not_important, star(1, 5));

        // A second tap on the same day updates the existing row instead of adding one. Exactly one
        // row remains, now rated 2.
        grid.getChildAt(1).findViewById(R.id.imageViewValue2).performClick();
        TestApp.idle();
        ArrayList<DiaryItemValue> rows = stored(today(), 2);
        assertEquals(1, rows.size());
        assertEquals(2f, rows.get(0).ItemRate, 0f);
        assertEquals(R.drawable.ic_action_important, star(1, 2));
        assertEquals(R.drawable.ic_action_not_important, star(1, 3));

        DataHelper db = new DataHelper(activity);
        // With a null comment, the insert-or-update call returns false.
        assertFalse(db.InsertUpdateDiaryItemValue(20260101, 2026, 0, 1, 1, 3L, null));
        db.CloseDatabase();
    }

    /**
     * Opens the note dialog from row 0 (item 1), types the text and presses Update.
     */
    private void note(String text) {
        grid.getChildAt(0).findViewById(R.id.imageViewNote).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextNote)).setText(text);
        ((Button) dialog.findViewById(R.id.btnUpdate)).performClick();
        TestApp.idle();
    }

    @Test
    public void noteIsStoredAndShownAndAnEmptyNoteIsRefused() {
        note("Long walk");
        assertEquals("Long walk", stored(today(), 1).get(0).ItemComment);
        assertEquals("Long walk", text(0, R.id.textViewNote));

        // An empty note brings up the error toast and leaves the stored comment unchanged.
        note("");
        assertEquals("Comments (note) is invalid, please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Long walk", stored(today(), 1).get(0).ItemComment);
    }

    @Test
    public void datePickerMovesTheDiaryAndTodayComesBack() {
        DataHelper db = new DataHelper(activity);
        // Seeds 5 March 2026 for item 1. Month 2 is March because months are zero-based.
        db.InsertUpdateDiaryItemValue(20260205, 2026, 2, 5, 1, 5L, "spring");
        db.CloseDatabase();

        activity.findViewById(R.id.fab).performClick();
        ShadowDatePickerDialog picker = shadowOf((android.app.DatePickerDialog) ShadowDialog.getLatestDialog());
        // The picker's callback is fired directly with the same zero-based month the real dialog
        // would report.
        picker.getOnDateSetListenerCallback().onDateSet(null, 2026, 2, 5);
        TestApp.idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("March, 05  (2026)", toolbar.getTitle().toString());
        assertEquals("Thursday", ((TextView) activity.findViewById(R.id.textViewDow)).getText().toString());
        assertEquals("5.0", text(0, R.id.textViewRate));
        assertEquals("spring", text(0, R.id.textViewNote));

        // Back on today, item 1 shows 1.0 instead of the seeded 5.0, and the title returns to
        // today's date.
        TestApp.menu(activity, R.id.action_today);
        assertEquals("1.0", text(0, R.id.textViewRate));
        java.util.Date today = new java.util.Date();
        assertEquals(GeneralHelper.GetTodayString(today) + "  (" + GeneralHelper.GetYearString(today) + ")", toolbar.getTitle().toString());
    }

    @Test
    public void sortCyclesNameAscendingDescendingAndStoredOrder() {
        // Three taps cycle through name ascending, name descending, and then back to stored order.
        TestApp.menu(activity, R.id.action_sort);
        assertEquals("Family,Health,Me,Weather,Work,", TestApp.itemNames(grid));
        TestApp.menu(activity, R.id.action_sort);
        assertEquals("Work,Weather,Me,Health,Family,", TestApp.itemNames(grid));
        TestApp.menu(activity, R.id.action_sort);
        assertEquals("Me,Weather,Family,Health,Work,", TestApp.itemNames(grid));
    }
}
