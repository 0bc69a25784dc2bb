/*
 * Shows the diary items for one selected day in a grid, where each item gets a one-to-five star
 * rating and a short note. The day is held in static fields and turned into an integer key,
 * DiaryDate. GeneralHelper loads the items and that day's value rows into AppShared lists using
 * that key. Each list rebuild creates a DiaryItemsAdapter, which pairs every item with its value
 * row and saves a default row for any item that lacks one. The today menu action, the date picker
 * behind the floating button, and the AppShared.ReloadDiaries flag checked in onResume all reload
 * the lists and refresh the grid, the weekday label, AppShared.gDate and the splash date. The sort
 * action cycles the grid through load order, name ascending and name descending.
 */
package com.velleren.touchdiary.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velleren.touchdiary.AppSplash;
import com.velleren.touchdiary.R;
import com.velleren.touchdiary.classes.DataHelper;
import com.velleren.touchdiary.classes.DiaryItem;
import com.velleren.touchdiary.classes.DiaryItemValue;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Most state lives in static fields, so a new instance from newInstance continues with the date,
 * sort mode and views left by the previous one in the same process.
 */
public class FragmentDailyDiary extends Fragment {

    /**
     * Holds the note dialog that is currently open, so ActionNote can dismiss it before opening
     * another one.
     */
    private static Dialog dialogEdit = null;
    private static String newComments = "";
    /**
     * Sort mode: 0 keeps the order GeneralHelper loaded, 1 sorts by name ascending, 2 sorts by
     * name descending.
     */
    private static int mSort = 0;

    /**
     * mYear, mMonth and mDay hold the selected date in Calendar form, where the month counts from
     * 0. They seed the date picker and fill the date fields of new value rows.
     */
    private static Integer mYear;
    private static Integer mMonth;
    private static Integer mDay;
    private static Integer mDow;
    private static TextView dow = null;
    /**
     * Integer key for the selected day. It is passed to LoadDiaryItemValues and stored in each
     * value row created here.
     */
    private static int DiaryDate;
    /**
     * A null calendar tells LoadDiaryDate to reset to today. onDateSet calls calendar.set without
     * a null check, so it relies on LoadDiaryDate having run first, which onCreate ensures.
     */
    private static Calendar calendar = null;
    private static DiaryItem mDiaryItem = null;
    private static GridView mGridView;
    private DiaryItemsAdapter mItemsAdapter;

    public FragmentDailyDiary() {
    }

    public static FragmentDailyDiary newInstance() {
        return new FragmentDailyDiary();
    }

    /**
     * Runs only while calendar is null, so repeated calls keep a picked date. The key is built by
     * string concatenation of the year with the month and day, each padded to two digits, and then
     * parsed as an int.
     */
    private void LoadDiaryDate() {
        try {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
                mDow = calendar.get(Calendar.DAY_OF_WEEK);
                String sDay = "";
                String sMonth = "";
                // Padding keeps the key a fixed eight digits. Month index 2 becomes "02" and day
                // 15 stays "15", giving the year followed by "0215". Month index 11 is used as
                // "11" unchanged.
                if (mMonth < 10) {
                    sMonth = "0" + mMonth;
                } else {
                    sMonth = String.valueOf(mMonth);
                }
                if (mDay < 10) {
                    sDay = "0" + mDay;
                } else {
                    sDay = String.valueOf(mDay);
                }
                DiaryDate = Integer.parseInt(mYear + sMonth + sDay);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        LoadDiaryDate();
        GeneralHelper.LoadDiaryAllItems();
        GeneralHelper.LoadDiaryItemValues(DiaryDate);
    }

    @Override
    public void onResume() {
        try {
            if (AppShared.ReloadDiaries) {
                AppShared.ReloadDiaries = false;
                calendar = null;
                LoadDiaryDate();
                GeneralHelper.LoadDiaryAllItems();
                GeneralHelper.LoadDiaryItemValues(DiaryDate);
                ListDiaryItems();
                AppShared.gDate = new Date();
                dow.setText(GeneralHelper.GetDayOfWeekString(AppShared.gDate));
                AppSplash.SetDiaryDate(AppShared.gDate);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.app_fragment_diary, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sort) {
            sortDiaryItems();
            return true;
        } else if (id == R.id.action_today) {
            calendar = null;
            LoadDiaryDate();
            GeneralHelper.LoadDiaryAllItems();
            GeneralHelper.LoadDiaryItemValues(DiaryDate);
            ListDiaryItems();
            AppShared.gDate = new Date();
            dow.setText(GeneralHelper.GetDayOfWeekString(AppShared.gDate));
            AppSplash.SetDiaryDate(AppShared.gDate);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        final View v = inflater.inflate(R.layout.fragment_daily_diary, container, false);
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionCalendar();
            }
        });
        dow = (TextView) v.findViewById(R.id.textViewDow);
        dow.setText(GeneralHelper.GetDayOfWeekString(AppShared.gDate));
        mGridView = (GridView) v.findViewById(R.id.gridViewDiaryItems);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The grid is filled here, after onCreateView has assigned mGridView, which ListDiaryItems
        // needs.
        ListDiaryItems();
    }

    /**
     * Opens the picker at the currently selected date. AppShared.gContext is used as the dialog's
     * context.
     */
    private void ActionCalendar() {
        try {
            DatePickerDialog datePickerDialog = new DatePickerDialog(AppShared.gContext, mDateSetListener,
                    mYear, mMonth, mDay);
            datePickerDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private DatePickerDialog.OnDateSetListener
            mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // calendar.set is used only to read back the weekday of the picked date into mDow.
            calendar.set(mYear, mMonth, mDay);
            mDow = calendar.get(Calendar.DAY_OF_WEEK);
            String sDay = "";
            String sMonth = "";
            if (mMonth < 10) {
                sMonth = "0" + mMonth;
            } else {
                sMonth = String.valueOf(mMonth);
            }
            if (mDay < 10) {
                sDay = "0" + mDay;
            } else {
                sDay = String.valueOf(mDay);
            }
            DiaryDate = Integer.parseInt(mYear + sMonth + sDay);
            Log.i("DBG", String.valueOf(DiaryDate));
            GeneralHelper.LoadDiaryAllItems();
            GeneralHelper.LoadDiaryItemValues(DiaryDate);
            ListDiaryItems();
            // This Date constructor takes years counted from 1900 and a month counted from 0,
            // hence mYear - 1900 and the unchanged mMonth.
            AppShared.gDate = new Date(mYear - 1900, mMonth, mDay);
            dow.setText(GeneralHelper.GetDayOfWeekString(AppShared.gDate));
            AppSplash.SetDiaryDate(AppShared.gDate);
        }
    };

    /**
     * Returns the first row whose ItemID matches id. When none matches, it builds a default row
     * for the selected day with rate 1 and an empty comment, and saves it. The row is added to
     * AppShared.DiaryItemValues only if the save succeeds, but it is returned either way, so every
     * item gets a non-null ItemValues.
     */
    private DiaryItemValue findItemValues(int id, ArrayList<DiaryItemValue> itemValues) {
        DiaryItemValue values = null;
        for (DiaryItemValue value : itemValues) {
            if (value.ItemID == id) {
                values = value;
                break;
            }
        }
        if (values == null) {
            values = new DiaryItemValue();
            values.DiaryDate = DiaryDate;
            values.Year = mYear;
            values.Month = mMonth;
            values.Day = mDay;
            values.ItemID = id;
            values.ItemRate = 1f;
            values.ItemComment = "";
            boolean success = InsertUpdateDiaryItemValue(values);
            if (success) {
                AppShared.DiaryItemValues.add(values);
            }
        }
        return values;
    }

    /**
     * Opens a DataHelper for each call and closes it afterwards. It returns the database call's
     * success flag. The rate is passed as longValue(), which drops any fraction; the rates set
     * here are whole numbers from 1 to 5.
     */
    private boolean InsertUpdateDiaryItemValue(DiaryItemValue val) {
        boolean retValue = false;
        DataHelper db = new DataHelper(AppShared.gContext);
        retValue = db.InsertUpdateDiaryItemValue(val.DiaryDate, val.Year, val.Month, val.Day, val.ItemID, val.ItemRate.longValue(), val.ItemComment);
        db.CloseDatabase();
        return retValue;
    }

    /**
     * The in-memory rate changes before the save, and goes back to the stored rate if the save
     * fails.
     */
    private void ActionRateChange(DiaryItem item, Float rate) {
        try {
            Float oldRate = item.ItemValues.ItemRate;
            item.ItemValues.ItemRate = rate;
            if (!InsertUpdateDiaryItemValue(item.ItemValues)) {
                item.ItemValues.ItemRate = oldRate;
                Toast.makeText(AppShared.gContext, "Failed to update rate, please try again.", Toast.LENGTH_LONG).show();
            }
            // The adapter is notified after both success and failure, so the stars redraw from
            // whichever rate was kept.
            mItemsAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a full-screen translucent dialog to edit one item's note. Accepted text is written to
     * the item's value row and saved.
     */
    private void ActionNote(DiaryItem item) {
        try {
            // Dismisses any earlier note dialog, so only one stays open and the static reference
            // points at the visible one.
            if (dialogEdit != null) {
                dialogEdit.dismiss();
                dialogEdit = null;
            }

            dialogEdit = new Dialog(AppShared.gContext, android.R.style.Theme_Translucent_NoTitleBar);
            Window window = dialogEdit.getWindow();
            window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            // An empty BitmapDrawable background, together with the translucent theme, leaves only
            // the inflated layout visible across the full screen.
            window.setBackgroundDrawable(new BitmapDrawable());
            dialogEdit.setCancelable(true);
            dialogEdit.setCanceledOnTouchOutside(true);
            dialogEdit.setContentView(R.layout.dialog_edit_comment);

            final EditText editText = (EditText) dialogEdit.findViewById(R.id.editTextNote);
            String comment = item.ItemValues.ItemComment;
            // newComments starts as the current note and is replaced by the edited text when
            // Update is pressed.
            newComments = comment;
            editText.setText(comment);

            Button btnOk = (Button) dialogEdit.findViewById(R.id.btnUpdate);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the text is checked, so rejected text is not kept
                    // anywhere for the user to fix.
                    dialogEdit.cancel();
                    dialogEdit.dismiss();
                    dialogEdit = null;
                    newComments = editText.getText().toString();
                    // Only notes of 1 to 128 characters are accepted. An empty note or one of 129
                    // characters shows the invalid toast, and the stored comment stays unchanged.
                    if (newComments.length() >= 1 && newComments.length() <= 128) {
                        item.ItemValues.ItemComment = newComments;
                        boolean success = InsertUpdateDiaryItemValue(item.ItemValues);
                        if (!success) {
                            Toast.makeText(AppShared.gContext, "Failed to update note, please try again.", Toast.LENGTH_LONG).show();
                        } else {
                            mItemsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(AppShared.gContext, "Comments (note) is invalid, please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            if (!dialogEdit.isShowing()) {
                dialogEdit.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reapplies the current sort to the shared item list in place, then builds a new adapter,
     * which also attaches the value rows. Mode 0 leaves the list in the order it had, which after
     * a fresh load is the load order.
     */
    private void ListDiaryItems() {
        try {
            if (mSort == 1) {
                Collections.sort(AppShared.DiaryAllItems, new DiaryItemNameAscending());
            } else if (mSort == 2) {
                Collections.sort(AppShared.DiaryAllItems, new DiaryItemNameDescending());
            }
            mItemsAdapter = new DiaryItemsAdapter(AppShared.DiaryAllItems, AppShared.DiaryItemValues);
            mGridView.setAdapter(mItemsAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cycles the mode 0, 1, 2, then back to 0. Sorting rearranges AppShared.DiaryAllItems in
     * place, so mode 0 reloads the lists from GeneralHelper to get back the load order instead of
     * re-sorting.
     */
    private void sortDiaryItems() {
        try {
            mSort++;
            if (mSort > 2) {
                mSort = 0;
            }
            if (mSort == 0) {
                GeneralHelper.LoadDiaryAllItems();
                GeneralHelper.LoadDiaryItemValues(DiaryDate);
                ListDiaryItems();
            } else if (mSort == 1) {
                Collections.sort(AppShared.DiaryAllItems, new DiaryItemNameAscending());
                mItemsAdapter = new DiaryItemsAdapter(AppShared.DiaryAllItems, AppShared.DiaryItemValues);
                mGridView.setAdapter(mItemsAdapter);
            } else if (mSort == 2) {
                Collections.sort(AppShared.DiaryAllItems, new DiaryItemNameDescending());
                mItemsAdapter = new DiaryItemsAdapter(AppShared.DiaryAllItems, AppShared.DiaryItemValues);
                mGridView.setAdapter(mItemsAdapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swapping the arguments of String.compareTo reverses the order. Names are compared by
     * character code, so upper case sorts before lower case.
     */
    public class DiaryItemNameDescending implements Comparator<DiaryItem> {
        @Override
        public int compare(DiaryItem lhs, DiaryItem rhs) {
            return rhs.ItemName.compareTo(lhs.ItemName);
        }
    }

    /**
     * Plain String.compareTo, so ordering is case-sensitive and by character code.
     */
    public class DiaryItemNameAscending implements Comparator<DiaryItem> {
        @Override
        public int compare(DiaryItem lhs, DiaryItem rhs) {
            return lhs.ItemName.compareTo(rhs.ItemName);
        }
    }

    /**
     * Binds diary items to grid rows. The constructor attaches a value row to each item through
     * findItemValues, so building an adapter can write default rows to the database.
     */
    private class DiaryItemsAdapter extends BaseAdapter {

        private ViewHolder mHolder;
        private ArrayList<DiaryItem> mItems;
        private ArrayList<DiaryItemValue> mItemValues;

        private DiaryItemsAdapter(ArrayList<DiaryItem> items, ArrayList<DiaryItemValue> values) {
            super();
            mItems = items;
            mItemValues = values;
            // The loop assigns item.ItemValues on the shared DiaryItem objects themselves, which
            // is what the click handlers and ActionRateChange later read and change.
            for (DiaryItem item : mItems) {
                item.ItemValues = findItemValues(item.ItemID, mItemValues);
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return mItems.get(i).ItemID;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A holder is created only when a row is inflated and is kept in the view's tag.
            // Recycled rows reuse it through getTag.
            View v = view;
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_diary_view_list_item, viewGroup, false);
                mHolder = new ViewHolder();
                mHolder.Position = i;
                mHolder.ItemImage = (ImageView) v.findViewById(R.id.imageViewItem);
                mHolder.Name = (TextView) v.findViewById(R.id.textViewItemName);
                mHolder.Note = (TextView) v.findViewById(R.id.textViewNote);
                mHolder.Value1 = (ImageView) v.findViewById(R.id.imageViewValue1);
                mHolder.Value2 = (ImageView) v.findViewById(R.id.imageViewValue2);
                mHolder.Value3 = (ImageView) v.findViewById(R.id.imageViewValue3);
                mHolder.Value4 = (ImageView) v.findViewById(R.id.imageViewValue4);
                mHolder.Value5 = (ImageView) v.findViewById(R.id.imageViewValue5);
                mHolder.ButtonNote = (ImageView) v.findViewById(R.id.imageViewNote);
                mHolder.Value = (TextView) v.findViewById(R.id.textViewRate);
                v.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) v.getTag();
            }

            final DiaryItem item = mItems.get(i);
            if (item != null) {
                mHolder.Id = item.ItemID;

                // ItemRate is a Float, so a rating of 3 shows as "3.0".
                mHolder.Value.setText(String.valueOf(item.ItemValues.ItemRate));
                mHolder.Name.setText(item.ItemName);
                // An empty ImagePath shows the launcher icon. Otherwise the file is decoded at
                // full size on each bind, because inSampleSize 1 means no downscaling.
                if (item.ImagePath.length() > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    Bitmap ItemPicture = BitmapFactory.decodeFile(item.ImagePath, options);
                    mHolder.ItemImage.setImageBitmap(ItemPicture);
                } else {
                    mHolder.ItemImage.setImageResource(R.mipmap.ic_launcher);
                }
                String comment = item.ItemValues.ItemComment;
                // A null or empty comment shows the placeholder "NOTE" instead of the note text.
                if (comment == null || comment.length() < 1) {
                    mHolder.Note.setText("NOTE");
                } else {
                    mHolder.Note.setText(item.ItemValues.ItemComment);
                }
                setItemRate(mHolder, item.ItemValues.ItemRate);
                // The listeners are set again on every bind, so a recycled row acts on the item it
                // currently shows. Each star passes its own fixed rate from 1 to 5.
                mHolder.Value1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionRateChange(item, 1f);
                    }
                });
                mHolder.Value2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionRateChange(item, 2f);
                    }
                });
                mHolder.Value3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionRateChange(item, 3f);
                    }
                });
                mHolder.Value4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionRateChange(item, 4f);
                    }
                });
                mHolder.Value5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionRateChange(item, 5f);
                    }
                });
                mHolder.ButtonNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionNote(item);
                    }
                });
            }
            return v;
        }

        /**
         * First sets all five stars to the not-important icon, then lights each star whose
         * threshold the rate reaches. For rate 3, stars 1 to 3 are lit and 4 and 5 are not. A rate
         * below 1 lights none.
         */
        private void setItemRate(ViewHolder holder, float rate) {
            try {
                holder.Value1.setImageResource(R.drawable.ic_action_not_important);
                holder.Value2.setImageResource(R.drawable.ic_action_not_important);
                holder.Value3.setImageResource(R.drawable.ic_action_not_important);
                holder.Value4.setImageResource(R.drawable.ic_action_not_important);
                holder.Value5.setImageResource(R.drawable.ic_action_not_important);
                if (rate >= 1f) {
                    holder.Value1.setImageResource(R.drawable.ic_action_important);
                }
                if (rate >= 2f) {
                    holder.Value2.setImageResource(R.drawable.ic_action_important);
                }
                if (rate >= 3f) {
                    holder.Value3.setImageResource(R.drawable.ic_action_important);
                }
                if (rate >= 4f) {
                    holder.Value4.setImageResource(R.drawable.ic_action_important);
                }
                if (rate >= 5f) {
                    holder.Value5.setImageResource(R.drawable.ic_action_important);
                }
                holder.Value1.invalidate();
                holder.Value2.invalidate();
                holder.Value3.invalidate();
                holder.Value4.invalidate();
                holder.Value5.invalidate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Caches the looked-up views of one grid row. Position records the index at which the row was
     * first inflated and is not updated when the row is recycled.
     */
    public class ViewHolder {
        public int Position;
        public int Id;
        public ImageView ItemImage;
        public TextView Name;
        public TextView Note;
        public ImageView Value1;
        public ImageView Value2;
        public ImageView Value3;
        public ImageView Value4;
        public ImageView Value5;
        public ImageView ButtonNote;
        public TextView Value;
        public DiaryItemValue ItemValues;
    }
}
