/*
 * Tests the inner adapters of the MyListAdapters singleton by placing each one in a RecyclerView
 * inside the running app's fragment container and inspecting the rows it binds. Each test starts
 * from an images folder holding one 300 x 200 JPEG and a videos folder holding an empty mp4. The
 * shared list holds the images folder followed by that JPEG. Clicks on bound rows are checked
 * against FileInfo state, the static file listener, per-adapter item events or the static root
 * file.
 */
package com.velleren.touchdiary.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleren.touchdiary.AppSplash;
import com.velleren.touchdiary.R;
import com.velleren.touchdiary.TestApp;
import com.velleren.touchdiary.util.AppShared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyListAdaptersTest {
    private AppSplash activity;
    private MyListAdapters adapters;
    /**
     * setUp fills this list with the folder first and the file second, and the tests over it rely
     * on that order for their row indexes.
     */
    private final ArrayList<MyListAdapters.FileInfo> files = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = TestApp.start().get();
        adapters = MyListAdapters.getInstance();
        // picture() writes straight into the images folder, which must already exist after
        // TestApp.start; only the videos folder is created here.
        new File(AppShared.RootFolder + "videos").mkdirs();
        picture("images/1.jpg", 300, 200);
        new File(AppShared.RootFolder + "videos/trip.mp4").createNewFile();
        // One entry is built from a File and one from a path string, so both FileInfo constructors
        // are used.
        files.add(adapters.new FileInfo(new File(AppShared.RootFolder + "images"), false));
        files.add(adapters.new FileInfo(AppShared.RootFolder + "images/1.jpg", false));
    }

    private static void picture(String path, int width, int height) throws Exception {
        FileOutputStream out = new FileOutputStream(AppShared.RootFolder + path);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Shows the adapter in a RecyclerView on the screen, so its rows are made and bound. */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The list is added with -1 (MATCH_PARENT) on both sides, which gives it room for every
        // row. idle then runs the layout pass that creates and binds those rows.
        list.setAdapter(adapter);
        ((ViewGroup) activity.findViewById(R.id.fragment_container)).addView(list, new ViewGroup.LayoutParams(-1, -1));
        TestApp.idle();
        return list;
    }

    /**
     * A child index equals the adapter position only while every row is on screen and nothing has
     * scrolled. That holds for these two-row lists.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void imagesAdapterOverFilesShowsPicturesAndSelectsFilesOnly() {
        RecyclerView list = show(adapters.new ImagesListAdapter(activity, files));
        assertEquals(2, list.getChildCount());
        // The folder row puts a MyImageView2 into its image container and hides the selection box.
        ViewGroup folderImage = (ViewGroup) list.getChildAt(0).findViewById(R.id.layoutImageContainer);
        assertTrue(folderImage.getChildAt(0) instanceof MyImageView2);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layoutSelected).getVisibility());
        // Clicking the file row's checkbox is written back to that FileInfo in the shared list.
        CheckBox check = (CheckBox) list.getChildAt(1).findViewById(R.id.checkBoxItemSelected);
        check.performClick();
        assertTrue(files.get(1).IsSelected());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesAdapterOverImageInfosShowsThumbsAndMarksTheSelected() {
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(new ImageInfo(1, AppShared.RootFolder + "images/1.jpg"));
        images.add(new ImageInfo(2, AppShared.RootFolder + "images/1.jpg"));
        images.get(1).SetSelected(true);
        // This constructor takes ImageInfo entries and gets null for its file list. The selected
        // flag set above decides each row's background colour.
        RecyclerView list = show(adapters.new ImagesListAdapter(activity, null, images));
        assertEquals(2, list.getChildCount());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.myImageView)).getDrawable()).getBitmap();
        assertEquals(120, thumb.getWidth());
        int unselected = ((ColorDrawable) list.getChildAt(0).findViewById(R.id.layoutImageContainer).getBackground()).getColor();
        int selected = ((ColorDrawable) list.getChildAt(1).findViewById(R.id.layoutImageContainer).getBackground()).getColor();
        assertEquals(activity.getResources().getColor(R.color.bw00_20), unselected);
        assertEquals(activity.getResources().getColor(R.color.redD_d4), selected);
    }

    @Test
    public void fileInfoAdapterSendsShareAndDeleteToTheFileListener() {
        final ArrayList<String> events = new ArrayList<>();
        // The listener is set through a static setter before the adapter is built, and only share
        // and delete are recorded.
        MyListAdapters.SetFileEvent(new MyListAdapters.FileListEvent() {
            public void FileInfoClick(int index, MyListAdapters.FileInfo fileInfo) { }
            public void FileDeleteClick(int index, MyListAdapters.FileInfo fileInfo) { events.add("delete " + index + " " + fileInfo.GetFile().getName()); }
            public void FileShareClick(int index, MyListAdapters.FileInfo fileInfo) { events.add("share " + index + " " + fileInfo.GetFile().getName()); }
            public void FileListImageClick(int index, MyListAdapters.FileInfo fileInfo) { }
        });
        RecyclerView list = show(adapters.new FileInfoListAdapter(activity, files));
        // The folder row summarises its contents: the images folder holds no subfolders and one
        // JPEG. The delete icon is hidden on that row.
        assertEquals("0 folders, 1 images", text(list, 0, R.id.textViewItemDateTime));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageViewDelete).getVisibility());
        assertEquals("1.jpg", text(list, 1, R.id.textViewItemTitle));
        list.getChildAt(1).findViewById(R.id.imgFileShare).performClick();
        list.getChildAt(1).findViewById(R.id.imageViewDelete).performClick();
        // Events arrive in click order and carry adapter position 1 with that row's FileInfo.
        assertEquals("[share 1 1.jpg, delete 1 1.jpg]", events.toString());
    }

    @Test
    public void videoAdapterReportsTheClickedRowAndOpensFolders() {
        ArrayList<MyListAdapters.FileInfo> videos = new ArrayList<>();
        videos.add(adapters.new FileInfo(new File(AppShared.RootFolder + "videos"), false));
        videos.add(adapters.new FileInfo(new File(AppShared.RootFolder + "videos/trip.mp4"), false));
        final ArrayList<MyListAdapters.FileInfo> clicked = new ArrayList<>();
        MyListAdapters.VideoListAdapter adapter = adapters.new VideoListAdapter(activity, videos);
        adapter.SetItemEvents(new MyListAdapters.AdapterItemEvents() {
            public void ItemViewClicked(MyListAdapters.FileInfo fileInfo) { clicked.add(fileInfo); }
            public void ItemShareClicked(MyListAdapters.FileInfo fileInfo) { }
            public void ItemDeleteClicked(MyListAdapters.FileInfo fileInfo) { }
        });
        RecyclerView list = show(adapter);
        // For a folder row the video adapter counts mp4 files, and the empty mp4 shows a size of 0
        // B.
        assertEquals("0 folders, 1 videos(mp4)", text(list, 0, R.id.textViewItemDateTime));
        assertEquals("0 B", text(list, 1, R.id.textViewFileSize));

        // The file row is clicked before the folder row, and both reach ItemViewClicked in that
        // order. The folder click also makes that folder the static FileInfoListRootFile.
        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        assertEquals(2, clicked.size());
        assertSame(videos.get(1), clicked.get(0));
        assertSame(videos.get(0), clicked.get(1));
        assertEquals(videos.get(0).GetFile(), MyListAdapters.FileInfoListRootFile);
    }
}
