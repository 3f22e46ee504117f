package com.welbevex.liveweatherchanel;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The lock screen's settings dialog (dialog_rename) is the one layout that no job's test inflates: it inflates with
 * the views LockScreenPagerAdapter looks up in it. The job tests inflate every other layout.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void lockScreenSettingsDialogInflates() {
        // Inflated without a parent, as a dialog's content is; each view looked up below must be
        // in it.
        View dialog = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dialog_rename, null);
        assertNotNull(dialog.findViewById(R.id.tg_lock_screen_menu));
        assertNotNull(dialog.findViewById(R.id.tg_notifi_screen_menu));
        assertNotNull(dialog.findViewById(R.id.tvDoneLock));
    }
}
