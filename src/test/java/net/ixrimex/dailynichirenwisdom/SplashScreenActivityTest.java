/*
 * One Robolectric test of the splash screen. It checks that the title uses a typeface different
 * from a plain TextView's default. It then polls through AppLauncher for up to 100 × 50 ms and
 * expects a MainActivity intent and a finishing splash.
 */
package net.ixrimex.dailynichirenwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void showsTitleInAssetFontThenOpensMainActivityAndFinishes() throws Exception {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        Typeface font = ((TextView) splash.findViewById(R.id.title)).getTypeface();
        assertNotEquals(new TextView(splash).getTypeface(), font);

        Intent next = AppLauncher.waitForStartedActivity(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masks the flags, so FLAG_ACTIVITY_NO_ANIMATION passes whatever other flags are set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertTrue(splash.isFinishing());
    }
}
