package com.welbevex.liveweatherchanel;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;

import com.welbevex.liveweatherchanel.activities.Start_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Every layout the app ships (src/main/res/layout) inflates, with the app's own views in it. activity_home holds the
 * drawer fragment, which only MainActivity can host: the home job's test inflates it.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Start_Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            if (!name.equals("activity_home")) {
                int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
                assertNotNull(name, inflater.inflate(id, null));
            }
        }
    }
}
