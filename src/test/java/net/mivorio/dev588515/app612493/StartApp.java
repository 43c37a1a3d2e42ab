/*
 * Launches the app from its launcher intent under Robolectric and prints the home screen's title
 * and list rows. It then opens the first row's gallery and, for its first two pages, prints the
 * title, whether the Up bit is set, the visible photo's title, the options menu and the texts in
 * the ad layout. The other tests also use its start helper to open whatever activity an intent
 * resolves to.
 */
package net.mivorio.dev588515.app612493;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: runs the app in Robolectric from its launcher and prints the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Resolves the intent through the package manager, so its target must be declared as an
     * activity. setup drives create, start, post-create, resume and visible, and idling the main
     * looper runs posted work before the caller inspects the screen.
     */
    static Activity start(Intent intent) throws Exception {
        String name = RuntimeEnvironment.getApplication().getPackageManager()
            .resolveActivity(intent, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
            .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Activity launch() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    static ListView homeList(Activity home) {
        // Assumes the list is the first child of the home activity's content view.
        return (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void run() throws Exception {
        Activity home = launch();
        ListView list = homeList(home);
        System.out.println("== " + ((AppCompatActivity) home).getSupportActionBar().getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
        list.performItemClick(null, 0, 0);
        Activity gallery = start(shadowOf(home).getNextStartedActivity());
        for (int page = 0; page < 2; page++) {
            ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            AppCompatActivity screen = (AppCompatActivity) gallery;
            // Prints true when bit 4 of the action bar's display options is set, the bit this
            // output labels Up.
            System.out.println("== " + screen.getSupportActionBar().getTitle() + " (Up: "
                + ((screen.getSupportActionBar().getDisplayOptions() & 4) != 0) + ")");
            ViewPager pager = gallery.findViewById(R.id.pager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Only the child whose left edge equals the pager's scroll offset is on screen, so
                // the neighbouring pages the pager keeps are skipped.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    System.out.println("  photo: " + ((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText());
                }
            }
            Menu menu = shadowOf(gallery).getOptionsMenu();
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("  menu: " + menu.getItem(i).getTitle());
            }
            ViewGroup ads = gallery.findViewById(R.id.contentAdLayout);
            for (int i = 0; i < ads.getChildCount(); i++) {
                System.out.println("  ad: " + ((TextView) ads.getChildAt(i)).getText());
            }
        }
    }
}
