/*
 * Drives the backup screen, opened from the main activity's drawer, and checks four things: the
 * folder that a backup writes under the root's backup/ folder, the grid that lists those folders,
 * sorting and deleting grid entries, and restoring a folder over the database and images. Before
 * each test, TestApp.start empties the root folder and resets static state. setUp then seeds one
 * diary value and a three-byte image, so a backup has something to copy. Each test calls
 * openBackup first because it sets the backup field that grid() reads.
 */
package com.velleren.touchdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.velleren.touchdiary.classes.DataHelper;
import com.velleren.touchdiary.classes.DiaryItem;
import com.velleren.touchdiary.classes.DiaryItemValue;
import com.velleren.touchdiary.util.AppShared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppBackupTest {
    /**
     * The controller is kept, not only its activity, so the restore test can move the main screen
     * through pause, stop and resume.
     */
    private ActivityController<AppSplash> splash;
    private AppBackup backup;
    /**
     * This folder only appears once a backup has run, so folders() copes with it being absent.
     */
    private final String backups = AppShared.RootFolder + "backup/";

    @Before
    public void setUp() throws Exception {
        splash = TestApp.start();
        DataHelper db = new DataHelper(splash.get());
        // Item 2 on 2026-01-05 gets rate 4 and a comment holding a comma and an apostrophe; the
        // restore test expects both back unchanged.
        db.InsertUpdateDiaryItemValue(20260105, 2026, 1, 5, 2, 4L, "it's windy, cold");
        db.CloseDatabase();
        // Three bytes give the image a length that can be checked after it is copied into a backup
        // and after it is restored.
        FileOutputStream out = new FileOutputStream(AppShared.RootFolder + "images/2.jpg");
        out.write(new byte[] {1, 2, 3});
        out.close();
    }

    private void openBackup() {
        TestApp.drawer(splash.get(), R.id.nav_backup);
        // Under Robolectric the drawer only records the started Intent, so the activity is built
        // from it by hand and its class is checked first.
        Intent started = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(AppBackup.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume; idling afterwards lets posted work such as
        // filling the grid finish.
        backup = Robolectric.buildActivity(AppBackup.class, started).setup().get();
        TestApp.idle();
    }

    private GridView grid() {
        return (GridView) backup.findViewById(R.id.gridViewBackups);
    }

    private File[] folders() {
        File[] folders = new File(backups).listFiles();
        // listFiles gives null while backup/ does not exist, which is the state before any backup;
        // an empty array lets callers check length 0 instead.
        return folders == null ? new File[0] : folders;
    }

    private void makeFolder(String name) {
        new File(backups + name).mkdirs();
    }

    @Test
    public void backupWritesItemsValuesAndImagesAndListsTheFolder() {
        openBackup();
        // a zone whose clock reads 15:xx now, where a 12-hour name would read 03
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For example, if the UTC hour is 9 the zone becomes GMT+6, and if it is 22 it becomes
        // GMT-7, so local time reads 15 either way.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 15 - utcHour)));
        SimpleDateFormat name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String before = name.format(new Date());
        try {
            backup.findViewById(R.id.buttonBackup).performClick();
            TestApp.idle();
        } finally {
            // Restoring in finally keeps the shifted zone from leaking into later tests even if
            // the click throws.
            TimeZone.setDefault(zone);
        }
        // This is formatted with the same shifted-zone formatter, so before, the folder name and
        // after are all comparable strings.
        String after = name.format(new Date());

        assertEquals(1, folders().length);
        File folder = folders()[0];
        // Plain string comparison orders these names by time because every field is zero-padded
        // and runs from year to second, for example 2026-01-05-15-04-09 sorts before
        // 2026-01-05-15-04-10.
        assertTrue(before.compareTo(folder.getName()) <= 0 && folder.getName().compareTo(after) <= 0);
        assertEquals("Diary saved at " + AppShared.RootFolder + "backup/" + folder.getName(), TestApp.snackbarText(backup));
        assertTrue(new File(folder, "diaryitems.txt").isFile());
        assertTrue(new File(folder, "diaryitemvalues.txt").isFile());
        assertEquals(3, new File(folder, "2.jpg").length());
        // The grid lists the new folder straight away, with its name and absolute path in the only
        // row.
        assertEquals(1, grid().getAdapter().getCount());
        assertEquals(folder.getName(), ((TextView) grid().getChildAt(0).findViewById(R.id.textViewItemName)).getText().toString());
        assertEquals(folder.getAbsolutePath(), ((TextView) grid().getChildAt(0).findViewById(R.id.textViewItemPath)).getText().toString());
    }

    @Test
    public void backupFailsWithoutMountedStorage() {
        openBackup();
        // Storage is unmounted after the screen has opened, so the state must be read at click
        // time; no backup folder may be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        backup.findViewById(R.id.buttonBackup).performClick();
        TestApp.idle();
        assertEquals("Failed to backup, please try again.", TestApp.snackbarText(backup));
        assertEquals(0, folders().length);
    }

    @Test
    public void listSortsBothWaysAndDeleteRemovesAFolder() throws Exception {
        // Two folders a month apart; the default sort, which TestApp.start resets to 0, puts
        // January first.
        makeFolder("2026-01-01-10-00-00");
        makeFolder("2026-02-01-10-00-00");
        // The January folder is given a file, so deleting it below must remove a folder that is
        // not empty.
        new File(backups + "2026-01-01-10-00-00/diaryitems.txt").createNewFile();
        openBackup();
        assertEquals("2026-01-01-10-00-00", ((File) grid().getAdapter().getItem(0)).getName());
        backup.findViewById(R.id.buttonSortList).performClick();
        TestApp.idle();
        assertEquals("2026-02-01-10-00-00", ((File) grid().getAdapter().getItem(0)).getName());

        // After the sort is reversed, row 1 holds the January folder.
        grid().getChildAt(1).findViewById(R.id.imageButtonDelete).performClick();
        TestApp.idle();
        assertEquals("Successfully removed.", TestApp.snackbarText(backup));
        assertFalse(new File(backups + "2026-01-01-10-00-00").exists());
        assertEquals(1, grid().getAdapter().getCount());
    }

    @Test
    public void restoreReplacesTheDiaryAndTheMainScreenShowsIt() throws Exception {
        openBackup();
        // A backup of the seeded state is taken, then this screen is closed so the next openBackup
        // builds a new one.
        backup.findViewById(R.id.buttonBackup).performClick();
        TestApp.idle();
        backup.finish();

        // change everything after the backup
        DataHelper db = new DataHelper(splash.get());
        // Item 1 is deleted, item 2 renamed, the seeded value overwritten and a new item added, so
        // the restored names, count and value can only come from the backup.
        db.deleteItem(1);
        db.updateItemName(2, "Rain");
        db.InsertUpdateDiaryItemValue(20260105, 2026, 1, 5, 2, 1L, "");
        db.insertItem("New", "", 1, 1);
        db.CloseDatabase();
        new File(AppShared.RootFolder + "images/2.jpg").delete();
        // Picking Today reloads the main grid, which now begins with Rain because Me is gone.
        TestApp.menu(splash.get(), R.id.action_today);
        assertEquals("Rain", diaryItem(0));

        openBackup();
        // Row 0 is the one backup taken above.
        grid().getChildAt(0).findViewById(R.id.buttonRestore).performClick();
        TestApp.idle();
        assertEquals("Successfully restored.", TestApp.snackbarText(backup));

        db = new DataHelper(splash.get());
        ArrayList<DiaryItem> items = db.selectAllItems();
        DiaryItemValue value = null;
        // value stays null if item 2 has no value on that date.
        for (DiaryItemValue v : db.selectDiaryItems(20260105)) if (v.ItemID == 2) value = v;
        db.CloseDatabase();
        assertEquals(5, items.size());
        assertEquals("Me", items.get(0).ItemName);
        assertEquals("Weather", items.get(1).ItemName);
        assertEquals(4f, value.ItemRate, 0f);
        assertEquals("it's windy, cold", value.ItemComment);
        assertEquals(3, new File(AppShared.RootFolder + "images/2.jpg").length());

        backup.finish();
        // The main activity is cycled back to resumed, so its grid shows the restored items again.
        splash.pause().stop().restart().start().resume();
        TestApp.idle();
        assertEquals("Me", diaryItem(0));
        assertEquals("Weather", diaryItem(1));
    }

    private String diaryItem(int row) {
        GridView diary = (GridView) splash.get().findViewById(R.id.gridViewDiaryItems);
        return ((TextView) diary.getChildAt(row).findViewById(R.id.textViewItemName)).getText().toString();
    }

    @Test
    public void restoreRefusesAFolderWithoutItemsFileAndReportsARowItCannotStore() throws Exception {
        // The folder has no diaryitems.txt, so the restore is expected to fail and leave all five
        // items and the rate 4 value as they were.
        makeFolder("2026-03-01-10-00-00");
        openBackup();
        grid().getChildAt(0).findViewById(R.id.buttonRestore).performClick();
        TestApp.idle();
        assertEquals("Failed to restore diaries, please try again.", TestApp.snackbarText(backup));
        DataHelper db = new DataHelper(splash.get());
        assertEquals(5, db.selectAllItems().size());
        assertEquals(4f, db.selectDiaryItems(20260105).get(0).ItemRate, 0f);
        db.CloseDatabase();

        FileOutputStream out = new FileOutputStream(backups + "2026-03-01-10-00-00/diaryitems.txt");
        // The same item row is written twice, a row the restore cannot store; it must report
        // failure.
        out.write("1,Me,,1,1\n1,Me,,1,1\n".getBytes());
        out.close();
        grid().getChildAt(0).findViewById(R.id.buttonRestore).performClick();
        TestApp.idle();
        assertEquals("Failed to restore diaries, please try again.", TestApp.snackbarText(backup));
    }
}
