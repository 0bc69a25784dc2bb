/*
 * Holds the app's shared state as public static fields that other classes read and assign
 * directly, so a value one screen sets is what the next screen sees. It keeps Android context
 * references, folder paths under external storage, report date ranges and modes, ad action codes
 * and timing, date formats, and a set of FileFilter objects. The filters pick which entries a File
 * listing returns, by lower-cased extension, with directories usually let through for folder
 * browsing. Nothing here sets the context fields, so they stay null until other code assigns them.
 */
package com.velleren.touchdiary.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.view.Display;

import com.velleren.touchdiary.classes.DiaryApp;
import com.velleren.touchdiary.classes.DiaryItem;
import com.velleren.touchdiary.classes.DiaryItemValue;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppShared {
	public static boolean ShowAdView = true;
	public static final String AdId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * These four references start null, and readers must handle null until they have been
	 * assigned.
	 */
	public static Display gDisplay = null;
	public static Context gContext = null;
	public static Activity gActivity = null;
	public static Context MainContext = null;
	public static Resources gResources = null;
	public static String AppVersionName = "";

	/**
	 * Each request code is distinct, so a permission result callback can tell from the code which
	 * request it is answering.
	 */
	public static final int PERMISSION_REQUEST_CODE_WRITE_STORAGE = 1;
	public static final int PERMISSION_REQUEST_CODE_READ_STORAGE = 2;
	public static final int PERMISSION_REQUEST_CODE_INTERNET = 3;
	public static final int PERMISSION_REQUEST_CODE_ACCESS_NETWORK_STATE = 4;
	public static final int PERMISSION_REQUEST_CODE_ACCESS_WIFI_STATE = 5;
	
	/**
	 * Name of the preferences store and the key under which the background color is saved there.
	 */
	public static final String preferenceSettingsKey = "APP_SETTING_TD";
	public static final String preferenceColorName = "BG_COLOR";
	/**
	 * ARGB int: alpha 0xff is fully opaque, and red, green and blue are each 0x44 (68 of 255),
	 * giving a dark gray. The text color 0xffffffff is opaque white.
	 */
	public static int preferenceColorValue = 0xff444444;
	public static int TextColor = 0xffffffff;

	public static final String ImageFolder = "images";
	public static final String ReportFolder = "report";
	public static final String ThumbFolderName = "thumbs";
	public static final String BackupFolder = "backup";
	public static final String TempFolder = "temp";
	/**
	 * Evaluated once at class load and ends with a slash, so folder names append directly:
	 * RootFolder + ReportFolder gives ".../touchdiary/report".
	 */
	public static final String RootFolder = Environment.getExternalStorageDirectory().toString() + "/touchdiary/";
	public static String LastReportPath = "";
	public static String SelectedFilePath = RootFolder;
	public static String SelectedGpsPath = "";
	public static String FvCurrentFolder = RootFolder + ReportFolder;
	public static String FvParentFolder = RootFolder;
	/**
	 * Codes for the screen that opened the file view, held in FileViewPrevious, which starts at
	 * the splash value.
	 */
	public static final int FileViewPrevious_Splash = 0;
	public static final int FileViewPrevious_Main = 1;
	public static final int FileViewPrevious_Settings = 2;
	public static int FileViewPrevious = FileViewPrevious_Splash;
	public static DiaryApp DiaryAppValues;
	public static ArrayList<DiaryItem> DiaryAllItems = null;
	public static ArrayList<DiaryItemValue> ReportValues = null;
	public static ArrayList<DiaryItemValue> DiaryItemValues = null;
	
	/**
	 * Int bounds of the diary date range, which default to 0 until assigned.
	 */
	public static int DiaryDateFrom;
	public static int DiaryDateTo;
	
	/**
	 * Interval in milliseconds, so 60000 is 60 seconds.
	 */
	public static final long FullScreenAdInterval = 60000L; // 60 sec
	public static final String FullScreenAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	public static int gFullScreenAdRequest = 0;
	/**
	 * Starts at -1 before any ad time is stored.
	 */
	public static long gFullScreenAdTime = -1;

	/**
	 * Patterns use HH, a 24-hour clock, so 3 pm prints as 15.
	 */
	public static SimpleDateFormat FormatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat FormatDateSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat FormatTime = new SimpleDateFormat("mm:ss");
	/**
	 * MMM prints an abbreviated month name in the default locale, so report dates vary by device
	 * language.
	 */
	public static SimpleDateFormat FormatDateReport = new SimpleDateFormat("MMM, dd yyyy");
	public static Date gDate = null;
	public static Date ReportDateFrom = null;
	public static Date ReportDateTo = null;
	public static boolean ReloadDiaries = false;
	public static boolean LoggedIn = false;
	
	/**
	 * Codes for the pending ad action. AdActionNone (-1) lies outside the range 1 to 26 used by
	 * the real actions.
	 */
	public static final int AdActionNone = -1;
	public static final int AdActionMain = 1;
	public static final int AdActionCameraOverlay = 2;
	public static final int AdActionOnTop = 3;
	public static final int AdActionObd = 4;
	public static final int AdActionPlay = 5;
	public static final int AdActionFileExplorer = 6;
	public static final int AdActionImagesToVideo = 7;
	public static final int AdActionImagesFromVideo = 8;
	public static final int AdActionSettings = 9;
	public static final int AdActionBilling = 10;
	public static final int AdActionCamera = 11;
	public static final int AdActionRemote = 12;
	public static final int AdActionWeb = 13;
	public static final int AdActionCamera2 = 14;
	public static final int AdActionRemote2 = 15;
	public static final int AdActionSync = 16;
	public static final int AdActionWifiDirect = 17;
	public static final int AdActionCamera3 = 18;
	public static final int AdActionRemote3 = 19;
	public static final int AdActionImages = 20;
	public static final int AdActionVideo = 21;
	public static final int AdActionProcess = 22;
	public static final int AdActionTimelapse = 23;
	public static final int AdActionOverlay = 24;
	public static final int AdActionOverlayText = 25;
	public static final int AdActionBackup = 26;
	public static int AdAction = AdActionNone;
	
	/**
	 * Report range choices from 0 to 5. The report mode starts at REPORT_MODE_TODAY.
	 */
	public static final int REPORT_MODE_CUSTOM_DAY = 0;
	public static final int REPORT_MODE_TODAY = 1;
	public static final int REPORT_MODE_7DAYS = 2;
	public static final int REPORT_MODE_28DAYS = 3;
	public static final int REPORT_MODE_THIS_MONTH = 4;
	public static final int REPORT_MODE_THIS_YEAR = 5;
	public static int ReportMode = REPORT_MODE_TODAY;
	/**
	 * Two separate code sets whose values overlap (MonthMode and TextMode are both 1), so compare
	 * a value only with codes from its own set.
	 */
	public static int MonthMode = 1;
	public static int YearMode = 2;
	public static int CustomMode = 3;
	public static int TextMode = 1;
	public static int ChartMode = 2;

	/**
	 * Accepts documents, media, .gps and .apk files, plus directories so folders can be browsed.
	 * Names are lower-cased first, so "PHOTO.JPG" matches ".jpg".
	 */
	public static FileFilter FileListFilter = new FileFilter() {
		public boolean accept(File file) {
			boolean ret = false;
			String suffix;
			try {
				// A path that does not exist is rejected, because ret stays false.
				if (file.exists()) {
					suffix = file.getName().toLowerCase();
					// The extension test runs before the directory test, so a folder named
					// "notes.txt" is accepted by either branch.
					if (suffix.endsWith(".jpg") || suffix.endsWith(".png") || suffix.endsWith(".gif") 
							|| suffix.endsWith(".mp4") 
							|| suffix.endsWith(".mp3") || suffix.endsWith(".mov") || suffix.endsWith(".avi") || suffix.endsWith(".wmv") 
							|| suffix.endsWith(".gps") || suffix.endsWith(".txt") || suffix.endsWith(".txt") 
							|| suffix.endsWith(".htm") || suffix.endsWith(".html") || suffix.endsWith(".rtf") || suffix.endsWith(".doc") || suffix.endsWith(".xml") || suffix.endsWith(".csv") || suffix.endsWith(".docx")
							|| suffix.endsWith(".apk")
							)
						ret = true;
					else if (file.isDirectory())
						ret = true;
				}
			}
			catch (Exception ex) {
				// Any exception is logged, and the entry is rejected because ret is still false.
				ex.printStackTrace();
			}
			return ret;
		}
	};
	
	/**
	 * Accepts only .mp4 files, plus directories for navigation.
	 */
	public static FileFilter VideoFileListFilter = new FileFilter() {
		public boolean accept(File file) {
			boolean ret = false;
			String suffix;
			try {
				if (file.exists()) {
					suffix = file.getName().toLowerCase();
					if (suffix.endsWith(".mp4")) 
						ret = true;
					else if (file.isDirectory())
						ret = true;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return ret;
		}
	};
	
	/**
	 * Accepts .gps and .mp4 files, plus directories.
	 */
	public static FileFilter GpsFileListFilter = new FileFilter() {
		public boolean accept(File file) {
			boolean ret = false;
			String suffix;
			try {
				if (file.exists()) {
					suffix = file.getName().toLowerCase();
					if (suffix.endsWith(".gps") || suffix.endsWith(".mp4")) 
						ret = true;
					else if (file.isDirectory())
						ret = true;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return ret;
		}
	};

	/**
	 * Accepts .jpg and .png only, with no .gif, plus directories.
	 */
	public static FileFilter ImageFileListFilter = new FileFilter() {
		public boolean accept(File file) {
			boolean ret = false;
			String suffix;
			try {
				if (file.exists()) {
					suffix = file.getName().toLowerCase();
					if (suffix.endsWith(".jpg") || suffix.endsWith(".png")) 
						ret = true;
					else if (file.isDirectory())
						ret = true;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return ret;
		}
	};

	/**
	 * isDirectory returns false for a missing path, so no separate existence check is needed.
	 */
	public static FileFilter DirectoryListFilter = new FileFilter() {
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};
	
	/**
	 * Accepts regular files only, so directories are left out of the listing.
	 */
	public static FileFilter FileListFilter_AllFiles = new FileFilter() {
		public boolean accept(File file) {
			return file.isFile();
		}
	};
	
	/**
	 * Like ImageFileListFilter but also accepts .gif.
	 */
	public static FileFilter ImageListFilter = new FileFilter() {
		public boolean accept(File file) {
			boolean ret = false;
			String suffix;
			try {
				if (file.exists()) {
					suffix = file.getName().toLowerCase();
					if (suffix.endsWith(".jpg") || suffix.endsWith(".png") || suffix.endsWith(".gif")) 
						ret = true;
					else if (file.isDirectory())
						ret = true;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return ret;
		}
	};
	
	/**
	 * Accepts the same entries as VideoFileListFilter: .mp4 files and directories.
	 */
	public static FileFilter VideoListFilter = new FileFilter() {
		public boolean accept(File file) {
			boolean ret = false;
			String suffix;
			try {
				if (file.exists()) {
					suffix = file.getName().toLowerCase();
					if (suffix.endsWith(".mp4")) 
						ret = true;
					else if (file.isDirectory())
						ret = true;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return ret;
		}
	};

	/**
	 * Unlike the other extension filters, this one rejects directories, so a listing with it holds
	 * only .gif files.
	 */
	public static FileFilter ImageListFilterGif = new FileFilter() {
		public boolean accept(File file) {
			boolean ret = false;
			String suffix;
			try {
				if (file.exists()) {
					suffix = file.getName().toLowerCase();
					if (suffix.endsWith(".gif"))
						ret = true;
					else if (file.isDirectory())
						ret = false;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return ret;
		}
	};

}
