/*
 * Launcher screen that fills a plain ListView from the activity_000_titles array and, on a tap,
 * starts the activity whose class name sits at the same position in activity_000_children.
 */
package net.mivorio.dev588515.app612493;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's start (activity_000): lists the galleries and opens the one picked.
 */
public class HomeActivity extends MivorioActivity implements AdapterView.OnItemClickListener {
    @Override
    protected void setContentView() {
        // Built in code rather than from a layout; the base onCreate calls this hook before it
        // sets up the action bar.
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
            getResources().getStringArray(R.array.activity_000_titles)));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final String[] galleries = getResources().getStringArray(R.array.activity_000_children);
        // Both arrays must have the same length and order. The class name is resolved in this
        // app's package.
        startActivity(new Intent().setClassName(this, galleries[position]));
    }
}
