/*
 * Checks that a first start on an empty root folder creates the images, thumbs, report and temp
 * folders and the touchdiary.db database. It also checks that the toolbar shows today's title and
 * that the diary grid lists the five default items in a fixed order, both in the adapter and in
 * the drawn rows.
 */
package com.velleren.touchdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velleren.touchdiary.classes.DiaryItem;
import com.velleren.touchdiary.util.AppShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppSplashStartTest {
    @Test
    public void startCreatesFoldersDatabaseAndShowsTodaysDiary() {
        AppSplash activity = TestApp.start().get();

        for (String folder : new String[] {"images", "thumbs", "report", "temp"})
            assertTrue(folder, new File(AppShared.RootFolder + folder).isDirectory());
        assertTrue(activity.getDatabasePath("touchdiary.db").exists());

        Date today = new Date();
        // For example, 5 January 2026 gives "January, 05  (2026)".
        String title = new SimpleDateFormat("MMMM, dd").format(today) + "  (" + new SimpleDateFormat("yyyy").format(today) + ")";
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        GridView grid = (GridView) activity.findViewById(R.id.gridViewDiaryItems);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(5, adapter.getCount());
        String[] names = {"Me", "Weather", "Family", "Health", "Work"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], ((DiaryItem) adapter.getItem(i)).ItemName);
            // Checking drawn rows as well as adapter items shows that the grid laid out all five
            // cells.
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.textViewItemName);
            assertEquals(names[i], name.getText().toString());
        }
    }
}
