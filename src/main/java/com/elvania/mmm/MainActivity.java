/*
 * Hosts a single fragment container. On first creation it adds MainFragment. Any options-menu item
 * replaces it with a TextFragment for about.txt and pushes that on the back stack, so Back returns
 * to the player.
 */
package com.elvania.mmm;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

/**
 * The launcher activity: shows MainFragment, and from its options menu the About text page.
 */
public class MainActivity extends FragmentActivity {
    /**
     * MainFragment sets this to false when it is created and to true when it is detached.
     */
    public static boolean stopDwnld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Skipped after recreation because the fragment manager restores its fragments itself;
        // adding here as well would stack a second MainFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MainFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.about);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu holds only the About entry, so any item leads here without checking which one
        // was tapped.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new TextFragment("about.txt"))
                .addToBackStack(null)
                .commit();
        return true;
    }
}
