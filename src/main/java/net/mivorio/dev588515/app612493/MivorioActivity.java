/*
 * Base activity. onCreate calls the setContentView() hook before it touches the action bar, so
 * subclasses build their views first. The Up button appears only when isParentReachable() returns
 * true. Pressing it starts the first installed parent named in getParentClassNamesArray(), with
 * CLEAR_TOP, and finishes this screen. onStart, onResume and onPause hand the activity to
 * FallbackManager after the framework call. The remaining hooks return defaults that subclasses
 * override.
 */
package net.mivorio.dev588515.app612493;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content through the setContentView() hook, shows the title
 * and, when a parent is reachable, an Up button in the action bar, and forwards the lifecycle to
 * the ad networks.
 */
public class MivorioActivity extends AppCompatActivity {

    /**
     * Finds the parent that an activity names in getParentClassNamesArray() and the app holds.
     */
    public static class ParentChecker {
        public boolean isReachable(final Activity activity, final String style) {
            // True when at least one listed name resolves to an activity declared in this app.
            return findParent(activity) != null;
        }

        static String findParent(final Activity activity) {
            // The cast means only MivorioActivity subclasses may be passed; any other Activity
            // throws ClassCastException.
            final String[] names = ((MivorioActivity) activity).getParentClassNamesArray();
            if (names != null) {
                for (final String name : names) {
                    try {
                        // getActivityInfo throws NameNotFoundException for a class the app does
                        // not declare, so the first declared name in array order wins. A null or
                        // empty list yields null.
                        activity.getPackageManager().getActivityInfo(new ComponentName(activity, name), 0);
                        return name;
                    } catch (final PackageManager.NameNotFoundException e) {
                        // Not one of the app's activities; try the next name.
                    }
                }
            }
            return null;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        final ActionBar bar = getSupportActionBar();
        // A theme without an action bar gives null and skips this step, and subclasses can turn it
        // off through isToolbarEnabled.
        if (bar != null && isToolbarEnabled()) {
            bar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(final int titleId) {
        setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the Up button is handled, and only on screens that report a parent; every other
        // item goes to the superclass.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            final Intent up = new Intent().setClassName(this, ParentChecker.findParent(this));
            // CLEAR_TOP closes the screens above a running parent in the task. finish() removes
            // this screen in every case.
            startActivity(up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FallbackManager.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FallbackManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FallbackManager.onPause(this);
    }

    protected void setContentView() { }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return null;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected String getActivityTypeForAnalytics() {
        return null;
    }
}
