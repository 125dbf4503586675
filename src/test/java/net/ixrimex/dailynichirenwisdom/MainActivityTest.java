/*
 * Robolectric tests that drive MainActivity through its quote, targets and settings tabs and check
 * what it shows, saves and starts. The helpers share the controller and activity fields: start
 * builds a fresh activity from an intent, and restart tears the current one down and starts
 * another. Each click runs the view's listener and then idles the main looper, so posted work has
 * run before the next assertion. Quotes are checked against the bundled JSON assets, and targets
 * against the shared-preferences file.
 */
package net.ixrimex.dailynichirenwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * setup() takes the activity through create, start and resume; idling the looper afterwards
     * lets any work posted during those steps run before a test reads the views.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Destroys the current activity and builds a new one from a plain intent, so a test can see
     * which choices were saved and read back on the next launch.
     */
    private void restart() {
        controller.pause().stop().destroy();
        start(new Intent());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String shownQuote() {
        return ((TextView) activity.findViewById(R.id.quoteText)).getText().toString();
    }

    /** The quote body must stand as the given field of the source's asset file, with its signature. */
    private void assertQuoteOf(String asset, String field, String signature) throws Exception {
        // The shown text is expected to be body, blank line, signature: parts[0] is the body and
        // parts[1] the signature.
        String[] parts = shownQuote().split("\n\n");
        assertEquals(signature, parts[1]);
        try (InputStream in = activity.getAssets().open(asset)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one string.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Looks for the exact compact pair, e.g. body "X" and field FIELD2 give "FIELD2":"X".
            // A space around the colon, or a body stored with escapes, would not match.
            assertTrue(shownQuote(), json.contains("\"" + field + "\":\"" + parts[0] + "\""));
        }
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    private ListView targetsList() {
        return (ListView) activity.findViewById(R.id.targetsListView);
    }

    private void addTarget(String text) {
        // Clicks the third child of the edit box's parent, so the add button must stay at index 2
        // in that layout.
        EditText edit = (EditText) activity.findViewById(R.id.targetEditText);
        edit.setText(text);
        ((ViewGroup) edit.getParent()).getChildAt(2).performClick();
    }

    @Test
    public void quoteShowsEnglishTextWithSignatureAndChangesOnResume() throws Exception {
        start(new Intent());
        String quote = shownQuote();
        // Both sources are on by default, and the signature tells which asset the shown body must
        // come from.
        if (quote.endsWith("Ikeda")) assertQuoteOf("json/qoutes.json", "FIELD2", "Daisaku Ikeda");
        else assertQuoteOf("json/gosho.json", "FIELD2", "Nichiren Daishonin");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_icon).getVisibility());

        // Each resume picks again, so coming back shows more than one quote.
        Set<String> seen = new HashSet<>();
        // A single resume could pick the same quote again by chance, so twenty cycles must yield
        // at least two different texts.
        for (int i = 0; i < 20; i++) {
            controller.pause().resume();
            seen.add(shownQuote());
        }
        assertTrue(seen.size() > 1);
    }

    /**
     * Under the es-rES qualifier, turning off Ikeda and Gosho leaves only the living-gosho source.
     * After the restart its Spanish FIELD3 text shows, and its checkbox is visible and checked.
     */
    @Test
    @Config(qualifiers = "es-rES")
    public void spanishLocaleShowsSpanishTextAndOffersLivingGosho() throws Exception {
        start(new Intent());
        click(R.id.configTabLayout);
        click(R.id.ikedaQuotesCheck);
        click(R.id.goshoQuotesCheck);
        restart();
        assertQuoteOf("json/livingGosho.json", "FIELD3", "Daisaku Ikeda");
        click(R.id.configTabLayout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.livingGoshoQuotesLayout).getVisibility());
        assertTrue(((CheckBox) activity.findViewById(R.id.livingGoshoQuotesCheck)).isChecked());
    }

    @Test
    public void sourcesSaveAndRebuildThePoolForResumeAndNext() throws Exception {
        start(new Intent());
        click(R.id.configTabLayout);
        // In the default locale the living-gosho option is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.livingGoshoQuotesLayout).getVisibility());
        click(R.id.ikedaQuotesCheck);
        click(R.id.goshoQuotesCheck);

        // No source survives the restart: the no-quotes text shows and sharing is hidden.
        restart();
        String noQuotes = activity.getString(R.string.noQoutes);
        assertEquals(noQuotes, shownQuote());
        assertEquals(View.GONE, activity.findViewById(R.id.share_icon).getVisibility());

        // A source switched on rebuilds the pool at once; the next resume shows a pick from it.
        click(R.id.configTabLayout);
        assertFalse(((CheckBox) activity.findViewById(R.id.goshoQuotesCheck)).isChecked());
        click(R.id.goshoQuotesCheck);
        // Switching a source on leaves the no-quotes text in place; only the following resume
        // shows a new pick.
        assertEquals(noQuotes, shownQuote());
        controller.pause().resume();
        assertQuoteOf("json/gosho.json", "FIELD2", "Nichiren Daishonin");

        // Switching sources over leaves the shown quote until next picks from the new pool.
        click(R.id.goshoQuotesCheck);
        click(R.id.ikedaQuotesCheck);
        assertQuoteOf("json/gosho.json", "FIELD2", "Nichiren Daishonin");
        click(R.id.nextQuoteLayout);
        assertQuoteOf("json/qoutes.json", "FIELD2", "Daisaku Ikeda");
    }

    @Test
    public void shareSendsTheShownTextThroughAChooser() {
        start(new Intent());
        click(R.id.share_icon);
        // Share starts a chooser whose EXTRA_INTENT carries the plain-text send intent holding the
        // exact shown text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(shownQuote(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tabsAndSwipesSelectThePageAndHighlightItsTab() {
        // Launching with fromNotif set still opens on the quotes page.
        start(new Intent().putExtra("fromNotif", true));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        int[] tabs = {R.id.quotesTabLayout, R.id.targetsTabLayout, R.id.configTabLayout};
        assertEquals(0, pager.getCurrentItem());
        assertTabHighlighted(tabs, 0);
        for (int page : new int[] {1, 2, 0}) {
            click(tabs[page]);
            assertEquals(page, pager.getCurrentItem());
            assertTabHighlighted(tabs, page);
        }
        // Setting the page on the pager directly, without a tab click, must also move the
        // highlight.
        pager.setCurrentItem(2);
        assertTabHighlighted(tabs, 2);
    }

    private void assertTabHighlighted(int[] tabs, int selected) {
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab must be blue and the others blueLight. Each background must be a
            // ColorDrawable, or the cast fails.
            int color = ContextCompat.getColor(activity, i == selected ? R.color.blue : R.color.blueLight);
            assertEquals(color, ((ColorDrawable) activity.findViewById(tabs[i]).getBackground()).getColor());
        }
    }

    @Test
    public void addTargetStoresTrimmedTextAndRejectsBlankAndDuplicates() {
        start(new Intent());
        click(R.id.targetsTabLayout);
        // Surrounding spaces are trimmed, and the list is stored as a JSON array string under
        // targetsList. The edit box is emptied after a successful add.
        addTarget("  Chant every morning  ");
        assertEquals("[\"Chant every morning\"]", prefs().getString("targetsList", null));
        assertEquals("", ((EditText) activity.findViewById(R.id.targetEditText)).getText().toString());

        addTarget("   ");
        assertEquals(activity.getString(R.string.blackTarget), ShadowToast.getTextOfLatestToast());
        // The trailing space trims away, so this matches the stored target and is refused, leaving
        // one row.
        addTarget("Chant every morning ");
        assertEquals(activity.getString(R.string.duplicatedTarget), ShadowToast.getTextOfLatestToast());
        assertEquals(1, targetsList().getAdapter().getCount());

        restart();
        assertEquals("Chant every morning", targetsList().getAdapter().getItem(0));
    }

    @Test
    public void deleteTargetAsksAndRemovesOnlyOnYes() {
        start(new Intent());
        click(R.id.targetsTabLayout);
        addTarget("Read");
        addTarget("Walk");

        // Answering no keeps both rows; answering yes removes the first row, both from the adapter
        // and from the saved JSON.
        deleteRow(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, targetsList().getAdapter().getCount());

        deleteRow(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, targetsList().getAdapter().getCount());
        assertEquals("Walk", targetsList().getAdapter().getItem(0));
        assertEquals("[\"Walk\"]", prefs().getString("targetsList", null));
    }

    /**
     * Asks the adapter for a new row view and clicks its delete button, which opens the
     * confirmation dialog. The title is read through the support library's alertTitle id before
     * the chosen button is pressed.
     */
    private void deleteRow(int row, int button) {
        ListView list = targetsList();
        list.getAdapter().getView(row, null, list).findViewById(R.id.deleteBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.confirm_delete_target),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
