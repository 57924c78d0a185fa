/*
 * Checks the first launch of MainActivity under Robolectric. The content database is copied into
 * app files, the control-size and threshold preferences get their starting values, and a tap on
 * the second specialty opens the download screen for id 402 and stores the specialty's name.
 */
package ru.melvoto.spoapp;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchCopiesContentSeedsCountersAndOpensDownloadForNewSpecialty() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work the activity posted, so the checks see the copy and
        // the filled list.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(main.getFilesDir(), "accredit.sqlite").exists());
        // 20 and 70 are the values written on first launch; later tests compare changed settings
        // against them.
        assertEquals("20", main.getSharedPreferences("MyCountControl", Context.MODE_PRIVATE).getString("c_number", ""));
        assertEquals("70", main.getSharedPreferences("MyCountSuc", Context.MODE_PRIVATE).getString("s_number", ""));

        ListView list = main.findViewById(R.id.TraList);
        assertEquals(9, list.getAdapter().getCount());
        TextView second = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textView5);
        assertEquals("Лечебное дело", second.getText().toString());

        // The click at position 1 must start download with p_id 402 and save the name in
        // namePref_data.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(download.class.getName(), next.getComponent().getClassName());
        assertEquals("402", next.getStringExtra("p_id"));
        assertEquals("Лечебное дело", main.getSharedPreferences("namePref_data", Context.MODE_PRIVATE).getString("data", ""));
    }
}
