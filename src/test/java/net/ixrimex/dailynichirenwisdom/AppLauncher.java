package net.ixrimex.dailynichirenwisdom;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way the launcher does, with Robolectric as the host: the splash screen,
 * its timer, then the MainActivity intent it asks for. Prints what the main screen shows.
 * Not part of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.title)).getText());
        Intent next = waitForStartedActivity(splash);

        // Passes the splash's own intent so MainActivity gets the same extras and flags as in a
        // real launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs posted work so the title, tabs and quote are filled before they are read.
        ShadowLooper.idleMainLooper();
        System.out.println("Title: " + ((TextView) main.findViewById(R.id.topTitleText)).getText());
        System.out.println("Tabs: " + label(main, R.id.quotesTabLayout) + " | "
                + label(main, R.id.targetsTabLayout) + " | " + label(main, R.id.configTabLayout));
        System.out.println("Quote:\n" + ((TextView) main.findViewById(R.id.quoteText)).getText());
    }

    /** The splash starts MainActivity and finishes from its timer thread after 1250 ms. */
    static Intent waitForStartedActivity(SplashScreenActivity splash) throws InterruptedException {
        // Polls every 50 ms for at most 100 rounds, so it gives up after about 5 s. Whatever the
        // shadow recorded by then is returned, and that is null if nothing was started.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) Thread.sleep(50);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static CharSequence label(MainActivity main, int tabId) {
        // Takes each tab layout's first child as its label. If that child is not a TextView, the
        // cast fails.
        View tab = ((ViewGroup) main.findViewById(tabId)).getChildAt(0);
        return ((TextView) tab).getText();
    }
}
