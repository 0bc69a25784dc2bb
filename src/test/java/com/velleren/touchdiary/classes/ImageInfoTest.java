/*
 * Runs the static image list in GeneralHelper through one full cycle on real bitmaps. Two JPEGs
 * are written to disk, wrapped as ImageInfo entries and added. The test then checks default
 * selection, sorting by id, the biggest size, preview and fixed-size thumbnails, an immediate
 * save, and the save and recycle that happen when the list is cleared. The list is emptied first,
 * and the steps depend on running in this order.
 */
package com.velleren.touchdiary.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.velleren.touchdiary.TestApp;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageInfoTest {
    /**
     * Writes a blank ARGB bitmap of the given size into the images folder as a quality-90 JPEG and
     * returns its full path. This gives ImageInfo a real file whose size can be measured.
     */
    private static String picture(String name, int width, int height) throws Exception {
        String path = AppShared.RootFolder + "images/" + name;
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return path;
    }

    @Test
    public void imageListSelectsSortsMeasuresSavesAndClears() throws Exception {
        TestApp.start();
        GeneralHelper.ClearImages();
        ImageInfo tall = new ImageInfo(7, picture("tall.jpg", 200, 400));
        ImageInfo wide = new ImageInfo(3, picture("wide.jpg", 600, 300));
        GeneralHelper.AddImageInfo(tall);
        GeneralHelper.AddImageInfo(wide);

        // With nothing selected, the first entry added (tall) becomes the selection. Once wide is
        // selected by hand, the same call leaves the selection alone.
        GeneralHelper.SetImageInfoSelectionIfNoneSelected();
        assertSame(tall, GeneralHelper.GetSelectedImageInfo());
        wide.SetSelected(true);
        tall.SetSelected(false);
        GeneralHelper.SetImageInfoSelectionIfNoneSelected();
        assertSame(wide, GeneralHelper.GetSelectedImageInfo());

        // Ids 3 and 7 put wide ahead of tall, even though wide was added second.
        GeneralHelper.SortImagesListById();
        assertSame(wide, GeneralHelper.ImagesList.get(0));
        // 600 x 300 beats 200 x 400 both on width and on pixel count.
        assertArrayEquals(new int[] {600, 300}, GeneralHelper.GetBiggestImageSize());

        // Preview thumbs keep the picture's aspect ratio inside a preview square: 600 x 300
        // becomes preview x preview/2, while 200 x 400 is bounded by its height.
        int preview = GeneralHelper.GetImagePreviewHeight();
        Bitmap wideView = wide.GetThumbForPreview();
        assertEquals(preview, wideView.getWidth());
        assertEquals(preview / 2, wideView.getHeight());
        assertEquals(preview, tall.GetThumbForPreview().getHeight());
        // The adjusted thumb is a 120 dp square converted to pixels, whatever the picture's shape.
        Bitmap thumb = wide.GetThumbAdjusted();
        assertEquals(GeneralHelper.GetDisplayPixel(AppShared.gContext, 120), thumb.getWidth());
        assertEquals(GeneralHelper.GetDisplayPixel(AppShared.gContext, 120), thumb.getHeight());

        Bitmap red = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Passing true writes the file at once. JPEG is lossy, so the colour check allows a margin
        // instead of exact red.
        wide.SetBitmapAdjusted(red, true);
        int saved = BitmapFactory.decodeFile(wide.GetPath()).getPixel(300, 150);
        assertTrue(Color.red(saved) > 240 && Color.green(saved) < 15);

        // clearing the list saves each picture first, then frees it
        Bitmap green = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        wide.SetBitmapAdjusted(green, false);
        GeneralHelper.ClearImageInfo();
        assertTrue(GeneralHelper.ImagesList.isEmpty());
        assertTrue(green.isRecycled());
        saved = BitmapFactory.decodeFile(wide.GetPath()).getPixel(300, 150);
        assertTrue(Color.green(saved) > 240 && Color.red(saved) < 15);
    }
}
