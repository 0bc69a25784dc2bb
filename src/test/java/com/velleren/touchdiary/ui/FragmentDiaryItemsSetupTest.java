/*
 * Checks the item setup screen, reached through the drawer, where diary items are added, renamed,
 * deleted, sorted, reloaded and given pictures. Each action goes through the screen's own buttons
 * and dialogs, and the result is then read from both the grid and DataHelper. The picture tests
 * also walk through AppFileExplorer, which the change-image button starts for a result, and
 * deliver that result back to the app by hand. The app starts with five items in stored order: Me,
 * Weather, Family, Health and Work.
 */
package com.velleren.touchdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.velleren.touchdiary.AppFileExplorer;
import com.velleren.touchdiary.AppSplash;
import com.velleren.touchdiary.R;
import com.velleren.touchdiary.TestApp;
import com.velleren.touchdiary.classes.DataHelper;
import com.velleren.touchdiary.classes.DiaryItem;
import com.velleren.touchdiary.classes.DiaryItemValue;
import com.velleren.touchdiary.classes.MyListAdapters;
import com.velleren.touchdiary.util.AppShared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FragmentDiaryItemsSetupTest {
    private AppSplash activity;

    @Before
    public void setUp() {
        activity = TestApp.start().get();
        TestApp.drawer(activity, R.id.nav_setup);
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridViewDiaryItems);
    }

    private ArrayList<DiaryItem> items() {
        DataHelper db = new DataHelper(activity);
        ArrayList<DiaryItem> items = db.selectAllItems();
        db.CloseDatabase();
        return items;
    }

    /**
     * A negative row means clicking a view on the activity, such as the add button; otherwise the
     * button inside that grid row is clicked. editId 0 means the dialog has no text to fill, as
     * with the delete confirmation. Every dialog used here is confirmed with btnAdd.
     */
    private void dialog(int openId, int row, int editId, String text) {
        if (row < 0) activity.findViewById(openId).performClick();
        else grid().getChildAt(row).findViewById(openId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (editId != 0) ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.findViewById(R.id.btnAdd).performClick();
        TestApp.idle();
    }

    @Test
    public void addListsTypedNameAndMakesEmptyOrTakenNamesUnique() {
        // The new name is appended after the five starting items.
        dialog(R.id.fab, -1, R.id.editTextNote, "Garden");
        assertTrue(TestApp.itemNames(grid()).endsWith(",Garden,"));
        // An empty name and the already used name Me are both accepted, each with a 13-digit
        // suffix added: Item- for the empty one and Me- for the taken one.
        dialog(R.id.fab, -1, R.id.editTextNote, "");
        dialog(R.id.fab, -1, R.id.editTextNote, "Me");
        ArrayList<DiaryItem> items = items();
        // Five starting items plus three added make 8, kept in insertion order at indexes 5 to 7.
        assertEquals(8, items.size());
        assertTrue(items.get(6).ItemName.matches("Item-\\d{13}"));
        assertTrue(items.get(7).ItemName.matches("Me-\\d{13}"));
        assertEquals(8, grid().getAdapter().getCount());
    }

    @Test
    public void editRenamesAndRefusesAnEmptyName() {
        // Row 1 is the second stored item, and renaming it keeps its place in the grid.
        dialog(R.id.imageButtonEdit, 1, R.id.editTextName, "Sky");
        assertEquals("Sky", items().get(1).ItemName);
        assertTrue(TestApp.itemNames(grid()).startsWith("Me,Sky,"));

        // An empty rename brings up the error toast, and the name stays Sky.
        dialog(R.id.imageButtonEdit, 1, R.id.editTextName, "");
        assertEquals("Item name is invalid, please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Sky", items().get(1).ItemName);
    }

    @Test
    public void deleteRemovesItemAndItsDiaryRows() {
        DataHelper db = new DataHelper(activity);
        // 20260105 is 5 February 2026, since month 1 is zero-based. One row is stored for item 3
        // and one for item 1.
        db.InsertUpdateDiaryItemValue(20260105, 2026, 1, 5, 3, 4L, "");
        db.InsertUpdateDiaryItemValue(20260105, 2026, 1, 5, 1, 2L, "");
        db.CloseDatabase();

        // Row 2 is Family, which the loop below shows to be item 3. Its confirmation dialog has
        // nothing to type.
        dialog(R.id.imageButtonDelete, 2, 0, null);
        assertEquals("Me,Weather,Health,Work,", TestApp.itemNames(grid()));
        db = new DataHelper(activity);
        ArrayList<DiaryItemValue> rows = db.selectAllDiaryItems();
        db.CloseDatabase();
        boolean itemOneKept = false;
        // Every diary row of the deleted item must be gone, while item 1's row on the same day
        // survives.
        for (DiaryItemValue row : rows) {
            assertTrue(row.ItemID != 3);
            itemOneKept |= row.DiaryDate == 20260105 && row.ItemID == 1;
        }
        assertTrue(itemOneKept);
    }

    @Test
    public void sortCyclesAndRefreshReloadsFromDatabase() {
        TestApp.menu(activity, R.id.action_sort);
        assertEquals("Family,Health,Me,Weather,Work,", TestApp.itemNames(grid()));
        TestApp.menu(activity, R.id.action_sort);
        assertEquals("Work,Weather,Me,Health,Family,", TestApp.itemNames(grid()));
        TestApp.menu(activity, R.id.action_sort);
        assertEquals("Me,Weather,Family,Health,Work,", TestApp.itemNames(grid()));

        DataHelper db = new DataHelper(activity);
        // Inserted straight into the database, so the grid shows it only after refresh. Refresh
        // reloads stored order with the new item last.
        db.insertItem("Friends", "", 1, 1);
        db.CloseDatabase();
        TestApp.menu(activity, R.id.action_refresh);
        assertEquals("Me,Weather,Family,Health,Work,Friends,", TestApp.itemNames(grid()));
    }

    /**
     * Returns the bitmap currently shown by row 0's image view.
     */
    private Bitmap rowPicture() {
        ImageView view = (ImageView) grid().getChildAt(0).findViewById(R.id.imageViewItem);
        return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Writes a bitmap as lossless PNG at the root folder, where the explorer lists it.
     */
    private static void save(Bitmap picture, String name) throws Exception {
        FileOutputStream out = new FileOutputStream(AppShared.RootFolder + name);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Picks a file in the explorer that the row's change-image button opens; returns what it listed. */
    private String pick(int row, String name) {
        grid().getChildAt(row).findViewById(R.id.imageButtonChangeImage).performClick();
        // The change-image button starts AppFileExplorer for a result, and the intent of that
        // request is reused to build the explorer.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppFileExplorer.class.getName(), request.intent.getComponent().getClassName());
        AppFileExplorer explorer = Robolectric.buildActivity(AppFileExplorer.class, request.intent).setup().get();
        TestApp.idle();
        String shown = "";
        // Joins the names in the explorer's static list with commas, in the order shown.
        for (MyListAdapters.FileInfo info : MyListAdapters.FileInfoArrayList) shown += info.GetFile().getName() + ",";
        RecyclerView list = (RecyclerView) explorer.findViewById(R.id.recyclerViewFileList);
        // The wanted row's index is the number of names before it. For wide.png, the prefix
        // images,report,temp,thumbs,near.jpg, splits into 5 names, so row 5 is clicked. Picking a
        // file finishes the explorer with RESULT_OK.
        list.getChildAt(shown.substring(0, shown.indexOf(name)).split(",").length).performClick();
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        // Robolectric does not hand the result back by itself, so it is delivered to the activity
        // here with an empty intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        TestApp.idle();
        return shown;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureIsCutSquareUnlessNearSquareShownAndReset() throws Exception {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        // Columns 100 to 299 are red, which is the centred 200-wide square of the 400 x 200
        // picture; both sides are blue.
        for (int x = 100; x < 300; x++) for (int y = 0; y < 200; y++) wide.setPixel(x, y, Color.RED);
        save(wide, "wide.png");
        save(Bitmap.createBitmap(210, 200, Bitmap.Config.ARGB_8888), "near.jpg");
        new File(AppShared.RootFolder + "notes.txt").createNewFile();

        // The listing puts folders before pictures and leaves notes.txt out.
        assertEquals("images,report,temp,thumbs,near.jpg,wide.png,", pick(0, "wide.png"));
        String imagePath = AppShared.RootFolder + "images/1.jpg";
        // Row 0's picture is stored as images/1.jpg and cut to 200 x 200. Red at x 10 shows that
        // the centre was kept.
        assertEquals(imagePath, items().get(0).ImagePath);
        Bitmap stored = BitmapFactory.decodeFile(imagePath);
        assertEquals(200, stored.getWidth());
        assertEquals(200, stored.getHeight());
        assertEquals(Color.RED, stored.getPixel(10, 100));
        assertEquals(200, rowPicture().getWidth());
        // The daily diary screen shows the same 200-wide picture for that item.
        TestApp.drawer(activity, R.id.nav_diary);
        assertEquals(200, rowPicture().getWidth());
        TestApp.drawer(activity, R.id.nav_setup);

        pick(1, "near.jpg");
        // The 210 x 200 picture is kept at full width, not cut.
        assertEquals(210, BitmapFactory.decodeFile(AppShared.RootFolder + "images/2.jpg").getWidth());

        // Reset clears the stored path and brings back the launcher icon.
        grid().getChildAt(0).findViewById(R.id.imageButtonResetImage).performClick();
        TestApp.idle();
        assertEquals("", items().get(0).ImagePath);
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) grid().getChildAt(0).findViewById(R.id.imageViewItem)).getDrawable()).getCreatedFromResId());
    }
}
