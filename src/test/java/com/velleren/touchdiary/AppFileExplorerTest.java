/*
 * Opens the file explorer from the drawer over a root folder seeded with files whose sizes and
 * modification times are chosen so that name order and date order differ. The listing is read from
 * the static MyListAdapters.FileInfoArrayList. Rendered rows are read as RecyclerView children by
 * position: the four folders made at start come first, then the files. Tests cover browsing, the
 * four sort modes, opening and sharing by MIME type, deleting with a Snackbar confirmation,
 * clearing thumbs, and drawing a picture's thumbnail.
 */
package com.velleren.touchdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleren.touchdiary.classes.MyListAdapters;
import com.velleren.touchdiary.util.AppShared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppFileExplorerTest {
    private AppFileExplorer explorer;
    private final String root = AppShared.RootFolder;

    /**
     * The path is relative to the root, and its parent folder must already exist; images/ and
     * thumbs/ exist once start has run.
     */
    private static File file(String path, int bytes, long modified) throws Exception {
        File file = new File(AppShared.RootFolder + path);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    @Before
    public void setUp() throws Exception {
        AppSplash splash = TestApp.start().get();
        // Modification times run 9.jpg at 1000000, b.txt and skip.bin at 2000000, route.gps at
        // 2500000 and 10.jpg at 3000000 ms.
        file("10.jpg", 2048, 3000000L);
        file("9.jpg", 100, 1000000L);
        file("b.txt", 10, 2000000L);
        // skip.bin is absent from every expected listing, so the explorer leaves out that
        // extension, while .gps files are kept.
        file("skip.bin", 10, 2000000L);
        file("route.gps", 10, 2500000L);
        file("images/1.jpg", 10, 1000000L);
        TestApp.drawer(splash, R.id.nav_explorer);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppFileExplorer.class.getName(), started.getComponent().getClassName());
        explorer = Robolectric.buildActivity(AppFileExplorer.class, started).setup().get();
        TestApp.idle();
    }

    private RecyclerView list() {
        return (RecyclerView) explorer.findViewById(R.id.recyclerViewFileList);
    }

    private String listed() {
        StringBuilder names = new StringBuilder();
        for (MyListAdapters.FileInfo info : MyListAdapters.FileInfoArrayList) names.append(info.GetFile().getName()).append(',');
        return names.toString();
    }

    private String rowText(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void browseListsFoldersFirstThenFilesOpensFoldersAndGoesUp() {
        assertEquals(root, ((TextView) explorer.findViewById(R.id.textViewFolderName)).getText().toString());
        // 9.jpg comes before 10.jpg, an order that plain string comparison would reverse.
        assertEquals("images,report,temp,thumbs,9.jpg,10.jpg,b.txt,route.gps,", listed());
        assertEquals("images", rowText(0, R.id.textViewItemTitle));
        // The images folder row shows counts instead of a date: no subfolders and the one image
        // made in setUp.
        assertEquals("0 folders, 1 images", rowText(0, R.id.textViewItemDateTime));
        assertEquals("10.jpg", rowText(5, R.id.textViewItemTitle));
        // 2048 bytes show as bytes divided by 1024 to two decimals; String.format keeps the
        // expected decimal separator in the default locale.
        assertEquals(String.format("%1$.2f KB", 2.0), rowText(5, R.id.textViewFileSize));

        list().getChildAt(0).performClick();
        TestApp.idle();
        assertEquals("1.jpg,", listed());
        explorer.findViewById(R.id.fab).performClick();
        TestApp.idle();
        assertEquals(new File(root).getPath(), ((TextView) explorer.findViewById(R.id.textViewFolderName)).getText().toString());
        assertEquals("images,report,temp,thumbs,9.jpg,10.jpg,b.txt,route.gps,", listed());
    }

    @Test
    public void sortCyclesNameAscendingDescendingDateAscendingDescending() {
        // Only the file tails are compared. The presses step through name descending, date
        // ascending (9.jpg 1000000, b.txt 2000000, route.gps 2500000, 10.jpg 3000000), date
        // descending, and then back to name ascending.
        TestApp.menu(explorer, R.id.action_sort);
        assertTrue(listed().endsWith("route.gps,b.txt,10.jpg,9.jpg,"));
        TestApp.menu(explorer, R.id.action_sort);
        assertTrue(listed().endsWith(",9.jpg,b.txt,route.gps,10.jpg,"));
        TestApp.menu(explorer, R.id.action_sort);
        assertTrue(listed().endsWith(",10.jpg,route.gps,b.txt,9.jpg,"));
        TestApp.menu(explorer, R.id.action_sort);
        assertTrue(listed().endsWith(",9.jpg,10.jpg,b.txt,route.gps,"));
    }

    @Test
    public void fileOpensInAViewerAndSharesWithItsType() {
        // Row 6 is b.txt: four folders, then 9.jpg, 10.jpg and b.txt. Its VIEW intent is wrapped
        // in a chooser, with the type taken from the extension.
        list().getChildAt(6).performClick();
        Intent chooser = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(root + "b.txt", view.getData().getPath());
        assertEquals("text/plain", view.getType());

        // Row 4 is 9.jpg, shared as image/jpeg with the file as the stream extra.
        list().getChildAt(4).findViewById(R.id.imgFileShare).performClick();
        chooser = shadowOf(explorer).getNextStartedActivity();
        assertEquals("Send To", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(root + "9.jpg", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // Row 7 is route.gps.
        list().getChildAt(7).findViewById(R.id.imgFileShare).performClick();
        assertEquals(null, shadowOf(explorer).getNextStartedActivity()); // no type known for .gps
    }

    @Test
    public void deleteAsksInASnackbarThenDeletesAndReloads() {
        // The delete icon only asks: the file must still exist until the Snackbar action is
        // pressed, and the list reloads after that.
        list().getChildAt(6).findViewById(R.id.imageViewDelete).performClick();
        TestApp.idle();
        assertEquals("Delete file: b.txt", TestApp.snackbarText(explorer));
        assertTrue(new File(root + "b.txt").exists());
        TestApp.snackbar(explorer).findViewById(android.support.design.R.id.snackbar_action).performClick();
        TestApp.idle();
        assertFalse(new File(root + "b.txt").exists());
        assertEquals("images,report,temp,thumbs,9.jpg,10.jpg,route.gps,", listed());
    }

    @Test
    public void deleteThumbsEmptiesThumbsAndInfoShowsTheFolder() throws Exception {
        file("thumbs/a.jpg", 10, 1000L);
        file("thumbs/b.jpg", 10, 1000L);
        TestApp.menu(explorer, R.id.action_delete_thumbs);
        // The thumbs folder itself survives, because list() returns an array rather than null.
        assertEquals(0, new File(root + "thumbs").list().length);

        TestApp.menu(explorer, R.id.action_info);
        // The info item shows the current folder, still the root with its trailing slash.
        assertEquals(root, TestApp.snackbarText(explorer));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureWithCapitalsInItsNameShowsItsThumbnail() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(root + "temp/Sunset.JPG");
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        // Row 2 is the temp folder; the looper is advanced 100 ms so work posted a little ahead,
        // such as thumbnail drawing, can run.
        list().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Sunset.JPG,", listed());
        ViewGroup cell = (ViewGroup) list().getChildAt(0).findViewById(R.id.layoutImageContainer);
        Bitmap shown = ((BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable()).getBitmap();
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // A mostly red centre shows the thumbnail was decoded from the file, even though the
        // extension is upper-case .JPG.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50);
        // The cached thumbnail is named after the full path with each slash turned into a dot, for
        // example /x/temp/Sunset.JPG becomes .x.temp.Sunset.JPG.
        assertTrue(new File(root + "thumbs/" + (root + "temp/Sunset.JPG").replace("/", ".")).isFile());
    }
}
