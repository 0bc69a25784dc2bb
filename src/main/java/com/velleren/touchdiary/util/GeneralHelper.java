/*
 * Static helpers shared across the app's screens: date strings, bitmap decoding, scaling and
 * cropping, folder and thumbnail-path handling under AppShared.RootFolder, storage and network
 * checks, navigation, and ad setup. The database wrappers each open a DataHelper, read or write,
 * and close it again, and the loaders store their results in AppShared fields that other code
 * reads later. IsLoggedIn depends on LoadAppValues having filled AppShared.DiaryAppValues first.
 * The static ImagesList holds the ImageInfo objects being edited; PrepareImagesList, ClearImages
 * and the selection helpers all work on that one list. Several methods read AppShared.gContext, so
 * it must be set before they are called.
 */
package com.velleren.touchdiary.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velleren.touchdiary.AppBackup;
import com.velleren.touchdiary.AppFileExplorer;
import com.velleren.touchdiary.AppSplash;
import com.velleren.touchdiary.R;
import com.velleren.touchdiary.classes.DataHelper;
import com.velleren.touchdiary.classes.DiaryItemValue;
import com.velleren.touchdiary.classes.ImageInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class GeneralHelper
{
    /**
     * Static, so these bitmaps live for the whole process and are shared by every screen that
     * reads or writes them.
     */
    public static Bitmap BitmapForProcessing;
    public static Bitmap BitmapForThumb;
    public static Bitmap BitmapTemporary;

    /**
     * Thumbnail edge length in dp; LoadImageThumbSize turns it into pixels through
     * GetDisplayPixel, so at density 2.0 it becomes 240 px.
     */
    public static final int ImageThumbWidth = 120;
    public static final int ImageThumbHeight = 120;
    private static String DateFormatMonthDay = "MMMM, dd";
    private static String DateFormatMonthDayShort = "MMM, dd";
    private static String DateFormatDayOfWeek = "EEEE";
    private static String DateFormatYear = "yyyy";
    /**
     * One instance is built when the class loads, so report dates keep the default locale in force
     * at that moment.
     */
    private static SimpleDateFormat FormatDateReport = new SimpleDateFormat("MMM. dd, yyyy");

    /**
     * A negative value marks the size as not yet computed; LoadImageThumbSize recomputes both
     * fields whenever either one is negative, so the starting -1 width makes its first call do the
     * work.
     */
    public static int LayerContainerWidth = -1;
    public static int LayerContainerHeight = 1;
    /**
     * Preview height in dp; GetImagePreviewHeight converts it to pixels on each call.
     */
    public static int LayerContainerHeightPreview = 280;

    /**
     * Working list of images for the current screen; AddImageInfo, RemoveImageInfo and the
     * selection helpers use it without a null check, so PrepareImagesList or ClearImages should
     * run first.
     */
    public static ArrayList<ImageInfo> ImagesList = new ArrayList<>();

    /**
     * A new formatter is built on each call, so it follows the default locale in force at call
     * time; the output is the full month name, a comma and a two-digit day.
     */
    public static String GetTodayString(Date inDate)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatMonthDay);
        String today = sdf.format(inDate);
        return today;
    }

    public static String GetYearString(Date inDate)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatYear);
        String year = sdf.format(inDate);
        return year;
    }

    public static String GetDayOfWeekString(Date inDate)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatDayOfWeek);
        String dow = sdf.format(inDate);
        return dow;
    }

    /**
     * Uses the shared formatter, giving an abbreviated month, a dot, a two-digit day and a
     * four-digit year.
     */
    public static String GetReportDateString(Date inDate) { return FormatDateReport.format(inDate); }

    /**
     * Decodes in two passes: the first reads only the image bounds, then a power-of-two sample
     * size is chosen so the decoded bitmap stays at or above the requested size in both
     * directions. Returns null if decoding fails.
     */
    public static Bitmap GetThumbnailSize(String filePath, int widthOutput, int heightOutput)
    {
        Bitmap ret = null;
        try
        {
            //First check for dimension
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int width_tmp = options.outWidth;
            int height_tmp = options.outHeight;
            int scale = 1;
            // Halves while both halves still reach the target. For 4000x3000 and a 120x120 target:
            // 2000x1500, 1000x750, 500x375, 250x187, then 93 is below 120, so scale ends at 16 and
            // the decode is about 250x187. An unreadable file leaves outWidth negative, so the
            // loop breaks at once and scale stays 1.
            while(true)
            {
                if(width_tmp/2 < widthOutput || height_tmp/2 < heightOutput)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // The decoder subsamples by this factor, keeping one pixel in every scale-by-scale
            // block.
            options2.inSampleSize = scale;
            ret = BitmapFactory.decodeFile(filePath, options2);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Finds the media store row whose DATA column equals filePath, then asks the system for that
     * row's MICRO_KIND thumbnail by _ID. Returns null when the file is not indexed or when any
     * step throws.
     */
    public static Bitmap GetMediaThumnails (Activity mActivity, Context mContext, String filePath, int widthOutput, int heightOutput)
    {
        Bitmap ret = null;
        try
        {
            String [] proj={MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA};
            Cursor cursor = mActivity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media.DATA + "=?", new String[] {filePath}, null);

            if (cursor.getCount()>0)
            {
                cursor.moveToFirst();
                // Column 0 is _ID because of the order in proj; it is read as text and parsed into
                // the id getThumbnail needs.
                ret = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), Integer.valueOf(cursor.getString(0)), MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }

            cursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Only constructs a DataHelper and closes it; true means neither step threw.
     */
    public static boolean InitializeDatabase()
    {
        boolean retValue = false;
        try
        {
            //initialize database tables
            DataHelper db = new DataHelper(AppShared.gContext);
            db.CloseDatabase();
            retValue = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * The result counts only the images and thumbs folders. report and temp are attempted only
     * when thumbs succeeded, and their results do not change the return value.
     */
    public static boolean CheckAndCreateAppFolders()
    {
        boolean retValue = false;
        try
        {
            boolean imagesCreated = CheckAndCreateSubFolder(AppShared.RootFolder, "images");
            retValue = CheckAndCreateSubFolder(AppShared.RootFolder, "thumbs");
            if(retValue)
            {
                CheckAndCreateSubFolder(AppShared.RootFolder, "report");
                if(retValue)
                    CheckAndCreateSubFolder(AppShared.RootFolder, "temp");
            }
            retValue = retValue && imagesCreated;
        }
        catch(Exception e) {e.printStackTrace();}

        return retValue;
    }

    /**
     * Creates the root with a single mkdir, so its parent must already exist. The root may end
     * with "/" or not: "/x/app" plus "images" gives "/x/app/images/". Returns true when the
     * subfolder already exists or mkdir created it, and false if anything throws.
     */
    public static boolean CheckAndCreateSubFolder(String rootFolder, String folderName)
    {
        boolean retValue= false;

        try
        {
            File appFolder = new File(rootFolder);
            if (!appFolder.exists())
                appFolder.mkdir();

            String folder;
            if(rootFolder.endsWith("/"))
                folder = rootFolder;
            else
                folder = rootFolder + "/";

            File newFolder = new File(folder + folderName + "/");
            if(!newFolder.exists())
                retValue = newFolder.mkdir();
            else {retValue = true;}
        }
        catch(Exception e) {e.printStackTrace();}

        return retValue;
    }

    /**
     * A null DiaryAppValues clears the flag first, so before LoadAppValues has run this always
     * reports logged out.
     */
    public static boolean IsLoggedIn()
    {
        if (AppShared.DiaryAppValues == null)
        {
            AppShared.LoggedIn = false;
        }
        return AppShared.LoggedIn;
    }

    /**
     * Each loader opens its own DataHelper and closes it before returning; the result replaces the
     * shared AppShared field that screens read afterwards.
     */
    public static void LoadAppValues()
    {
        DataHelper db = new DataHelper(AppShared.gContext);
        AppShared.DiaryAppValues = db.selectDiaryApp();
        db.CloseDatabase();
    }

    public static void LoadDiaryAllItems()
    {
        DataHelper db = new DataHelper(AppShared.gContext);
        AppShared.DiaryAllItems = db.selectAllItems();
        db.CloseDatabase();
    }

    /**
     * diarydate is passed through unchanged; its encoding is whatever DataHelper.selectDiaryItems
     * expects.
     */
    public  static void LoadDiaryItemValues(Integer diarydate)
    {
        DataHelper db = new DataHelper(AppShared.gContext);
        AppShared.DiaryItemValues = db.selectDiaryItems(diarydate);
        db.CloseDatabase();
    }

    /**
     * Returns DataHelper's own result for the update, with the connection closed before returning.
     */
    public static boolean UpdatePassword(String password)
    {
        boolean retValue = false;
        DataHelper db = new DataHelper(AppShared.gContext);
        retValue = db.updateAppPassword(password);
        db.CloseDatabase();
        return retValue;
    }

    /**
     * datemode and itemIdsString are passed straight through; their meaning is defined by
     * DataHelper.selectDiaryReport.
     */
    public static ArrayList<DiaryItemValue> LoadDiaryReportValues(Integer intYearFrom, Integer intMonthFrom, int datemode, String itemIdsString)
    {
        ArrayList<DiaryItemValue> retValue;
        DataHelper db = new DataHelper(AppShared.gContext);
        retValue = db.selectDiaryReport(intYearFrom, intMonthFrom, datemode, itemIdsString);
        db.CloseDatabase();
        return retValue;
    }

    /**
     * The six date parts and itemIdsString are passed as given to
     * DataHelper.selectDiaryReportForItems, and the list it builds is returned as is.
     */
    public static ArrayList<DiaryItemValue> LoadDiaryReportValuesForItems(Integer yearFrom, Integer monthFrom, Integer dayFrom, Integer yearTo, Integer monthTo, Integer dayTo, String itemIdsString)
    {
        ArrayList<DiaryItemValue> retValue;
        DataHelper db = new DataHelper(AppShared.gContext);
        retValue = db.selectDiaryReportForItems(yearFrom, monthFrom, dayFrom, yearTo, monthTo, dayTo, itemIdsString);
        db.CloseDatabase();
        return retValue;
    }

    /**
     * Copies in 1 KB chunks. dst is created or truncated first. Errors are only printed, so the
     * caller cannot tell a failed copy from a good one; the streams are closed either way.
     */
    public static void CopyFile(File src, File dst)
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which the > 0 test uses to stop.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            try { if (in != null) in.close(); if (out != null) out.close(); } catch(Exception e2) {e2.printStackTrace();}
        }
    }

    /**
     * renameTo moves without copying, so it returns false when the move cannot be made, for
     * example across volumes. Only the last folder level is created, because mkdir is used and not
     * mkdirs.
     */
    public static boolean MoveFile(String srcFilePath, String dstFileName, String dstFolder)
    {
        File file = new File(srcFilePath);
        File dir = new File(dstFolder + "/");
        if(!dir.exists())
            dir.mkdir();

        boolean retValue = file.renameTo(new File(dir, dstFileName));
        return retValue;
    }

    /**
     * mn is zero-based as in Calendar.MONTH and day is one-based; both are padded to two digits,
     * so mn 0 and day 5 give "<year>-01-05".
     */
    public static String getFormatedDateStringForReport(int yr, int mn, int day)
    {
        String ret = String.valueOf(yr);
        if((mn+1) >= 10)
            ret = ret + "-" + String.valueOf(mn+1);
        else
            ret = ret + "-0" + String.valueOf(mn+1);

        if(day >= 10)
            ret = ret + "-" + String.valueOf(day);
        else
            ret = ret + "-0" + String.valueOf(day);

        return ret;
    }

    /**
     * Matches the Calendar day constants, where SUNDAY is 1 and SATURDAY is 7; any other value
     * returns "unknown". The names are fixed English and ignore the locale.
     */
    public static String getDayOfWeekString(int dow, boolean abb)
    {
        String day = "unknown";

        if (dow == Calendar.MONDAY)
        {
            if(abb) {day = "Mon.";}
            else {day = "Monday";}
        }
        if (dow == Calendar.TUESDAY)
        {
            if(abb) {day = "Tue.";}
            else {day = "Tuesday";}
        }
        if (dow == Calendar.WEDNESDAY)
        {
            if(abb) {day = "Wed.";}
            else {day = "Wednesday";}
        }
        if (dow == Calendar.THURSDAY)
        {
            if(abb) {day = "Thu.";}
            else {day = "Thursday";}
        }
        if (dow == Calendar.FRIDAY)
        {
            if(abb) {day = "Fri.";}
            else {day = "Friday";}
        }
        if (dow == Calendar.SATURDAY)
        {
            if(abb) {day = "Sat.";}
            else {day = "Saturday";}
        }
        if (dow == Calendar.SUNDAY)
        {
            if(abb) {day = "Sun.";}
            else {day = "Sunday";}
        }

        return day;
    }

    /**
     * Adds a dot only where the abbreviation is shorter than the full name, so "Jan" becomes
     * "Jan." and "May" stays "May". The changed array is written back into the same object, which
     * is also returned.
     */
    public static final DateFormatSymbols addDotToAbbricationMonths(DateFormatSymbols dateFormatSymbols)
    {
        String[] shortMonths = dateFormatSymbols.getShortMonths();
        for(int i = 0; i < shortMonths.length; i++)
        {
            if(dateFormatSymbols.getMonths()[i].length() > shortMonths[i].length())
            {
                shortMonths[i] = shortMonths[i] + ".";
            }
        }
        dateFormatSymbols.setShortMonths(shortMonths);
        return dateFormatSymbols;
    }

    /**
     * Formatted through android.text.format.DateFormat, giving the abbreviated month followed by
     * the four-digit year.
     */
    public static String getMonthAbbYearString(Date inDate)
    {
        String retValue = "";
        retValue = (String) DateFormat.format("MMM yyyy", inDate);
        return retValue;
    }

    /** True if the shared storage is available to read and write. */
    public static boolean hasStorage()
    {
        return hasStorage(true);
    }

    /** True if the shared storage is available. */
    public static boolean hasStorage(boolean requireWriteAccess)
    {
        boolean result = true;
        boolean allowed = true;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            //try to create a file here
            if(requireWriteAccess)
            {
                allowed = checkFsWritable();
                if(allowed == false)
                    result = false;
            }
        }
        else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            //OK to read
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Proves writability by writing a real file: DCIM is created if it is missing, any leftover
     * ".probe" is removed, and then a new probe is created and deleted. Returns true only when
     * createNewFile succeeded.
     */
    private static boolean checkFsWritable()
    {
        boolean result = false;
        boolean allowed = true;

        // Create a temporary file to see whether a volume is really writeable.
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory())
        {
            allowed = directory.mkdirs();
            if(allowed == false)
                result = false;
        }

        if(allowed)
        {
            File f = new File(directoryName, ".probe");
            try
            {
                // Remove stale file if any
                if (f.exists())
                {
                    f.delete();
                }
                if (!f.createNewFile())
                {
                    result = false;
                }
                else
                {
                    f.delete();
                    result = true;
                }
            }
            catch (IOException e)
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns null for a null resolver or when the provider throws UnsupportedOperationException,
     * so callers must check for null before using the cursor.
     */
    private static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null;
        try
        {
            if (resolver == null)
            {
                return null;
            }
            cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        catch (UnsupportedOperationException ignored) {}
        return cursor;
    }

    /**
     * While a scan runs, the scanner URI yields one row naming the volume being scanned; this
     * reports true only when that row says "external".
     */
    public static boolean isMediaScannerScanning(ContentResolver cr)
    {
        boolean result = false;
        Cursor cursor = query(cr, MediaStore.getMediaScannerUri(), new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
        if (cursor != null)
        {
            if (cursor.getCount() == 1)
            {
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Reflects whether the GPS provider is switched on in settings, not whether a position fix is
     * available.
     */
    public static Boolean IsGPSEnabled(Context ctx)
    {
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!gpsEnabled)
        {
            return false; // GPS not available.
        }
        else
        {
            return true;
        }
    }

    /**
     * True only in the MEDIA_MOUNTED state. Unlike hasStorage, it writes no probe file, and any
     * exception counts as unavailable.
     */
    public static boolean CheckSDCardIsAvailable()
    {
        boolean retValue = false;
        try
        {
            boolean mExternalStorageAvailable, mExternalStorageWriteable;
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                // We can read and write the media
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            }
            else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            {
                // We can only read the media
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            }
            else
            {
                // Something else is wrong. It may be one of many other states, but all we need  to know is we can neither read nor write
                mExternalStorageAvailable = mExternalStorageWriteable = false;
            }

            if( (!mExternalStorageAvailable) || (!mExternalStorageWriteable))
            {
                //no writable external storage
                retValue = false;
            }
            else
                retValue = true;
        }
        catch(Exception e) {retValue = false;}

        return retValue;
    }

    /**
     * Needs an active network that also reports itself connected; no active network, or any
     * exception, gives false.
     */
    public static boolean IsOnline(Context ctx)
    {
        boolean result = false;

        try
        {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null)
            {
                if(ni.isConnected())
                    result = true;
            }
        }
        catch(Exception e) {e.printStackTrace();}
        return result;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.75 is 17.5 +
     * 0.5 = 18, where plain truncation would give 17.
     */
    public static int GetDisplayPixel(Context context, int dp)
    {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }

    /**
     * ico is a drawable resource id. The context must be able to host a dialog window, normally an
     * Activity.
     */
    public static void ShowMessage(Context context, String title, String msg, int ico)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(ico);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Computes the pixel size once, converting the dp constants with AppShared.gContext. After
     * that the fields are non-negative and later calls do nothing.
     */
    public static void LoadImageThumbSize()
    {
        try
        {
            if(GeneralHelper.LayerContainerHeight < 0 || GeneralHelper.LayerContainerWidth < 0)
            {
                GeneralHelper.LayerContainerWidth = GetDisplayPixel(AppShared.gContext, ImageThumbWidth);
                GeneralHelper.LayerContainerHeight = GetDisplayPixel(AppShared.gContext, ImageThumbHeight);
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * If the conversion throws, for example because gContext is not set, the raw dp value is
     * returned as the pixel height.
     */
    public static int GetImagePreviewHeight()
    {
        int height;

        try
        {
            height = GetDisplayPixel(AppShared.gContext, LayerContainerHeightPreview);
        }
        catch (Exception e) {e.printStackTrace(); height = LayerContainerHeightPreview;}

        return height;
    }

    /**
     * The width and height are taken exactly as given, so the aspect ratio can change. Filtering
     * is off, which gives nearest-neighbour sampling. Returns null on failure.
     */
    public static Bitmap GetScaledBitmap(Bitmap source, int width, int height)
    {
        Bitmap b = null;
        try
        {
            b = Bitmap.createScaledBitmap(source, width, height, false);
        }
        catch(Exception e) {e.printStackTrace();}
        return b;
    }

    /**
     * Gives an editable ARGB_8888 copy the same size as source. The null source rect draws the
     * whole source into the full destination.
     */
    public static Bitmap GetBitmapMutable(Bitmap source)
    {
        Bitmap b = null;
        try
        {
            b = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);

            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = b.getWidth();
            rect.bottom = b.getHeight();
            canvas.drawBitmap(source, null, rect, null);

        }
        catch(Exception e) {e.printStackTrace();}

        return b;
    }

    /**
     * Center-crops to a square whose side is the shorter edge. For 400x300: left 50, right 350,
     * top 0, bottom 300, giving a 300x300 result. RGB_565 drops any alpha channel.
     */
    public static Bitmap GetSquareImage(Bitmap source)
    {
        Bitmap b = null;
        try
        {
            int left, right, top, bottom, w, h, width, height;
            w = source.getWidth();
            h = source.getHeight();

            if(w > h)
            {
                left = (w-h)/2;
                right = left + h;
                top = 0;
                bottom = h;

                width = height = h;
            }
            else
            {
                left = 0;
                right = w;
                top = (h-w)/2;
                bottom = top + w;

                height = width = w;
            }

            b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(b);

            Rect rect = new Rect();
            rect.left = left;
            rect.top = top;
            rect.right = right;
            rect.bottom = bottom;

            canvas.drawBitmap(source, rect, new Rect(0,0, width, height), null);
        }
        catch(Exception e) {e.printStackTrace();}

        return b;
    }

    /**
     * True means the stream opened and closed without throwing. The quality value is ignored by
     * lossless formats such as PNG, and a null quality fails on unboxing and returns false.
     */
    public static boolean SaveBitmapToFile(Bitmap b, String filePath, Bitmap.CompressFormat format, Integer quality)
    {
        boolean retValue = false;

        try
        {
            FileOutputStream out = new FileOutputStream(filePath);
            b.compress(format, quality, out);
            out.close();
            retValue = true;
        }
        catch(Exception e) {e.printStackTrace();}

        return retValue;
    }

    /**
     * Sorting is skipped for null or one-element lists; otherwise the list is ordered by ascending
     * id in place.
     */
    public static void SortImagesListById()
    {
        try
        {
            if(GeneralHelper.ImagesList != null && GeneralHelper.ImagesList.size() > 1)
            {
                Collections.sort(GeneralHelper.ImagesList, new ImageInfoIdComparatorAz());
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * With clearCurrent, SaveImage runs on each item before its ClearImages call, then the list is
     * emptied. In every case the method leaves ImagesList non-null.
     */
    public static void PrepareImagesList(boolean clearCurrent)
    {
        if(ImagesList != null && clearCurrent)
        {
            if(ImagesList.size() > 0)
            {
                for(ImageInfo imageInfo : ImagesList)
                {
                    imageInfo.SaveImage();
                    imageInfo.ClearImages();
                }
                ImagesList.clear();
            }
        }

        if(ImagesList == null)
            ImagesList = new ArrayList<>();
    }

    /**
     * Does no null check, so ImagesList must already exist.
     */
    public static void AddImageInfo(ImageInfo imageInfo)
    {
        ImagesList.add(imageInfo);
    }

    public static void RemoveImageInfo(ImageInfo imageInfo)
    {
        try
        {
            ImagesList.remove(imageInfo);
        }
        catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Returns the first selected item in list order, or null when none is selected or the scan
     * throws.
     */
    public static ImageInfo GetSelectedImageInfo()
    {
        ImageInfo imageInfo = null;
        try
        {
            for(ImageInfo item : ImagesList)
            {
                if(item.IsSelected())
                {
                    imageInfo = item;
                    break;
                }
            }
        }
        catch(Exception e) {e.printStackTrace();}
        return imageInfo;
    }

    /**
     * If nothing is selected, the first item is selected; an empty list is left alone, and
     * existing selections are never cleared.
     */
    public static void SetImageInfoSelectionIfNoneSelected()
    {
        try
        {
            boolean alreadySelected = false;
            for(ImageInfo imageInfo : ImagesList)
            {
                if(imageInfo.IsSelected())
                {
                    alreadySelected = true;
                    break;
                }
            }

            if(!alreadySelected && ImagesList.size() > 0)
            {
                ImagesList.get(0).SetSelected(true);
            }
        }
        catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Unlike ClearImages, this saves each image before releasing it.
     */
    public static void ClearImageInfo()
    {
        PrepareImagesList(true);
    }

    /**
     * Releases each item's images and empties the list without calling SaveImage, and ensures the
     * list exists afterwards.
     */
    public static void ClearImages()
    {
        try
        {
            if(ImagesList != null && ImagesList.size() > 0)
            {
                for(ImageInfo imageInfo : ImagesList)
                {
                    imageInfo.ClearImages();
                }
                ImagesList.clear();
            }
            if(ImagesList == null)
                ImagesList = new ArrayList<>();
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Picks the widest adjusted bitmap and returns its width and height; the height belongs to
     * that bitmap and is not the largest height. 800x600 and 640x900 give {800, 600}. The array
     * starts as {0, 0}, so an empty list or an early exception returns zeros.
     */
    public static int[] GetBiggestImageSize()
    {
        int[] size = new int[2];
        try
        {
            for (ImageInfo imageInfo : ImagesList)
            {
                Bitmap bitmap = imageInfo.GetBitmapAdjusted();

                if (size == null)
                {
                    size[0] = bitmap.getWidth();
                    size[1] = bitmap.getHeight();
                }
                else
                {
                    if(size[0] < bitmap.getWidth())
                    {
                        size[0] = bitmap.getWidth();
                        size[1] = bitmap.getHeight();
                    }
                }
            }
        }
        catch(Exception e) {e.printStackTrace();}

        return size;
    }

    /**
     * Files already inside the app's thumbs or images folder are their own thumbnail. Any other
     * path maps to one flat name in thumbs with '/' turned into '.', keeping its case. For example,
     * "/sdcard/a/B.jpg" becomes RootFolder + "thumbs/.sdcard.a.B.jpg". ThumbExists builds the same
     * name and must stay in step with this.
     */
    public static String GetThumbPath(String filePath)
    {
        // If filePath is null, the exception comes after thumbPath is set, so the thumbs folder
        // path itself is returned.
        String thumbPath = "";
        try
        {
            String appImagesFolder  = AppShared.RootFolder + "images/";
            thumbPath = AppShared.RootFolder + "thumbs/";
            if(filePath.startsWith(thumbPath))
                thumbPath = filePath;
            else if(filePath.startsWith(appImagesFolder))
                thumbPath = filePath;
            else
                thumbPath = thumbPath + filePath.replace("/", ".");
        }
        catch(Exception e) {e.printStackTrace();}

        return thumbPath;
    }

    /**
     * Always writes JPEG whatever the file extension, and failures are only printed.
     */
    public static void SaveThumbFile(Bitmap bitmap, String thumbPath, int quality)
    {
        try
        {
            FileOutputStream out = new FileOutputStream(thumbPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        }
        catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Takes an already-built path, unlike ThumbExists, which builds the flattened name itself.
     */
    public static boolean ThumbFileExists(String thumbPath)
    {
        boolean ret = false;
        try
        {
            File file = new File(thumbPath);
            if(file.exists())
                ret = true;
        }
        catch(Exception e) {e.printStackTrace();}

        return ret;
    }

    /**
     * Deletes the entries directly inside thumbs. listFiles returns null when the folder is
     * missing, and File.delete does not remove a non-empty subfolder.
     */
    public static void ClearThumbImages()
    {
        try
        {
            String thumbPath = AppShared.RootFolder + "thumbs/";
            File file = new File (thumbPath);
            File[] files = file.listFiles();
            if(files != null && files.length > 0)
            {
                for(File f : files)
                {
                    f.delete();
                }
            }
        }
        catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Judged by whether a launch intent exists, so an installed package with no launcher activity
     * counts as not installed.
     */
    public static boolean IsAppInstalled(Context context, String packageName)
    {
        boolean ret = false;
        try
        {
            PackageManager manager = context.getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if (intent != null)
                ret = true;
        }
        catch(Exception e) {e.printStackTrace();}
        return ret;
    }

    /**
     * CATEGORY_LAUNCHER is added to the launch intent; when no intent is found, a fixed toast is
     * shown whatever packageName was.
     */
    public static void LaunchApp(Context context, String packageName)
    {
        try
        {
            PackageManager manager = context.getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if (intent != null)
            {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(intent);
            }
            else
                Toast.makeText(context, "Images To Video could not be launched.", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Uses the absolute path, so a relative File maps to the same flattened thumbs name as its
     * full path.
     */
    public static boolean ThumbExists(File file){return ThumbExists(file.getAbsolutePath());}
    /**
     * Builds the name the same way as GetThumbPath's last branch, with every "/" turned into "."
     * under RootFolder + "thumbs/".
     */
    public static boolean ThumbExists(String filePath)
    {
        boolean ret = false;
        try
        {
            String thumbPath = AppShared.RootFolder + "thumbs/";
            thumbPath = thumbPath + filePath.replace("/", ".");
            File file = new File(thumbPath);
            if(file.exists())
                ret = true;
        }
        catch(Exception e) {e.printStackTrace();}

        return ret;
    }

    /**
     * Orders by ascending id, comparing as long values, so large ids cannot overflow the way
     * subtracting them could.
     */
    public static class ImageInfoIdComparatorAz implements Comparator<ImageInfo>
    {
        @Override
        public int compare(ImageInfo left, ImageInfo right)
        {
            return Long.valueOf(left.GetId()).compareTo(Long.valueOf(right.GetId()));
        }
    }

    /**
     * Reads the icon from an APK file that need not be installed. Pointing sourceDir and
     * publicSourceDir at the file lets loadIcon find the archive's resources. An icon that is not
     * a BitmapDrawable fails the cast and returns null.
     */
    public static Bitmap GetApkIcon(Context context, String filepath)
    {
        Bitmap ret = null;
        try
        {
            final PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES);
            if(info != null)
            {
                ApplicationInfo appInfo = info.applicationInfo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appInfo.sourceDir = filepath;
                    appInfo.publicSourceDir = filepath;
                }
                Drawable icon = appInfo.loadIcon(pm);
                ret = ((BitmapDrawable)icon).getBitmap();
            }
        }
        catch (Exception e) {e.printStackTrace();}

        return ret;
    }

    /**
     * The extension is taken from the URL-style string, and the result is null when the platform
     * has no mapping for it.
     */
    public static String GetFileMimeType(String uri)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        if (extension != null)
        {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Accepts an optional sign, digits, and an optional fraction that has digits after the dot;
     * "1." and ".5" fail. A null input throws.
     */
    public static boolean IsNumeric(String inputData)
    {
        return inputData.matches("[-+]?\\d+(\\.\\d+)?");
    }

    /**
     * Up to 512 bytes prints "N B". Past that, KB is used until 512 KB, then MB, and GB from 1024
     * MB, so 1536 bytes gives "1.50 KB" and 614400 bytes gives "0.59 MB". String.format follows
     * the default locale, so the decimal mark may be a comma.
     */
    public static String GetFileSizeString(long length)
    {
        String fileSize = "0.0";
        try
        {
            double sizeBytes, sizeMegaBytes, sizeGigaBytes;

            sizeBytes = length/1024.00;
            if (length > 512)
            {
                if (sizeBytes > 512)
                {
                    sizeMegaBytes = sizeBytes / 1024.00;

                    if (sizeMegaBytes >= 1024)
                    {
                        sizeGigaBytes = sizeMegaBytes / 1024.00;
                        fileSize = String.format("%1$.2f GB", sizeGigaBytes);
                    }
                    else
                    {
                        fileSize = String.format("%1$.2f MB", sizeMegaBytes);
                    }
                }
                else
                {
                    fileSize = String.format("%1$.2f KB", sizeBytes);
                }
            }
            else
            {
                fileSize = String.valueOf(length) + " B";
            }
        }
        catch(Exception e) {e.printStackTrace();}
        return  fileSize;
    }

    /**
     * Only AdActionMain, AdActionFileExplorer and AdActionBackup open a screen, and all other ids
     * are ignored. CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task and finishes
     * the activities above it, instead of stacking a duplicate.
     */
    public static void ProcessUserAction(Activity activity, Context context, int actionId)
    {
        // The intent is built from context but started from activity.
        switch(actionId)
        {
            case AppShared.AdActionMain: //Home
                try {Intent intent = new Intent(context, AppSplash.class); intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); activity.startActivity(intent);}
                catch(Exception e) {e.printStackTrace();}
                break;
            case AppShared.AdActionFileExplorer: //File Explorer
                try{Intent intent = new Intent(context, AppFileExplorer.class); intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); activity.startActivity(intent);}
                catch(Exception e) {e.printStackTrace();}
                break;
            case AppShared.AdActionBackup: //Backup / Restore
                try{Intent intent = new Intent(context, AppBackup.class); intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); activity.startActivity(intent);}
                catch(Exception e) {e.printStackTrace();}
                break;
            default:
                break;
        }
    }

    /**
     * The link text and the image button both open the same store search through a market: URI,
     * which needs an app on the device that handles that scheme.
     */
    public static void InitMyAdView(Context context, View adContainer)
    {
        TextView txtvwLink = (TextView) adContainer.findViewById(R.id.textViewLinkToApps);
        txtvwLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Publisher\"")));
            }
        });

        //ImageButton
        ImageButton btnLink = (ImageButton)adContainer.findViewById(R.id.imgbtnLinkToApps);
        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Publisher\"")));
            }
        });
    }

    /**
     * Does nothing unless AppShared.ShowAdView is set. The banner fragment replaces whatever is in
     * the layoutAd container. For the interstitial, the unit id and listener are set before
     * loadAd, so the ad is shown as soon as it finishes loading. Every exception is swallowed.
     */
    public static void LoadAd(AdService.BannerFragment adFragment, FragmentManager fragmentManager, int layoutAd, InterstitialAd fullscreenAd)
    {
        try
        {
            if(AppShared.ShowAdView)
            {
                if (adFragment != null)
                {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(layoutAd, adFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                    ft.commit();
                }

                if(fullscreenAd != null)
                {
                    fullscreenAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    fullscreenAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdLoaded()
                        {
                            try
                            {
                                // isLoaded is checked again so show is only called on a ready ad.
                                if (fullscreenAd.isLoaded()) {fullscreenAd.show();}
                            }
                            catch (Exception e) {e.printStackTrace();}
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode) {}
                    });
                    fullscreenAd.loadAd(adRequest);
                }
            }
        }
        catch (Exception ex) {}
    }
}
