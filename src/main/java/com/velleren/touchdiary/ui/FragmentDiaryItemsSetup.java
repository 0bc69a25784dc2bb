/*
 * Shows the diary items in a grid and lets the user add, rename and delete them, set or clear an
 * item's picture, and cycle the sort order by name. The items live in the shared list
 * AppShared.DiaryAllItems, which GeneralHelper.LoadDiaryAllItems fills. Each change is written
 * through DataHelper, then ReloadItemsTask reloads the list and ListDiaryItems binds a new
 * DiaryItemsAdapter to the grid. Changing a picture is split across two steps: ActionChangeImage
 * stores the item and a temp path in static fields and opens the file explorer, and
 * onActivityResult then passes the chosen file to processChangeImage. The dialogs, the grid, the
 * sort mode and that pending item are all static, so they are shared by every instance of the
 * fragment.
 */
package com.velleren.touchdiary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velleren.touchdiary.AppFileExplorer;
import com.velleren.touchdiary.R;
import com.velleren.touchdiary.classes.DataHelper;
import com.velleren.touchdiary.classes.DiaryItem;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FragmentDiaryItemsSetup extends Fragment {

    /**
     * Set in onCreateView and read by ListDiaryItems and sortDiaryItems, so both of those must run
     * only after the view has been inflated.
     */
    private static GridView mGridView;

    /**
     * Each Action method dismisses any dialog still held in its field before it builds a new one,
     * so at most one add, one delete and one edit dialog exist at a time.
     */
    private static Dialog dialogAdd = null;
    /**
     * Holds the text last read from the add or edit dialog. The edit dialog also sets it to the
     * current name before showing that name.
     */
    private static String newTitle = "";
    private static Dialog dialogDelete = null;
    private static Dialog dialogEdit = null;

    /**
     * Request codes that onActivityResult matches against the code it receives. Only
     * REQUEST_EXPLORER_FILEPATH is passed to startActivityForResult here, and it is also sent to
     * the explorer in the bundle.
     */
    private static int REQUEST_CAMERA_PHOTO = 1;
    private static int REQUEST_GALLER_PHOTO = 2;
    public static int REQUEST_EXPLORER_FILEPATH = 3;

    /**
     * Set by ActionChangeImage before the explorer opens and read by processChangeImage after it
     * returns. Being static, they keep their values across that round trip.
     */
    private static DiaryItem mDiaryItem = null;
    private static String tempImgPath = "";

    /**
     * Sort mode: 0 keeps the order as loaded, 1 sorts by name ascending and 2 by name descending.
     * sortDiaryItems cycles it, and ListDiaryItems applies it on every rebind.
     */
    private static int mSort = 0;

    /**
     * Lower bound for the power-of-two downsampling in processChangeImage. A picture is halved
     * only while both halves stay at least this size.
     */
    final int PHOTO_WIDTH = 150;
    final int PHOTO_HEIGHT = 150;

    public static FragmentDiaryItemsSetup newInstance() {
        FragmentDiaryItemsSetup f = new FragmentDiaryItemsSetup();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true);

        // Fills AppShared.DiaryAllItems before the view exists, so the first ListDiaryItems call
        // in onViewCreated has data to bind.
        GeneralHelper.LoadDiaryAllItems();
    }

    @Override
    public void onResume() {

        try {
            // The flag is cleared before reloading, so one raised flag causes exactly one reload.
            // The rebind needs mGridView, and any exception is printed and ignored.
            if (AppShared.ReloadDiaries){
                AppShared.ReloadDiaries = false;
                GeneralHelper.LoadDiaryAllItems();
                ListDiaryItems();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.app_fragment_setup, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;
        int id = item.getItemId();

        // The sort action advances the sort cycle, and refresh reloads from the database
        // asynchronously. Any other id falls through to the superclass, whose result becomes the
        // return value.
        if (id == R.id.action_sort) {
            sortDiaryItems();
        }
        else if (id == R.id.action_refresh){
            new ReloadItemsTask().execute();
        }
        else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = null;
        // With no container the fragment has no visible UI, so nothing is inflated and the grid
        // field is left as it was.
        if (container == null) {
            return null;
        }

        v = inflater.inflate(R.layout.fragment_diary_items_setup, container, false);

        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionAddItem();
            }
        });

        mGridView = (GridView) v.findViewById(R.id.gridViewDiaryItems);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding happens here rather than in onCreate because mGridView is only assigned in
        // onCreateView.
        ListDiaryItems();
    }

    //List diary items
    private void ListDiaryItems(){

        try {
            // Sorting is done in place on the shared list. Mode 0 skips sorting and keeps whatever
            // order the last load produced.
            if (mSort == 1) {
                Collections.sort(AppShared.DiaryAllItems, new DiaryItemNameAscending());
            }
            else if (mSort == 2) {
                Collections.sort(AppShared.DiaryAllItems, new DiaryItemNameDescending());
            }

            // The new adapter wraps the same shared list object rather than a copy, so later
            // in-place sorts and image changes are visible after a notify.
            mItemsAdapter = new DiaryItemsAdapter(AppShared.DiaryAllItems);
            mGridView.setAdapter(mItemsAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /////////////////////////////////////////////////////////////////////

    //Add new diary item
    private void ActionAddItem(){

        try {
            if (dialogAdd != null){
                dialogAdd.dismiss();
                dialogAdd = null;
            }

            // A full-screen translucent dialog with no title bar, built on AppShared.gContext.
            // Cancel and touch-outside both close it without adding anything.
            dialogAdd = new Dialog(AppShared.gContext, android.R.style.Theme_Translucent_NoTitleBar);

            Window window = dialogAdd.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            // An empty BitmapDrawable replaces the window background, so only the dialog layout's
            // own content is drawn.
            window.setBackgroundDrawable(new BitmapDrawable());
            dialogAdd.setCancelable(true);
            dialogAdd.setCanceledOnTouchOutside(true);
            dialogAdd.setContentView(R.layout.dialog_add_item);

            final EditText editText = (EditText) dialogAdd.findViewById(R.id.editTextNote);

            Button btnOk = (Button) dialogAdd.findViewById(R.id.btnAdd);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is cleared before the work runs, so a later ActionAddItem finds no
                    // stale dialog to dismiss.
                    dialogAdd.cancel();
                    dialogAdd.dismiss();
                    dialogAdd = null;

                    newTitle = editText.getText().toString();
                    // addNewItem writes only to the database and never touches the in-memory list.
                    // The reload is what makes the new item appear in the grid.
                    boolean success = addNewItem(newTitle);
                    if (success){
                        new ReloadItemsTask().execute();
                    }
                    else {
                        Toast.makeText(AppShared.gContext, "Failed to add new item, please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            if (!dialogAdd.isShowing()) {
                dialogAdd.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses the stored name as follows. A null or empty name becomes "Item-" plus the current
     * time in milliseconds. A name that already exists gets "-" plus that time appended, so "Work"
     * becomes "Work-<millis>". Any other name is kept as typed. Returns true whenever the insert
     * call finishes without throwing, and false if any step throws.
     */
    private static boolean addNewItem(String itemName){

        boolean retValue = false;
        DataHelper db;
        DiaryItem newitem;

        try {

            db = new DataHelper(AppShared.gContext);
            boolean exist = db.itemNameExist(itemName);

            newitem = new DiaryItem();
            if (itemName == null || itemName.length() < 1) {
                newitem.ItemName = "Item-" + String.valueOf(new Date().getTime());
            }
            else {
                if (!exist) {
                    newitem.ItemName = itemName;
                }
                else {
                    newitem.ItemName = itemName + "-" + String.valueOf(new Date().getTime());
                }
            }
            // New items start with no picture, RateIcon 1 and Enabled 1.
            newitem.ImagePath = "";
            newitem.RateIcon = 1;
            newitem.Enabled = 1;
            db.insertItem(newitem.ItemName,newitem.ImagePath,newitem.RateIcon,newitem.Enabled);
            db.CloseDatabase();

            retValue = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retValue;
    }
    //////////////////////////////////////////////////////////////////////////////////

    //Delete diary item
    private void ActionDeleteItem(final DiaryItem item){

        try {
            if (dialogDelete != null){
                dialogDelete.dismiss();
                dialogDelete = null;
            }

            dialogDelete = new Dialog(AppShared.gContext, android.R.style.Theme_Translucent_NoTitleBar);

            Window window = dialogDelete.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new BitmapDrawable());
            dialogDelete.setCancelable(true);
            dialogDelete.setCanceledOnTouchOutside(true);
            dialogDelete.setContentView(R.layout.dialog_delete_item);

            Button btnOk = (Button) dialogDelete.findViewById(R.id.btnAdd);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDelete.cancel();
                    dialogDelete.dismiss();
                    dialogDelete = null;

                    boolean success = deleteItem(item);
                    if (success){
                        new ReloadItemsTask().execute();
                    }
                    else {
                        Toast.makeText(AppShared.gContext, "Failed to delete item, please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            if (!dialogDelete.isShowing()) {
                dialogDelete.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the item row first, and only if that reports success deletes the diary entries
     * stored under the same ItemID. The return value is the item row's result, and it is false if
     * anything throws.
     */
    private static boolean deleteItem(final DiaryItem item){

        boolean retValue = false;
        DataHelper db;

        try {
            db = new DataHelper(AppShared.gContext);

            retValue = db.deleteItem(item.ItemID);
            if (retValue){
                db.deleteDiaryItems(item.ItemID);
                retValue = true;
            }

            db.CloseDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retValue;
    }
    //////////////////////////////////////////////////////////////////

    //Edit diary item
    private void ActionEditItem(final DiaryItem item){

        try {
            if (dialogEdit != null){
                dialogEdit.dismiss();
                dialogEdit = null;
            }

            dialogEdit = new Dialog(AppShared.gContext, android.R.style.Theme_Translucent_NoTitleBar);

            Window window = dialogEdit.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new BitmapDrawable());
            dialogEdit.setCancelable(true);
            dialogEdit.setCanceledOnTouchOutside(true);
            dialogEdit.setContentView(R.layout.dialog_edit_item);


            final EditText editText = (EditText) dialogEdit.findViewById(R.id.editTextName);
            // Seeds both the shared title and the text box with the current name.
            newTitle = item.ItemName;
            editText.setText(newTitle);
            Button btnOk = (Button) dialogEdit.findViewById(R.id.btnAdd);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogEdit.cancel();
                    dialogEdit.dismiss();
                    dialogEdit = null;

                    newTitle = editText.getText().toString();
                    if (newTitle.length() >= 1 && newTitle.length() <= 50){
                        // The shared item object is renamed before updateItem writes it. On
                        // success a full reload then replaces the list.
                        item.ItemName = newTitle;
                        boolean success = updateItem(item);
                        if (success){
                            new ReloadItemsTask().execute();
                        }
                        else {
                            Toast.makeText(AppShared.gContext, "Failed to edit item, please try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(AppShared.gContext, "Item name is invalid, please try again.", Toast.LENGTH_LONG).show();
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
    /////////////////////////////////////////////////////////////////

    //Change image
    private void ActionChangeImage(DiaryItem item){

        try {
            mDiaryItem = item;

            tempImgPath = AppShared.RootFolder + "temp/temp.jpg";

            // Sets the explorer's previous-view marker to the settings value, so the explorer can
            // tell where it was opened from.
            AppShared.FileViewPrevious = AppShared.FileViewPrevious_Settings;
            Intent myIntent = new Intent(AppShared.gActivity.getApplicationContext(), AppFileExplorer.class);
            Bundle bundle = new Bundle();
            bundle.putString("STARTFOLDER", AppShared.RootFolder);
            bundle.putInt("REQUESTFILEPATH", REQUEST_EXPLORER_FILEPATH);
            myIntent.putExtras(bundle);
            startActivityForResult(myIntent, REQUEST_EXPLORER_FILEPATH);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CAMERA_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {

            }
        }
        if (requestCode == REQUEST_GALLER_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {

            }
        }
        // Only a RESULT_OK from the explorer is processed. A cancelled pick leaves the item
        // unchanged.
        if (requestCode == REQUEST_EXPLORER_FILEPATH) {
            if (resultCode == Activity.RESULT_OK) {
                String filePath = AppShared.SelectedFilePath;
                processChangeImage(filePath);
            }
        }
    }

    /**
     * First decodes only the bounds, which fills outWidth and outHeight without allocating pixels.
     * It then halves the size while both halves stay at least 150. For a 1200x900 file this gives
     * 600x450 at scale 2, then 300x225 at scale 4, and stops because the next height, 112, is
     * below 150. The file is then decoded at inSampleSize 4. If the bounds cannot be read, the
     * halving test fails at once and scale stays 1. A file that cannot be decoded leaves
     * bitmap_temp null, and the outer catch ends the method without saving anything.
     */
    private void processChangeImage(String filePath){

        BitmapFactory.Options options;
        Bitmap square;
        double xy_ratio;

        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int width_tmp = options.outWidth;
            int height_tmp = options.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < PHOTO_WIDTH
                        || height_tmp / 2 < PHOTO_HEIGHT) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            Bitmap bitmap_temp = BitmapFactory.decodeFile(filePath, options2);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(tempImgPath);

                // Pictures whose width-to-height ratio is within 0.1 of 1 are saved as they are.
                // For example, 300x280 gives 1.07 and is kept, while 300x225 gives 1.33 and goes
                // through GeneralHelper.GetSquareImage first.
                xy_ratio = (double)bitmap_temp.getWidth() / (double)bitmap_temp.getHeight();
                if (Math.abs(xy_ratio - 1) > 0.1) {
                    square = GeneralHelper.GetSquareImage(bitmap_temp);
                    square.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    bitmap_temp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }

                // The picture is named after the item's ID, so item 7 becomes "7.jpg", and it is
                // moved from the temp path into RootFolder/images. The stored ImagePath is updated
                // only after the move succeeds.
                String fileName = mDiaryItem.ItemID + ".jpg";
                if (!GeneralHelper.MoveFile(tempImgPath, fileName, AppShared.RootFolder + "images")) {
                    Toast.makeText(AppShared.gContext, "Failed to edit item, please try again.", Toast.LENGTH_LONG).show();
                }
                else {
                    mDiaryItem.ImagePath = AppShared.RootFolder + "images" + "/" + fileName;
                    boolean success = updateItem(mDiaryItem);
                    if (success){
                        // Only a redraw is needed here. mDiaryItem is the object from the
                        // adapter's list, so getView reads the new ImagePath and decodes the file
                        // again.
                        mItemsAdapter.notifyDataSetChanged();
                    }
                    else {
                        Toast.makeText(AppShared.gContext, "Failed to edit item, please try again.", Toast.LENGTH_LONG).show();
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(AppShared.gContext, "Failed to edit item, please try again.", Toast.LENGTH_LONG).show();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //////////////////////////////////////////////////////////////////////////////////

    //Reset image
    private void ActionResetImage(DiaryItem item){

        try {
            // Only the stored path is cleared. The image file stays on disk, and the row falls
            // back to the launcher icon. A failed update keeps the old path.
            String imagePath = item.ImagePath;
            item.ImagePath = "";
            if (!updateItem(item)) {
                item.ImagePath = imagePath;
                Toast.makeText(AppShared.gContext, "Failed to edit item, please try again.", Toast.LENGTH_LONG).show();
            }
            // Redraws in both outcomes. On failure the restored old path is shown again.
            mItemsAdapter.notifyDataSetChanged();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //////////////////////////////////////////////////////////////////////////////////

    //Update diary item
    private static boolean updateItem(final DiaryItem item){

        boolean retValue = false;
        DataHelper db;

        try {
            db = new DataHelper(AppShared.gContext);

            retValue = db.updateItem(item.ItemID, item.ItemName, item.ImagePath, item.RateIcon, 1);
            db.CloseDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retValue;
    }
    ////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////
    //Sort by item name
    private void sortDiaryItems() {

        try {
            mSort++;
            if (mSort > 2){
                mSort = 0;
            }
            if (mSort == 0){
                new ReloadItemsTask().execute();
            }
            else if (mSort == 1) {
                Collections.sort(AppShared.DiaryAllItems, new DiaryItemNameAscending());
                mItemsAdapter = new DiaryItemsAdapter(AppShared.DiaryAllItems);
                mGridView.setAdapter(mItemsAdapter);
            }
            else if (mSort == 2) {
                Collections.sort(AppShared.DiaryAllItems, new DiaryItemNameDescending());
                mItemsAdapter = new DiaryItemsAdapter(AppShared.DiaryAllItems);
                mGridView.setAdapter(mItemsAdapter);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Uses String.compareTo with the arguments swapped, which sorts by UTF-16 code and is
     * case-sensitive. Uppercase letters therefore come before lowercase, and "Zebra" sorts above
     * "apple" in ascending order.
     */
    public class DiaryItemNameDescending implements Comparator<DiaryItem>
    {
        public int compare(DiaryItem left, DiaryItem right) {
            return right.ItemName.compareTo(left.ItemName);
        }
    }
    public class DiaryItemNameAscending implements Comparator<DiaryItem>
    {
        public int compare(DiaryItem left, DiaryItem right) {
            return left.ItemName.compareTo(right.ItemName);
        }
    }
    //////////////////////////////////////////////////////////////////////////////

    //Reload items
    private class ReloadItemsTask extends AsyncTask<Void,Void,ArrayList<DiaryItem>>
    {
        private ProgressDialog progressDialog;

        ReloadItemsTask(){  }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AppShared.gActivity, null, "Loading...");
        }

        protected ArrayList<DiaryItem> doInBackground(Void... args)
        {
            ArrayList<DiaryItem> list = null;

            try {
                GeneralHelper.LoadDiaryAllItems();
                list = AppShared.DiaryAllItems;
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            return list;
        }

        protected void onPostExecute(ArrayList<DiaryItem> items)
        {
            progressDialog.dismiss();
            ListDiaryItems();
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    //Diary items adapter
    public class ViewHolder {
        public int Position;
        public ImageView ItemImage;
        public TextView Name;
        public ImageButton EditButton;
        public ImageButton DeleteButton;
        public ImageButton ChangeImageButton;
        public ImageButton ResetImageButton;
    }
    /**
     * Replaced on every ListDiaryItems call and every sort. The image change and reset paths call
     * notifyDataSetChanged on it, so a list must already have been bound before they run.
     */
    private DiaryItemsAdapter mItemsAdapter;
    private class DiaryItemsAdapter extends BaseAdapter {

        private ArrayList<DiaryItem> mItems;
        /**
         * The holder of the row currently being bound. It is reassigned at the start of each
         * getView call.
         */
        private ViewHolder mHolder;
        private DiaryItemsAdapter(ArrayList<DiaryItem> items) {
            super();
            mItems = items;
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
            // The database ItemID doubles as the adapter's stable row id.
            return mItems.get(i).ItemID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {

            View v = convertView;

            // A null convertView means a new row, so the layout is inflated and a holder is built.
            // Otherwise the holder is taken back from the recycled view's tag.
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_diary_list_item, container, false);

                mHolder = new ViewHolder();
                mHolder.Position 	    = position;
                mHolder.ItemImage       = (ImageView) v.findViewById(R.id.imageViewItem);
                mHolder.Name            = (TextView) v.findViewById(R.id.textViewItemName);
                mHolder.EditButton = (ImageButton) v.findViewById(R.id.imageButtonEdit);
                mHolder.DeleteButton = (ImageButton) v.findViewById(R.id.imageButtonDelete);
                mHolder.ChangeImageButton = (ImageButton) v.findViewById(R.id.imageButtonChangeImage);
                mHolder.ResetImageButton = (ImageButton) v.findViewById(R.id.imageButtonResetImage);

                v.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) v.getTag();
            }

            final DiaryItem item = mItems.get(position);
            if (item != null) {

                mHolder.Name.setText(item.ItemName);

                //Get image from file
                if (item.ImagePath.length() > 0) {
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = 1;
                    Bitmap ItemPicture = BitmapFactory.decodeFile(item.ImagePath, options2);
                    mHolder.ItemImage.setImageBitmap(ItemPicture);
                }
                else {
                    mHolder.ItemImage.setImageResource(R.mipmap.ic_launcher);
                }

            }

            // Listeners are set again on every bind, so a recycled row's buttons act on the item
            // at its current position, which each listener captures in the final item variable.
            mHolder.DeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ActionDeleteItem(item);
                }
            });

            mHolder.EditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ActionEditItem(item);
                }
            });

            mHolder.ChangeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionChangeImage(item);
                }
            });

            mHolder.ResetImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionResetImage(item);
                }
            });

            return v;
        }
    }
    //////////////////////////////////////////////////////////////////////////////

}
