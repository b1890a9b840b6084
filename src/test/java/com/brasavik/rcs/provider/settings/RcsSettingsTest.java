/*
 * Reads two default settings, writes two settings, and checks the stored value both in the raw
 * provider table and through a new RcsSettings instance. The display name in the value column
 * differs from the text written, yet reads back in clear after the singleton is reset and created
 * again.
 */
package com.brasavik.rcs.provider.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.brasavik.rcs.provider.CoreTestEnvironment;
import com.brasavik.rcs.utils.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RcsSettingsTest {

    @Test
    public void settingWrittenIsReadBackThroughTheProvider() throws Exception {
        Application app = CoreTestEnvironment.start(RcsSettings.class, CryptoUtils.class);
        CoreTestEnvironment.provider(RcsSettingsProvider.class, "settings");
        RcsSettings.createInstance(app);
        RcsSettings settings = RcsSettings.getInstance();

        // Defaults come from the provider's table
        assertTrue(settings.isRoamingAuthorized());
        // 3072 is the default maximum file transfer size in the provider's table.
        assertEquals(3072, settings.getMaxFileTransferSize());

        settings.setRoamingAuthorizationState(false);
        settings.setUserProfileImsDisplayName("Alice");

        // Stored encrypted in the table, read back in clear by a new instance
        Cursor c = app.getContentResolver().query(RcsSettingsData.getContentUri(app), new String[] {"value"},
                "key=?", new String[] {"ImsDisplayName"}, null);
        assertTrue(c.moveToFirst());
        // The raw value column must not hold the display name as plain text.
        assertNotEquals("Alice", c.getString(0));
        c.close();
        // Only the RcsSettings singleton is reset; CryptoUtils keeps its instance, and the new
        // settings object must turn the stored value back into the name.
        CoreTestEnvironment.start(RcsSettings.class);
        RcsSettings.createInstance(app);
        // The roaming flag written as false is still false for the new instance, so the write
        // reached the provider and was not kept only in the old object.
        assertFalse(RcsSettings.getInstance().isRoamingAuthorized());
        assertEquals("Alice", RcsSettings.getInstance().getUserProfileImsDisplayName());
    }
}
