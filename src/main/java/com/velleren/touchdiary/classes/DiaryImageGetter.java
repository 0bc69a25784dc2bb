/*
 * Turns image source names into drawables as an Html.ImageGetter. Fixed names map to bundled icons
 * at their own size. Sources ending in .jpg are decoded from that file path and sources starting
 * with noimg use the launcher icon; both are stretched into a thumbnail sized by
 * GeneralHelper.GetDisplayPixel for 100 by 75. Any other source, or a .jpg that cannot be decoded,
 * yields null.
 */
package com.velleren.touchdiary.classes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.velleren.touchdiary.R;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;

public class DiaryImageGetter implements Html.ImageGetter
{
    /**
     * Static, so each new instance replaces the resources used by all instances.
     */
    private static Resources mRes = null;

    public DiaryImageGetter(Resources res)
    {
        mRes = res; // resources used to load the drawables
    }

    @Override
    public Drawable getDrawable(String source)
    {
        // A null source throws at the first equals call; a name matching no branch leaves d null.
        Drawable d = null;
        int id;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Full-size decode; these options reach only the file decode, not the launcher icon.
        options.inSampleSize = 1;

        // emo images
        if (source.equals("emo_1"))
        {        
            id = R.drawable.emo_im_cool;
            
            d = mRes.getDrawable(id);
            // Bounds are set to the intrinsic size because a drawable's bounds start empty and it
            // would otherwise draw at zero size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        else if (source.equals("emo_2"))
        {
	        id = R.drawable.emo_im_kissing;
	        
	        d = mRes.getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        else if (source.equals("emo_3"))
        {
	        id = R.drawable.emo_im_angel;
	        
	        d = mRes.getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        else if (source.equals("emo_4"))
        {
	        id = R.drawable.emo_im_laughing;
	        
	        d = mRes.getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        else if (source.equals("emo_5"))
        {
	        id = R.drawable.emo_im_happy;
	        
	        d = mRes.getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        // star
        else if (source.equals("stargray"))
        {
	        id = R.drawable.star_gray;
	        
	        d = mRes.getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        // menu icons
        else if (source.equals("settings"))
        {
	        id = R.drawable.ic_menu_manage;
	        
	        d = mRes.getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        else if (source.equals("edit"))
        {
	        id = R.drawable.ic_menu_edit;
	        
	        d = mRes.getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        else if (source.equals("report"))
        {
	        id = R.drawable.ic_menu_sort_by_size;
	        
	        d = mRes.getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        else if (source.equals("filefolder"))
        {
	        id = R.drawable.ic_menu_archive;
	        
	        d = mRes.getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        else if (source.equals("password"))
        {
	        id = R.drawable.ic_menu_login;
	        
	        d = mRes.getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        else if (source.endsWith(".jpg") || source.startsWith("noimg"))
        {
        	Bitmap origBitmap;
        	
        	if (source.endsWith(".jpg"))
        	{
        		origBitmap = BitmapFactory.decodeFile(source, options);
        		// A missing or unreadable picture gives no drawable, like an unknown source.
        		if (origBitmap == null) return null;
        	}
        	else
        	{
        		origBitmap = BitmapFactory.decodeResource(mRes, R.mipmap.ic_launcher);
        	}
        	
        	// The thumbnail takes the source bitmap's config and uses AppShared.gContext for the
        	// size conversion; a source of any shape is stretched to this fixed 100 by 75 ratio.
        	Bitmap myBitmap = Bitmap.createBitmap(GeneralHelper.GetDisplayPixel(AppShared.gContext, 100), GeneralHelper.GetDisplayPixel(AppShared.gContext, 75), origBitmap.getConfig());
    		
    		// scale the original image into the thumbnail
    		Canvas canvas = new Canvas(myBitmap);
    		
    		canvas.drawBitmap(origBitmap,
    				new Rect(0, 0, origBitmap.getWidth(), origBitmap.getHeight()),
    				new Rect(0, 0, myBitmap.getWidth(), myBitmap.getHeight()), null);
    		
    		// The original is no longer needed once drawn into the thumbnail, so its memory is
    		// released right away.
    		if (!origBitmap.isRecycled())
    		{
				// free memory
    			origBitmap.recycle();
    		}
    		
	        // Only the thumbnail bitmap lives on in the returned drawable.
	        d = new BitmapDrawable(myBitmap);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        
        return d;
    }
}
