/*
 * Tracks one image layer by id and file path, with flags for display and selection and a
 * PorterDuff paint mode. Every bitmap getter first decodes the file at mPath into mBitmap again.
 * From that it derives a mutable copy in mBitmapAdjusted, a thumbnail sized to GeneralHelper's
 * layer container, or a preview scaled to the preview height. SetBitmapAdjusted with save writes
 * the adjusted bitmap over mPath as JPEG and reloads it. ClearImages recycles mBitmap,
 * mBitmapAdjusted and mThumb.
 */
package com.velleren.touchdiary.classes;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;

import com.velleren.touchdiary.util.GeneralHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageInfo {
    private String mPath;
    private long mId = 0;
    private Bitmap mBitmap;
    private Bitmap mBitmapAdjusted;
    private Bitmap mThumb;
    private Bitmap mThumbPreview;
    private boolean mShow = true;
    private boolean mSelected = false;
    private PorterDuff.Mode mPaintMode = PorterDuff.Mode.ADD;

    public ImageInfo() {
    }
    public ImageInfo(long id, String path){
        mPath = path;
        mId = id;
    }
    public ImageInfo(long id, String path, Bitmap bitmap){
        mId = id;
        mPath = path;
        mBitmap = bitmap;
    }
    public ImageInfo(long id, String path, PorterDuff.Mode paintMode){
        mPath = path;
        mId = id;
        mPaintMode = paintMode;
    }
    public String GetPath(){return mPath;}
    public void SetPath(String path){mPath = path;}
    public long GetId(){return mId;}
    public void SetId(long id){mId = id;}
    public void SetSelected(boolean selected){mSelected = selected;}
    public boolean IsSelected(){return mSelected;}
    public void SetShow(boolean show){mShow = show;}
    public boolean IsShow(){return mShow;}
    public PorterDuff.Mode GetPaintMode(){return mPaintMode;}
    public void SetPaintMode(PorterDuff.Mode mode){mPaintMode = mode;}
    public Bitmap GetBitmap_do_not_use_for_memory_issue() {
        try {
            mBitmap = BitmapFactory.decodeFile(mPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mBitmap;
    }
    public void SetBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
    /**
     * Fits the longer side to GeneralHelper.GetImagePreviewHeight() and keeps the aspect ratio.
     * For example, a 400x200 image with preview height 100 gives ratio 0.25 and becomes 100x50,
     * and a square one becomes 100x100. The preview is not kept in a field and is null when
     * decoding fails.
     */
    public Bitmap GetThumbForPreview() {
        Bitmap preview = null;
        try {
            mBitmap = BitmapFactory.decodeFile(mPath);

            if(mBitmap != null) {
                int bw = mBitmap.getWidth();
                int bh = mBitmap.getHeight();
                int w = 0;
                int h = 0;
                int lh = GeneralHelper.GetImagePreviewHeight();

                // scale the longer side to the preview height, keeping the aspect ratio
                if(bw > bh) {
                    float ratio = (float)lh / (float)bw;
                    w = lh;
                    h = (int) ((float) bh * ratio);
                } else if(bw < bh) {
                    float ratio = (float)lh / (float)bh;
                    w = (int) ((float) bw * ratio);
                    h = lh;
                } else {
                    w = lh;
                    h = lh;
                }

                preview = GeneralHelper.GetScaledBitmap(mBitmap, w, h);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return preview;
    }
    public Bitmap GetThumb_do_not_use_for_memory_issue() {
        try {
            mBitmap = BitmapFactory.decodeFile(mPath);

            if(mBitmap != null) {
                // The thumbnail is built only once. Later calls still decode the file but return
                // the cached mThumb.
                if (mThumb == null) {
                    GeneralHelper.LoadImageThumbSize();
                    mThumb = GeneralHelper.GetScaledBitmap(mBitmap, GeneralHelper.LayerContainerWidth, GeneralHelper.LayerContainerHeight);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mThumb;
    }
    public Bitmap GetThumbAdjusted() {
        try {
            mBitmap = BitmapFactory.decodeFile(mPath);

            // Unlike GetThumb, this rebuilds mThumb from mBitmapAdjusted on every call, so changes
            // to the adjusted bitmap show in the new thumbnail.
            if(mBitmapAdjusted == null && mBitmap != null)
                mBitmapAdjusted = GeneralHelper.GetBitmapMutable(mBitmap);
            GeneralHelper.LoadImageThumbSize();
            mThumb =  GeneralHelper.GetScaledBitmap(mBitmapAdjusted, GeneralHelper.LayerContainerWidth, GeneralHelper.LayerContainerHeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mThumb;
    }
    public void SetThumb(Bitmap bitmap) {
        mThumb = bitmap;
    }
    public Bitmap GetBitmapAdjusted() {
        try{
            mBitmap = BitmapFactory.decodeFile(mPath);

            // The copy is made from the file only while mBitmapAdjusted is null, so a bitmap set
            // through SetBitmapAdjusted is returned in place of the file contents.
            if(mBitmapAdjusted == null && mBitmap != null)
                mBitmapAdjusted = GeneralHelper.GetBitmapMutable(mBitmap);
        }catch (Exception ex){ex.printStackTrace();}
        return mBitmapAdjusted;
    }
    public void SetBitmapAdjusted(Bitmap bitmap, boolean save) {
        mBitmapAdjusted = bitmap;
        // SaveImage writes the adjusted bitmap over the file at mPath at JPEG quality 100, and
        // then mBitmap is decoded again from that saved file.
        if(save) {
            SaveImage();
            mBitmap = BitmapFactory.decodeFile(mPath);
        }
    }
    public void SaveImage() {
        try{
            GeneralHelper.SaveBitmapToFile(GetBitmapAdjusted(), mPath, Bitmap.CompressFormat.JPEG, 100);
        }catch (Exception ex){ex.printStackTrace();}
    }
    /**
     * Recycles each held bitmap not already recycled and nulls its field; the next getter call
     * decodes the file and rebuilds them. mThumbPreview is not touched.
     */
    public void ClearImages() {
        try{
            if(mBitmap != null) {
                if(!mBitmap.isRecycled()) mBitmap.recycle();
                mBitmap = null;
            }
            if(mBitmapAdjusted != null) {
                if(!mBitmapAdjusted.isRecycled()) mBitmapAdjusted.recycle();
                mBitmapAdjusted = null;
            }
            if(mThumb != null) {
                if(!mThumb.isRecycled()) mThumb.recycle();
                mThumb = null;
            }
        }catch (Exception ex){ex.printStackTrace();}
    }
    /**
     * Gives id:::path:::mode, where mode is written as add for PorterDuff.Mode.ADD and as null for
     * any other mode.
     */
    public String toString(){
        String ret = "";
        try{
            ret += String.valueOf(GetId()) + ":::";
            ret += GetPath() + ":::";
            if(mPaintMode == PorterDuff.Mode.ADD)
                ret += "add";
            else ret += "null";
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
}
