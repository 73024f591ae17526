package com.renberex.newsanctushotspot;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsOffStateAdAndDefaults() {
        MainActivity activity = launch();
        assertEquals("ENABLE", ((Button) activity.findViewById(R.id.enableHotspot)).getText().toString());
        assertEquals(activity.getString(R.string.statusoff), ((TextView) activity.findViewById(R.id.status)).getText().toString());
        assertEquals("Exabyte Hotspot", ((EditText) activity.findViewById(R.id.hotspotName)).getText().toString());
        assertEquals("Exabyte@1", ((EditText) activity.findViewById(R.id.passwordId)).getText().toString());
        assertEquals("Ad banner", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
    }
}
