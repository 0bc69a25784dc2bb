/*
 * Checks the app settings row after a fresh start: mode free, version 1.0.1 and an empty password.
 * UpdatePassword writes to the database, while AppShared.DiaryAppValues only shows the new
 * password after LoadAppValues. IsLoggedIn is false once those values are null, and it also clears
 * AppShared.LoggedIn.
 */
package com.velleren.touchdiary.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velleren.touchdiary.TestApp;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    @Test
    public void appRowHoldsModeVersionAndPasswordAndLoginNeedsItLoaded() {
        TestApp.start();
        assertEquals("free", AppShared.DiaryAppValues.AppMode);
        assertEquals("1.0.1", AppShared.DiaryAppValues.AppVersion);
        assertEquals("", AppShared.DiaryAppValues.Password);

        assertTrue(GeneralHelper.UpdatePassword("s3cret"));
        DataHelper db = new DataHelper(AppShared.gContext);
        assertEquals("s3cret", db.selectPassword());
        db.CloseDatabase();
        // Until this reload, the cached DiaryAppValues still holds the old empty password.
        GeneralHelper.LoadAppValues();
        assertEquals("s3cret", AppShared.DiaryAppValues.Password);

        AppShared.LoggedIn = true;
        assertTrue(GeneralHelper.IsLoggedIn());
        // With the values gone, IsLoggedIn fails even though LoggedIn was true, and it resets that
        // flag too.
        AppShared.DiaryAppValues = null;
        assertFalse(GeneralHelper.IsLoggedIn());
        assertFalse(AppShared.LoggedIn);
    }
}
