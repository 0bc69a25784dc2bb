/*
 * An ImageView that shows a file as a tile. It first shows a type icon chosen from the file's
 * extension; for images, audio or video files and APKs, a real thumbnail then replaces the icon.
 * The constructor stores the file and target size and lets PrepareIconAndCheckImageLoadable pick
 * and show the icon. It then posts LoadImageRunnable on LoadImageHandler with a 50 ms delay, so
 * that LoadImage swaps in the thumbnail. Missing files and the layout editor get the unknown icon
 * through SetImage. All icons are decoded from AppShared.gResources.
 */
package com.velleren.touchdiary.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.velleren.touchdiary.R;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;

import java.io.File;

public class MyImageView2 extends ImageView {
    private File mFile;
    private String mImagePath;
    private Bitmap mBitmap;
    private int mWidth;
    private int mHeight;
    private int mIcon;
    private boolean mUseIcon = false;

    public MyImageView2(Context context) {
        super(context);
    }

    public MyImageView2(Context context, File file, boolean useIcon, int defaultIcon, int width, int height) {
        super(context);

        mFile = file;
        // mImagePath is lower-cased for the extension checks and stays null for a file that does
        // not exist.
        if(file.exists()) mImagePath = file.getAbsolutePath().toLowerCase();
        mWidth = width;
        mHeight = height;
        mUseIcon = useIcon;
        mIcon = defaultIcon;

        // In the layout editor no file is read, and the unknown icon is shown instead.
        if(getRootView().isInEditMode()) {
            mUseIcon = true;
            mIcon = R.drawable.ic_menu_list_unknown;
            SetImage();
        } else {
            if (file.exists()) {
                boolean imageLoadable = PrepareIconAndCheckImageLoadable();
                // A loadable file keeps its type icon until the delayed LoadImage runs;
                // removeCallbacks first drops a load of this runnable that is already queued. When
                // useIcon was passed as true, no thumbnail is loaded.
                if(imageLoadable && !mUseIcon) {
                    LoadImageHandler.removeCallbacks(LoadImageRunnable);
                    LoadImageHandler.postDelayed(LoadImageRunnable, 50);
                } else mUseIcon = true;
            } else {
                mUseIcon = true;
                mIcon = R.drawable.ic_menu_list_unknown;
                SetImage();
            }
        }
    }
    /**
     * The icon is chosen from the extension only when mIcon is not positive, so a positive
     * defaultIcon is kept and the method then returns false. Otherwise it returns true only for
     * the image, audio or video and APK extensions that LoadImage can thumbnail. Directories get
     * CENTER scaling and files get FIT_XY.
     */
    public boolean PrepareIconAndCheckImageLoadable() {
        boolean imageLoadable = false;
        try {
            if(mUseIcon || mFile.exists()) {
                if(mIcon <= 0) {
                    if (mFile.isDirectory()) {
                        mIcon = R.drawable.ic_action_collection;
                    } else if (mImagePath.endsWith(".jpg") || mImagePath.endsWith(".png") || mImagePath.endsWith(".gif")) {
                        mIcon = R.mipmap.ic_action_picture;
                        imageLoadable = true;
                    } else if (mImagePath.endsWith(".mp4") || mImagePath.endsWith(".mp3") || mImagePath.endsWith(".mov") || mImagePath.endsWith(".avi")) {
                        mIcon = R.mipmap.ic_action_video;
                        imageLoadable = true;

                    } else if(mImagePath.endsWith(".apk")) {
                        mIcon = R.mipmap.sym_def_app_icon;
                        imageLoadable = true;

                    } else if (mImagePath.endsWith(".gps") || mImagePath.endsWith(".gpx")) {
                        mIcon = R.mipmap.ic_action_place;
                    } else if (mImagePath.endsWith(".pdf")) {
                        mIcon = R.drawable.ic_menu_list_pdf;
                    } else if (mImagePath.endsWith(".zip") ||
                            mImagePath.endsWith(".gz") ||
                            mImagePath.endsWith(".7z") ||
                            mImagePath.endsWith(".rz") ||
                            mImagePath.endsWith(".rar") ||
                            mImagePath.endsWith(".tar")) {
                        mIcon = R.drawable.ic_menu_list_zip;
                    } else if (mImagePath.endsWith(".xlsx") || mImagePath.endsWith(".xls")) {
                        mIcon = R.drawable.ic_menu_list_xls;
                    } else if (mImagePath.endsWith(".gpx") || mImagePath.endsWith(".gpx")) {
                        mIcon = R.mipmap.ic_action_place;
                    } else if (mImagePath.endsWith(".txt") ||
                            mImagePath.endsWith(".htm") ||
                            mImagePath.endsWith(".html") ||
                            mImagePath.endsWith(".doc") ||
                            mImagePath.endsWith(".xml") ||
                            mImagePath.endsWith(".csv") ||
                            mImagePath.endsWith(".docx") ||
                            mImagePath.endsWith(".rtf")) {
                        mIcon = R.drawable.ic_menu_list_txt;
                    } else mIcon = R.drawable.ic_menu_list_unknown;
                }

                if(mFile.isDirectory()) {
                    if (getScaleType() != ImageView.ScaleType.CENTER) setScaleType(ImageView.ScaleType.CENTER);
                } else {
                    if (getScaleType() != ImageView.ScaleType.FIT_XY) setScaleType(ImageView.ScaleType.FIT_XY);
                }

                // The icon is shown at once, so the view has an image while the thumbnail loads.
                mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);

                setImageBitmap(mBitmap);

            } else {
                mIcon = R.drawable.ic_menu_list_unknown;
                mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
                setImageBitmap(mBitmap);
                if (getScaleType() != ImageView.ScaleType.CENTER) setScaleType(ImageView.ScaleType.CENTER);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imageLoadable;
    }
    /**
     * Shows the icon centred when mUseIcon is set; otherwise it shows the bitmap already held in
     * mBitmap, stretched with FIT_XY.
     */
    public void SetImage() {
        try {
            if (mUseIcon) {
                mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
                setImageBitmap(mBitmap);
                if(getScaleType() != ImageView.ScaleType.CENTER) setScaleType(ImageView.ScaleType.CENTER);

            } else {
                setImageBitmap(mBitmap);
                if(getScaleType() != ImageView.ScaleType.FIT_XY) setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Field initialisers run after super(context) and before the constructor body, so the handler
     * exists when the constructor posts to it. new Handler() binds to the creating thread's
     * Looper, so views must be built on a thread that has one, such as the UI thread.
     */
    public final Handler LoadImageHandler = new Handler();
    public final Runnable LoadImageRunnable = new Runnable() {
        public void run() {
            LoadImage();
        }
    };
    /**
     * For images, a cached thumbnail file from GeneralHelper.GetThumbPath is used when it exists;
     * otherwise a thumbnail is scaled to mWidth by mHeight and saved at quality 75 for next time.
     * Video and audio files get a MICRO_KIND frame and APKs their app icon, and each falls back to
     * its type icon when the result is null.
     */
    public void LoadImage() {
        try {
            if (mImagePath.toLowerCase().endsWith(".jpg") || mImagePath.toLowerCase().endsWith(".png") || mImagePath.toLowerCase().endsWith(".gif")) {
                String thumbFilePath = GeneralHelper.GetThumbPath(mFile.getAbsolutePath());
                if(GeneralHelper.ThumbFileExists(thumbFilePath)) {
                    mBitmap = BitmapFactory.decodeFile(thumbFilePath);
                } else {
                    mBitmap = GeneralHelper.GetThumbnailSize(mFile.getAbsolutePath(), mWidth, mHeight);
                    GeneralHelper.SaveThumbFile(mBitmap, thumbFilePath, 75);
                }
            } else if (mImagePath.toLowerCase().endsWith(".mp4") || mImagePath.toLowerCase().endsWith(".mp3") || mImagePath.toLowerCase().endsWith(".mov") || mImagePath.endsWith(".avi")) {
                // Build.VERSION.SDK is the API level as text. ThumbnailUtils needs level 8, so
                // older devices show the video icon.
                if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
                    mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.mipmap.ic_action_video);
                } else {
                    mBitmap = ThumbnailUtils.createVideoThumbnail(mFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                    if(mBitmap == null)mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.mipmap.ic_action_video);
                }
            } else if(mImagePath.toLowerCase().endsWith(".apk")) {
                mBitmap = GeneralHelper.GetApkIcon(AppShared.gContext, mFile.getPath());
                if(mBitmap == null) mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.mipmap.sym_def_app_icon);
            }
            // For any other extension mBitmap is still the type icon set earlier, so the same
            // image is set again.
            setImageBitmap(mBitmap);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
