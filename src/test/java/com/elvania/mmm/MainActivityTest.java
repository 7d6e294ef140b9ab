/*
 * Robolectric tests of MainActivity's navigation. They check the launch screen with MainFragment's
 * text, link, movement method and scroll background, and the About item swapping in TextFragment.
 * That page must survive recreation and pop back to the player on Back. A further test covers the
 * error toast when a text asset cannot be read. Each test builds its own activity with setup(),
 * which drives it to the resumed state.
 */
package com.elvania.mmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsMantra() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        TextView tv = activity.findViewById(R.id.tv_file);
        assertTrue(tv.getText().toString().contains("Om tryambakam yajamahe"));
        // Indexing links[0] relies on the text carrying at least one URLSpan; with none the test
        // fails with an exception rather than an assertion message.
        URLSpan[] links = ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class);
        assertEquals("https://en.wikipedia.org/wiki/Maha_Mrityunjaya_Mantra", links[0].getURL());
        assertNotNull(tv.getMovementMethod());
        assertEquals(30, activity.findViewById(R.id.scroll_view).getBackground().getAlpha());
    }

    @Test
    public void aboutItemShowsTextPageAndBackReturnsToPlayer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The About entry is added first and alone, so it is item 0 of the created options menu.
        MenuItem about = shadowOf(activity).getOptionsMenu().getItem(0);
        assertEquals("About", about.getTitle().toString());

        activity.onOptionsItemSelected(about);
        // The replace transaction is committed asynchronously, so the main looper must be idled
        // before TextFragment's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(R.id.file_text);
        assertTrue(text.getText().toString().contains("Maha Mrityunjaya mantra"));
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        assertNull(activity.findViewById(R.id.tv_file));

        // recreate() destroys and rebuilds the activity; TextFragment stays because onCreate adds
        // MainFragment only when there is no saved state.
        activity = controller.recreate().get(); // rotation keeps the page
        text = activity.findViewById(R.id.file_text);
        assertTrue(text.getText().toString().contains("Maha Mrityunjaya mantra"));

        // Back pops the About transaction, and idling applies that pop so MainFragment's view is
        // back in the container.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.file_text));
        assertNotNull(activity.findViewById(R.id.tv_file));
    }

    @Test
    public void missingTextAssetShowsError() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new TextFragment("missing.txt")).commitNow();
        assertEquals("Error reading file!", ShadowToast.getTextOfLatestToast());
    }
}
