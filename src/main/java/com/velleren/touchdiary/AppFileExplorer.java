/*
 * Shows the files of one folder in a single-column RecyclerView and lets the user browse into
 * folders, go up with the floating button, sort, delete, share and open files. The current folder
 * lives in AppShared.SelectedFilePath, and LoadFileInfoList rebuilds the whole list from it each
 * time the folder, sort mode or contents change. When the starting intent carries extras, the
 * screen acts as a picker: it lists only image files and, once a .jpg or .png is chosen, leaves
 * its path in AppShared.SelectedFilePath and finishes with RESULT_OK. Without extras, choosing a
 * file opens it in an outside viewer instead. Banner ads are loaded into their own fragment after
 * a short delay.
 */
package com.velleren.touchdiary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velleren.touchdiary.classes.MyListAdapters;
import com.velleren.touchdiary.util.AdService;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class AppFileExplorer extends AppCompatActivity {
	/**
	 * Static so the anonymous listeners and callbacks can reach the screen; each onCreate
	 * overwrites them, so the most recently created instance wins.
	 */
	private static Context mContext;
	private static Activity mActivity;
	public static ProgressDialog mProgress;

	private TextView textViewFolderName;
	private CollapsingToolbarLayout toolbarLayout;

	private static RecyclerView recyclerViewFileList;
	private LinearLayoutManager layoutManagerFileInfoList = null;
	private MyListAdapters myListAdaptersFile = null;
	private MyListAdapters.FileExplorerListAdapter mFileInfoListAdapter = null;
	private GridLayoutManager layoutManagerGrid = null;
	private static RelativeLayout layoutFileList;

	/**
	 * Sort order used by LoadFileInfoList: 0 name ascending, 1 name descending, 2 date ascending,
	 * 3 date descending. Being static, it survives when the activity is recreated within the same
	 * process.
	 */
	private static int SortModeFiles = 0;
	private static int FilePathRequest = -1;
	/**
	 * Null means plain browsing; any other value selects both the listing filter and what a file
	 * tap does in LoadFileInfoList.
	 */
	private String mRequestFileMode = null;

	//AD Code
	private InterstitialAd fullscreenAd;
	private AdService.BannerFragment adFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before prepareApp, which looks up the toolbar, button and list
		// views from this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_file_explorer);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mContext = this;
		mActivity = this;

		// The shared context and resources are set before the helper calls below.
		AppShared.gContext = this;
		AppShared.gResources = getResources();

		GeneralHelper.CheckAndCreateAppFolders();

		prepareApp();

		loadAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_app_file_explorer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_sort) {
			// cycle through the four sort modes
			SortModeFiles++;
			// The menu steps through the modes in order, 0 to 3, and then wraps back to 0.
			if(SortModeFiles > 3){ SortModeFiles = 0; }
			LoadFileInfoList();
		} else if (id == R.id.action_info) {
			// Shows the current folder path as a long Snackbar. The action has no label, so
			// nothing can be tapped.
			Snackbar.make(textViewFolderName, AppShared.SelectedFilePath, Snackbar.LENGTH_LONG)
					.setAction(null, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					}).show();
		}else if(id == R.id.action_delete_thumbs){
			ActionDeleteThumbs();
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadAd(){
		try {
			if (AppShared.ShowAdView) {
				Handler handler = new Handler();
				// The banner is added 50 ms later, and only when online, by replacing the contents
				// of layoutAdFileExplorer with a new banner fragment. Any exception in this setup
				// is ignored, so the screen still works without ads.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (GeneralHelper.IsOnline(mContext)) {
							adFragment = AdService.BannerFragment.newInstance();
							FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
							ft.replace(R.id.layoutAdFileExplorer, adFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_NONE);
							ft.commit();
						}
					}
				}, 50);
			}
		}catch(Exception ce){}
	}
	private void requestFullscreenAd() {
		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		try {
			// The emulator is registered as a test device, so ads requested on it are test ads.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.build();
			// Load ads into Interstitial Ads
			fullscreenAd.loadAd(adRequest);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private void prepareApp(){
		try {
			Bundle extras = getIntent().getExtras();
			// Without extras the screen browses. With extras it switches to picker mode and may
			// start in the folder given by STARTFOLDER. A missing REQUESTFILEPATH key reads as 0,
			// which is Bundle's default for getInt.
			if(extras == null) {
				FilePathRequest = -1;
				mRequestFileMode = null;
			} else {
				FilePathRequest = extras.getInt("REQUESTFILEPATH");
				String startFolder	= extras.getString("STARTFOLDER");
				// An empty or missing start folder keeps whatever folder AppShared already holds.
				if(startFolder != null && startFolder.length() > 0){
					AppShared.SelectedFilePath	= startFolder;
				}
				AppShared.FileViewPrevious = extras.getInt("FileViewPrevious");
				mRequestFileMode = "RequestFilePath";
			}
			FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// go up to the parent folder
					String parent = MyListAdapters.FileInfoListRootFile.getParent();
					if (parent != null && parent.trim().length() >= 1) {
						AppShared.SelectedFilePath = parent;
						LoadFileInfoList();
					}
				}
			});

			textViewFolderName = (TextView) findViewById(R.id.textViewFolderName);
			toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

			recyclerViewFileList = (RecyclerView)findViewById(R.id.recyclerViewFileList);
			LoadFileInfoList();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void DeleteAllFiles(){
		boolean delete = true;

		try{
			// Targets only entries of the current folder that pass FileListFilter.
			File[] F = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.FileListFilter);
			if(F != null && F.length > 0){
				for(int i=0; i<F.length; i++){
					boolean deleted	= F[i].delete();
					// A single failed delete is enough to switch the toast to the warning message.
					// Note that File.delete fails on folders that are not empty.
					if(deleted == false){ delete = false;}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			String toastMsg = "All files are deleted successfully.";
			if(delete) {
				Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
			}else{
				toastMsg = "Some file(s) are not deleted, please try again.";
				Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
			}
			// Reloads inside finally, so the list matches the disk even after an exception.
			LoadFileInfoList();
		}
	}
	private void LoadFileInfoList(){
		try{
			if(myListAdaptersFile == null) {
				myListAdaptersFile = MyListAdapters.getInstance();
			}

			recyclerViewFileList.setHasFixedSize(true);
			// A grid with one column behaves like a vertical list. The layout manager is replaced
			// on every reload.
			layoutManagerGrid = new GridLayoutManager(mContext, 1);
			layoutManagerGrid.setSmoothScrollbarEnabled(true);
			recyclerViewFileList.setLayoutManager(layoutManagerGrid);
			recyclerViewFileList.setItemAnimator(new DefaultItemAnimator());

			// These statics are read later by the up button, DeleteAllFiles and the adapter, so
			// they must point at the folder being shown.
			MyListAdapters.FileInfoListRootFile = new File(AppShared.SelectedFilePath);
			textViewFolderName.setText(AppShared.SelectedFilePath);

			MyListAdapters.FileInfoArrayList = new ArrayList<MyListAdapters.FileInfo>();

			File[] F;
			if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepath")){
				// In picker mode only entries passing the image filter are listed.
				F = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.ImageFileListFilter);
			}else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathdc")){
				F = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.GpsFileListFilter);
			}else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathol")){
				F = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.ImageFileListFilter);
			}else {
				F = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.FileListFilter);
			}
			// listFiles returns null when the path is not a readable folder. The list is then left
			// empty, and an empty adapter is still attached below.
			if(F != null && F.length > 0){
				// 0: name ascending, 1: name descending, 2: date ascending, 3: date descending
				Arrays.sort(F, new Comparator<File>() {
					@Override
					public int compare(File x, File y) {
						int res = 0;
						if(SortModeFiles == 0){
							if (x.isFile() && y.isFile()) {
								// Only the part before the first dot is tested as a number. For
								// example, files 9.jpg, 10.jpg and a.jpg sort as 9, 10 and then a
								// in mode 0, while plain text order would put 10 before 9.
								String x_name = x.getName().toLowerCase().split("\\.")[0];
								String y_name = y.getName().toLowerCase().split("\\.")[0];
								boolean x_digit = GeneralHelper.IsNumeric(x_name);
								boolean y_digit = GeneralHelper.IsNumeric(y_name);
								if (x_digit && y_digit) {
									long actual_x = Long.parseLong(x_name);
									long actual_y = Long.parseLong(y_name);
									res = Long.valueOf(actual_x).compareTo(Long.valueOf(actual_y));
								} else if (x_digit != y_digit) {
									// A numeric name comes before any other, so the order stays
									// consistent across the two kinds of compare.
									res = x_digit ? -1 : 1;
								} else {
									// If neither name is numeric, the whole lowercase names are
									// compared as text, extensions included.
									res = x.getName().toLowerCase().compareTo(y.getName().toLowerCase());
								}
							} else if (x.isFile() != y.isFile()) {
								// Folders come before files, as the list shows them.
								res = x.isFile() ? 1 : -1;
							} else {
								res = x.getName().toLowerCase().compareTo(y.getName().toLowerCase());
							}
						}else if(SortModeFiles == 1){
							if (x.isFile() && y.isFile()) {
								String x_name = x.getName().toLowerCase().split("\\.")[0];
								String y_name = y.getName().toLowerCase().split("\\.")[0];
								boolean x_digit = GeneralHelper.IsNumeric(x_name);
								boolean y_digit = GeneralHelper.IsNumeric(y_name);
								if (x_digit && y_digit) {
									long actual_x = Long.parseLong(x_name);
									long actual_y = Long.parseLong(y_name);
									res = Long.valueOf(actual_y).compareTo(Long.valueOf(actual_x));
								} else if (x_digit != y_digit) {
									// The mirror of mode 0: numeric names come after the others,
									// and larger numbers come first.
									res = x_digit ? 1 : -1;
								} else {
									res = y.getName().toLowerCase().compareTo(x.getName().toLowerCase());
								}
							} else if (x.isFile() != y.isFile()) {
								// Folders still come before files when sorting by name descending.
								res = x.isFile() ? 1 : -1;
							} else {
								res = y.getName().toLowerCase().compareTo(x.getName().toLowerCase());
							}
						}else if(SortModeFiles == 2){
							// Date modes compare lastModified only. The two loops below still put
							// every folder ahead of every file.
							res = Long.valueOf(x.lastModified()).compareTo(Long.valueOf(y.lastModified()));
						}else if(SortModeFiles == 3){
							res = Long.valueOf(y.lastModified()).compareTo(Long.valueOf(x.lastModified()));
						}
						return res;
					}
				});

				// folders first, then files
				for(int i=0; i<F.length; i++){
					// The sorted array is walked twice, folders first and then files, so each
					// group keeps its sorted order.
					if(F[i].isDirectory()) {
						MyListAdapters.FileInfo ListItem = myListAdaptersFile.new FileInfo(F[i], false);
						MyListAdapters.FileInfoArrayList.add(ListItem);
					}
				}
				for(int i=0; i<F.length; i++){
					if(F[i].isFile()) {
						MyListAdapters.FileInfo ListItem = myListAdaptersFile.new FileInfo(F[i], false);
						MyListAdapters.FileInfoArrayList.add(ListItem);
					}
				}
			}
			// A new adapter and new event handlers are attached on every reload, replacing the
			// previous ones.
			mFileInfoListAdapter = myListAdaptersFile.new FileExplorerListAdapter(mContext, MyListAdapters.FileInfoArrayList);
			recyclerViewFileList.setAdapter(mFileInfoListAdapter);

			mFileInfoListAdapter.SetItemEvents(new MyListAdapters.AdapterItemEvents(){
				@Override public void ItemViewClicked(MyListAdapters.FileInfo FI){
					try {
						File file = FI.GetFile();
						// Tapping a folder makes it the current folder and reloads the list in
						// place, without starting a new screen.
						if (file.isDirectory()) {
							AppShared.SelectedFilePath = file.getPath();
							LoadFileInfoList();
						} else {
							//for image selection
							if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepath")) {
								AppShared.SelectedFilePath = file.getPath();
								// Files with any other extension are ignored in picker mode.
								// SelectedFilePath has already been changed to the tapped file,
								// though.
								if(AppShared.SelectedFilePath.toLowerCase().endsWith(".jpg") || AppShared.SelectedFilePath.toLowerCase().endsWith(".png")){
									//return the result
									Intent result	= new Intent();
									// The result intent carries no data, so the caller reads the
									// chosen path from AppShared.SelectedFilePath.
									mActivity.setResult(RESULT_OK, result);
									if(mProgress != null && mProgress.isShowing()){
										mProgress.cancel();
										mProgress.dismiss();
										mProgress = null;
									}
									mActivity.finish();
								}
							}else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathdc")) {
								AppShared.SelectedFilePath = file.getPath();
								if(AppShared.SelectedFilePath.toLowerCase().endsWith(".mp4") || AppShared.SelectedFilePath.toLowerCase().endsWith(".gps")){
									// Either file of a video and GPS pair selects both. For
									// example, tapping /x/clip.gps sets SelectedFilePath to
									// /x/clip.mp4 and SelectedGpsPath to /x/clip.gps.
									AppShared.SelectedFilePath	= AppShared.SelectedFilePath.replace(".gps", ".mp4");
									AppShared.SelectedGpsPath		= AppShared.SelectedFilePath.replace(".mp4", ".gps");

									//return the result
									Intent result	= new Intent();
									mActivity.setResult(RESULT_OK, result);
									if(mProgress != null && mProgress.isShowing()){
										mProgress.cancel();
										mProgress.dismiss();
										mProgress = null;
									}
									mActivity.finish();
								}
							}else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepath")) {
								AppShared.SelectedFilePath = file.getPath();
								if(AppShared.SelectedFilePath.toLowerCase().endsWith(".mp4")){
									//return the result
									Intent result	= new Intent();
									mActivity.setResult(RESULT_OK, result);
									if(mProgress != null && mProgress.isShowing()){
										mProgress.cancel();
										mProgress.dismiss();
										mProgress = null;
									}
									mActivity.finish();
								}
							}else{
								// In browse mode the MIME type comes from the file's extension,
								// and the user chooses which installed viewer opens the file.
								Uri path = Uri.fromFile(file);
								String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
								String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(path, mimeType);
								mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
							}
						}
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
				@Override public void ItemDeleteClicked(MyListAdapters.FileInfo FI){
					try {
						final File file = FI.GetFile();
						// Folders cannot be deleted here. A file is removed only after the user
						// taps DELETE on the Snackbar.
						if(file.exists() && file.isDirectory() == false) {
							Snackbar.make(recyclerViewFileList, "Delete file: " + file.getName(), Snackbar.LENGTH_LONG)
									.setAction("DELETE", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												// Checks again when DELETE is tapped, because the
												// file may have disappeared since the Snackbar
												// appeared. The list is reloaded only if the delete
												// succeeds.
												if (file.exists()) {
													boolean Result = file.delete();
													if (Result) {
														LoadFileInfoList();
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).show();
						}
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
				@Override public void ItemShareClicked(MyListAdapters.FileInfo FI){
					try {
						File file = FI.GetFile();
						if(!file.isDirectory()) {
							Uri uri = Uri.fromFile(file);
							String mime = GeneralHelper.GetFileMimeType(uri.toString());

							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_SUBJECT, "SHARE");
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							// If the MIME type cannot be determined, the share is silently
							// skipped.
							if(mime != null && mime.length() > 0) {
								intent.setType(mime);
								mContext.startActivity(Intent.createChooser(intent, "Send To"));
							}
						}
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
			// Any failure while listing or building the adapter shows this toast in place of a
			// partly built list.
			Toast.makeText(mContext, "Failed to load files, please try again.", Toast.LENGTH_SHORT).show();
		}finally{
			// Runs on every path, so a progress dialog shown by a caller before loading is always
			// closed here.
			if(mProgress != null && mProgress.isShowing()){ mProgress.cancel(); mProgress.dismiss(); }
		}
	}

	private void ActionDeleteThumbs(){
		try{
			// Reloads afterwards so the list reflects any thumbnail files that were removed from
			// the current folder.
			GeneralHelper.ClearThumbImages();
			LoadFileInfoList();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
