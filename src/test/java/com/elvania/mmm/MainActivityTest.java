package com.elvania.mmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsMantra() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        TextView tv = activity.findViewById(R.id.tv_file);
        assertTrue(tv.getText().toString().contains("Om tryambakam yajamahe"));
        URLSpan[] links = ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class);
        assertEquals("https://en.wikipedia.org/wiki/Maha_Mrityunjaya_Mantra", links[0].getURL());
        assertNotNull(tv.getMovementMethod());
        assertEquals(30, activity.findViewById(R.id.scroll_view).getBackground().getAlpha());
    }
}
