package device;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowShortcutManager;

import java.util.List;

/**
 * Stands in for the launcher's shortcuts under ShortcutManager as a phone has them, callable from any thread: the
 * dynamic shortcuts are read and changed one caller at a time; the rest is Robolectric's.
 */
@Implements(ShortcutManager.class)
public class Shortcuts extends ShadowShortcutManager {

    @Resetter
    public static void reset() {
        ShadowShortcutManager.reset();
    }

    @Implementation
    @Override
    protected List<ShortcutInfo> getDynamicShortcuts() {
        synchronized (Shortcuts.class) {
            return super.getDynamicShortcuts();
        }
    }

    @Implementation
    @Override
    protected boolean addDynamicShortcuts(List<ShortcutInfo> shortcuts) {
        synchronized (Shortcuts.class) {
            return super.addDynamicShortcuts(shortcuts);
        }
    }

    @Implementation
    @Override
    protected void removeDynamicShortcuts(List<String> ids) {
        synchronized (Shortcuts.class) {
            super.removeDynamicShortcuts(ids);
        }
    }
}
