/*
 * Drives the launcher screen. It lists twelve galleries and shows no Up button, and tapping a row
 * starts the matching gallery with that title and an Up button. Pressing Up there starts
 * HomeActivity with CLEAR_TOP and finishes the gallery.
 */
package net.mivorio.dev588515.app612493;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static boolean upShown(Activity activity) {
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        // Up is shown when the DISPLAY_HOME_AS_UP bit is set in the action bar's display options.
        return (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void launcherListsGalleriesAndOpensThePickedOne() throws Exception {
        Activity home = StartApp.launch();
        ListView list = StartApp.homeList(home);
        assertEquals(12, list.getCount());
        assertEquals("Bus Gallery 8", list.getItemAtPosition(7));
        assertFalse(upShown(home));

        // Position 7 is the eighth row, Bus Gallery 8, which maps to Gallery92697 in the children
        // array.
        list.performItemClick(null, 7, 7);
        // The started intent is only recorded, so StartApp.start launches it to get the gallery.
        Activity gallery = StartApp.start(shadowOf(home).getNextStartedActivity());
        assertTrue(gallery instanceof Gallery92697);
        assertEquals("Bus Gallery 8", ((AppCompatActivity) gallery).getSupportActionBar().getTitle());
        assertTrue(upShown(gallery));
    }

    @Test
    public void upReturnsToTheHomeList() throws Exception {
        Activity home = StartApp.launch();
        StartApp.homeList(home).performItemClick(null, 2, 2);
        Activity gallery = StartApp.start(shadowOf(home).getNextStartedActivity());
        assertTrue(gallery instanceof Gallery92380);

        // Sends the Up item through onOptionsItemSelected, as a tap on the action bar would.
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(gallery).getNextStartedActivity();
        assertTrue(StartApp.start(up) instanceof HomeActivity);
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(gallery.isFinishing());
    }
}
