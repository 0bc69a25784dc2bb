/*
 * Runs the backup screen: it lists folders under the app's backup directory and writes new
 * backups, each a folder named by a timestamp. A backup holds two text files, with one record per
 * line, and a copy of each item's image. The screen can also restore a chosen folder into the
 * database or delete it. Disk and database work runs in AsyncTasks whose onPostExecute reports to
 * the activity through the static BackupEvent callback, which shows a Snackbar or refreshes the
 * grid. The static lists mDiaryItems and mItemValues carry records between steps, so each save or
 * restore step must run after the step that fills them.
 */
package com.velleren.touchdiary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velleren.touchdiary.classes.DataHelper;
import com.velleren.touchdiary.classes.DiaryItem;
import com.velleren.touchdiary.classes.DiaryItemValue;
import com.velleren.touchdiary.util.AdService;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Keeps its views and working data in static fields, so the static AsyncTask classes and static
 * helpers can reach them without holding the activity. Each onCreate overwrites these references.
 */
public class AppBackup extends AppCompatActivity {

    /*
    ////////////////////////////////////////////////////////////////
    ///// LOCAL VARIABLES
    ////////////////////////////////////////////////////////////////
    */

    private static Activity mActivity;
    /**
     * Used by the delayed ad runnable for its online check.
     */
    private static Context mContext;
    /**
     * Anchor view for every Snackbar raised by the BackupEvent callbacks.
     */
    private static RelativeLayout layoutMain;
    private static ScrollView scrollViewBackup;
    public static ProgressDialog mProgress;
    private static Button buttonBackup;
    private static Button buttonSort;
    private static GridView gridViewRestore;
    /**
     * Replaced with a new adapter each time the list is shown or re-sorted, not updated in place.
     */
    private static BackupItemsAdapter mItemsAdapter;

    /**
     * Set in prepareApp. Every task checks it for null in onPostExecute before reporting.
     */
    private static BackupEvent mBackupEvent;
    /**
     * The last listing, sorted in place. It is null when the backup directory is empty or cannot
     * be listed, and then ActionSort does nothing.
     */
    private static File[] mBackupFolders;

    /**
     * Ends with a slash. LoadBackupFoldersTask lists everything directly inside it, files as well
     * as folders.
     */
    private static final String mBackupFolder = AppShared.RootFolder + "backup/";

    private static String mCurrentFolder = AppShared.RootFolder + "backup/";
    private static String mParentFolder = AppShared.RootFolder;
    /**
     * Full path of the folder made by CreateBackupFolder, with no trailing slash.
     */
    private static String mBackupFolderNew = "";
    /**
     * Absolute path of the folder being restored. It is set by RestoreDiariesTask before any
     * loader runs, and the loaders add a slash only when it is missing.
     */
    private static String mBackupFolderRestorePath = "";
    private static File mBackupFolderRestore;
    /**
     * 0 sorts names ascending and 1 descending, compared in lower case. The names are zero-padded
     * timestamp fields, so descending order puts the newest backup first.
     */
    private static int mSort = 0;

    /**
     * Shared buffer. A backup fills it from the database and a restore fills it from
     * diaryitems.txt; the save, image and restore methods then read it.
     */
    private static ArrayList<DiaryItem> mDiaryItems;
    /**
     * Same role as mDiaryItems for the values table and diaryitemvalues.txt.
     */
    private static ArrayList<DiaryItemValue> mItemValues;


    /*
    ////////////////////////////////////////////////////////////////
    ///// MEMBER VARIABLES
    ////////////////////////////////////////////////////////////////
    */

    private InterstitialAd fullscreenAd;
    private AdService.BannerFragment adFragment;


/*
////////////////////////////////////////////////////////////////
///// ACTIVITY METHODS
////////////////////////////////////////////////////////////////
*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_backup);

        mContext = this;
        mActivity = this;
        // The task dialogs and every DataHelper here are built from AppShared.gContext, so it must
        // point at this activity before any task starts.
        AppShared.gContext = this;
        AppShared.gResources = getResources();
        // Creates the app folders before prepareApp starts listing the backup directory.
        GeneralHelper.CheckAndCreateAppFolders();
        prepareApp();

        // Runs after prepareApp, so the ad never delays the first listing.
        loadAd();
    }

/*
////////////////////////////////////////////////////////////////
////// PRIVATE METHODS
////////////////////////////////////////////////////////////////
*/

    private void loadAd() {
        try {
            if (AppShared.ShowAdView) {

                // The Handler is created on the main thread, so the delayed runnable and its
                // fragment transaction also run there.
                Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        // The banner is added only when the shared ad flag is set and the device
                        // is online at the moment the runnable fires, 50 ms after onCreate.
                        if (GeneralHelper.IsOnline(mContext)) {
                            adFragment = AdService.BannerFragment.newInstance();
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            // replace rather than add, so the container holds at most one banner
                            // fragment.
                            ft.replace(R.id.layoutAdBackup, adFragment);
                            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                            ft.commit();
                        }
                    }
                };

                handler.postDelayed(r, 50);
            }
        } catch (Exception ex) {
        }
    }

    // region //// CONTROLS ////
    // ---------------------------------------------------------------------------------------------

    private void prepareApp() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            layoutMain = (RelativeLayout) findViewById(R.id.layoutBackupMain);
            buttonBackup = (Button) findViewById(R.id.buttonBackup);
            buttonSort = (Button) findViewById(R.id.buttonSortList);
            gridViewRestore = (GridView) findViewById(R.id.gridViewBackups);
            scrollViewBackup = (ScrollView) findViewById(R.id.scrollViewBackup);

            ViewTreeObserver vto = scrollViewBackup.getViewTreeObserver();
            // The listener is never removed, so the view scrolls back to the top after every
            // layout pass, not only the first.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollViewBackup.fullScroll(View.FOCUS_UP);
                }
            });

            // Every callback runs from onPostExecute and therefore on the UI thread, which lets it
            // touch views directly.
            mBackupEvent = new BackupEvent() {
                @Override
                public void BackupFinished(boolean result) {

                    if (result) {
                        Snackbar.make(layoutMain, "Backup successfully finished.", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(layoutMain, "Failed to backup, please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void BackupFinished(String backupFolder) {
                    // A null or empty path is how BackupDiariesTask signals that any step failed.
                    if (backupFolder != null && backupFolder.length() > 0) {
                        Snackbar.make(layoutMain, "Diary saved at " + backupFolder, Snackbar.LENGTH_LONG).show();
                        // Switching to descending order before the reload makes the new
                        // timestamped folder appear first.
                        mSort = 1;
                        loadBackupList();
                    } else {
                        Snackbar.make(layoutMain, "Failed to backup, please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void BackupListReady(File[] folders) {
                    displayBackupList(folders);
                }

                @Override
                public void BackupFolderDeleteResult(boolean result) {
                    if (result) {
                        Snackbar.make(layoutMain, "Successfully removed.", Snackbar.LENGTH_LONG).show();
                        // The list is reloaded only on success, so a failed delete leaves the grid
                        // as it was.
                        loadBackupList();
                    } else {
                        Snackbar.make(layoutMain, "Failed to remove folder, please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void RestoreDiariesResult(boolean result) {
                    if (result) {
                        // Raises the shared reload flag for code that reads it. The folder list is
                        // not reloaded, because a restore changes no backup folders.
                        AppShared.ReloadDiaries = true;
                        Snackbar.make(layoutMain, "Successfully restored.", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(layoutMain, "Failed to restore diaries, please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }
            };

            buttonBackup.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionBackup();
                }
            });

            buttonSort.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionSort();
                }
            });

            // The grid fills later, when the task calls BackupListReady.
            loadBackupList();

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadBackupList() {
        try {

            // Only starts the task. displayBackupList runs later through the BackupListReady
            // callback.
            new LoadBackupFoldersTask().execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sorts the caller's array in place and reads mSort on every comparison. For example, with
     * mSort 0 the names "b" and "A" become "a" and "b", so "A" comes first. A null or empty array
     * is left as it is.
     */
    private void sortBackupList(File[] files) {
        try {

            if (files != null && files.length >= 1) {

                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {

                        if (mSort == 0) {
                            return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                        } else {
                            return f2.getName().toLowerCase().compareTo(f1.getName().toLowerCase());
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void displayBackupList(File[] files) {
        try {
            // Keeps the array so ActionSort can re-sort it without listing the disk again. A null
            // array gives an adapter with count 0.
            mBackupFolders = files;

            sortBackupList(mBackupFolders);
            mItemsAdapter = new BackupItemsAdapter(mBackupFolders);
            gridViewRestore.setAdapter(mItemsAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        finally {
            // Runs even when building the adapter throws, so the view still returns to the top.
            scrollViewBackup.fullScroll(View.FOCUS_UP);
        }
    }

    private void ActionSort() {
        try {

            // With nothing listed, mSort is not toggled either, so the order chosen after a backup
            // survives.
            if (mBackupFolders != null && mBackupFolders.length >= 1) {

                if (mSort == 0) {
                    mSort = 1;
                } else {
                    mSort = 0;
                }

                sortBackupList(mBackupFolders);
                mItemsAdapter = new BackupItemsAdapter(mBackupFolders);
                gridViewRestore.setAdapter(mItemsAdapter);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void ActionBackup() {
        try {

            new BackupDiariesTask().execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void ActionRestore(File f) {
        try {
            // The folder reaches the task as params[0].
            new RestoreDiariesTask().execute(f);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void ActionDeleteBackupItem(File f) {
        try {

            new DeleteBackupFolderTask().execute(f);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the new folder's full path, or null if storage is unavailable or either folder
     * cannot be created. The name uses hyphen-separated year-to-second fields, so sorting names by
     * text also sorts backups by time.
     */
    private static String CreateBackupFolder() {

        String result = null;

        try {

            String parentName = "backup";

            if (GeneralHelper.CheckSDCardIsAvailable()) {

                if (GeneralHelper.CheckAndCreateSubFolder(AppShared.RootFolder, parentName)) {

                    // create datafolder
                    final Date dt = new Date();
                    final String folderName = DateFormat.format("yyyy-MM-dd-HH-mm-ss", dt).toString().replace(" ", "-");

                    if (GeneralHelper.CheckAndCreateSubFolder(AppShared.RootFolder + "backup", folderName)) {
                        // Also stored in the shared field, which BackupDiariesTask then overwrites
                        // with this return value.
                        mBackupFolderNew = AppShared.RootFolder + "backup/" + folderName;
                        result = mBackupFolderNew;
                    }

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Reads both tables into the shared lists and writes each list to its own file in the folder.
     * BackupImages reads mDiaryItems afterwards, so this must run first. A null list only skips
     * its file: with null values the backup holds diaryitems.txt alone and still reports true. The
     * database is closed in finally, including on the early returns.
     */
    private static boolean BackupDatabase(String folder) {
        boolean result = false;
        DataHelper db = new DataHelper(AppShared.gContext);

        try {

            mDiaryItems = db.selectAllItems();
            mItemValues = db.selectAllDiaryItems();

            String fileName;
            File fileNew;

            // save items
            if (mDiaryItems != null) {

                fileName = folder + "/diaryitems.txt";
                fileNew = new File(fileName);

                // A failed write ends the backup here, and the files already written stay in the
                // folder.
                if (!SaveItemsToFile(fileNew)) {
                    return result;
                }
            }

            // save item values
            if (mItemValues != null) {

                fileName = folder + "/diaryitemvalues.txt";
                fileNew = new File(fileName);

                if (!SaveItemValuesToFile(fileNew)) {
                    return result;
                }
            }

            result = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.CloseDatabase();
        }

        return result;
    }

    /**
     * Writes one line per entry of mDiaryItems, not of a parameter, using item.toString() and a
     * "\n" terminator, encoded by getBytes in the platform default charset. LoadDiaryItemFromFile
     * parses each non-empty line with the DiaryItem(String) constructor, so toString and that
     * constructor must stay compatible. On an exception the stream is closed and false is
     * returned, possibly leaving a partly written file.
     */
    public static boolean SaveItemsToFile(File fileItems) {
        boolean result = false;
        BufferedOutputStream buf = null;

        try {

            buf = new BufferedOutputStream(new FileOutputStream(fileItems));
            String newLine = "\n";

            for (DiaryItem item : mDiaryItems) {
                String str = item.toString() + newLine;
                buf.write(str.getBytes());
            }

            if (buf != null) {
                buf.flush();
                buf.close();
            }

            result = true;

        } catch (Exception ex) {
            ex.printStackTrace();
            try { if (buf != null) buf.close(); } catch (Exception e) { e.printStackTrace(); }
        }

        return result;
    }

    /**
     * Same format and rules as SaveItemsToFile, for mItemValues and the DiaryItemValue(String)
     * constructor.
     */
    public static boolean SaveItemValuesToFile(File fileItemValues) {
        boolean result = false;
        BufferedOutputStream buf = null;

        try {

            buf = new BufferedOutputStream(new FileOutputStream(fileItemValues));
            String newLine = "\n";

            for (DiaryItemValue item : mItemValues) {
                String str = item.toString() + newLine;
                buf.write(str.getBytes());
            }

            if (buf != null) {
                buf.flush();
                buf.close();
            }

            result = true;

        } catch (Exception ex) {
            ex.printStackTrace();
            try { if (buf != null) buf.close(); } catch (Exception e) { e.printStackTrace(); }
        }

        return result;
    }

    /**
     * Copies images/<ItemID>.jpg into the backup folder under the same name for every item in
     * mDiaryItems. The value returned by CopyFile is not read, so the result is false only when an
     * exception leaves the loop.
     */
    private static boolean BackupImages(String folder) {
        boolean result = false;

        try {

            if (mDiaryItems != null) {
                for (DiaryItem item : mDiaryItems) {

                    String fileNameDest = folder + "/" + item.ItemID + ".jpg";
                    String fileNameSrc = AppShared.RootFolder + "images/" + item.ItemID + ".jpg";

                    File fileDest = new File(fileNameDest);
                    File fileSrc = new File(fileNameSrc);

                    GeneralHelper.CopyFile(fileSrc, fileDest);
                }
            }

            result = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Called from doInBackground threads. The dialog's message is changed inside a runnable posted
     * to AppShared.gActivity's UI thread.
     */
    private static void ChangeProgressMessage(final ProgressDialog progress, final String message) {
        try {
            AppShared.gActivity.runOnUiThread(new Runnable() {
                public void run() {
                    progress.setMessage(message);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the restore folder's text files into mDiaryItems and mItemValues. diaryitems.txt is
     * required. diaryitemvalues.txt may be absent, and then any values left in mItemValues from
     * earlier are cleared. Returns false if the items file is missing or cannot be read.
     */
    private static boolean CheckAndLoadBackupFiles() {

        boolean result = false;

        try {

            // ensure diaryitems file exists
            String fileNameDiaryItems = mBackupFolderRestorePath + (mBackupFolderRestorePath.endsWith("/") ? "" : "/") + "diaryitems.txt";
            // The slash is added only when the path lacks one, so both "x" and "x/" resolve to
            // x/diaryitems.txt.
            File fileDiaryItems = new File(fileNameDiaryItems);

            if (fileDiaryItems.exists()) {
                if (LoadDiaryItemFromFile(fileDiaryItems)) {

                    String fileNameDiaryItemValues = mBackupFolderRestorePath + (mBackupFolderRestorePath.endsWith("/") ? "" : "/") + "diaryitemvalues.txt";
                    File fileDiaryItemValues = new File(fileNameDiaryItemValues);

                    if (fileDiaryItemValues.exists()) {
                        // A values file that exists but fails to load makes the whole check fail.
                        if (LoadDiaryItemValuesFromFile(fileDiaryItemValues)) {
                            result = true;
                        }
                    } else {
                        // diaryitemvalues file does not exist but that's ok!
                        if (mItemValues != null) mItemValues.clear();
                        result = true;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Clears or creates mDiaryItems first, so the loaded set never mixes with records left from an
     * earlier backup or restore. Blank lines are skipped, and each other line becomes one
     * DiaryItem. If parsing throws midway, the method returns false and the list keeps the records
     * read so far.
     */
    private static boolean LoadDiaryItemFromFile(File fileItems) {
        boolean result = false;

        try {

            if (mDiaryItems == null) {
                mDiaryItems = new ArrayList<DiaryItem>();
            } else {
                mDiaryItems.clear();
            }

            FileInputStream fis = null;

            try {
                fis = new FileInputStream(fileItems);

            } catch (Exception ex) {
                ex.printStackTrace();
                // The list is already cleared when an open failure returns here.
                return false;
            }

            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(fis));
                String strLine = "";

                while (((strLine = reader.readLine()) != null)) {
                    if ((strLine != null) && (strLine.length() > 0)) {
                        DiaryItem item = new DiaryItem(strLine);
                        mDiaryItems.add(item);
                    }
                }

                if (reader != null)
                    reader.close();

                if (fis != null) {
                    fis.close();
                }

                result = true;

            } catch (Exception ex) {
                ex.printStackTrace();
                try { fis.close(); } catch (Exception e) { e.printStackTrace(); }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Same steps and failure behaviour as LoadDiaryItemFromFile, applied to mItemValues and
     * DiaryItemValue.
     */
    private static boolean LoadDiaryItemValuesFromFile(File fileItems) {
        boolean result = false;

        try {

            if (mItemValues == null) {
                mItemValues = new ArrayList<DiaryItemValue>();
            } else {
                mItemValues.clear();
            }

            FileInputStream fis = null;

            try {
                fis = new FileInputStream(fileItems);

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(fis));
                String strLine = "";

                while (((strLine = reader.readLine()) != null)) {
                    if ((strLine != null) && (strLine.length() > 0)) {
                        DiaryItemValue item = new DiaryItemValue(strLine);
                        mItemValues.add(item);
                    }
                }

                if (reader != null)
                    reader.close();

                if (fis != null) {
                    fis.close();
                }

                result = true;

            } catch (Exception ex) {
                ex.printStackTrace();
                try { fis.close(); } catch (Exception e) { e.printStackTrace(); }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Removes every item and value from the database. Returns false if either delete fails.
     */
    private static boolean RemoveCurrentValues() {
        DataHelper db = new DataHelper(AppShared.gContext);

        try {

            // clear all data
            db.deleteAllItems();
            // Items are deleted before values. If the first delete throws, the second is not
            // attempted.
            db.deleteAllItemValues();

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            db.CloseDatabase();
        }

        return true;
    }

    /**
     * Inserts every loaded record through the restore-specific insert methods. A record that
     * cannot be inserted stops the restore and the method returns false.
     */
    private static boolean RestoreDatabase() {
        DataHelper db = new DataHelper(AppShared.gContext);

        try {

            // add diary items
            if (mDiaryItems != null) {
                for (DiaryItem item : mDiaryItems) {
                    // This runs after RemoveCurrentValues, so if an insert throws partway the
                    // database keeps only the records inserted up to that point.
                    db.insertItemForRestore(item);
                }
            }

            // add diary item values
            if (mItemValues != null) {
                for (DiaryItemValue item : mItemValues) {
                    db.insertDiaryForRestore(item);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            db.CloseDatabase();
        }

        return true;
    }

    /**
     * For each item in mDiaryItems, any existing images/<ItemID>.jpg is deleted and then replaced
     * by the copy from the restore folder. Exceptions are printed, other Throwables are dropped,
     * and the method returns true in every case.
     */
    private static boolean RestoreImages() {

        try {

            try {

                if (mDiaryItems != null) {
                    for (DiaryItem item : mDiaryItems) {

                        // Unlike the loaders, this joins the path with "/" unconditionally,
                        // relying on getAbsolutePath having no trailing slash.
                        String fileNameImageSrc = mBackupFolderRestorePath + "/" + item.ItemID + ".jpg";
                        String fileNameImageDest = AppShared.RootFolder + "images/" + item.ItemID + ".jpg";

                        File fileImageSrc = new File(fileNameImageSrc);
                        File fileImageDest = new File(fileNameImageDest);

                        // delete existings
                        if (fileImageDest.exists()) {
                            fileImageDest.delete();
                        }

                        GeneralHelper.CopyFile(fileImageSrc, fileImageDest);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Throwable ex) {
        }

        return true;
    }


/*
////////////////////////////////////////////////////////////////
////// MODELS & ADAPTERS
////////////////////////////////////////////////////////////////
*/

    private interface BackupEvent {
        /**
         * Reports task results back to the activity. The implementation is built in prepareApp and
         * held in mBackupEvent.
         */
        void BackupFinished(boolean result);
        void BackupFinished(String backupFolder);
        void BackupListReady(File[] files);
        void BackupFolderDeleteResult(boolean result);
        void RestoreDiariesResult(boolean result);
    }

    //region ///// ASYNC TASKS /////
    // ---------------------------------------------------------------------------------------------

    private static class LoadBackupFoldersTask extends AsyncTask<Void, Void, File[]> {

        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AppShared.gContext, null, "Loading...");
        }

        protected File[] doInBackground(Void... params) {
            try {

                File backupParent = new File(mBackupFolder);
                File[] files = backupParent.listFiles();

                if (files != null && files.length > 0) {
                    return files;
                } else {
                    return null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(File[] files) {
            if (mBackupEvent != null) {
                mBackupEvent.BackupListReady(files);
            }

            // The dialog is dismissed after the callback has rebuilt the grid.
            progressDialog.dismiss();
        }
    }

    /**
     * Runs three steps in order: create the folder, write both record files, copy the images. Any
     * failure stops the chain and returns null, leaving whatever was already written on disk.
     */
    private static class BackupDiariesTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AppShared.gContext, null, "Saving...");
        }

        protected String doInBackground(Void... params) {
            String newBackupFolder = null;
            boolean result = false;

            try {

                // The shared field is reset from the return value, so a failed creation leaves it
                // null and the database is never read.
                mBackupFolderNew = CreateBackupFolder();

                if (mBackupFolderNew != null && mBackupFolderNew.length() >= 1) {

                    result = BackupDatabase(mBackupFolderNew);
                    if (result) {

                        result = BackupImages(mBackupFolderNew);
                        if (result) {
                            newBackupFolder = mBackupFolderNew;
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return newBackupFolder;
        }

        protected void onPostExecute(String newBackupFolder) {
            if (mBackupEvent != null) {
                mBackupEvent.BackupFinished(newBackupFolder);
            }

            progressDialog.dismiss();
        }
    }

    /**
     * Deletes the readable plain files directly inside the folder, then the folder itself. The
     * booleans returned by File.delete are not read, so the result only says whether an exception
     * was thrown.
     */
    private static class DeleteBackupFolderTask extends AsyncTask<File, Void, Boolean> {

        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AppShared.gContext, null, "Removing...");
        }

        protected Boolean doInBackground(File... params) {

            try {
                // Only the first argument is used; execute passes a single folder.
                File folder = params[0];
                File[] files = folder.listFiles();

                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.canRead()) {
                            if (file.isFile()) {

                                try {
                                    file.delete();
                                } catch (Exception ex) {
                                    // ignore this
                                }
                            }
                        }
                    }
                }

                // delete directory
                folder.delete();
                return true;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        protected void onPostExecute(Boolean result) {
            if (mBackupEvent != null) {
                mBackupEvent.BackupFolderDeleteResult(result);
            }

            progressDialog.dismiss();
        }
    }

    /**
     * Order matters here: the backup files are loaded and parsed before the database is cleared. A
     * missing or unreadable diaryitems.txt therefore stops the restore with the current diaries
     * untouched. Each stage updates the dialog text through ChangeProgressMessage.
     */
    private static class RestoreDiariesTask extends AsyncTask<File, Void, Boolean> {

        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AppShared.gContext, null, "Restoring...");
        }

        protected Boolean doInBackground(File... params) {
            boolean result = false;

            try {

                File backupFolder = params[0];

                // check parameter
                if (backupFolder == null || !backupFolder.exists()) {
                    return false;
                }

                mBackupFolderRestore = backupFolder;
                mBackupFolderRestorePath = backupFolder.getAbsolutePath();

                ChangeProgressMessage(progressDialog, "Checking files...");

                // check and load backup data into memory
                result = CheckAndLoadBackupFiles();
                if (!result) return false;

                // clear existings
                ChangeProgressMessage(progressDialog, "Removing current diaries...");

                // Reached only once the backup is fully in memory. From here on a failure can
                // leave the database emptied or partly restored.
                result = RemoveCurrentValues();
                if (!result) return false;

                // add data
                ChangeProgressMessage(progressDialog, "Restoring diaries...");

                result = RestoreDatabase();
                if (!result) return false;

                // copy images back into the images folder
                ChangeProgressMessage(progressDialog, "Restoring images...");

                // RestoreImages returns true in every case, so this check never ends the restore.
                result = RestoreImages();
                if (!result) return false;

            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }

            return result;
        }

        protected void onPostExecute(Boolean result) {
            if (mBackupEvent != null) {
                mBackupEvent.RestoreDiariesResult(result);
            }

            progressDialog.dismiss();
        }
    }

    // endregion


    private class BackupItemsAdapter extends BaseAdapter {

        private File[] mItems;
        private ViewHolder mHolder;

        private BackupItemsAdapter(File[] items) {

            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.length;
        }

        @Override
        public File getItem(int i) {
            return mItems[i];
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. Rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Follows the view-holder pattern: lookups run once per inflated row and are stored in
            // the view's tag. mHolder always refers to the holder of the row bound most recently.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(AppShared.gActivity);
                view = inflater.inflate(R.layout.layout_diary_backup_list_item, parent, false);

                mHolder = new ViewHolder();
                mHolder.Position = position;
                mHolder.Name = (TextView) view.findViewById(R.id.textViewItemName);
                mHolder.Path = (TextView) view.findViewById(R.id.textViewItemPath);
                mHolder.ButtonRestore = (Button) view.findViewById(R.id.buttonRestore);
                mHolder.ButtonDelete = (ImageButton) view.findViewById(R.id.imageButtonDelete);

                view.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            // Listeners are set again on every bind, because a recycled row may now show a
            // different folder than the one it was inflated for.
            final File folder = mItems[position];

            if (folder != null) {

                mHolder.Name.setText(folder.getName());
                mHolder.Path.setText(folder.getAbsolutePath());

                mHolder.ButtonRestore.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionRestore(folder);
                    }
                });

                mHolder.ButtonDelete.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionDeleteBackupItem(folder);
                    }
                });

            }

            return view;
        }
    }

    /**
     * Caches a row's subviews and is stored as that row's tag. Position is written only when the
     * row is inflated, so a recycled row keeps its first position.
     */
    public class ViewHolder {

        public int Position;
        public File Folder;
        public TextView Name;
        public TextView Path;
        public Button ButtonRestore;
        public ImageButton ButtonDelete;
    }

}
