/*
 * Walks the stadium tours screens from the main screen. stadiumTab starts MainActivity, waits
 * until its events are cached, then opens the events, tours and feed drawer item and one tab of
 * its strip; TwitterFeedFragmentTest reuses both of these static helpers. follow takes the intent
 * that an activity started last, checks its target class and builds that activity from it, so each
 * step leads into the next screen. The tests cover the tours menu labels, a tour detail list with
 * its pricing rows, the tour calendar with blackout notes reached by scrolling to a date and
 * tapping its cell, and the information form whose submit builds an email intent.
 */
package com.cyromex.attstadium.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.MainActivity;
import com.cyromex.attstadium.android.activity.TourCalendarActivity;
import com.cyromex.attstadium.android.activity.TourDetailActivity;
import com.cyromex.attstadium.android.activity.TourInfoRequestActivity;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.StandInServer;

/** The tours screens, from the main screen's stadium tabs, against the stand-in's tours and blackout dates. */
@RunWith(RobolectricTestRunner.class)
public class StadiumToursTest {

    @Before
    public void setUp() {
        // Each test starts the server afresh, because every path here begins with the main screen
        // loading events from it.
        StandInServer.startInProcess();
    }

    /** Starts the activity that the given one started last, checking its class. */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        // Null if nothing was started, which makes the next line throw instead of making a class
        // comparison.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The activity is built with the very intent that was started, so its extras reach the new
        // screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * The main screen's events, tours and feed screen, from its drawer item once the events have
     * loaded (their answer, cached as it comes, rebuilds the drawer and opens home), on the given
     * tab of its strip.
     */
    static MainActivity stadiumTab(int tabId) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cache file is the only sign awaited; opening the drawer earlier would race the
        // rebuild that the events' answer triggers.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return new File(main.getCacheDir(), "Events.cache").isFile();
            }
        }));
        openStadiumTab(main, tabId);
        return main;
    }

    /** The drawer's events, tours and feed item, then the tab of its strip. */
    static void openStadiumTab(MainActivity main, int tabId) throws Exception {
        TestHost.drawerItem(main, R.string.item_events_tours_feed);
        // Each runFor(200) lets the fragment swap and the tab strip settle before the next view
        // lookup.
        TestHost.runFor(200);
        // The tab is found by its shown label, so tabId must be a string resource whose text
        // matches a tab.
        TestHost.findText(main.findViewById(R.id.sliding_tabs), main.getString(tabId)).performClick();
        TestHost.runFor(200);
    }

    private static Activity openTours() throws Exception {
        return stadiumTab(R.string.item_stadium_tours);
    }

    /**
     * Polls until the list has an adapter with at least minCount rows. The count is a lower bound,
     * so extra rows pass.
     */
    private static ListView waitForList(final Activity activity, final int id, final int minCount) throws Exception {
        final ListView list = (ListView) activity.findViewById(id);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= minCount;
            }
        }));
        return list;
    }

    private static String text(View row, int id) {
        // Works on views from adapter.getView with no recycled view, so the rows need not be
        // attached to the list.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Activity openDetail(Activity tours, int button) {
        tours.findViewById(button).performClick();
        return follow(tours, TourDetailActivity.class);
    }

    @Test
    public void toursMenuIsTheSecondStadiumTab() throws Exception {
        Activity tours = openTours();
        assertEquals("VIP Guided Tours", ((TextView) tours.findViewById(R.id.btn_vip_guided_tours)).getText().toString());
        assertEquals("Tour Calendar", ((TextView) tours.findViewById(R.id.btn_calendar)).getText().toString());
    }

    @Test
    public void tourDetailShowsTheMatchingTourWithItsPrices() throws Exception {
        Activity detail = openDetail(openTours(), R.id.btn_self_guided_tours);
        // header views (hero, info), then Pricing, three prices, Description, the description
        ListView list = waitForList(detail, android.R.id.list, 2 + 6);
        assertEquals("Self Guided Tours", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buyTicketsButton).getVisibility());
        // The self-guided tour sells tickets and hides the info button. The educational tour below
        // shows the opposite pair.
        assertEquals(View.GONE, detail.findViewById(R.id.infoButton).getVisibility());

        ListAdapter adapter = list.getAdapter();
        assertEquals("Pricing", text(adapter.getView(2, null, list), R.id.text));
        View adults = adapter.getView(3, null, list);
        assertEquals("Adults", text(adults, R.id.tv_pricing_label));
        assertEquals("$27.50", text(adults, R.id.tv_pricing_value));
        View free = adapter.getView(5, null, list);
        assertEquals("Children 4 and under", text(free, R.id.tv_pricing_label));
        assertEquals("an amount of 0.00 shows blank", "", text(free, R.id.tv_pricing_value));
        assertEquals("Description", text(adapter.getView(6, null, list), R.id.text));
        assertTrue(text(adapter.getView(7, null, list), R.id.text).startsWith("Walk the stadium at your own pace"));
    }

    @Test
    public void calendarListsToursPerDayWithBlackoutNotes() throws Exception {
        Activity tours = openTours();
        tours.findViewById(R.id.btn_calendar).performClick();
        final Activity calendar = follow(tours, TourCalendarActivity.class);
        // A lower bound of 365 rows, awaited before tapping so the list already holds the day that
        // the tap scrolls to.
        final ListView list = waitForList(calendar, R.id.listview, 365);

        // A day of the stand-in's blackout (today+7 .. today+9), tapped on the calendar.
        Calendar day = Calendar.getInstance();
        // Today plus 8 falls inside the blackout, which runs from today plus 7 to today plus 9.
        // Adding to DAY_OF_YEAR rolls over month and year ends.
        day.add(Calendar.DAY_OF_YEAR, 8);
        CalendarPickerView picker = (CalendarPickerView) calendar.findViewById(R.id.calendar_view);
        picker.scrollToDate(day.getTime());
        TestHost.runFor(200);
        // Month views are matched by this MMMM yyyy title in the default locale. If the picker
        // shows another form, findCell finds nothing and throws.
        String month = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(day.getTime());
        CalendarCellView cell = findCell(picker, month, day.get(Calendar.DAY_OF_MONTH));
        cell.performClick();
        TestHost.runFor(200);

        // The tap is expected to scroll the list so that the tapped day's heading is its first
        // visible row, with the note right after.
        int first = list.getFirstVisiblePosition();
        String heading = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(day.getTime());
        assertEquals(heading, list.getAdapter().getItem(first).toString());
        assertEquals("No tours: the stadium is closed for a concert setup.", list.getAdapter().getItem(first + 1).toString());
        // The note row is the plain text view, unlike a tour row.
        assertEquals(R.id.text, list.getAdapter().getView(first + 1, null, list).getId());

        // a day out of the blackout has no note: its section is followed by the day's tours
        Calendar free = Calendar.getInstance();
        // Today plus 12 is three days after the blackout's last day.
        free.add(Calendar.DAY_OF_YEAR, 12);
        int section = indexOf(list.getAdapter(), new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(free.getTime()));
        Object next = list.getAdapter().getItem(section + 1);
        // A tour row's text is expected to end in "Tours", as the tour titles do.
        assertTrue(next.toString(), next.toString().endsWith("Tours"));
    }

    /**
     * A linear scan by toString. If no row matches, it throws an AssertionError naming the text
     * instead of returning -1.
     */
    private static int indexOf(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The day cell of the given month in the calendar's month views. */
    private static CalendarCellView findCell(ViewGroup picker, String month, int dayOfMonth) {
        // The picker's children are month views. Only the one whose title equals month is
        // searched; others are skipped.
        for (int i = 0; i < picker.getChildCount(); i++) {
            ViewGroup monthView = (ViewGroup) picker.getChildAt(i);
            if (!month.equals(((TextView) monthView.findViewById(com.squareup.timessquare.R.id.title)).getText().toString())) {
                continue;
            }
            CalendarCellView cell = findCell(monthView, dayOfMonth);
            if (cell != null) {
                return cell;
            }
        }
        throw new AssertionError("no cell for " + dayOfMonth + " " + month);
    }

    private static CalendarCellView findCell(ViewGroup group, int dayOfMonth) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarCellView) {
                CalendarCellView cell = (CalendarCellView) child;
                // isCurrentMonth skips the filler cells of neighbouring months, which can show the
                // same day number in the same grid.
                if (cell.isCurrentMonth() && cell.getDayOfMonthTextView().getText().toString().equals(String.valueOf(dayOfMonth))) {
                    return cell;
                }
            } else if (child instanceof ViewGroup) {
                CalendarCellView cell = findCell((ViewGroup) child, dayOfMonth);
                if (cell != null) {
                    return cell;
                }
            }
        }
        // Null lets the month-level loop go on to the next month view.
        return null;
    }

    @Test
    public void educationalTourRequestsInformationByEmail() throws Exception {
        final Activity detail = openDetail(openTours(), R.id.btn_educational_tours);
        // A lower bound of 7 rows, one fewer than the self-guided detail waits for.
        waitForList(detail, android.R.id.list, 2 + 5);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_calendar).getVisibility());
        // INVISIBLE keeps the button's space in the layout, while the hidden calendar button is
        // GONE and takes none.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.buyTicketsButton).getVisibility());
        detail.findViewById(R.id.infoButton).performClick();
        Activity form = follow(detail, TourInfoRequestActivity.class);
        assertEquals("Request Information", form.getTitle().toString());

        View submit = form.findViewById(R.id.btn_submit);
        ((EditText) form.findViewById(R.id.edit_name)).setText("Pat Smith");
        ((EditText) form.findViewById(R.id.edit_phone)).setText("555-0100");
        ((EditText) form.findViewById(R.id.edit_email)).setText("pat@example.com");
        // Submit stays disabled while any of the filled fields is still empty; the group size is
        // the last one missing here.
        assertFalse("the group size is still empty", submit.isEnabled());
        ((EditText) form.findViewById(R.id.edit_group_size)).setText("25");
        assertTrue(submit.isEnabled());
        ((EditText) form.findViewById(R.id.edit_phone)).setText("");
        assertFalse("an emptied required field disables it again", submit.isEnabled());
        ((EditText) form.findViewById(R.id.edit_phone)).setText("555-0100");
        ((EditText) form.findViewById(R.id.edit_additional_info)).setText("Fourth grade");

        submit.performClick();
        // The form wraps the email in a chooser, so the SENDTO intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        Uri uri = email.getData();
        assertEquals("mailto", uri.getScheme());
        // The subject's spaces are percent-encoded as %20 in the mailto URI.
        assertTrue(uri.toString().startsWith("mailto:tours@stadium.example?subject=Tour%20Information%20Request&body="));
        // The text after "&body=" (6 characters) is decoded and must hold one "Label: value" line
        // per field, joined by newlines, in this order.
        assertEquals("Name: Pat Smith\nPhone: 555-0100\nEmail: pat@example.com\nGroup size: 25\nAdditional information: Fourth grade",
                Uri.decode(uri.toString().substring(uri.toString().indexOf("&body=") + 6)));
    }
}
