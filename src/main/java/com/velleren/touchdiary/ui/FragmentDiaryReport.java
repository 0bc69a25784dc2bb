/*
 * Builds a diary report for a chosen date window: each item's average rating in a grid, an overall
 * average in the header, and a graph for windows longer than one day, with a button that saves the
 * report as a JPEG. Menu choices and the Day/Month/Year taps set AppShared.ReportMode and
 * CustomDayOption, then call SetReportDate. SetReportDate works out the window, writes its dates
 * and integer keys into AppShared, updates the header and starts LoadReportDataTask. That task
 * queries DataHelper and passes the rows through mFragmentEvent to DisplayReportData and the
 * graph. Views and state live in static fields so the static AsyncTasks can reach them, and
 * onCreateView must have set those fields before any task finishes.
 */
package com.velleren.touchdiary.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velleren.touchdiary.R;
import com.velleren.touchdiary.classes.DataHelper;
import com.velleren.touchdiary.classes.DiaryItem;
import com.velleren.touchdiary.classes.DiaryItemValue;
import com.velleren.touchdiary.classes.MyReportGraph;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

// Report modes (AppShared.ReportMode): 0 custom date, 1 today, 2 last 7 days,
// 3 last 28 days, 4 this month, 5 this year
public class FragmentDiaryReport extends Fragment {
    /**
     * Static so SaveReportTask's callback can anchor its Snackbar here; onCreateView reassigns it
     * for each new view.
     */
    private static FloatingActionButton fab;

    /**
     * End of the report window. SetReportDate moves it to the window's last day, and
     * mYear/mMonth/mDay hold its parts with a zero-based month, as Calendar returns it.
     */
    private static Calendar mCalendar;
    private static Integer mYear;
    private static Integer mMonth;
    private static Integer mDay;
    private static Integer mDow;

    /**
     * Start of the report window. SetReportDate replaces it on each run, and in Day mode it is the
     * same object as mCalendar.
     */
    private static Calendar mCalendarFrom;
    private static Integer mYearFrom;
    private static Integer mMonthFrom;
    private static Integer mDayFrom;
    private static Integer mDowFrom;

    /**
     * Date picked in the date dialog. Custom mode rereads these on every recompute, so switching
     * between Day, Month and Year keeps the picked date.
     */
    private static Integer mYearCustom;
    private static Integer mMonthCustom;
    private static Integer mDayCustom;
    /**
     * Span built around the picked date in custom mode: only that day, its whole month, or its
     * whole year. The choice is static, so it outlasts a single fragment instance.
     */
    private static final int CustomDayDay = 1;
    private static final int CustomDayMonth = 2;
    private static final int CustomDayYear = 3;
    private static int CustomDayOption = CustomDayDay;

    private static LinearLayout layoutHeader;
    private static LinearLayout layoutGraphMain;
    private static LinearLayout layoutGraph;
    private static LinearLayout layoutDetails;
    private static GridView gridViewDetails;
    private DiaryItemsAdapter mItemsAdapter;

    private static ScrollView scrollViewReport;
    private static TextView textViewReportDate;
    private static TextView textViewReportValue;
    private static TextView textViewReportDow;

    private static LinearLayout layoutCustomDayOption;
    private static TextView textViewCustomOptionDay;
    private static TextView textViewCustomOptionMonth;
    private static TextView textViewCustomOptionYear;

    /**
     * Set in onCreate and read by the static tasks when they finish, so results reach the listener
     * of the most recently created fragment.
     */
    private static FragmentEvent mFragmentEvent;
    /**
     * Callbacks through which the static background tasks hand their results back to the fragment
     * on the UI thread.
     */
    private interface FragmentEvent {
        void ReportDataReady(ArrayList<DiaryItemValue> data);
        void ReportSaveResult(Boolean result);
    }

    private static FragmentDiaryReport mFragment;
    /**
     * Keeps the created instance in a static field as well as returning it.
     */
    public static FragmentDiaryReport newInstance() {
        mFragment = new FragmentDiaryReport();
        return mFragment;
    }

    public FragmentDiaryReport() {
        // Required empty public constructor
    }

    /**
     * Builds the result listener before any task can run, and loads every diary item so
     * DisplayReportData has a row to fill for each item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mFragmentEvent = new FragmentEvent() {
            @Override
            public void ReportDataReady(ArrayList<DiaryItemValue> data) {
                DisplayReportData(data);
                if ((AppShared.ReportMode != AppShared.REPORT_MODE_TODAY) && ((AppShared.ReportMode != AppShared.REPORT_MODE_CUSTOM_DAY) || (CustomDayOption != CustomDayDay))) {
                    // Drops the previous graph so views don't pile up when the report is
                    // recomputed.
                    layoutGraph.removeAllViews();
                    MyReportGraph graph = new MyReportGraph(AppShared.gContext);
                    // Sizes the graph to layoutGraph's current measured size, so it depends on
                    // that layout having been laid out already.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutGraph.getWidth(), layoutGraph.getHeight(), Gravity.FILL);
                    params.setMargins(0, 0, 0, 0);
                    graph.setLayoutParams(params);
                    // Only custom windows need explicit bounds and a "month" or "year" label; the
                    // fixed modes pass neither.
                    if (AppShared.ReportMode == AppShared.REPORT_MODE_CUSTOM_DAY) {
                        String s = (CustomDayOption == CustomDayMonth) ? "month" : "year";
                        graph.SetCustomDateOption(mCalendarFrom, mCalendar, s);
                    }
                    layoutGraph.addView(graph);
                }
            }
            @Override
            public void ReportSaveResult(Boolean result) {
                if (result) {
                    // LastReportPath is set by getReportImageAndSave before writing, so on success
                    // it names the file just saved.
                    Snackbar.make(fab, "Report saved at " + AppShared.LastReportPath, Snackbar.LENGTH_LONG).setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(AppShared.LastReportPath);
                            Uri path = Uri.fromFile(file);
                            // Takes the MIME type from the file's extension (.jpg here) so the
                            // chooser offers image viewers.
                            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, mimeType);
                            AppShared.gContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
                        }
                    }).show();
                } else {
                    Snackbar.make(fab, "Report save failed, please try again.", Snackbar.LENGTH_LONG).show();
                }
            }
        };
        GeneralHelper.LoadDiaryAllItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // With no container there is nothing to attach to, so no view is built and none of the
        // static view fields are set.
        if (container == null) return null;
        v = inflater.inflate(R.layout.fragment_diary_report, container, false);
        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new save task; nothing stops a second save while one is still
                // running.
                new SaveReportTask().execute();
            }
        });

        scrollViewReport = (ScrollView)v.findViewById(R.id.scrollViewReport);
        // Scrolls back to the top after every layout pass, so rebuilding the grid or graph never
        // leaves the report scrolled part way down.
        scrollViewReport.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollViewReport.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        layoutHeader = (LinearLayout)v.findViewById(R.id.layoutReportMain);
        layoutGraphMain = (LinearLayout)v.findViewById(R.id.layoutReportGraph);
        layoutGraph = (LinearLayout)v.findViewById(R.id.layoutGraph);
        layoutDetails = (LinearLayout)v.findViewById(R.id.layoutReportDetails);
        gridViewDetails = (GridView)v.findViewById(R.id.gridViewDetails);

        textViewReportDate = (TextView)v.findViewById(R.id.textViewReportDate);
        textViewReportValue = (TextView)v.findViewById(R.id.textViewReportValueToday);
        textViewReportDow = (TextView)v.findViewById(R.id.textViewReportDow);

        layoutCustomDayOption = (LinearLayout)v.findViewById(R.id.layoutCustomDayOptions);
        textViewCustomOptionDay = (TextView)v.findViewById(R.id.textViewCustomeDayDay);
        textViewCustomOptionMonth = (TextView)v.findViewById(R.id.textViewCustomDayMonth);
        textViewCustomOptionYear = (TextView)v.findViewById(R.id.textViewCustomDayYear);

        // Each of the three option taps sets the span, recolours the option row and recomputes the
        // window with the date already picked.
        textViewCustomOptionDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDayOption = CustomDayDay;
                SetCustomDayOptionUi();
                SetReportDate();
            }
        });

        textViewCustomOptionMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDayOption = CustomDayMonth;
                SetCustomDayOptionUi();
                SetReportDate();
            }
        });

        textViewCustomOptionYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDayOption = CustomDayYear;
                SetCustomDayOptionUi();
                SetReportDate();
            }
        });

        // Fixes the option row's colours and visibility before the first report is computed.
        SetCustomDayOptionUi();

        // The first call in a process finds mCalendar null and switches to Today before computing
        // anything.
        SetReportDate();
        return v;
    }

    @Override
    public void onResume() {
        // The flag is cleared before reloading, so a reload that throws is not retried on the next
        // resume.
        try {
            if (AppShared.ReloadDiaries) {
                AppShared.ReloadDiaries = false;
                GeneralHelper.LoadDiaryAllItems();
                SetReportDate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.app_fragment_report, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The calendar item only opens the picker; the report is recomputed once a date is chosen.
        // Every other item recomputes at once.
        int id = item.getItemId();
        if (id == R.id.action_calendar) {
            AppShared.ReportMode = AppShared.REPORT_MODE_CUSTOM_DAY;
            ActionCalendar();
        } else if (id == R.id.action_today) {
            AppShared.ReportMode = AppShared.REPORT_MODE_TODAY;
            SetReportDate();
        } else if (id == R.id.action_7days) {
            AppShared.ReportMode = AppShared.REPORT_MODE_7DAYS;
            SetReportDate();
        } else if (id == R.id.action_28days) {
            AppShared.ReportMode = AppShared.REPORT_MODE_28DAYS;
            SetReportDate();
        } else if (id == R.id.action_this_month) {
            AppShared.ReportMode = AppShared.REPORT_MODE_THIS_MONTH;
            SetReportDate();
        } else if (id == R.id.action_this_year) {
            AppShared.ReportMode = AppShared.REPORT_MODE_THIS_YEAR;
            SetReportDate();
        }
        // Runs for every item, so the option row appears or hides as soon as the mode changes.
        SetCustomDayOptionUi();
        // Returns true for every item, including ids that none of the branches match.
        return true;
    }

    /**
     * Greys all three options and then colours only the selected one, so exactly one stands out.
     * The row is shown only in custom mode.
     */
    private void SetCustomDayOptionUi() {
        try {
            if (AppShared.ReportMode == AppShared.REPORT_MODE_CUSTOM_DAY) {
                textViewCustomOptionDay.setTextColor(AppShared.gResources.getColor(R.color.bw80));
                textViewCustomOptionMonth.setTextColor(AppShared.gResources.getColor(R.color.bw80));
                textViewCustomOptionYear.setTextColor(AppShared.gResources.getColor(R.color.bw80));
                if (CustomDayOption == CustomDayDay) {
                    textViewCustomOptionDay.setTextColor(AppShared.gResources.getColor(R.color.colorPrimaryDark));
                } else if (CustomDayOption == CustomDayMonth) {
                    textViewCustomOptionMonth.setTextColor(AppShared.gResources.getColor(R.color.colorPrimaryDark));
                } else if (CustomDayOption == CustomDayYear) {
                    textViewCustomOptionYear.setTextColor(AppShared.gResources.getColor(R.color.colorPrimaryDark));
                }
                layoutCustomDayOption.setVisibility(View.VISIBLE);
            } else {
                layoutCustomDayOption.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out the window for the current mode, then sets AppShared.ReportDateFrom/To (Date) and
     * DiaryDateFrom/To (int keys), refreshes the header and starts loading. Windows: Today is one
     * day; 7 and 28 days end today; this month runs from the 1st to the last day; this year from 1
     * January to 31 December; custom covers the picked day, its month or its year.
     */
    private void SetReportDate() {
        try {
            // First run only: both ends start at today and the mode is forced to Today, whatever
            // mode was set before.
            if (mCalendar == null) {
                AppShared.ReportMode = AppShared.REPORT_MODE_TODAY;
                mCalendar = Calendar.getInstance();
                mYear = mCalendar.get(Calendar.YEAR);
                mMonth = mCalendar.get(Calendar.MONTH);
                mDay = mCalendar.get(Calendar.DATE);
                mDow = mCalendar.get(Calendar.DAY_OF_WEEK);

                mCalendarFrom = Calendar.getInstance();
                mYearFrom = mCalendarFrom.get(Calendar.YEAR);
                mMonthFrom = mCalendarFrom.get(Calendar.MONTH);
                mDayFrom = mCalendarFrom.get(Calendar.DATE);
                mDowFrom = mCalendarFrom.get(Calendar.DAY_OF_WEEK);
            }

            // Custom mode rebuilds the end date from the picked date; every other mode starts from
            // the current moment.
            if (AppShared.ReportMode == AppShared.REPORT_MODE_CUSTOM_DAY) {
                mYear = mYearCustom;
                mMonth = mMonthCustom;
                mDay = mDayCustom;
                mCalendar.set(mYear, mMonth, mDay);
            } else {
                mCalendar = Calendar.getInstance();
                mYear = mCalendar.get(Calendar.YEAR);
                mMonth = mCalendar.get(Calendar.MONTH);
                mDay = mCalendar.get(Calendar.DATE);
                mDow = mCalendar.get(Calendar.DAY_OF_WEEK);
            }

            mDow = mCalendar.get(Calendar.DAY_OF_WEEK);
            // The deprecated Date constructor takes years since 1900 and a zero-based month.
            // AppShared.gDate stays the diary's date; the report keeps its own in ReportDateTo.
            AppShared.ReportDateTo = new Date(mYear - 1900, mMonth, mDay);

            // Keys are year, then the zero-based month in two digits, then the day in two digits.
            // For 5 February 2024, Calendar gives month 1, so the key is 20240105.
            String m = (mMonth < 10) ? "0" + mMonth : String.valueOf(mMonth);
            String d = (mDay < 10) ? "0" + mDay : String.valueOf(mDay);

            AppShared.DiaryDateTo = Integer.parseInt(mYear + m + d);
            Log.i("DBG", "DiaryDateTo: " + String.valueOf(AppShared.DiaryDateTo));
            // The start date is rebuilt from today on every run, and each mode below moves it to
            // its own first day.
            mCalendarFrom = Calendar.getInstance();

            if ((AppShared.ReportMode != AppShared.REPORT_MODE_TODAY)) {
                // set report day 'from' based on report mode
                if (AppShared.ReportMode == AppShared.REPORT_MODE_CUSTOM_DAY) {
                    if (CustomDayOption == CustomDayDay) {
                        // The start and end of the window are the same Calendar object here, so
                        // both keys come out as the picked day.
                        mCalendarFrom = mCalendar;
                    } else if (CustomDayOption == CustomDayMonth) {
                        mCalendarFrom.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
                        mCalendarFrom.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
                        mCalendarFrom.set(Calendar.DAY_OF_MONTH, 1);
                        // Number of days in the picked month. For February 2024 this is 29, giving
                        // DiaryDateTo 2024 + "01" + "29" = 20240129.
                        int days = mCalendarFrom.getActualMaximum(Calendar.DAY_OF_MONTH);
                        mCalendar.set(Calendar.DATE, days);
                        AppShared.DiaryDateTo = Integer.parseInt(mYear + m + String.valueOf(days));
                        Log.i("DBG", "DiaryDateTo: " + String.valueOf(AppShared.DiaryDateTo));
                    } else if (CustomDayOption == CustomDayYear) {
                        mCalendarFrom.set(Calendar.MONTH, 0);
                        mCalendarFrom.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
                        // Day 1 of the year, then the year's last day (365 or 366) on mCalendar,
                        // which lands on 31 December.
                        mCalendarFrom.set(Calendar.DAY_OF_YEAR, 1);
                        int days = mCalendarFrom.getActualMaximum(Calendar.DAY_OF_YEAR);
                        mCalendar.set(Calendar.DAY_OF_YEAR, days);
                        days = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        // The end is always December, whose zero-based key month is 11; days is
                        // 31, so 2024 gives 20241131.
                        AppShared.DiaryDateTo = Integer.parseInt(mYear + "11" + String.valueOf(days));
                        Log.i("DBG", "DiaryDateTo: " + String.valueOf(AppShared.DiaryDateTo));
                    }
                } else if (AppShared.ReportMode == AppShared.REPORT_MODE_7DAYS) {
                    // Minus 6 days gives 7 days counting today. Example: ending 5 February 2024,
                    // the start is 30 January, key 20240030.
                    mCalendarFrom.add(Calendar.DAY_OF_YEAR, -6);
                } else if (AppShared.ReportMode == AppShared.REPORT_MODE_28DAYS) {
                    // Minus 27 days gives 28 days counting today.
                    mCalendarFrom.add(Calendar.DAY_OF_YEAR, -27);
                } else if (AppShared.ReportMode == AppShared.REPORT_MODE_THIS_MONTH) {
                    // The window runs from the 1st of the current month, and mCalendar moves to
                    // its last day so the end key covers the whole month.
                    mCalendarFrom.set(Calendar.DAY_OF_MONTH, 1);
                    int days = mCalendarFrom.getActualMaximum(Calendar.DAY_OF_MONTH);
                    mCalendar.set(Calendar.DAY_OF_MONTH, days);
                    mYear = mCalendar.get(Calendar.YEAR);
                    mMonth = mCalendar.get(Calendar.MONTH);
                    mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                    m = (mMonth < 10) ? "0" + mMonth : String.valueOf(mMonth);
                    d = String.valueOf(days);
                    AppShared.DiaryDateTo = Integer.parseInt(mYear + m + d);
                    Log.i("DBG", "DiaryDateTo: " + String.valueOf(AppShared.DiaryDateTo));
                } else if (AppShared.ReportMode == AppShared.REPORT_MODE_THIS_YEAR) {
                    // This year runs from 1 January to the last day of the year; in the zero-based
                    // key December is "11" and its last day 31, as in the calendar's Year option.
                    mCalendarFrom.set(Calendar.MONTH, 0);
                    // Moves the start to 1 January of the current year.
                    mCalendarFrom.set(Calendar.DAY_OF_YEAR, 1);
                    int days = mCalendarFrom.getActualMaximum(Calendar.DAY_OF_YEAR);
                    // Moves the end date to the year's last day of the year, 31 December.
                    mCalendar.set(Calendar.DAY_OF_YEAR, days);
                    mYear = mCalendar.get(Calendar.YEAR);
                    mMonth = mCalendar.get(Calendar.MONTH);
                    mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                    m = "11";
                    d = String.valueOf(mDay);
                    AppShared.DiaryDateTo = Integer.parseInt(mYear + m + d);
                    Log.i("DBG", "DiaryDateTo: " + String.valueOf(AppShared.DiaryDateTo));
                }
            }

            // Date To
            mYear = mCalendar.get(Calendar.YEAR);
            // Rereads the end calendar after the mode changes above, so ReportDateTo shows the end
            // of the window rather than the starting date.
            mMonth = mCalendar.get(Calendar.MONTH);
            mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            AppShared.ReportDateTo = new Date(mYear - 1900, mMonth, mDay);

            // Date From
            mYearFrom = mCalendarFrom.get(Calendar.YEAR);
            mMonthFrom = mCalendarFrom.get(Calendar.MONTH);
            mDayFrom = mCalendarFrom.get(Calendar.DAY_OF_MONTH);
            mDowFrom = mCalendarFrom.get(Calendar.DAY_OF_WEEK);
            // The deprecated Date constructor again takes years since 1900 and a zero-based month.
            AppShared.ReportDateFrom = new Date(mYearFrom - 1900, mMonthFrom, mDayFrom);

            mDowFrom = mCalendarFrom.get(Calendar.DAY_OF_WEEK);
            // Same padding as the end key, so a start of 1 March 2024 gives 20240201.
            String mFrom = (mMonthFrom < 10) ? "0" + mMonthFrom : String.valueOf(mMonthFrom);
            String dFrom = (mDayFrom < 10) ? "0" + mDayFrom : String.valueOf(mDayFrom);
            AppShared.DiaryDateFrom = Integer.parseInt(mYearFrom + mFrom + dFrom);
            Log.i("DBG", "DiaryDateFrom: " + String.valueOf(AppShared.DiaryDateFrom));

            SetReportDateUi();

            // start data loading task
            new LoadReportDataTask().execute(String.valueOf(AppShared.DiaryDateFrom), String.valueOf(AppShared.DiaryDateTo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the picker at the current end date. The mode is already set to custom, but nothing is
     * recomputed until a date is set.
     */
    private void ActionCalendar() {
        try {
            AppShared.ReportMode = AppShared.REPORT_MODE_CUSTOM_DAY;
            DatePickerDialog datePickerDialog = new DatePickerDialog(AppShared.gContext, mDateSetListener, mYear, mMonth, mDay);
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the picked date both as the current end date and as the custom date, which
     * SetReportDate copies back into the end date whenever the mode is custom.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            mYearCustom = mYear;
            mMonthCustom = mMonth;
            mDayCustom = mDay;
            SetReportDate();
        }
    };

    /**
     * Shows one date and its weekday for single-day windows; otherwise it shows a "from - to"
     * range with a span label and makes the graph area visible.
     */
    private void SetReportDateUi() {
        try {
            String dFrom = GeneralHelper.GetReportDateString(AppShared.ReportDateFrom);
            String dTo = GeneralHelper.GetReportDateString(AppShared.ReportDateTo);
            String dow = GeneralHelper.GetDayOfWeekString(AppShared.ReportDateTo);

            if (AppShared.ReportMode == AppShared.REPORT_MODE_TODAY) {
                textViewReportDate.setText(dTo);
                textViewReportDow.setText(dow);
                layoutGraphMain.setVisibility(View.GONE);
            } else if (AppShared.ReportMode == AppShared.REPORT_MODE_CUSTOM_DAY) {
                if (CustomDayOption == CustomDayDay) {
                    textViewReportDate.setText(dTo);
                    textViewReportDow.setText(dow);
                    layoutGraphMain.setVisibility(View.GONE);
                } else if (CustomDayOption == CustomDayMonth) {
                    textViewReportDate.setText(dFrom + " - " + dTo);
                    textViewReportDow.setText("Month");
                    layoutGraphMain.setVisibility(View.VISIBLE);
                } else if (CustomDayOption == CustomDayYear) {
                    textViewReportDate.setText(dFrom + " - " + dTo);
                    textViewReportDow.setText("Year");
                    layoutGraphMain.setVisibility(View.VISIBLE);
                }
            } else if (AppShared.ReportMode == AppShared.REPORT_MODE_7DAYS) {
                textViewReportDate.setText(dFrom + " - " + dTo);
                textViewReportDow.setText("7 Days");
                layoutGraphMain.setVisibility(View.VISIBLE);
            } else if (AppShared.ReportMode == AppShared.REPORT_MODE_28DAYS) {
                textViewReportDate.setText(dFrom + " - " + dTo);
                textViewReportDow.setText("28 Days");
                layoutGraphMain.setVisibility(View.VISIBLE);
            } else if (AppShared.ReportMode == AppShared.REPORT_MODE_THIS_MONTH) {
                textViewReportDate.setText(dFrom + " - " + dTo);
                textViewReportDow.setText("Month");
                layoutGraphMain.setVisibility(View.VISIBLE);
            } else if (AppShared.ReportMode == AppShared.REPORT_MODE_THIS_YEAR) {
                textViewReportDate.setText(dFrom + " - " + dTo);
                textViewReportDow.setText("Year");
                layoutGraphMain.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one value per diary item with rate 0, then replaces each rate with that item's
     * average over the loaded rows. The overall value is the mean of the positive averages only.
     * Example: averages 3.5, 0 and 4.5 give (3.5 + 4.5) / 2 = 4.0, shown as "4.0".
     */
    private void DisplayReportData(ArrayList<DiaryItemValue> data) {
        try {
            float value = 0;
            // Null data, as from a failed query, empties the grid but leaves the header value as
            // it was.
            if (data == null) {
                AppShared.DiaryItemValues = null;
                mItemsAdapter = new DiaryItemsAdapter(null);
                gridViewDetails.setAdapter(mItemsAdapter);
            } else {
                AppShared.DiaryItemValues = new ArrayList<>();
                for(DiaryItem item : AppShared.DiaryAllItems) {
                    DiaryItemValue value1 = new DiaryItemValue();
                    value1.ItemID = item.ItemID;
                    value1.ItemRate = 0f;
                    value1.ImagePath = item.ImagePath;
                    value1.ItemName = item.ItemName;
                    AppShared.DiaryItemValues.add(value1);
                }
                float ratesValueTotal = 0;
                int ratesValueCount = 0;
                for(DiaryItemValue item : AppShared.DiaryItemValues) {
                    item.ItemRate = getDataAverage(item.ItemID, data);
                    if (item.ItemRate > 0) {
                        ratesValueTotal += item.ItemRate;
                        ratesValueCount++;
                    }
                }
                if (ratesValueCount > 0) {
                    value = ratesValueTotal / ratesValueCount;
                } else {
                    value = 0;
                }
                textViewReportValue.setText(String.format("%.1f", value));
                mItemsAdapter = new DiaryItemsAdapter(AppShared.DiaryItemValues);
                gridViewDetails.setAdapter(mItemsAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after a failure, so the report always returns to the top.
            scrollViewReport.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * Averages ItemRate over the rows whose ItemID matches. No matching rows give 0, and an
     * average below 1 is cut to 0. Example: rates 0.5 and 1.0 average 0.75, which becomes 0; rates
     * 3 and 4 give 3.5. Null data throws inside the try, and the method returns 0.
     */
    public static float getDataAverage(int itemID, ArrayList<DiaryItemValue> data) {
        float value = 0;
        try {
            float total = 0;
            int count = 0;
            for (DiaryItemValue item : data) {
                if (item.ItemID == itemID) {
                    count++;
                    total += item.ItemRate;
                }
            }
            if (count == 0) {
                value = 0;
            } else {
                value = total / count;
                if (value < 1) value = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Shows a blocking progress dialog, saves the report image off the UI thread, then reports the
     * outcome through mFragmentEvent and closes the dialog.
     */
    private static class SaveReportTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AppShared.gActivity, null, "Saving...");
        }

        @Override
        protected Boolean doInBackground(Void...params) {
            return getReportImageAndSave();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mFragmentEvent != null) mFragmentEvent.ReportSaveResult(result);
            progressDialog.dismiss();
        }
    }

    /**
     * Draws the scroll view's content onto a bitmap and writes it as JPEG at quality 95 to
     * RootFolder/report/<yyyy-MM-dd>/<millis>_<mode string>.jpg. It returns false if the dated
     * folder can't be created, the file can't be opened or compression fails.
     */
    private static boolean getReportImageAndSave() {
        boolean result = true;
        Bitmap result_bmp = null;
        FileOutputStream out = null;
        try {
            View v = scrollViewReport.getChildAt(0);
            int w = v.getWidth();
            int h = v.getHeight();
            // The bitmap has the full content size, not just the visible part, so a long report is
            // captured whole.
            result_bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(result_bmp);
            // Fills the background before drawing, because JPEG has no alpha and transparent
            // pixels would otherwise come out black.
            c.drawColor(AppShared.gResources.getColor(R.color.bwee));
            v.draw(c);
            Date dt = new Date(System.currentTimeMillis());
            String todayFolder = DateFormat.format("yyyy-MM-dd", dt).toString();

            result = GeneralHelper.CheckAndCreateSubFolder(AppShared.RootFolder + "report/", todayFolder);
            if (!result) return result;

            String name = "";
            name += String.valueOf(System.currentTimeMillis());
            name += "_" + getReportModeString();

            // Stored before writing, so a failed write leaves LastReportPath naming a file that
            // may not exist.
            AppShared.LastReportPath = AppShared.RootFolder + "report/" + todayFolder + "/" + name + ".jpg";
            out = new FileOutputStream(AppShared.LastReportPath);
            result = result_bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (result_bmp != null) {
                if (!result_bmp.isRecycled()) result_bmp.recycle();
            }
        }
        return result;
    }

    /**
     * Single-day modes, including every custom span, use only the end key. Other modes use
     * "from-to": for a 7-day report ending 5 February 2024 that is "20240030-20240105".
     */
    private static String getReportModeString() {
        String s = "";
        try {
            if ((AppShared.ReportMode == AppShared.REPORT_MODE_TODAY) || (AppShared.ReportMode == AppShared.REPORT_MODE_CUSTOM_DAY)) {
                s = String.valueOf(AppShared.DiaryDateTo);
            } else {
                s = String.valueOf(AppShared.DiaryDateFrom) + "-" + String.valueOf(AppShared.DiaryDateTo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Binds one grid cell per item value. A null list counts as empty, so the grid shows no cells.
     */
    private class DiaryItemsAdapter extends BaseAdapter {
        private ArrayList<DiaryItemValue> mItemValues;
        /**
         * Holds the holder of the view bound most recently; each getView call replaces it before
         * use.
         */
        private ViewHolder mHolder;

        private  DiaryItemsAdapter(ArrayList<DiaryItemValue> itemValues) {
            mItemValues = itemValues;
        }

        @Override
        public int getCount() {
            return mItemValues == null ? 0 : mItemValues.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItemValues.get(position).ItemID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // A fresh cell is inflated and its child views are looked up once and stored in
                // the tag. Recycled cells reuse that tag.
                v = LayoutInflater.from(AppShared.gActivity).inflate(R.layout.layout_diary_report_list_item, parent, false);
                mHolder = new ViewHolder();
                mHolder.Position = position;
                mHolder.ItemImage = (ImageView)v.findViewById(R.id.imageViewItem);
                mHolder.Name = (TextView)v.findViewById(R.id.textViewItemName);
                mHolder.Value1 = (ImageView)v.findViewById(R.id.imageViewValue1);
                mHolder.Value2 = (ImageView)v.findViewById(R.id.imageViewValue2);
                mHolder.Value3 = (ImageView)v.findViewById(R.id.imageViewValue3);
                mHolder.Value4 = (ImageView)v.findViewById(R.id.imageViewValue4);
                mHolder.Value5 = (ImageView)v.findViewById(R.id.imageViewValue5);
                v.setTag(mHolder);
            } else {
                mHolder = (ViewHolder)v.getTag();
            }
            DiaryItemValue item = mItemValues.get(position);
            if (item != null) {
                mHolder.Id = item.ItemID;
                mHolder.Name.setText(item.ItemName);
                // Decodes the item's picture at full size (inSampleSize 1) every time a cell is
                // bound. An empty path falls back to the launcher icon.
                if (item.ImagePath.length() > 0) {
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = 1;
                    Bitmap ItemPicture = BitmapFactory.decodeFile(item.ImagePath, options2);
                    mHolder.ItemImage.setImageBitmap(ItemPicture);
                } else {
                    mHolder.ItemImage.setImageResource(R.mipmap.ic_launcher);
                }
                setItemRate(mHolder, item.ItemRate);
            }
            return v;
        }

        /**
         * Shows the rate as five icons, each empty, half or full. Full needs rate >= n; half needs
         * rate >= n - 0.5 for icons 2 to 5, and 0 < rate < 1 for the first. Example: 3.5 shows
         * three full, one half and one empty; 1.2 shows only the first icon full.
         */
        private void setItemRate(ViewHolder holder, float rate) {
            try {
                // Clears all five icons first, because a recycled cell still shows the previous
                // item's rating.
                holder.Value1.setImageResource(R.drawable.ic_action_not_important);
                holder.Value2.setImageResource(R.drawable.ic_action_not_important);
                holder.Value3.setImageResource(R.drawable.ic_action_not_important);
                holder.Value4.setImageResource(R.drawable.ic_action_not_important);
                holder.Value5.setImageResource(R.drawable.ic_action_not_important);
                if (rate > 0 && rate < 1) holder.Value1.setImageResource(R.drawable.ic_action_half_important);
                if (rate >= 1) holder.Value1.setImageResource(R.drawable.ic_action_important);
                if (rate >= 1.5 && rate < 2) holder.Value2.setImageResource(R.drawable.ic_action_half_important);
                if (rate >= 2) holder.Value2.setImageResource(R.drawable.ic_action_important);
                if (rate >= 2.5 && rate < 3) holder.Value3.setImageResource(R.drawable.ic_action_half_important);
                if (rate >= 3) holder.Value3.setImageResource(R.drawable.ic_action_important);
                if (rate >= 3.5 && rate < 4) holder.Value4.setImageResource(R.drawable.ic_action_half_important);
                if (rate >= 4) holder.Value4.setImageResource(R.drawable.ic_action_important);
                if (rate >= 4.5 && rate < 5) holder.Value5.setImageResource(R.drawable.ic_action_half_important);
                if (rate >= 5) holder.Value5.setImageResource(R.drawable.ic_action_important);
                holder.Value1.invalidate();
                holder.Value2.invalidate();
                holder.Value3.invalidate();
                holder.Value4.invalidate();
                holder.Value5.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches a grid cell's child views in its tag, so recycled cells skip the findViewById calls.
     */
    public class ViewHolder
    {
        /**
         * Set only when the cell view is first inflated, not on later rebinds.
         */
        public int Position;
        public int Id;
        public ImageView ItemImage;
        public TextView Name;
        public ImageView Value1;
        public ImageView Value2;
        public ImageView Value3;
        public ImageView Value4;
        public ImageView Value5;
    }

    // get report data (async task)
    private static class LoadReportDataTask extends AsyncTask<String, String, ArrayList<DiaryItemValue>> {
        /**
         * Shown on AppShared.gContext, not on the fragment's own context.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AppShared.gContext, null, "Loading...");
        }

        @Override
        protected ArrayList<DiaryItemValue> doInBackground(String... params) {
            ArrayList<DiaryItemValue> result = null;
            String dateFrom = params[0];
            String dateTo = params[1];
            try {
                DataHelper db = new DataHelper(AppShared.gContext);
                result = db.selectDiaryDataForReport(dateFrom, dateTo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<DiaryItemValue> result) {
            // Both branches store the result as it is, so ReportValues becomes null after a failed
            // load.
            if (result == null) {
                AppShared.ReportValues = null;
            } else {
                AppShared.ReportValues = result;
            }
            // Updates the report before closing the dialog, so the dialog stays up while the grid
            // and graph are rebuilt.
            if (mFragmentEvent != null) mFragmentEvent.ReportDataReady(result);
            progressDialog.dismiss();
        }
    }
}
