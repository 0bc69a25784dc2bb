/*
 * Renders HTML through Html.fromHtml with a DiaryImageGetter and checks the drawable behind each
 * img tag. Eleven named sources map to fixed drawables with 48 by 48 bounds. A picture file path,
 * and noimg_1, get bounds of 100 by 75 dp in pixels. Asked directly, an unknown name or a missing
 * file gives null. Native graphics mode lets the real JPEG be decoded.
 */
package com.velleren.touchdiary.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.velleren.touchdiary.AppSplash;
import com.velleren.touchdiary.R;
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
public class DiaryImageGetterTest {
    @Test
    public void namedSourcesGiveTheirDrawablesAndPicturesAThumbnail() throws Exception {
        AppSplash activity = TestApp.start().get();
        String photo = AppShared.RootFolder + "images/1.jpg";
        FileOutputStream out = new FileOutputStream(photo);
        // A 640 by 480 picture has the same 4:3 shape as the 100 by 75 dp thumbnail bounds.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        String[] names = {"emo_1", "emo_2", "emo_3", "emo_4", "emo_5", "stargray", "settings", "edit", "report", "filefolder", "password"};
        int[] ids = {R.drawable.emo_im_cool, R.drawable.emo_im_kissing, R.drawable.emo_im_angel, R.drawable.emo_im_laughing, R.drawable.emo_im_happy,
                R.drawable.star_gray, R.drawable.ic_menu_manage, R.drawable.ic_menu_edit, R.drawable.ic_menu_sort_by_size, R.drawable.ic_menu_archive, R.drawable.ic_menu_login};
        StringBuilder html = new StringBuilder();
        for (String name : names) html.append("<img src=\"").append(name).append("\">");
        html.append("<img src=\"").append(photo).append("\"><img src=\"noimg_1\">");
        DiaryImageGetter getter = new DiaryImageGetter(activity.getResources());
        Spanned text = Html.fromHtml(html.toString(), getter, null);

        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        // There are thirteen spans: the eleven names, the photo path and noimg_1, in document
        // order, so spans[11] is the photo and spans[12] is noimg_1.
        assertEquals(13, spans.length);
        for (int i = 0; i < names.length; i++) {
            // The name is passed as the assertion message, so a failure shows which source mapped
            // wrongly.
            assertEquals(names[i], ids[i], shadowOf(spans[i].getDrawable()).getCreatedFromResId());
            assertEquals(new Rect(0, 0, 48, 48), spans[i].getDrawable().getBounds());
        }
        // GetDisplayPixel turns dp into pixels for this display's density, so the expected bounds
        // follow the test device.
        Rect thumb = new Rect(0, 0, GeneralHelper.GetDisplayPixel(activity, 100), GeneralHelper.GetDisplayPixel(activity, 75));
        assertEquals(thumb, spans[11].getDrawable().getBounds());
        assertEquals(thumb, spans[12].getDrawable().getBounds());
        assertNull(getter.getDrawable("unknown"));
        // A path under images/ that does not exist yields null rather than a drawable.
        assertNull(getter.getDrawable(AppShared.RootFolder + "images/missing.jpg"));
    }
}
