/*
 * Draws a line chart of average diary ratings over a report period as a custom Android view.
 * onSizeChanged fixes the plotting rectangle and vertical scale; the first onDraw runs
 * AnalyzeReportData, which picks the x slot count from AppShared.ReportMode, turns each day's or
 * month's average rating into a Point and joins the points into one Path. Every draw then paints
 * five labelled grid lines, the baseline, that path and a label under each point. All state is
 * static, so every instance shares it, and the custom mode needs SetCustomDateOption before the
 * first draw.
 */
package com.velleren.touchdiary.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velleren.touchdiary.R;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyReportGraph extends View {
    /**
     * One x slot of the chart: its pixel position and the label drawn beneath it.
     */
    private class DataPointAndName {
        public Point point;
        public String name;
    }

    /**
     * Static fields are shared by every instance, and each constructor call resets them through
     * init.
     */
    private static Calendar mCalendarFrom, mCalendarTo;
    private static String mMode;
    /**
     * Captured once in init, so any date after the construction day is plotted as zero.
     */
    private static int mTodayYear, mTodayMonth, mTodayDiaryDate;

    private static Path mPath;
    private static Paint PaintText;
    private static Paint PaintLine;
    private static Paint PaintLineLight;
    private static int ColorText;
    private static int ColorLine;
    private static int ColorLineLight;
    private static int mTextSize;
    private static float mLineWidth;

    private static int Width;
    private static int Height;
    private static int mXStart, mXEnd, mYStart, mYEnd;
    private static int mWidth, mHeight;
    private static int mPadding, mMargin;
    private static float xPixelsPerValue, yPixelsPerValue;
    /**
     * Only yValueCount is initialised here. A value of 5 splits the plot height into five rating
     * steps, while xValueCount starts at 0 until loadValueCountAndPixelsWidth sets it.
     */
    private static int xValueCount, yValueCount = 5;
    private static ArrayList<DataPointAndName> mDataPoints;
    /**
     * Cleared only in init and set in AnalyzeReportData's finally block, so the data is analysed
     * at most once per construction.
     */
    private static boolean mDataAnalyzed;

    public MyReportGraph(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        // Clears the view's will-not-draw flag so that onDraw is called.
        setWillNotDraw(false);
        init();
    }

    public MyReportGraph(Context pContext) {
        super(pContext);
        setWillNotDraw(false);
        init();
    }

    /**
     * Snapshots today's date, clears the analysed flag, starts an empty Path and builds the three
     * paints.
     */
    private void init() {
        Calendar calendar = Calendar.getInstance();
        mTodayDiaryDate = getDiaryDataDate(calendar);
        mTodayMonth = calendar.get(Calendar.MONTH);
        mTodayYear = calendar.get(Calendar.YEAR);

        mDataAnalyzed = false;
        mPath = new Path();

        ColorText = AppShared.gResources.getColor( R.color.colorPrimary );
        ColorLine = AppShared.gResources.getColor( R.color.colorPrimary );
        ColorLineLight = AppShared.gResources.getColor( R.color.bwff_60 );
        // Paint.setTextSize takes raw pixels, so labels are 16 px whatever the screen density.
        mTextSize = 16;
        mLineWidth = 2f;

        PaintText = new Paint();
        PaintText.setAntiAlias( true );
        PaintText.setDither( true );
        PaintText.setColor(ColorText);
        PaintText.setStyle(Paint.Style.STROKE);
        PaintText.setTextSize(mTextSize);

        PaintLine = new Paint();
        PaintLine.setAntiAlias( true );
        PaintLine.setDither( true );
        PaintLine.setColor(ColorLine);
        PaintLine.setStyle(Paint.Style.STROKE);
        PaintLine.setStrokeWidth( mLineWidth );

        PaintLineLight = new Paint();
        PaintLineLight.setAntiAlias( true );
        PaintLineLight.setDither( true );
        PaintLineLight.setColor(ColorLineLight);
        PaintLineLight.setStyle(Paint.Style.STROKE);
        PaintLineLight.setStrokeWidth( mLineWidth );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Width = w;
        Height = h;

        mPadding = GeneralHelper.GetDisplayPixel( AppShared.gContext, 4 );
        mMargin = Width / 20;
        mXStart = mMargin;
        mXEnd = Width - mMargin - mPadding;
        mYStart = mMargin;
        // The bottom edge drops a further two paddings below the margin, which leaves room for the
        // x labels drawn 16 px under mYEnd.
        mYEnd = Height - mMargin - (mPadding * 2);

        mWidth = mXEnd - mXStart;
        mHeight = mYEnd - mYStart;

        // mHeight / yValueCount is integer division before the float store. For example, a height
        // of 403 gives 80 px per rating step, not 80.6.
        yPixelsPerValue = mHeight / yValueCount;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Stores references, not copies. In "month" mode the analysis advances pCalendarFrom in place,
     * so the caller's Calendar ends one day past pCalendarTo.
     */
    public void SetCustomDateOption(Calendar pCalendarFrom, Calendar pCalendarTo, String pMode) {
        mCalendarFrom = pCalendarFrom;
        mCalendarTo = pCalendarTo;
        mMode = pMode;
    }

    /**
     * Rebuilds mDataPoints with one entry per x slot, each sitting at mYEnd with an average of
     * zero. It then lifts the slots that have dates in range by their average rating and traces
     * the path. Any exception is printed and swallowed.
     */
    private void AnalyzeReportData() {
        try {
            // Must run before any point is placed, because every branch below multiplies the slot
            // index by xPixelsPerValue.
            loadValueCountAndPixelsWidth();     // xValueCount, xPixelsPerValue
            if(mPath == null) mPath = new Path();

            mDataPoints = new ArrayList<>();

            if(AppShared.ReportMode == AppShared.REPORT_MODE_CUSTOM_DAY) {   // custom date option
                if (mMode.equals("month")) {
                    int days = mCalendarTo.getActualMaximum(Calendar.DAY_OF_MONTH);
                    AppShared.ReportDateTo.getDate();

                    // Creates one slot per day of mCalendarTo's month, labelled 1 to days, all at
                    // the baseline.
                    for(int i=0; i < days; i++) {
                        DataPointAndName data = new DataPointAndName();

                        Point point = new Point();
                        point.x = mXStart + (int)(i * xPixelsPerValue);
                        point.y = mYEnd;
                        data.point = point;
                        data.name = String.valueOf(i+1);
                        mDataPoints.add(data);
                    }

                    int counter = 0;
                    // Walks the custom range one day at a time by mutating mCalendarFrom, writing
                    // slot 0, 1, 2 and so on in order. The range must not hold more days than
                    // slots, or get(counter) throws.
                    while(getDiaryDataDate(mCalendarFrom) <= getDiaryDataDate(mCalendarTo)) {
                        int diaryDate = getDiaryDataDate(mCalendarFrom);
                        float fValue = getDataAverage(diaryDate, AppShared.ReportValues);
                        // For example, an average of 3.5 with 80 px per step puts the point 280 px
                        // above the baseline.
                        mDataPoints.get(counter).point.y = mYEnd - (int)( yPixelsPerValue * fValue );
                        counter++;

                        mCalendarFrom.add(Calendar.DAY_OF_YEAR, 1);
                    }
                }
                else if (mMode.equals("year")) {
                    // Date.getYear counts from 1900 and getMonth is zero-based, matching
                    // Calendar.MONTH and the Month field compared in getDataAverage.
                    int year = AppShared.ReportDateTo.getYear() + 1900;
                    int currentMonth = AppShared.ReportDateTo.getMonth();
                    for(int month=0; month < 12; month++) {
                        DataPointAndName data = new DataPointAndName();

                        Point point = new Point();
                        point.x = mXStart + (int)(month * xPixelsPerValue);
                        point.y = mYEnd;

                        // Months after the report end month keep y = mYEnd, so the line drops to
                        // the baseline for them.
                        if(month <= currentMonth) {
                            float fValue = getDataAverage(year, month, AppShared.ReportValues);
                            point.y = mYEnd - (int) (yPixelsPerValue * fValue);
                        }

                        data.point = point;
                        data.name = getMonthString(month);
                        mDataPoints.add(data);
                    }
                }
            }
            else if(AppShared.ReportMode == AppShared.REPORT_MODE_7DAYS) {
                // Seven baseline slots with no label yet. The date loop below gives each one its
                // day-of-month name.
                for(int i=0; i < 7; i++) {
                    DataPointAndName data = new DataPointAndName();

                    Point point = new Point();
                    point.x = mXStart + (int)(i * xPixelsPerValue);
                    point.y = mYEnd;
                    data.point = point;
                    mDataPoints.add(data);
                }

                int counter = 0;

                Date dateFrom = AppShared.ReportDateFrom;
                Date dateTo = AppShared.ReportDateTo;
                Calendar calendarFrom = Calendar.getInstance();
                // Calendar.set(y, m, d) keeps the current time of day from getInstance, so both
                // calendars share a time and compareTo effectively compares dates.
                calendarFrom.set(dateFrom.getYear() + 1900, dateFrom.getMonth(), dateFrom.getDate());
                Calendar calendarTo = Calendar.getInstance();
                calendarTo.set(dateTo.getYear() + 1900, dateTo.getMonth(), dateTo.getDate());

                // Inclusive walk from ReportDateFrom to ReportDateTo. A range longer than seven
                // days throws at get(counter), which the outer catch absorbs before the path is
                // built.
                while(calendarFrom.compareTo(calendarTo) <= 0) {
                    int diaryDate = getDiaryDataDate(calendarFrom);
                    float fValue = getDataAverage(diaryDate, AppShared.ReportValues);
                    mDataPoints.get(counter).point.y = mYEnd - (int)( yPixelsPerValue * fValue );
                    mDataPoints.get(counter).name = String.valueOf(calendarFrom.get(Calendar.DAY_OF_MONTH));
                    counter++;

                    calendarFrom.add(Calendar.DAY_OF_YEAR, 1);
                }
            }
            else if(AppShared.ReportMode == AppShared.REPORT_MODE_28DAYS) {
                // Same scheme as the seven-day branch, but with 28 slots.
                for(int i=0; i < 28; i++) {
                    DataPointAndName data = new DataPointAndName();

                    Point point = new Point();
                    point.x = mXStart + (int)(i * xPixelsPerValue);
                    point.y = mYEnd;
                    data.point = point;
                    mDataPoints.add(data);
                }

                int counter = 0;

                Date dateFrom = AppShared.ReportDateFrom;
                Date dateTo = AppShared.ReportDateTo;
                Calendar calendarFrom = Calendar.getInstance();
                calendarFrom.set(dateFrom.getYear() + 1900, dateFrom.getMonth(), dateFrom.getDate());
                Calendar calendarTo = Calendar.getInstance();
                calendarTo.set(dateTo.getYear() + 1900, dateTo.getMonth(), dateTo.getDate());

                while(calendarFrom.compareTo(calendarTo) <= 0) {
                    int diaryDate = getDiaryDataDate(calendarFrom);
                    float fValue = getDataAverage(diaryDate, AppShared.ReportValues);
                    mDataPoints.get(counter).point.y = mYEnd - (int)( yPixelsPerValue * fValue );
                    mDataPoints.get(counter).name = String.valueOf(calendarFrom.get(Calendar.DAY_OF_MONTH));
                    counter++;

                    calendarFrom.add(Calendar.DAY_OF_YEAR, 1);
                }
            }
            else if(AppShared.ReportMode == AppShared.REPORT_MODE_THIS_MONTH) {
                // The slot count is the length of the current month, labelled 1 to days. The date
                // loop only moves the points and leaves the labels as they are.
                Calendar calendar = Calendar.getInstance();
                int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                AppShared.ReportDateTo.getDate();

                for(int i=0; i < days; i++) {
                    DataPointAndName data = new DataPointAndName();

                    Point point = new Point();
                    point.x = mXStart + (int)(i * xPixelsPerValue);
                    point.y = mYEnd;
                    data.point = point;
                    data.name = String.valueOf(i+1);
                    mDataPoints.add(data);
                }

                int counter = 0;

                Date dateFrom = AppShared.ReportDateFrom;
                Date dateTo = AppShared.ReportDateTo;
                Calendar calendarFrom = Calendar.getInstance();
                calendarFrom.set(dateFrom.getYear() + 1900, dateFrom.getMonth(), dateFrom.getDate());
                Calendar calendarTo = Calendar.getInstance();
                calendarTo.set(dateTo.getYear() + 1900, dateTo.getMonth(), dateTo.getDate());

                while(calendarFrom.compareTo(calendarTo) <= 0) {
                    int diaryDate = getDiaryDataDate(calendarFrom);
                    float fValue = getDataAverage(diaryDate, AppShared.ReportValues);
                    mDataPoints.get(counter).point.y = mYEnd - (int)( yPixelsPerValue * fValue );
                    counter++;

                    calendarFrom.add(Calendar.DAY_OF_YEAR, 1);
                }
            }
            else if(AppShared.ReportMode == AppShared.REPORT_MODE_THIS_YEAR) {
                // Twelve monthly slots for the year of ReportDateTo, each holding that month's
                // average of every matching value.
                int year = AppShared.ReportDateTo.getYear() + 1900;
                int currentMonth = AppShared.ReportDateTo.getMonth();
                for(int month=0; month < 12; month++) {
                    DataPointAndName data = new DataPointAndName();

                    Point point = new Point();
                    point.x = mXStart + (int)(month * xPixelsPerValue);
                    point.y = mYEnd;

                    if(month <= currentMonth) {
                        float fValue = getDataAverage(year, month, AppShared.ReportValues);
                        point.y = mYEnd - (int) (yPixelsPerValue * fValue);
                    }

                    data.point = point;
                    data.name = getMonthString(month);
                    mDataPoints.add(data);
                }
            }

            // path
            if(mPath.isEmpty()) {
                // The path is traced only when it is still empty, starting at the first slot and
                // drawing a line through each later one in index order.
                Point point = mDataPoints.get(0).point;
                mPath.moveTo(point.x, point.y);

                for(int idx=1; idx < mDataPoints.size(); idx++) {
                    point = mDataPoints.get(idx).point;
                    if(point != null) mPath.lineTo(point.x, point.y);
                }

            }
        } catch(Exception ex) {
            // Whatever failed, mDataPoints keeps the slots built so far and onDraw still draws
            // them.
            ex.printStackTrace();
        } finally {
            // The flag is set even on failure, so a failed analysis is not retried on later draws.
            mDataAnalyzed = true;
        }
    }

    /**
     * Maps a zero-based month index to a three-letter label. Any index outside 0 to 11 gives an
     * empty label.
     */
    private static String getMonthString(int pMonth) {
        return  (pMonth == 0) ? "Jan" :
                (pMonth == 1) ? "Feb" :
                (pMonth == 2) ? "Mar" :
                (pMonth == 3) ? "Apr" :
                (pMonth == 4) ? "May" :
                (pMonth == 5) ? "Jun" :
                (pMonth == 6) ? "Jul" :
                (pMonth == 7) ? "Aug" :
                (pMonth == 8) ? "Sep" :
                (pMonth == 9) ? "Oct" :
                (pMonth == 10) ? "Nov" :
                (pMonth == 11) ? "Dec" : "";
    }

    /**
     * Averages ItemRate over the values whose DiaryDate equals pDiaryDate. For example, rates 4
     * and 5 on that day give 4.5.
     */
    private static float getDataAverage(int pDiaryDate, ArrayList<DiaryItemValue> pData) {
        float fValue = 0.0f;

        try {
            // A date after the construction day plots as zero without reading pData.
            if (mTodayDiaryDate < pDiaryDate) {
                fValue = 0.0f;
            } else {
                float sum = 0.0f;
                int count = 0;
                for (DiaryItemValue item : pData) {
                    if (item.DiaryDate == pDiaryDate) {
                        count++;
                        sum += item.ItemRate;
                    }
                }
                // Zero is returned both when no values match and when the average is below 1, so
                // such days sit on the baseline.
                if (count == 0) { fValue = 0.0f; }
                else {
                    fValue = sum / count;
                    if(fValue < 1f) fValue = 0.0f;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fValue;
    }

    /**
     * Monthly version of the average above: it matches on the Year and zero-based Month fields and
     * treats months after the current one as zero.
     */
    private static float getDataAverage(int pYear, int pMonth, ArrayList<DiaryItemValue> pData) {
        float fValue = 0.0f;

        try {
            if ((pYear > mTodayYear) ||
                (pYear == mTodayYear && pMonth > mTodayMonth)) {
                fValue = 0.0f;
            } else {
                float sum = 0.0f;
                int count = 0;
                for (DiaryItemValue item : pData) {
                    if (item.Year == pYear && item.Month == pMonth) {
                        count++;
                        sum += item.ItemRate;
                    }
                }
                if (count == 0) {
                    fValue = 0.0f;
                }
                else {
                    fValue = sum / count;
                    if(fValue < 1f) fValue = 0.0f;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fValue;
    }

    /**
     * Packs a Calendar into an integer of the form year, month, day. The month stays zero-based as
     * Calendar gives it, so 5 March 2024 becomes "2024" + "02" + "05", which is 20240205.
     */
    private static int getDiaryDataDate(Calendar pCalendar) {
        int year = pCalendar.get(Calendar.YEAR);
        int month = pCalendar.get(Calendar.MONTH);
        int date = pCalendar.get(Calendar.DAY_OF_MONTH);

        // Zero-padding to two digits keeps the integers ordered like the dates they encode, which
        // is what the <= comparisons rely on.
        String sMonth = (month < 10) ? "0" + String.valueOf(month) : String.valueOf(month);
        String sDate = (date < 10) ? "0" + String.valueOf(date) : String.valueOf(date);
        String sDiaryDate = String.valueOf(year) + sMonth + sDate;

        int diaryDate = Integer.parseInt(sDiaryDate);

        return diaryDate;
    }

    /**
     * Sets xValueCount from the report mode and spreads the slots so the first sits at mXStart and
     * the last at mXEnd.
     */
    private static void loadValueCountAndPixelsWidth() {
        if(AppShared.ReportMode == AppShared.REPORT_MODE_7DAYS) xValueCount = 7;
        else if(AppShared.ReportMode == AppShared.REPORT_MODE_28DAYS) xValueCount = 28;
        else if(AppShared.ReportMode == AppShared.REPORT_MODE_THIS_MONTH) {
            Calendar calendar = Calendar.getInstance();
            xValueCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        else if(AppShared.ReportMode == AppShared.REPORT_MODE_THIS_YEAR) xValueCount = 12;
        else if(AppShared.ReportMode == AppShared.REPORT_MODE_CUSTOM_DAY) {    // custom date option
            if (mMode.equals("month")) {
                // Reads mCalendarFrom's month length before AnalyzeReportData starts advancing
                // that calendar.
                xValueCount = mCalendarFrom.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else if (mMode.equals("year")) {
                xValueCount = 12;
            }
        }

        // Integer division again. For example, mWidth 600 with 7 slots gives 100 px between slots,
        // and 28 slots give 22 px, leaving the last point short of mXEnd.
        xPixelsPerValue = mWidth / (xValueCount-1);
    }

    /**
     * Analyses on the first draw only, then redraws the grid, the baseline, the cached path and
     * the labels from the stored points every time.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if(!mDataAnalyzed) AnalyzeReportData();

            canvas.drawColor(Color.TRANSPARENT);
            float yGap;

            // Grid lines i = 1 to 5 lie at the heights of rating values 1 to 5, matching how
            // points are scaled in AnalyzeReportData.
            for(int i = 1; i < 6; i++) {
                yGap = yPixelsPerValue * i;
                canvas.drawLine(mXStart, mYEnd-yGap, mXEnd, mYEnd-yGap, PaintLineLight);

                Rect bounds = new Rect();
                PaintText.setTextAlign(Paint.Align.RIGHT);
                String s = String.valueOf(i);
                PaintText.getTextBounds(s, 0, s.length(), bounds);
                int textHeight = bounds.height();

                int textX = mXStart - 8;
                // Right-aligned 8 px left of the plot, and shifted down by half the text height so
                // the number is centred on its grid line.
                int textY = (int)(mYEnd-yGap) + (textHeight / 2);

                canvas.drawText(s, textX, textY, PaintText);
            }

            // The baseline is drawn in the full line colour, marking rating 0, which is also where
            // empty and future slots sit.
            canvas.drawLine(mXStart, mYEnd, mXEnd, mYEnd, PaintLine);
            canvas.drawPath(mPath, PaintLine);

            for(DataPointAndName data : mDataPoints) {
                Rect bounds = new Rect();
                PaintText.setTextAlign(Paint.Align.CENTER);
                PaintText.getTextBounds(data.name, 0, data.name.length(), bounds);

                int textX = data.point.x;
                // Each label is centred under its point's x, at a fixed 16 px below the baseline.
                int textY = mYEnd + 8 + 8;

                canvas.drawText(data.name, textX, textY, PaintText);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

}
