/*
 * Resolves the launcher activity from the package manager rather than naming a class, then turns
 * the home screen into text. The text holds the action-bar title, the label of every button that
 * shares a parent with the order button, and each menu group followed by its items' name, price
 * and description. The text is built only after the menu list has an adapter, because the items
 * are read from that adapter.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README): launches the manifest's launcher activity as Android does, with the
 * server stand-in running, waits for the menu and prints what the home screen shows. Not part of
 * the test run; run it with -Dtest=StartApp.
 */
public class StartApp extends AppCase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // get(0) takes the first match; if the package declares no launcher activity the list is
        // empty and this throws.
        ActivityInfo launcher = app().getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setComponent(new ComponentName(launcher.packageName, launcher.name));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.name);
        AppCompatActivity home = (AppCompatActivity) Robolectric.buildActivity(type, launch).setup().get();
        ExpandableListView menu = home.findViewById(R.id.menuList);
        // Before the menu loads the adapter is null, and the loops below would fail on it.
        waitFor(() -> menu.getExpandableListAdapter() != null);

        StringBuilder screen = new StringBuilder("== " + launcher.name + ": " + home.getSupportActionBar().getTitle().toString().trim() + " ==\n");
        // Every child of the order button's parent is cast to Button, so any other kind of view
        // placed there makes this throw.
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.orderButton).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            screen.append("[").append(((Button) buttons.getChildAt(i)).getText()).append("] ");
        }
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            screen.append("\n").append(adapter.getGroup(g));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // No view is passed for reuse, so the adapter returns a new row for each item, and
                // its three text views are read directly.
                View item = adapter.getChildView(g, c, false, null, menu);
                screen.append("\n    ").append(((TextView) item.findViewById(R.id.lblListItem)).getText())
                        .append("  ").append(((TextView) item.findViewById(R.id.lblListItemPrice)).getText())
                        .append("  ").append(((TextView) item.findViewById(R.id.description)).getText());
            }
        }
        System.out.println(screen);
    }
}
