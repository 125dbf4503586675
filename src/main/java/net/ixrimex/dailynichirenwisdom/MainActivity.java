/*
 * Shows a three-page ViewPager: a random quote with next and share actions, a list of user-entered
 * targets, and settings for a daily alarm and for which quote collections are loaded. Settings and
 * the target list are kept in SharedPreferences. Flags, quote lists, the current quote and several
 * views live in static fields so the static nested fragment and time-picker dialog can read and
 * update them. onCreate fills that static state (locale flag, typeface, preferences, quotes), and
 * fragment views read it when they are built. Checkbox handlers save a flag and then rebuild the
 * quote list; target changes save the whole list as JSON and rebuild the list view.
 */
package net.ixrimex.dailynichirenwisdom;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.ixrimex.dailynichirenwisdom.alarm.AlarmReceiver;

public class MainActivity extends AppCompatActivity {

    /**
     * Maps pager positions 0–2 to QuotesFragment section numbers 1–3. The page count of 3 matches
     * the three tab headers that onPageSelected recolours.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // create new fragment
            return QuotesFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // there are 3 fragments all of which are just sections
            return 3;
        }

    }

    /**
     * One fragment class builds all three pages, choosing the layout from the section number in
     * its arguments.
     */
    public static class QuotesFragment extends Fragment {

        /**
         * The section number goes into the arguments bundle rather than a field, so the framework
         * keeps it when it recreates the fragment. Values are 1-based: position 0 becomes section
         * 1.
         */
        public static QuotesFragment newInstance(int sectionNumber) {
            QuotesFragment fragment = new QuotesFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // This first inflation is only what gets returned for a section number outside 1–3.
            // Each case below inflates its own layout.
            View rootView = inflater.inflate(R.layout.quotes_layout, container, false);
            switch (getArguments().getInt("section_number")) {
            case 1:
                rootView = inflater.inflate(R.layout.quotes_layout, container, false);
                TextView title = (TextView) rootView.findViewById(R.id.quotesTitleText);
                title.setTypeface(titleTypeface);

                final TextView quoteTextView = (TextView) rootView.findViewById(R.id.quoteText);
                // currentQuoteText reads the static currentQuote and gives noQuotesText when it is
                // null.
                quoteTextView.setText(currentQuoteText());

                // check if we should activate or not the "share" button
                LinearLayout shareIconLayout = (LinearLayout) rootView.findViewById(R.id.share_icon);
                // Share is hidden when no quote is loaded, for example when every collection is
                // unchecked. This is decided only when the view is built.
                if (allQuotes == null || allQuotes.size() <= 0) {
                    shareIconLayout.setVisibility(View.GONE);
                } else {
                    shareIconLayout.setVisibility(View.VISIBLE);
                }

                // Add listener to the "next" button
                LinearLayout nextQuoteLayout = (LinearLayout) rootView.findViewById(R.id.nextQuoteLayout);
                nextQuoteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click draws independently from allQuotes, so the same quote can
                        // come up twice in a row.
                        currentQuote = pickRandomQuote();
                        quoteTextView.setText(currentQuoteText());
                        quoteTextView.requestFocus();
                    }
                });

                break;
            case 2:
                rootView = inflater.inflate(R.layout.targets_layout, container, false);
                TextView titleT = (TextView) rootView.findViewById(R.id.targetsTitleText);
                titleT.setTypeface(titleTypeface);

                ((MainActivity) getActivity()).refreshTargets();
                ListView targetsListView = (ListView) rootView.findViewById(R.id.targetsListView);
                if (targetsListView != null) {
                    // The adapter gets the activity's live targets list, so later adds and removes
                    // change the same list it shows.
                    targetsListView.setAdapter(new net.ixrimex.dailynichirenwisdom.util.QuoteAdapter(getContext(), ((MainActivity) getActivity()).getTargets(), getContext()));
                    ((MainActivity) getActivity()).adjustListHeight(((MainActivity) getActivity()).getTargets(), targetsListView);
                }

                break;
            case 3:
                rootView = inflater.inflate(R.layout.config_layout, container, false);
                TextView title3 = (TextView) rootView.findViewById(R.id.configTitleText);
                title3.setTypeface(titleTypeface);

                // Kept static so both time pickers can update this label after a new time is
                // chosen.
                alarmTimeText = (TextView) rootView.findViewById(R.id.alarmHourTextView);
                // The hour is not padded and minutes get two digits. For example, 8 and 5 give
                // "8:05", and 14 and 30 give "14:30".
                String textHour = "" + alarmHour + ":";
                if (alarmMin < 10) textHour = textHour + "0" + alarmMin;
                else textHour = textHour + alarmMin;
                alarmTimeText.setText(textHour);
                // Stored statically; the pickers read it to decide whether to reschedule the
                // alarm.
                alarmOnCheck = (CheckBox) rootView.findViewById(R.id.alarmOnCheck);
                alarmOnCheck.setChecked(alarmOn);
                CheckBox ikedaCheck = (CheckBox) rootView.findViewById(R.id.ikedaQuotesCheck);
                CheckBox livingGoshoCheck = (CheckBox) rootView.findViewById(R.id.livingGoshoQuotesCheck);
                CheckBox goshoCheck = (CheckBox) rootView.findViewById(R.id.goshoQuotesCheck);
                LinearLayout livingGoshoLayout = (LinearLayout) rootView.findViewById(R.id.livingGoshoQuotesLayout);
                // The living Gosho option appears only for the Spanish-family locales. For other
                // locales onCreate also forces livingGoshoEnabled to false.
                if (!isSpanishLocale) livingGoshoLayout.setVisibility(View.GONE);

                ((MainActivity) getActivity()).setQuoteCheckboxes(ikedaCheck, livingGoshoCheck, goshoCheck);

                break;
            default:
                break;
            }
            return rootView;
        }
    }

    /**
     * Public and static so the static TimePickerFragment can read the saved alarm time under the
     * same keys.
     */
    public static String alarmHourKey = "alarmHour";
    public static String alarmMinKey = "alarmMin";
    private ArrayList<String> targets;
    private String targetsKey = "targetsList";
    private String ikedaQuotesKey = "loadIkedaQuotes";
    private String goshoKey = "loadLivingGoshoQuotes";
    private String livingGoshoKey = "goshoQuotes";
    private String alarmOnKey = "alarmOn";

    /**
     * Static so the static picker fragment can write through them. One shared editor is used for
     * every change, and each change is followed by commit, which writes synchronously.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    private static String noQuotesText;

    /**
     * These flags decide which asset files loadQuotes parses.
     */
    private static boolean ikedaQuotesEnabled;
    private static boolean livingGoshoEnabled;
    private static boolean goshoEnabled;
    private static boolean alarmOn;
    /**
     * The union of the enabled collections, rebuilt by each loadQuotes call. It is null before the
     * first call.
     */
    private static List<net.ixrimex.dailynichirenwisdom.model.Quote> allQuotes;
    private static List<net.ixrimex.dailynichirenwisdom.model.Quote> ikedaQuotes;
    private static List<net.ixrimex.dailynichirenwisdom.model.Quote> livingGoshoQuotes;
    private static List<net.ixrimex.dailynichirenwisdom.model.Quote> goshoQuotes;
    /**
     * Null whenever allQuotes is empty. currentQuoteText then shows the no-quotes text.
     */
    private static net.ixrimex.dailynichirenwisdom.model.Quote currentQuote;
    /**
     * Holds the target that is waiting for confirmation between the two removeTarget calls.
     */
    private String pendingTarget;
    /**
     * Set in onCreate from the default locale. It is read by the fragment and by currentQuoteText,
     * which must not run before it is set, because unboxing a null Boolean throws.
     */
    private static Boolean isSpanishLocale;
    private String localeTag;

    /**
     * The alarm time in 24-hour form, defaulting to 8:00 when nothing is saved.
     */
    private static int alarmHour;
    private static int alarmMin;

    /**
     * The object the alarm switch and the pickers call setAlarm and cancelAlarm on.
     */
    private static AlarmReceiver alarmReceiver;
    private static TextView alarmTimeText;

    private static CheckBox alarmOnCheck;
    /**
     * Tab header layouts. The selected one is coloured blue and the others blueLight.
     */
    private static LinearLayout quotesTabLayout;
    private static LinearLayout targetsTabLayout;
    private static LinearLayout configTabLayout;
    private static ScrollView quotesScroll;

    /**
     * Loaded once in onCreate and reused for every page title.
     */
    private static Typeface titleTypeface;
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // check locale
        localeTag = Locale.getDefault().toString();
        Log.i("locale", "locale=" + localeTag);
        // Locale.toString gives the language, plus "_" and a country when one is set, and it is
        // compared by exact string. For example, "es_MX" and "gl" count as Spanish, "en_US" does
        // not, and a bare "ca" does not either, because only "ca_ES" is listed.
        if (localeTag != null && (localeTag.equals("es_ES") || localeTag.equals("es") || localeTag.equals("es_419") || localeTag.equals("es_AR") || localeTag.equals("es_BO") ||
                localeTag.equals("es_CL") || localeTag.equals("es_CO") || localeTag.equals("es_CR") || localeTag.equals("es_CU") || localeTag.equals("es_DO") || localeTag.equals("es_EA") ||
                localeTag.equals("es_EC") || localeTag.equals("es_GQ") || localeTag.equals("es_GT") || localeTag.equals("es_HN") || localeTag.equals("es_IC") || localeTag.equals("es_MX") ||
                localeTag.equals("es_NI") || localeTag.equals("es_PA") || localeTag.equals("es_PE") || localeTag.equals("es_PH") || localeTag.equals("es_PR") || localeTag.equals("es_PY") ||
                localeTag.equals("es_SV") || localeTag.equals("es_US") || localeTag.equals("es_UY") || localeTag.equals("es_VE") || localeTag.equals("eu") || localeTag.equals("eu_ES") ||
                localeTag.equals("ca_ES") || localeTag.equals("gl_ES") || localeTag.equals("gl"))) {
            isSpanishLocale = true;
        } else {
            isSpanishLocale = false;
        }

        // create the tabs programatically
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        titleText = (TextView) findViewById(R.id.topTitleText);
        titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/MomsDiner.ttf");
        titleText.setTypeface(titleTypeface);

        quotesTabLayout = (LinearLayout) findViewById(R.id.quotesTabLayout);
        targetsTabLayout = (LinearLayout) findViewById(R.id.targetsTabLayout);
        configTabLayout = (LinearLayout) findViewById(R.id.configTabLayout);
        quotesScroll = (ScrollView) findViewById(R.id.quotesScroll);

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // The listener only recolours the tab headers to mark the selected page. It works the same
        // whether the page changes by swipe or by tab click.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                switch(position) {

                case 0:
                    quotesTabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                    targetsTabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blueLight));
                    configTabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blueLight));
                    break;

                case 1:
                    quotesTabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blueLight));
                    targetsTabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                    configTabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blueLight));
                    break;

                case 2:
                    quotesTabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blueLight));
                    targetsTabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blueLight));
                    configTabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                    break;

                default:
                    break;
                }                
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scroll callbacks are required by the interface and only log.
                Log.d("TAG", "onPageScrolled");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("TAG", "onPageScrollStateChanged");
            }
        }); 

        // setup variables
        prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        noQuotesText = getResources().getString(R.string.noQoutes);
        // When nothing is saved, Ikeda and Gosho quotes default to on. Living Gosho defaults to on
        // only for Spanish locales.
        ikedaQuotesEnabled = prefs.getBoolean(ikedaQuotesKey, true);
        if (isSpanishLocale) livingGoshoEnabled = prefs.getBoolean(livingGoshoKey, true);
        else livingGoshoEnabled = false;
        goshoEnabled = prefs.getBoolean(goshoKey, true);

        // Must come after the three flags are read, because loadQuotes branches on them. It also
        // picks the first currentQuote.
        loadQuotes();

        // Targets are stored as one JSON string. A missing key means the user has saved no targets
        // yet, so the list starts empty.
        String jsonString = prefs.getString(targetsKey, null);
        if (jsonString != null) targets = (ArrayList<String>) net.ixrimex.dailynichirenwisdom.util.QuoteLoader.parseStringList(jsonString);
        else targets = new ArrayList<String>();
        // Does nothing when the pager has no targets list view yet.
        refreshTargets();

        // alarmOn only supplies the checkbox's initial state when the settings page is built.
        alarmOn = prefs.getBoolean(alarmOnKey, false);
        alarmReceiver = new AlarmReceiver();
        alarmHour = prefs.getInt(alarmHourKey, 8);
        alarmMin = prefs.getInt(alarmMinKey, 0);

        // opened from the notification -> show the quotes tab
        Intent intent = getIntent();
        // A launch from the notification carries "fromNotif" true, and the pager then moves to the
        // quotes page.
        boolean fromNotif = intent.getBooleanExtra("fromNotif", false);
        if (fromNotif) viewPager.setCurrentItem(0, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Found only while the quotes page view exists; otherwise it is null and the quote is left
        // as it is.
        TextView textView = (TextView) findViewById(R.id.quoteText);
        if (textView != null) {
            textView.setText(currentQuoteText());    
            // Each resume shows a new random quote. The first setText shows the previous one,
            // which is then replaced.
            currentQuote = pickRandomQuote();
            textView.setText(currentQuoteText());    
        }
        // Returns the quote to its top after the text change.
        if (quotesScroll != null) quotesScroll.scrollTo(0, 0);

    }

    // UI handling

    public void addNewTarget(View v) {
        // save new target to array + refresh screen
        EditText target = (EditText) viewPager.findViewById(R.id.targetEditText);
        // The field is looked up inside the pager, so it is found only while the targets page view
        // exists.
        String targetTxt = target.getText().toString();
        // Whitespace-only input is rejected. The trimmed text is used for both the duplicate check
        // and storage, so "  peace " is saved as "peace" and a later " peace" is reported as a
        // duplicate.
        if (targetTxt == null || targetTxt.trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.blackTarget), Toast.LENGTH_LONG).show();
        } else if (targets.contains(targetTxt.trim())) {
            Toast.makeText(this, getResources().getString(R.string.duplicatedTarget), Toast.LENGTH_LONG).show();
        } else {
            addTarget(targetTxt.trim());
            // The field is cleared only after a successful add, so rejected text stays for
            // editing.
            target.setText("");
        }
    }

    public void onClickQuotesTab(View v) {
        // Smooth-scrolls the pager; onPageSelected then recolours the tabs.
        viewPager.setCurrentItem(0, true);
    }

    public void onClickTargetsTab(View v) {
        viewPager.setCurrentItem(1, true);
        // Rebuilds the list adapter so the page shows the current targets.
        this.refreshTargets();
    }

    public void onClickConfigTab(View v) {
        viewPager.setCurrentItem(2, true);
    }

    public void shareQuote(View v) {

        // Shares exactly the shown text, including its author line, or the no-quotes text when
        // nothing is loaded. The subject and chooser title are fixed strings.
        String shareBody = currentQuoteText();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NichirenApp - Aliento diario");
        startActivity(Intent.createChooser(sharingIntent,"Compartir aliento diario"));
    }

    public void showTimePickerDialog(View v) {

        // low-density screens use the built-in android picker,
        // all others the betterpickers library picker
        if (getResources().getDisplayMetrics().density == 0.75) {
            DialogFragment newFragment = new TimePickerFragment();
            newFragment.show(getFragmentManager(), "timePicker");
        } else {
            RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
            .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                @Override
                public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                    // The alarm is rescheduled only while the switch is on. The new time is saved
                    // and shown either way.
                    if (alarmOnCheck != null && alarmOnCheck.isChecked()) alarmReceiver.setAlarm(getApplicationContext() , hourOfDay, minute, true);
                    prefsEditor.putInt(alarmHourKey, hourOfDay);
                    prefsEditor.putInt(alarmMinKey, minute);
                    prefsEditor.commit();
                    alarmHour = hourOfDay;
                    alarmMin = minute;
                    // Same formatting as the settings page, for example 7 and 9 give "7:09".
                    String textHour = "" + hourOfDay + ":";
                    if (alarmMin < 10) textHour = textHour + "0" + minute;
                    else textHour = textHour + minute;
                    alarmTimeText.setText(textHour);
                }
            })
            .setStartTime(alarmHour, alarmMin)  // Set initial value
            .setDoneText("Aceptar")
            .setCancelText("Cancelar")
            .setThemeCustom(R.style.MyCustomBetterPickerTheme);
            timePickerDialog.show(getSupportFragmentManager(), "timePickerDialogFragment");
        }
    }

    /**
     * Static nested class, so it reaches prefs, the editor and the alarm fields only through the
     * static fields. It opens at the saved time, defaulting to 8:00.
     */
    public static class TimePickerFragment extends DialogFragment
    implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int hour = prefs.getInt(alarmHourKey, 8);
            int minute = prefs.getInt(alarmMinKey, 0);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    true);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
            // This path saves the time and sets the static alarmHour and alarmMin, as the radial
            // picker does.
            if (alarmOnCheck != null && alarmOnCheck.isChecked()) alarmReceiver.setAlarm(view.getContext() , hourOfDay, minutes, true);
            prefsEditor.putInt(alarmHourKey, hourOfDay);
            prefsEditor.putInt(alarmMinKey, minutes);
            prefsEditor.commit();
            alarmHour = hourOfDay;
            alarmMin = minutes;
            String textHour = "" + hourOfDay + ":";
            if (minutes < 10) textHour = textHour + "0" + minutes;
            else textHour = textHour + minutes;
            // alarmTimeText was captured when the settings page was built.
            alarmTimeText.setText(textHour);
        }
    }

    /**
     * View.findViewById returns the view itself when the id matches, so this re-reads the clicked
     * checkbox and stores it statically.
     */
    public void onClickAlarm(View v) {
        alarmOnCheck = (CheckBox) v.findViewById(R.id.alarmOnCheck);
        if (alarmOnCheck.isChecked()) {
            // -1 marks a time never saved. It falls back to 8:00, and the chosen time is written
            // back so both keys then exist.
            alarmHour = prefs.getInt(alarmHourKey, -1);
            alarmMin = prefs.getInt(alarmMinKey, -1);
            if (alarmHour == -1) alarmHour = 8;
            if (alarmMin == -1) alarmMin = 0;
            alarmReceiver.setAlarm(this, alarmHour, alarmMin, true);
            prefsEditor.putInt(alarmHourKey, alarmHour);
            prefsEditor.putInt(alarmMinKey, alarmMin);
            prefsEditor.commit();
        }
        else alarmReceiver.cancelAlarm(this);
        // The switch state is saved in both branches, and onCreate reads it as alarmOn.
        prefsEditor.putBoolean(alarmOnKey, alarmOnCheck.isChecked());
        prefsEditor.commit();
    }

    public void checkIkedaQuotes(View v) {
        // Each toggle saves its flag and then reloads every enabled collection from the assets,
        // which also picks a new currentQuote. The shown text changes on the next "next" click or
        // on resume.
        ikedaQuotesEnabled = ((CheckBox) v).isChecked();
        prefsEditor.putBoolean(ikedaQuotesKey, ikedaQuotesEnabled);
        prefsEditor.commit();
        loadQuotes();
    }

    public void checkLivingGoshoQuotes(View v) {
        livingGoshoEnabled = ((CheckBox) v).isChecked();
        prefsEditor.putBoolean(livingGoshoKey, livingGoshoEnabled);
        prefsEditor.commit();
        loadQuotes();
    }

    public void checkGoshoQuotes(View v) {
        goshoEnabled = ((CheckBox) v).isChecked();
        prefsEditor.putBoolean(goshoKey, goshoEnabled);
        prefsEditor.commit();
        loadQuotes();
    }

    // Helper stuff
    private void refreshTargets() {
        // reload the listview
        ListView targetsListView = (ListView) viewPager.findViewById(R.id.targetsListView);
        // Null while the targets page view is not in the pager, in which case nothing is
        // refreshed. Otherwise a new adapter is set each time and the height is recomputed.
        if (targetsListView != null) {
            targetsListView.setAdapter(new net.ixrimex.dailynichirenwisdom.util.QuoteAdapter(this, this.getTargets(), this));
            adjustListHeight(this.getTargets(), targetsListView);
        }
    }

    private void loadQuotes() {
        // A new list each call, filled in this order: Ikeda, living Gosho, Gosho. With all three
        // flags off it stays empty and currentQuote becomes null.
        allQuotes = new ArrayList<net.ixrimex.dailynichirenwisdom.model.Quote>();
        if (ikedaQuotesEnabled) {
            ikedaQuotes = net.ixrimex.dailynichirenwisdom.util.QuoteLoader.parseQuotes(getApplicationContext(), "json/qoutes.json", false);
            allQuotes.addAll(ikedaQuotes);
        }
        if (livingGoshoEnabled) {
            livingGoshoQuotes = net.ixrimex.dailynichirenwisdom.util.QuoteLoader.parseQuotes(getApplicationContext(), "json/livingGosho.json", false);
            allQuotes.addAll(livingGoshoQuotes);
        }
        if (goshoEnabled) {
            // Only gosho.json is parsed with true as the third argument.
            goshoQuotes = net.ixrimex.dailynichirenwisdom.util.QuoteLoader.parseQuotes(getApplicationContext(), "json/gosho.json", true);
            allQuotes.addAll(goshoQuotes);
        }
        currentQuote = pickRandomQuote();
    }

    /**
     * Returns a uniformly chosen element, or null when the list is null or empty.
     */
    private static net.ixrimex.dailynichirenwisdom.model.Quote pickRandomQuote() {
        Random randomGenerator;
        int randomQuoteIndex;
        net.ixrimex.dailynichirenwisdom.model.Quote quote = null;
        if (allQuotes != null && allQuotes.size() > 0) {
            randomGenerator = new Random();
            // nextInt(size) gives 0 to size-1; for 5 quotes that is an index from 0 to 4.
            randomQuoteIndex = randomGenerator.nextInt(allQuotes.size());
            quote = allQuotes.get(randomQuoteIndex);
        }
        // else -> currentQuoteText() shows the no-quotes text for a null quote
        return quote;
    }

    /**
     * Builds the text that is shown and shared.
     */
    private static String currentQuoteText() {
        String quoteText = new String();

        if (currentQuote != null) {

            // Spanish text is shown for the Spanish-family locales, and the other text otherwise.
            if (isSpanishLocale) quoteText += currentQuote.getSpanishText(); 
            else quoteText += currentQuote.getText();

            // Author ids 1 and 2 add a name after a blank line; any other id adds no author line.
            if (currentQuote.getAuthorId() == 1) {
                quoteText += "\n\nDaisaku Ikeda";
            }
            if (currentQuote.getAuthorId() == 2) {
                quoteText += "\n\nNichiren Daishonin";
            }
        } else {
            quoteText = noQuotesText;
        }
        return quoteText;
    }

    /**
     * Each checkbox that is not null is set to its flag, so a missing box is simply skipped.
     */
    private void setQuoteCheckboxes(CheckBox ikedaCheckBox, CheckBox livingGoshoCheckBox, CheckBox goshoCheckBox) {

        if (ikedaCheckBox != null) {
            if (ikedaQuotesEnabled) ikedaCheckBox.setChecked(true);
            else ikedaCheckBox.setChecked(false);
        }
        if (livingGoshoCheckBox != null) {
            if (livingGoshoEnabled) livingGoshoCheckBox.setChecked(true);
            else livingGoshoCheckBox.setChecked(false);
        }
        if (goshoCheckBox != null) {
            if (goshoEnabled) goshoCheckBox.setChecked(true);
            else goshoCheckBox.setChecked(false);
        }
    }

    /**
     * Sizes the list to show every row at once. Each row is built from the adapter and measured
     * with an unspecified spec (measure(0, 0)), the heights are summed, and one divider per target
     * is added. For example, 3 rows of 60 px with a 2 px divider give 180 + 6 = 186.
     */
    private void adjustListHeight(List<String> listParent, ListView listChild) {
        ListAdapter listAdapter = listChild.getAdapter();         
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listChild);
                listItem.measure(0, 0);  
                totalHeight += listItem.getMeasuredHeight();  
            }

            ViewGroup.LayoutParams params = listChild.getLayoutParams();
            params.height = totalHeight + (listChild.getDividerHeight() * (listParent.size()));
            listChild.setLayoutParams(params);
            listChild.requestLayout();
        }    
    }

    /**
     * Removal takes two steps. A call with checkConfirm true saves t in pendingTarget and shows
     * the dialog. The Yes button calls again with false, and that branch ignores its string
     * argument and removes pendingTarget instead.
     */
    public void removeTarget(String t, boolean checkConfirm) {
        // with checkConfirm ask first, the confirmation removes the pending target

        if (checkConfirm) {
            pendingTarget = t;
            new android.support.v7.app.AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.confirm_delete_target))
            .setMessage("")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeTarget("a",false);
                }})
                .setNegativeButton(android.R.string.no, null).show();            
        } else {
            // pendingTarget must be a stored target, because indexOf returns -1 otherwise. Targets
            // are stored trimmed, so the trimmed value matches.
            int index = targets.indexOf(pendingTarget.trim());
            targets.remove(index);
            // save to preferences
            String json = net.ixrimex.dailynichirenwisdom.util.QuoteLoader.toJson(targets);
            // The whole remaining list is written back as JSON, replacing the stored value.
            prefsEditor.putString(targetsKey, json);
            prefsEditor.commit();
            this.refreshTargets();
            // Cleared so the next removal starts from a fresh confirmation.
            pendingTarget = "";
        }
    }

    /**
     * Adds no checks of its own; addNewTarget rejects blank and duplicate text before calling it.
     */
    public void addTarget(String target) {
        targets.add(target);

        // save new json to preferences for retrieval next time
        String json = net.ixrimex.dailynichirenwisdom.util.QuoteLoader.toJson(targets);
        // The full list is saved as JSON each time, so preferences always hold the complete
        // current list.
        prefsEditor.putString(targetsKey, json);
        prefsEditor.commit();

        refreshTargets();

        // make sure keyboard doesn't pop up
        View view = this.getCurrentFocus();
        // Hides the soft keyboard using the focused view's window token; if nothing has focus it
        // is skipped.
        if (view != null) {  
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the live list, not a copy, which the adapters and list-height code use directly.
     */
    public List<String> getTargets() {
        return targets;
    }
}
