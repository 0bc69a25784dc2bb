/*
 * Tests the report screen of the started app. Ratings are stored through DataHelper, the report is
 * opened from the drawer, and a range is picked from the menu, the calendar dialog or the custom
 * day options. Each test then reads the header date text, the per-item averages held by the
 * details grid adapter, the star icons, the graph's visibility and the points it plots. The last
 * tests check saving the report to a JPEG with an offer to view it, and call the GeneralHelper
 * report queries directly. Months are zero-based throughout, as the app keeps them.
 */
package com.velleren.touchdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velleren.touchdiary.AppSplash;
import com.velleren.touchdiary.R;
import com.velleren.touchdiary.TestApp;
import com.velleren.touchdiary.classes.DataHelper;
import com.velleren.touchdiary.classes.DiaryItemValue;
import com.velleren.touchdiary.classes.MyReportGraph;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentDiaryReportTest {
    private AppSplash activity;

    @Before
    public void setUp() {
        activity = TestApp.start().get();
    }

    /** Stores a rate through the app's own DataHelper; month is zero-based, as the app keeps it. */
    private void rate(Calendar day, int itemId, long rate) {
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
        DataHelper db = new DataHelper(activity);
        // The key is year, zero-based month and day with zero padding. For example, 10 February
        // 2025 has month 1, so the key is 20250110.
        db.InsertUpdateDiaryItemValue(Integer.parseInt(String.format("%d%02d%02d", y, m, d)), y, m, d, itemId, rate, "");
        db.CloseDatabase();
    }

    /**
     * month is a zero-based Calendar constant, and the time of day stays at the current time.
     */
    private static Calendar day(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, date);
        return c;
    }

    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c;
    }

    private void openReport() {
        TestApp.drawer(activity, R.id.nav_report);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int star(int row, int n) {
        return TestApp.star((GridView) activity.findViewById(R.id.gridViewDetails), row, n);
    }

    /**
     * Reads the average from the adapter's item rather than from the shown text, so display
     * rounding does not affect the check.
     */
    private float shownRate(int row) {
        return ((DiaryItemValue) ((GridView) activity.findViewById(R.id.gridViewDetails)).getAdapter().getItem(row)).ItemRate;
    }

    private ViewGroup graphSlot() {
        return (ViewGroup) activity.findViewById(R.id.layoutGraph);
    }

    @Test
    public void todayShowsEachItemsAverageAndTheMeanOfRatedItems() {
        Calendar today = Calendar.getInstance();
        rate(today, 1, 5);
        rate(today, 2, 3);
        rate(today, 3, 0);
        openReport();

        // All five items are listed, unrated ones included.
        assertEquals(5, ((GridView) activity.findViewById(R.id.gridViewDetails)).getAdapter().getCount());
        assertEquals(5f, shownRate(0), 0f);
        // Item 3, rated 0, shows 0 and its first star stays empty.
        assertEquals(0f, shownRate(2), 0f);
        assertEquals(R.drawable.ic_action_important, star(0, 5));
        assertEquals(R.drawable.ic_action_not_important, star(2, 1));
        // (5 + 3 + 1 + 1) / 4: the item at 0 is left out of the mean
        assertEquals(String.format("%.1f", 2.5f), text(R.id.textViewReportValueToday));
        assertEquals(GeneralHelper.GetReportDateString(new Date()), text(R.id.textViewReportDate));
        assertEquals(GeneralHelper.GetDayOfWeekString(new Date()), text(R.id.textViewReportDow));
        // A single day shows no graph.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutReportGraph).getVisibility());
    }

    @Test
    public void rangesShowHeaderHalfStarsAndGraph() {
        rate(Calendar.getInstance(), 1, 3);
        rate(daysAgo(1), 1, 4);
        rate(daysAgo(7), 1, 1);
        openReport();

        TestApp.menu(activity, R.id.action_7days);
        // The 7-day range starts 6 days ago, so the rating from 7 days ago falls outside it. Item
        // 1 averages (3 + 4) / 2 = 3.5, shown as three full stars and a half.
        String from = GeneralHelper.GetReportDateString(daysAgo(6).getTime());
        assertEquals(from + " - " + GeneralHelper.GetReportDateString(new Date()), text(R.id.textViewReportDate));
        assertEquals("7 Days", text(R.id.textViewReportDow));
        assertEquals(3.5f, shownRate(0), 0f);
        assertEquals(R.drawable.ic_action_important, star(0, 3));
        assertEquals(R.drawable.ic_action_half_important, star(0, 4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutReportGraph).getVisibility());
        // daily averages: nothing 6 days ago, 4 yesterday, (3 + 1 + 1 + 1 + 1) / 5 today
        List<Point> points = graphPoints();
        assertEquals(7, points.size());
        // Point 0 is a day with no data and serves as the zero line, and point 5 is yesterday at
        // 4, which gives the pixels per rate unit. Today's average of 1.4 lands at baseline minus
        // 1.4 steps, within 1 pixel of rounding.
        int baseline = points.get(0).y;
        int step = (baseline - points.get(5).y) / 4;
        assertTrue(step > 0);
        assertEquals(baseline - (int) (step * 1.4f), points.get(6).y, 1);

        TestApp.menu(activity, R.id.action_28days);
        assertEquals("28 Days", text(R.id.textViewReportDow));
        // The 28-day range takes in the older rating too: (3 + 4 + 1) / 3.
        assertEquals(8f / 3f, shownRate(0), 0.001f);

        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = Calendar.getInstance();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The month range runs from the first to the last day of the current month.
        TestApp.menu(activity, R.id.action_this_month);
        assertEquals(GeneralHelper.GetReportDateString(first.getTime()) + " - " + GeneralHelper.GetReportDateString(last.getTime()), text(R.id.textViewReportDate));
        assertEquals("Month", text(R.id.textViewReportDow));
        assertTrue(graphSlot().getChildAt(0) instanceof MyReportGraph);
    }

    @Test
    public void thisYearRunsToDecember31AndLeavesNextYearOut() {
        Calendar nextJanuary = Calendar.getInstance();
        // A rating on 2 January of next year must not be counted.
        nextJanuary.set(nextJanuary.get(Calendar.YEAR) + 1, Calendar.JANUARY, 2);
        rate(Calendar.getInstance(), 1, 4);
        rate(nextJanuary, 1, 1);
        openReport();

        TestApp.menu(activity, R.id.action_this_year);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Date takes years after 1900 and zero-based months.
        assertEquals(GeneralHelper.GetReportDateString(new Date(year - 1900, 0, 1)) + " - "
                + GeneralHelper.GetReportDateString(new Date(year - 1900, 11, 31)), text(R.id.textViewReportDate));
        assertEquals("Year", text(R.id.textViewReportDow));
        // The upper key is 31 December written with month 11, so for 2026 it would be 20261131.
        assertEquals(year * 10000 + 1131, AppShared.DiaryDateTo);
        assertEquals(4f, shownRate(0), 0f);
        // Year mode plots one point per month.
        assertEquals(12, graphPoints().size());
    }

    @Test
    public void calendarGivesPickedDayAndWidensToMonthAndYear() {
        Calendar picked = day(2025, Calendar.FEBRUARY, 10);
        rate(picked, 2, 5);
        rate(day(2025, Calendar.FEBRUARY, 20), 2, 2);
        rate(day(2025, Calendar.JULY, 1), 2, 2);
        rate(day(2025, Calendar.FEBRUARY, 28), 1, 2);
        openReport();

        TestApp.menu(activity, R.id.action_calendar);
        ShadowDatePickerDialog dialog = shadowOf((android.app.DatePickerDialog) ShadowDialog.getLatestDialog());
        // The callback is fired directly with zero-based February.
        dialog.getOnDateSetListenerCallback().onDateSet(null, 2025, Calendar.FEBRUARY, 10);
        TestApp.idle();
        assertEquals(GeneralHelper.GetReportDateString(picked.getTime()), text(R.id.textViewReportDate));
        // Row 1 is item 2, rated 5 on the picked day. The custom day options appear, and the graph
        // stays hidden for a single day.
        assertEquals(5f, shownRate(1), 0f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCustomDayOptions).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutReportGraph).getVisibility());

        // Widening to the month covers 1 to 28 February 2025 and averages item 2's ratings of 5
        // and 2 to 3.5.
        activity.findViewById(R.id.textViewCustomDayMonth).performClick();
        TestApp.idle();
        assertEquals(GeneralHelper.GetReportDateString(new Date(125, 1, 1)) + " - " + GeneralHelper.GetReportDateString(new Date(125, 1, 28)), text(R.id.textViewReportDate));
        assertEquals("Month", text(R.id.textViewReportDow));
        assertEquals(3.5f, shownRate(1), 0f);
        // one point a day: 5 on the 10th, 2 on the month's last day, the 28th
        List<Point> points = graphPoints();
        assertEquals(28, points.size());
        // Point 0 is an unrated day and point 9 is the 10th at 5, which gives the pixels per rate
        // unit.
        int step = (points.get(0).y - points.get(9).y) / 5;
        assertTrue(step > 0);
        assertEquals(points.get(0).y - 2 * step, points.get(27).y, 1);

        // The year adds item 2's July rating of 2: (5 + 2 + 2) / 3 = 3.
        activity.findViewById(R.id.textViewCustomDayYear).performClick();
        TestApp.idle();
        assertEquals("Year", text(R.id.textViewReportDow));
        assertEquals(3f, shownRate(1), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheWholeReportAsJpegAndOffersAViewer() {
        openReport();
        // The add button saves the report.
        activity.findViewById(R.id.fab).performClick();
        TestApp.idle();

        String day = android.text.format.DateFormat.format("yyyy-MM-dd", new Date()).toString();
        File saved = new File(AppShared.LastReportPath);
        // The file goes under report/ plus today's date, named with 13 digits, an underscore and
        // the current DiaryDateTo.
        assertEquals(AppShared.RootFolder + "report/" + day, saved.getParent());
        assertTrue(saved.getName().matches("\\d{13}_" + AppShared.DiaryDateTo + "\\.jpg"));
        View report = ((ViewGroup) activity.findViewById(R.id.scrollViewReport)).getChildAt(0);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The picture has the size of the scroll view's child, so the whole report is drawn and
        // not only the visible part.
        assertEquals(report.getWidth(), picture.getWidth());
        assertEquals(report.getHeight(), picture.getHeight());

        assertEquals("Report saved at " + saved.getPath(), TestApp.snackbarText(activity));
        // The snackbar action opens a chooser that wraps a view intent for the saved JPEG.
        TestApp.snackbar(activity).findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(saved.getPath(), view.getData().getPath());
        assertEquals("image/jpeg", view.getType());
    }

    /** Draws the graph once and reads the points it plotted, one per day or month. */
    private List<Point> graphPoints() {
        MyReportGraph graph = (MyReportGraph) graphSlot().getChildAt(0);
        // Drawing onto an offscreen bitmap of the graph's size makes the graph fill its point
        // list.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        List<Point> points = new ArrayList<>();
        try {
            // mDataPoints is a static list read through reflection, which is why get takes null.
            // Each entry exposes its point through a public field.
            Field field = MyReportGraph.class.getDeclaredField("mDataPoints");
            field.setAccessible(true);
            for (Object data : (List<?>) field.get(null)) {
                Field point = data.getClass().getField("point");
                point.setAccessible(true);
                points.add((Point) point.get(data));
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes a test failure.
            throw new AssertionError(e);
        }
        return points;
    }

    @Test
    public void reportQueriesAverageByMonthYearAndDateRange() {
        Calendar a = day(2024, Calendar.MARCH, 3), b = day(2024, Calendar.MARCH, 9), c = day(2024, Calendar.MAY, 1);
        rate(a, 1, 2); rate(b, 1, 4); rate(c, 1, 5); rate(a, 2, 3); rate(a, 3, 5);

        // For March 2024 and items 1 and 2, item 1 averages (2 + 4) / 2 = 3 and item 2 has a
        // single 3. Item 3 is not requested.
        ArrayList<DiaryItemValue> month = GeneralHelper.LoadDiaryReportValues(2024, Calendar.MARCH, AppShared.MonthMode, "1,2");
        assertEquals(2, month.size());
        assertEquals(3f, month.get(0).ItemRate, 0f);
        assertEquals(3f, month.get(1).ItemRate, 0f);
        ArrayList<DiaryItemValue> year = GeneralHelper.LoadDiaryReportValues(2024, 0, AppShared.YearMode, "1");
        assertEquals(1, year.size());
        assertEquals(11f / 3f, year.get(0).ItemRate, 0.001f); // (2 + 4 + 5) / 3

        // The range runs from 4 March to 1 May with the end day included. The 3 March ratings fall
        // outside it, which leaves item 3 with no rating and drops it from the result.
        ArrayList<DiaryItemValue> range = GeneralHelper.LoadDiaryReportValuesForItems(2024, Calendar.MARCH, 4, 2024, Calendar.MAY, 1, "1,3");
        assertEquals(1, range.size());
        assertEquals(1, (int) range.get(0).ItemID);
        assertEquals(4.5f, range.get(0).ItemRate, 0f); // (4 + 5) / 2
    }
}
