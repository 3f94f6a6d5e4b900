/*
 * Shows a panel where the user picks a stadium seat by section, row and seat, and hands the result
 * to the stadium singleton and an optional listener. On activation the panel fetches the section
 * list from the stadium host. It then seeds a starting seat from the stadium's stored seat, from
 * the next event ticket, or as a blank seat, and asks the inner picker to fetch that section's
 * rows and seats. The picker fills its row and seat wheels from that response and gates the save
 * button on the current seat. Panel and picker share m_Sections, m_SectionNames, m_Seat and
 * isFreshSeatLoad, so the inner class reads state the outer panel sets during these callbacks.
 */
package com.cynetor.vnshared.ui.panels;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.R;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.ButtonControl;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListItem;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.Analytics;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Sections;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnlocationservice.venues.Venue;
import com.cynetor.vnlocationservice.venues.Venues;
import com.cynetor.vnshared.data.EventTicket;
import com.cynetor.vnshared.logic.LogicCallback;
import com.cynetor.vnshared.logic.SharedLogic;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content stays hidden behind a progress spinner until sections and a starting seat both
 * exist; updateContent re-checks that state each time either arrives.
 */
public class SeatPanel extends ContentPanel
{
    protected TextView m_TitleText = null;
    protected TextView m_SectionErrorText = null;
    protected LinearLayout m_ContentLayoutView = null;
    protected ScrollView m_ContentScrollView = null;
    protected ProgressBar m_ProgressBar;
    protected TextView m_ProgressStatusText = null;
    /**
     * Starting or chosen seat; the save click overwrites it with the picker's seat, and a "No"
     * answer in either confirmation dialog resets it to null.
     */
    protected Seat m_Seat = null;
    /**
     * Section data from the server; null until the sections request succeeds, and also used to
     * look up a section's level.
     */
    protected Sections m_Sections = null;
    protected Listener m_Listener = null;
    /**
     * Purpose string from the panel data; it ends up in the analytics panel name and, when
     * non-empty, as the reason passed to the stadium on save.
     */
    protected String m_Reason;
    /**
     * True only until the first seat list is built; while true, the row and seat wheels preselect
     * m_Seat's row and seat instead of the first entry.
     */
    private boolean isFreshSeatLoad = true;
    /**
     * Read from the same config flag that the picker reads for itself, but only once the picker
     * has been built; decides whether sections come from a wheel or from typed text.
     */
    private boolean shouldUseListSeatPickerSection;
    /**
     * Token replaced with the seat's text in both confirmation messages, including messages
     * supplied through config.
     */
    private static final String SEAT_INFO_PLACEHOLDER = "{{seat_info}}";

    /**
     * Orders rows or seats so that numeric labels sort by value and come before non-numeric ones;
     * "2" sorts before "10", and "3" before "A".
     */
    protected static Comparator<DataItem> m_DataItemComparator = new Comparator<DataItem>()
    {
        @Override public int
        compare(DataItem dt1, DataItem dt2)
        {
            // Mixed item types, or plain DataItems, keep both strings empty, so they compare equal
            // as non-numeric "".
            String s1 = "", s2 = "";
            if ((dt1 instanceof RowItem) && (dt2 instanceof RowItem))
            {
                s1 = ((RowItem)dt1).row;
                s2 = ((RowItem)dt2).row;
            } else if ((dt1 instanceof SeatItem) && (dt2 instanceof SeatItem))
            {
                s1 = ((SeatItem)dt1).seat.getSeat();
                s2 = ((SeatItem)dt2).seat.getSeat();
            }

            // A null label on either side skips the comparison and yields 0, treating the pair as
            // equal.
            int i = 0;
            if ((s1 != null) && (s2 != null))
            {
                Integer i1 = null, i2 = null;
                try { i1 = Integer.valueOf(s1); } catch(Exception e) {}
                try { i2 = Integer.valueOf(s2); } catch(Exception e) {}
                // Both numeric: integer order. Only one numeric: that one first (-1 or 1). Neither
                // numeric: plain String order, where "B" precedes "a" because uppercase letters
                // sort first.
                i = ((i1 != null) && (i2 != null)) ? i1.compareTo(i2) :
                    ((i1 != null) ? -1 : ((i2 != null) ? 1 : s1.compareTo(s2)));
            }

            return i;
        }
    };

    /**
     * Fetches the section list with the user's OAuth provider and parses the JSON array body into
     * Sections.
     */
    public static class SectionsRequest extends OAuthJsonRequest<Sections>
    {
        public
        SectionsRequest(String url, Response.Listener<Sections> listener)
        {
            super(Method.GET, url, null, User.getInstance().getUserAuthProvider(), listener, null);
        }

        /**
         * Failures, parse errors included, reach the listener as a null Sections instead of an
         * error callback; didLoadSections treats null as "no sections".
         */
        @Override public void
        deliverError(VolleyError error) { deliverResponse(null); }

        @Override protected Response<Sections>
        parseNetworkResponse(NetworkResponse response)
        {
            // A body that cannot be decoded or is not a JSON array becomes a ParseError, which
            // then arrives through deliverError as null.
            Response<Sections> r;
            try {
                r = Response.success(Sections.fromJSON(parseResponseJsonArray(response)),
                                                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                r = Response.error(new ParseError(e));
            } catch (JSONException je) {
                r = Response.error(new ParseError(je));
            }
            return r;
        }
    }

    /**
     * Seats of one row, keyed by seat label in the order the server sent them.
     */
    public static class SeatMap extends LinkedHashMap<String, Seat>
    {
        private static final long serialVersionUID = 1L;

        public static SeatMap
        fromJSON(JSONArray list)
        {
            // A null array gives a null map, which RowsDataMap.load treats as a row without seats
            // and skips.
            return (list != null) ? new SeatMap(list) : null;
        }

        public
        SeatMap(JSONArray list)
        {
            super();
            if (list != null)
            {
                Seat data;
                String seat;

                for(int iSeat = 0; iSeat < list.length(); iSeat++)
                {
                    data = new Seat(list.optJSONObject(iSeat));
                    seat = data.getSeat();
                    // Entries with no label are dropped. A repeated label replaces the earlier
                    // seat but keeps the earlier position, as LinkedHashMap does.
                    if ((seat != null) && (seat.length() > 0)) put(seat, data);
                }
            }
        }
    }

    /**
     * Rows of one section in server order, each mapping a row name to its SeatMap; an empty map
     * means the section has no rows.
     */
    public static class RowsDataMap extends LinkedHashMap<String, SeatMap>
    {
        private static final long serialVersionUID = 1L;

        public RowsDataMap() {}
        public RowsDataMap(JSONArray list) { load(list); }

        public static RowsDataMap
        fromJSON(JSONArray list)
        {
            return (list != null) ? new RowsDataMap(list) : null;
        }

        public void
        load(JSONArray list)
        {
            // Non-object entries and rows without a "seats" array are skipped, so the map can end
            // up smaller than the array.
            for(int index = 0; index < list.length(); index++)
            {
                JSONObject rowEntry = list.optJSONObject(index);
                if (rowEntry != null)
                {
                    String row = rowEntry.optString("row");
                    SeatMap seatMap = SeatMap.fromJSON(rowEntry.optJSONArray("seats"));
                    if ((row != null) && (seatMap != null)) put(row, seatMap);
                }
            }
        }

        /**
         * Fetches one section's rows and seats; like SectionsRequest, any failure is passed to the
         * listener as null.
         */
        public static class Request extends OAuthJsonRequest<RowsDataMap>
        {
            public
            Request(String url, Response.Listener<RowsDataMap> listener)
            {
                super(Method.GET, url, null, User.getInstance().getUserAuthProvider(), listener, null);
            }

            @Override public void
            deliverError(VolleyError error) { deliverResponse(null); }

            @Override protected Response<RowsDataMap>
            parseNetworkResponse(NetworkResponse response)
            {
                Response<RowsDataMap> r;
                try {
                    r = Response.success(RowsDataMap.fromJSON(parseResponseJsonArray(response)),
                                                              HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    r = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    r = Response.error(new ParseError(je));
                }
                return r;
            }
        }
    }


    /**
     * Picker entry types; the title is set but only the row or seat payload is read by the
     * comparator and the picker.
     */
    private static class DataItem
    {
        public String title;

        public
        DataItem(String title) { this.title = title; }
    }

    private static class RowItem extends DataItem
    {
        public String row;

        public
        RowItem(String title, String row) { super(title); this.row = row; }
    }

    private static class SeatItem extends DataItem
    {
        public Seat seat;

        public
        SeatItem(String title, Seat seatData) { super(title); this.seat = seatData; }
    }

    /**
     * Builds the section input, the row and seat wheels and a progress bar, and keeps them in step
     * with the per-section seat data it downloads. Its layout branches on the list-section config
     * flag. In text mode the section is typed and the wheels stay hidden until data arrives; in
     * list mode the section comes from a third wheel.
     */
    private class SeatPicker extends LinearLayout
    {
        /**
         * Row names in the same order as the row wheel's indexes; the wheel's value indexes
         * straight into this list.
         */
        private ArrayList<String> contentRows = new ArrayList<String>();
        /**
         * Seats of the selected row, aligned index for index with the seat wheel.
         */
        private ArrayList<SeatItem> contentSeats = new ArrayList<SeatItem>();
        private RowsDataMap rowsDataMap;
        /**
         * Only one seat-data request is kept; a new section cancels the previous one so a late
         * reply cannot overwrite newer rows.
         */
        private com.android.volley.Request<?> sectionDataRequest;
        private NumberPicker sectionPicker;
        private NumberPicker rowPicker;
        private NumberPicker seatPicker;
        private ProgressBar progressBar;
        private RelativeLayout pickersLayout;
        private String seatPurpose;
        /**
         * Copied from config at construction; all later branching in the picker uses this copy,
         * not the outer panel's flag.
         */
        private boolean shouldShowListSection = false;
        private EditText sectionEditText;
        /**
         * Each edit of the section text re-validates it, which may start a new seat-data request.
         */
        private TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The edit text's content after the change; the other two callbacks are left
                // empty.
                String s1 = sectionEditText.getText() != null ? sectionEditText.getText().toString() : null;
                isValidSectionOrSuite(s1);
            }
        };

        public
        SeatPicker(Context context, String hint, String seatPurpose)
        {
            super(context);

            this.seatPurpose = seatPurpose;

            setBackgroundColor(Color.WHITE);

            setFocusableInTouchMode(true);
            // Taking focus on the container keeps the section field from grabbing focus and
            // raising the keyboard when the panel opens.
            requestFocus();

            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setOrientation(LinearLayout.VERTICAL);

            addView(new ListItem.Spacing(getContext(), 3));

            this.shouldShowListSection = UIConfigs.getInstance().getConfig().shouldUseListSeatPickerSection();

            // Text mode: label, padded edit field and a progress bar below it. sectionEditText
            // exists only in this mode, so setSectionText and the text branch of getSection depend
            // on it.
            if (!this.shouldShowListSection) {
                Utils.Label.create(this, UIConfigs.getConfigContentString("panel_seat_section_title_text", "SECTION"),
                        24, Color.BLACK,
                        20, Gravity.CENTER);

                addView(new ListItem.Spacing(getContext(), 1));

                LinearLayout sLayout = new LinearLayout(context);
                sLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                sLayout.setOrientation(LinearLayout.VERTICAL);
                sLayout.setPadding(Screen.ddpX(55), 0, Screen.ddpX(55), 0);
                addView(sLayout);

                // The numeric colour constants here and in the hint are packed ARGB ints.
                sectionEditText = Utils.Edit.create(sLayout, "", 24, -15132391,
                        33, 19);

                sectionEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                sectionEditText.addTextChangedListener(textWatcher);
                sectionEditText.setBackgroundResource(R.drawable.back);
                sectionEditText.setHint(hint);
                sectionEditText.setHintTextColor(-8421505);

                addView(new ListItem.Spacing(getContext(), 2));

                progressBar = Utils.Progress.create(this);
                // Stays INVISIBLE rather than GONE so its space is reserved and the layout does
                // not shift when loading starts.
                progressBar.setVisibility(View.INVISIBLE);

                addView(new ListItem.Spacing(getContext(), 2));
            }

            pickersLayout = new RelativeLayout(context);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            pickersLayout.setPadding(Screen.ddpX(35),
                                     0,
                                     Screen.ddpX(35), 0);
            pickersLayout.setLayoutParams(rlp);

            int titleGravity = Gravity.CENTER;

           if (this.shouldShowListSection) {
               LinearLayout sectionLayout = new LinearLayout(context);
               sectionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
               sectionLayout.setOrientation(LinearLayout.VERTICAL);

               RelativeLayout.LayoutParams sectionlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
               // The hide flags belong to the outer panel, which sets them before it constructs
               // this picker. When both row and seat are hidden, the section wheel is centred;
               // otherwise it sits at the left.
               sectionlp.addRule(shouldSeatPanelHideSeatInfo && shouldSeatPanelHideRowInfo ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_LEFT);
               sectionLayout.setLayoutParams(sectionlp);
               pickersLayout.addView(sectionLayout);

               TextView sectionTitle = Utils.Label.create(sectionLayout,
                                                            UIConfigs.getConfigContentString("panel_seat_section_title_text", "SECTION"),
                                                            24, Color.BLACK,
                                                            20, Gravity.CENTER);
               sectionTitle.setPadding(0, 0, 0, Screen.ddpY(5));

               sectionPicker = new NumberPicker(context);

               // A new section index loads that section's rows; m_SectionNames is filled by
               // didLoadSections before the wheel gets any values.
               sectionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
               {
                   @Override public void
                   onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
                   {
                       int sectionIndex = numberPicker.getValue();
                       String section = m_SectionNames[sectionIndex];
                       loadSectionData(section);
                   }
               });
               sectionLayout.addView(sectionPicker);

               // In list mode the spinner overlays the centre of the wheels rather than taking a
               // row of its own.
               progressBar = Utils.Progress.create(pickersLayout, View.INVISIBLE);

               RelativeLayout.LayoutParams progressBarlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                           RelativeLayout.LayoutParams.WRAP_CONTENT);
               progressBarlp.addRule(RelativeLayout.CENTER_IN_PARENT);
               progressBar.setLayoutParams(progressBarlp);
           }

            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.VERTICAL);

                RelativeLayout.LayoutParams rowlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
           // The row wheel is centred between the section and seat wheels in list mode; in text
           // mode it takes the left slot, leaving the right for seats.
           if (this.shouldShowListSection)
               rowlp.addRule(RelativeLayout.CENTER_IN_PARENT);
           else
               rowlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rowLayout.setLayoutParams(rowlp);

            // A hidden row or seat column is never attached, but its wheel is still built so that
            // getRow and getSeat keep working.
            if(!shouldSeatPanelHideRowInfo){ pickersLayout.addView(rowLayout); }


            TextView rowTitle = Utils.Label.create(rowLayout, UIConfigs.getConfigContentString("panel_seat_text_row", "ROW"),
                                                     24, Color.BLACK,
                                                     20, titleGravity);
            rowTitle.setPadding(0, 0, 0, Screen.ddpY(5));

            rowPicker = new NumberPicker(context);
            // Picking a row rebuilds the seat wheel for that row and re-evaluates the save button
            // for the new current seat.
            rowPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {
                @Override
                public void
                onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
                {
                    int newIndex = numberPicker.getValue();
                    // The new value indexes contentRows, which buildRowsData filled in the same
                    // order as the wheel's displayed values.
                    if (contentRows != null)
                    {
                        String row = contentRows.get(newIndex);
                        buildSeatData(row);
                        updatePickers();
                        updateSaveButtonState();
                    }
                }
            });
            rowLayout.addView(rowPicker);

            LinearLayout seatLayout = new LinearLayout(context);
            seatLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            seatLayout.setOrientation(LinearLayout.VERTICAL);

               RelativeLayout.LayoutParams seatlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                seatlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            seatLayout.setLayoutParams(seatlp);

            if(!shouldSeatPanelHideSeatInfo) { pickersLayout.addView(seatLayout); }

            TextView seatTitle = Utils.Label.create(seatLayout, UIConfigs.getConfigContentString("panel_seat_text_seat", "SEAT"),
                                                     24, Color.BLACK,
                                                     20, titleGravity);
            seatTitle.setPadding(0, 0, 0, Screen.ddpY(5));

            seatPicker = new NumberPicker(context);
            // Changing only the seat re-lays out the wheels and re-checks whether the new seat
            // allows saving.
            seatPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updatePickers();
                    updateSaveButtonState();
                }
            });
            seatLayout.addView(seatPicker);

            addView(pickersLayout);

            addView(new ListItem.Spacing(getContext(), 3));


            if (!shouldShowListSection) {
                // In text mode the wheels appear only after a valid section's data loads; see
                // didLoadSectionData.
                pickersLayout.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Requests layout for both wheels so that they redraw after their ranges and displayed
         * values change.
         */
        private void
        updatePickers()
        {
            rowPicker.requestLayout();
            seatPicker.requestLayout();
        }

        /**
         * Setting the text already fires the watcher, so validation can run twice and the second
         * request cancels the first.
         */
        public void setSectionText(String section) {
            sectionEditText.setText(section);
            isValidSectionOrSuite(section);
        }

        /**
         * Falls back to "unknown" when no purpose was given or it is empty.
         */
        private String
        getSeatPurpose()
        {
            return ((seatPurpose == null) || (seatPurpose.length() <= 0)) ?
                                      "unknown" : seatPurpose;
        }

        /**
         * "profile" maps to PROFILE, "way_finding" to EXPLORE, and any other purpose to F_AND_B.
         */
        Analytics.Categories
        getAnalyticsCategory(String purpose)
        {
            Analytics.Categories category = Analytics.Categories.F_AND_B;
            switch(purpose)
            {
                case "profile": category = Analytics.Categories.PROFILE; break;
                case "way_finding" : category = Analytics.Categories.EXPLORE; break;
                default : break;
            }

            return category;
        }

        /**
         * Validity means m_Sections knows a level for the section. Before sections load
         * (m_Sections null) nothing happens, and the save button keeps whatever state it had.
         */
        private void isValidSectionOrSuite(String section) {
            if(m_Sections != null) {
                String level = m_Sections.getSectionLevel(section);
                // A known section disables saving until its seats arrive, since the old row and
                // seat no longer apply.
                if (level != null) {
                    m_SaveButtonView.setButtonEnabled(false);
                    m_SaveButtonView.setClickable(false);
                    loadSectionData(section);
                } else {
                    // An unknown section hides the wheels and disables saving until the text
                    // matches a known section again.
                    pickersLayout.setVisibility(View.INVISIBLE);
                    m_SaveButtonView.setButtonEnabled(false);
                    m_SaveButtonView.setClickable(false);
                    m_SaveButtonView.setClickable(false);
                }
            }
        }

        private void
        loadSectionData(String section)
        {
            // Cancelling stops Volley from delivering the old response, so only the latest section
            // reaches didLoadSectionData.
            if (sectionDataRequest != null) sectionDataRequest.cancel();
            progressBar.setVisibility(View.VISIBLE);

            // List mode freezes the row and seat wheels while loading; text mode hides them
            // instead.
            if (shouldShowListSection)
            {
                rowPicker.setEnabled(false);
                seatPicker.setEnabled(false);
            }

            Environments.Environment env = (Environments.getInstance() != null) ? Environments.getInstance().getEnvironment() : null;
            String stadiumHost = (env != null) ? env.getStadiumHost() : null;
            // If the host, the section or the auth provider is missing, no request is queued, and
            // the spinner and disabled wheels set above are left as they are.
            if ((stadiumHost != null) && (section != null) &&
                (User.getInstance() != null) && (User.getInstance().getUserAuthProvider() != null) )
            {
                Venue currentVenue = Venues.getInstance().getCurrentVenue();
                String venueUuid = currentVenue != null ? currentVenue.getUuid() : null;

                String s1 = section.trim();
                // The section comes from user input, so it is encoded before going into the query string.
                String encodedSection = Uri.encode(s1);
                // With a current venue the v2 endpoint is used, e.g.
                // "{host}v2/seats.json?section=12&venue_uuid={uuid}"; without one,
                // "{host}seats.json?section=12". The host is expected to end with its own slash.
                String sectionRowsUrl =  com.cynetor.vncoredata.utils.Utils.Str.lenght(venueUuid) > 0 ?
                        String.format("%sv2/seats.json?section=%s&venue_uuid=%s", stadiumHost, encodedSection, venueUuid) :
                        String.format("%sseats.json?section=%s", stadiumHost, encodedSection);

                // Any space still left in the assembled URL, for instance from the host or venue
                // id, becomes %20.
                sectionRowsUrl = sectionRowsUrl.replace(" ", "%20");

                sectionDataRequest = new RowsDataMap.Request(sectionRowsUrl, new Response.Listener<RowsDataMap>() {
                                                                     @Override
                                                                     public void onResponse(RowsDataMap response) {
                                                                         didLoadSectionData(response);
                                                                     }
                                                             }
                );
                Requests.getInstance().getQueue().add(sectionDataRequest);

                // Logs the trimmed section and whether the list style is on, read from the outer
                // panel's flag.
                Analytics.getInstance().send(Analytics.Categories.SEAT_PICKER,
                                             Analytics.Actions.SEAT_PICKER_SECTION,
                                             new Analytics.Property[]{
                                             new Analytics.Property(Analytics.Properties.SECTION, s1),
                                             new Analytics.Property(Analytics.Properties.LIST, shouldUseListSeatPickerSection ? 1 : 0)});
            }
        }

        private void
        didLoadSectionData(RowsDataMap response)
        {
            // Clearing the reference marks that no request is in flight, so the next load has
            // nothing to cancel.
            sectionDataRequest = null;
            progressBar.setVisibility(View.INVISIBLE);
            if (shouldShowListSection)
            {
                rowPicker.setEnabled(true);
                seatPicker.setEnabled(true);
            }
            // A null response covers every network or parse failure, because both request classes
            // deliver null on error.
            if (response != null)
            {
                if (!shouldShowListSection)
                    pickersLayout.setVisibility(View.VISIBLE);

                rowsDataMap = response;
                buildRowsData();
                updateSaveButtonState();
            } else
            {
                // On failure the wheels are hidden and saving is disabled. The old contentRows and
                // contentSeats are left in place.
                pickersLayout.setVisibility(View.INVISIBLE);
                rowsDataMap = null;
                m_SaveButtonView.setButtonEnabled(false);
                m_SaveButtonView.setClickable(false);
            }
        }

        /**
         * Saving is allowed only when the current wheel positions give a seat with an aisle value;
         * a seat whose aisle is null keeps the button disabled.
         */
        protected void updateSaveButtonState()
        {
            Seat currentSeat = getSeat();
            // getSeat also writes the section, level and row into the chosen seat object as a side
            // effect.
            boolean state = (currentSeat != null) && (currentSeat.getAisle() != null);
            m_SaveButtonView.setButtonEnabled(state);
            m_SaveButtonView.setClickable(state);
        }

        private void
        buildRowsData()
        {
            // Refills the row wheel from rowsDataMap and then builds the seats for the selected
            // row.
            try
            {
                contentRows.clear();
                int selectedRowIndex = 0;
                if(rowsDataMap.size() > 0)
                {
                    Set<String> rows = rowsDataMap.keySet();
                    for(String row : rows) contentRows.add(row);

                    // On the first load the stored seat's row is preselected; an unknown row gives
                    // indexOf -1, which is clamped to 0.
                    String sRow = (m_Seat != null) && isFreshSeatLoad ? m_Seat.getRow() : null;
                    if (sRow != null) selectedRowIndex = Math.max(contentRows.indexOf(sRow), 0);
                }

                String[] displayRowsArr = new String[contentRows.size()];

                for(int i=0; i<displayRowsArr.length;i++)
                {
                    displayRowsArr[i] = contentRows.get(i);
                }

                // Clearing the displayed values first lets the range change without the old array
                // being read against the new bounds. For example, going from 10 rows to 3 sets max
                // 2, min 0, then a 3-item array.
                rowPicker.setDisplayedValues(null);
                // A section with no rows stops here. contentRows is empty, so getSeat returns null
                // and isSeatLocationSectionOnly reports true.
                if (displayRowsArr.length == 0) return;

                rowPicker.setMaxValue(displayRowsArr.length-1);
                rowPicker.setMinValue(0);
                rowPicker.setDisplayedValues(displayRowsArr);

                // Wrapping is turned off so the wheel stops at the first and last row rather than
                // looping.
                rowPicker.setValue(selectedRowIndex);
                rowPicker.setWrapSelectorWheel(false);

                setNumberPickerTextColor(rowPicker, Color.parseColor(UIConfigs.getInstance().getConfig().getStandSettings().getSeatPickerTextColor()));

                // Seats are built for the preselected row, not for whatever the row wheel showed
                // before.
                buildSeatData(displayRowsArr[selectedRowIndex]);
            }

            catch(IndexOutOfBoundsException e){
                // An index error while rebuilding is printed and the wheel keeps whatever it had
                // set so far.
                e.printStackTrace();
            }
        }

        private void
        buildSeatData(String selectedRow)
        {

            try
            {
                // Rebuilds the seat wheel for one row, keeping the map's order; a null row leaves
                // the wheel unchanged but still clears the seat list.
                contentSeats.clear();
                int selectedIndex=0;
                if(selectedRow != null)
                {
                    SeatMap seatMap = rowsDataMap.get(selectedRow);
                    Set<String> seats = seatMap.keySet();
                    for(String seat: seats)
                    {
                        Seat sd = seatMap.get(seat);
                        SeatItem si = new SeatItem("Select Seat", sd);
                        contentSeats.add(si);
                    }

                    // Only the first build after loading preselects the stored seat; later row
                    // changes start at the first seat.
                    String seat = (m_Seat != null) && isFreshSeatLoad ? m_Seat.getSeat() : null;
                    if (seat != null) selectedIndex = getSelectedSeatIndex(seat);

                    String [] displaySeatsArr = new String[contentSeats.size()];
                    for(int i=0; i<displaySeatsArr.length; i++) {
                        SeatItem si = contentSeats.get(i);
                        displaySeatsArr[i] = si.seat.getSeat();
                    }

                    // Same reset-then-range order as for the row wheel, so a shorter seat list
                    // does not clash with the previous range.
                    seatPicker.setDisplayedValues(null);
                    seatPicker.setMaxValue(displaySeatsArr.length-1);
                    seatPicker.setMinValue(0);
                    seatPicker.setDisplayedValues(displaySeatsArr);

                    seatPicker.setValue(selectedIndex);
                    seatPicker.setWrapSelectorWheel(false);

                    setNumberPickerTextColor(seatPicker, Color.parseColor(UIConfigs.getInstance().getConfig().getStandSettings().getSeatPickerTextColor()));
                }

            }
            catch (IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }

            // Cleared even when the build failed, so preselection is tried only once per panel.
            isFreshSeatLoad = false;
        }

        private int
        getSelectedSeatIndex(String seat)
        {
            // Exact, case-sensitive match on the seat label; no match selects the first seat.
            for(int i=0; i<contentSeats.size(); i++)
            {
                SeatItem si = contentSeats.get(i);
                String currentSeat = si.seat.getSeat();
                if(currentSeat.equals(seat)) return i;
            }

            return 0;
        }

        /**
         * Reads the section from whichever input the mode uses: the wheel's index into
         * m_SectionNames, or the raw, untrimmed edit text.
         */
        private String
        getSection()
        {
            String section;

            if (shouldShowListSection)
            {
                int sectionIndex = sectionPicker.getValue();
                section = m_SectionNames[sectionIndex];
            }
            else
            {
                section = (sectionEditText.getText() != null) ? sectionEditText.getText().toString() : null;
            }

            return section;
        }

        private String
        getRow()
        {
           // Assumes contentRows is non-empty; getSeat checks that before calling.
           return contentRows.get(rowPicker.getValue());
        }


        /**
         * Returns the Seat object stored in the seat map and updates it in place with the current
         * section, its level and the row; it is not a copy. Returns null when no rows or no seats
         * are loaded.
         */
        public Seat
        getSeat()
        {
            Seat s = null;
            if((contentRows.size() != 0) && (contentSeats.size() != 0))
            {
                int currentSeatValue = seatPicker.getValue();
                SeatItem si = contentSeats.get(currentSeatValue);
                if((si !=null) && (si.seat != null))
                {
                    s = si.seat;
                    // The level comes from m_Sections for the section as read from the input,
                    // which is the same lookup that isValidSectionOrSuite used to accept it.
                    s.setSection(getSection());
                    if (m_Sections != null) s.setLevel(m_Sections.getSectionLevel(s.getSection()));
                    s.setRow(getRow());

                }
            }

            return s;
        }

        protected boolean
        isSeatLocationSectionOnly()
        {
            // True only after a successful load that returned no rows, meaning the section alone
            // is a complete location.
            return (rowsDataMap != null) && (rowsDataMap.size() == 0);
        }
    }

    /**
     * The header back button tells the listener about the cancel, or closes the panel when there
     * is no listener.
     */
    protected class CancelListener implements OnClickListener
    {
        @Override public void
        onClick(View v)
        {
            if (m_Listener != null)
                m_Listener.onCancel(SeatPanel.this);
            else
                closePanel();
        }
    }


    protected ButtonControl m_SaveButtonView;
    /**
     * Takes the picker's current seat when it has one; otherwise the starting m_Seat is kept and
     * then confirmed or saved.
     */
    protected OnClickListener
    m_SaveClickListener = new OnClickListener() {
        @Override
        public void
        onClick(View v) {
            Seat pickerSeat = seatPicker.getSeat();
            if (pickerSeat != null) m_Seat = pickerSeat;

            UIConfig config = UIConfigs.getInstance().getConfig();
            // With post-confirmation on, saving waits for the user's "Yes" in the dialog.
            if (config.shouldPostSeatPickerConfirm()) {
                showConfirmEnteredSeatAlert();
            } else {
                saveSeat();
            }
        }
    };

    /**
     * Only notifies the listener; with no listener a skip does nothing.
     */
    protected OnClickListener skipClickListener = new OnClickListener(){
        @Override
        public void onClick(View v){
            if(m_Listener != null){
                m_Listener.onSkip(SeatPanel.this);
            }
        }
    };

    private SeatPanelData data;

    /**
     * Read from config in the constructor before the picker is built, because the picker's
     * constructor reads both flags.
     */
    private boolean shouldSeatPanelHideSeatInfo, shouldSeatPanelHideRowInfo;
    private SeatPicker seatPicker;

    /**
     * Texts and options for one panel. The title, section hint and save label can each be
     * overridden by a config string, with the passed value as the fallback; heading and subTitle
     * are stored as given.
     */
    public static class
    SeatPanelData
    {
        protected String heading, title, subTitle, sectionTitle, saveButtonTitle, reason;
        /**
         * useStadiumSeat controls both seeding from and saving to the stadium's seat;
         * useNextEventTicket allows seeding from the next ticket when no stadium seat was taken.
         */
        protected boolean useStadiumSeat = true, useNextEventTicket = true, hasSkipButton = false;

        public
        SeatPanelData(String heading, String title, String subTitle, String sectionTitle, String saveButtonTitle, boolean useStadiumSeat, boolean useNextEventTicket, String reason)
        {
            super();
            this.heading = heading;
            this.title = UIConfigs.getConfigContentString("panel_seat_heading_text", title);
            this.subTitle = subTitle;
            this.sectionTitle = UIConfigs.getConfigContentString("panel_seat_text_placeholder", sectionTitle);
            this.saveButtonTitle = UIConfigs.getConfigContentString("panel_seat_heading_save_button_text", saveButtonTitle);
            this.useStadiumSeat = useStadiumSeat;
            this.useNextEventTicket = useNextEventTicket;
            this.reason = reason;
        }

        /**
         * Same as the first constructor, and also chooses whether a Skip button is shown.
         */
        public
        SeatPanelData(String heading, String title, String subTitle, String sectionTitle, String saveButtonTitle, boolean useStadiumSeat, boolean useNextEventTicket, String reason, boolean hasSkipButton)
        {
            this(heading, title, subTitle, sectionTitle, saveButtonTitle, useStadiumSeat, useNextEventTicket, reason);
            this.hasSkipButton = hasSkipButton;
        }
    }

    /**
     * Builds the header, a scrolling column holding the title, the picker and the save button, and
     * optionally Skip; no data is requested until activate.
     */
    public SeatPanel(Context context, SeatPanelData data)
    {
        super(context);

        this.data = data;
        this.m_Reason = this.data.reason;

        m_ProgressStatusText = Utils.Label.create(getContext(), "", 18,
                -15132391,
                6, Gravity.CENTER, true);

        setBackgroundColor(m_BackgroundColor);

        // These must be set before the SeatPicker is created further down, since its layout reads
        // them.
        shouldSeatPanelHideRowInfo = UIConfigs.getInstance().getConfig().shouldSeatPanelHideRowInfo();
        shouldSeatPanelHideSeatInfo = UIConfigs.getInstance().getConfig().shouldSeatPanelHideSeatInfo();

        // The header's back button is wired to cancel, the same path the Listener's onCancel
        // handles.
        m_HeaderBar = HeaderBar.create(this, data.heading);
        ((WidgetHeaderBar)m_HeaderBar).backBtnListener = new CancelListener();

        m_ContentScrollView = new ScrollView(getContext());

        m_ContentLayoutView = new LinearLayout(getContext());
        m_ContentLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        m_ContentLayoutView.setOrientation(LinearLayout.VERTICAL);
        m_ContentLayoutView.setBackgroundColor(m_BackgroundColor);
        m_ContentScrollView.addView(m_ContentLayoutView);
        addView(m_ContentScrollView);

        m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), 5));

        // Title View
        m_TitleText = Utils.Label.create(m_ContentLayoutView, Html.fromHtml(data.title != null ? data.title : ""), 20,
                                           -15132391, 6,
                                           Gravity.CENTER, true);
        m_TitleText.setPadding(Screen.ddpX(20), 0, Screen.ddpX(20), 0);

        m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), 5));

        // Warning message
        m_SectionErrorText = Utils.Label.create(m_ContentLayoutView,
                UIConfigs.getConfigContentString("panel_seat_section_error_text", "Not a valid section or suite."),
                18,
                Color.RED, 33);
        m_SectionErrorText.setVisibility(View.GONE);

        // Save Button
        LinearLayout saveLayoutView = new LinearLayout(getContext());
        saveLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        saveLayoutView.setOrientation(LinearLayout.VERTICAL);
        saveLayoutView.setPadding(Screen.ddpX(20), 0, Screen.ddpX(20), 0);

        // The save button starts disabled; only the picker's state checks enable it.
        m_SaveButtonView = new ButtonControl(getContext(), data.saveButtonTitle, m_SaveClickListener);
        m_SaveButtonView.setButtonEnabled(false);

        saveLayoutView.addView(m_SaveButtonView);

        // The section hint and the purpose are passed to the picker; the purpose decides nothing
        // in the picker's layout.
        seatPicker = new SeatPicker(context, data.sectionTitle, m_Reason);
        m_ContentLayoutView.addView(seatPicker);

        m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), 5));
        m_ContentLayoutView.addView(saveLayoutView);

        if(data.hasSkipButton){

            m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), 5));

            LinearLayout skipLayoutView = new LinearLayout(getContext());
            skipLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            skipLayoutView.setOrientation(LinearLayout.VERTICAL);
            skipLayoutView.setPadding(Screen.ddpX(20), 0, Screen.ddpX(20), 0);

            ButtonControl skipButtonView = new ButtonControl(getContext(), "Skip", skipClickListener);
            skipLayoutView.addView(skipButtonView);

            m_ContentLayoutView.addView(skipLayoutView);
        }

        m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), 10));

        // Touches on the content hide the soft keyboard; returning false lets the touch continue
        // to the child views.
        m_ContentLayoutView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(!(view instanceof EditText)) {
                    Utils.Keyboard.hide(view);
                }
                return false;
            }
        });

        // Read after the picker is built; the picker read the same flag itself during
        // construction.
        shouldUseListSeatPickerSection = UIConfigs.getInstance().getConfig().shouldUseListSeatPickerSection();

    }

    public SeatPanel(Context context, SeatPanelData data, Listener listener) {
        this(context,data);
        setListener(listener);
    }

    /**
     * Appends the reason, so different purposes log as different panel names.
     */
    @Override
    public String getAnalyticsPanelName()
    {
         return "VNSeatPanel_" + m_Reason;
    }

    /**
     * Each activation resumes from whatever is missing, sections or a seat; an earlier deactivate
     * cancels any pending sections request so it can be sent again here.
     */
    @Override public void
    activate()
    {
        super.activate();
        updateContent();

        UIConfig config = UIConfigs.getInstance().getConfig();
        // With pre-confirmation on and a stored stadium seat, the user is offered that seat right
        // away, on top of the normal loading.
        if (config.shouldPreSeatPickerConfirm() && Stadium.getInstance().getSeat() != null) {
            this.showPreSeatConfirmationMessage();
        }
    }

    /**
     * The message text may come from config; the placeholder is replaced with the stored seat's
     * text.
     */
    private void showPreSeatConfirmationMessage() {
        String message = UIConfigs.getConfigContentString("pre_seat_picker_confirmation",
                "Are you currently at " + SEAT_INFO_PLACEHOLDER + ", is this your location?");
        message = message.replace(SEAT_INFO_PLACEHOLDER, Stadium.getInstance().getSeat().toString());
        Utils.Alert.showAlert(getContext(), getResources().getString(R.string.app_name), message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Yes" saves the stadium seat as it is, without going through the picker.
                        m_Seat = Stadium.getInstance().getSeat();
                        saveSeat();
                        dialog.cancel();
                    }
                }, "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" clears m_Seat, so the picker's choice must be saved instead.
                        m_Seat = null;
                        dialog.cancel();
                    }
                }, "No", true);
    }

    /**
     * Steps toward a usable panel: fetch sections, then settle a starting seat, then show the
     * content. Callbacks from each step call it again to move on.
     */
    private void
    updateContent()
    {
        // The content is hidden and a spinner with status text shown while sections load.
        if (m_Sections == null)
        {
            m_ContentLayoutView.setVisibility(View.GONE);
            showProgress(true);
            setProgressText(getLoadingSectionsMessage());
            loadSections();
        }
        else if (m_Seat == null)
            initSeat();
        else
        {
            m_ContentLayoutView.setVisibility(View.VISIBLE);
            showProgress(false);
        }
    }

    private String
    getLoadingSectionsMessage()
    {
        return UIConfigs.getConfigContentString("panel_seat_text_loading_sections",
                                                "Loading Stadium Sections");
    }

    /**
     * Adds or removes the spinner and its text only when the state actually changes, so repeated
     * calls are harmless. The spinner is created again on each show.
     */
    private void
    showProgress(boolean show)
    {
        // The status text is added only if it has no parent yet, so it is not attached twice.
        if (show && (m_ProgressBar == null))
        {
            addView(m_ProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle));
            if ((m_ProgressStatusText != null) && (m_ProgressStatusText.getParent() == null))
                addView(m_ProgressStatusText);

            doLayout();
        } else if (!show && (m_ProgressBar != null))
        {
            removeView(m_ProgressBar);
            m_ProgressBar = null;

            if (m_ProgressStatusText != null)
                removeView(m_ProgressStatusText);

            doLayout();
        }
    }

    private void
    setProgressText(String text)
    {
        if (m_ProgressStatusText != null)
            m_ProgressStatusText.setText(text);
    }


    /**
     * Non-null while the sections request is in flight; loadSections uses it to avoid sending a
     * second request.
     */
    protected com.android.volley.Request<?> m_SectionsRequest = null;
    /**
     * Names from m_Sections.toArray(), set only in list mode; the section wheel's values index
     * into it.
     */
    protected String[] m_SectionNames = null;
    private void
    loadSections()
    {
        // A second call while a request is pending does nothing; didLoadSections or deactivate
        // clears the field.
        if (m_SectionsRequest == null)
        {
            Environments.Environment env = Environments.getInstance().getEnvironment();
            String stadiumHost = (env != null) ? env.getStadiumHost() : null;
            Venue currentVenue = Venues.getInstance().getCurrentVenue();
            String venueUuid = currentVenue != null ? currentVenue.getUuid() : null;
            // Uses the venue-scoped v2 endpoint when a current venue id exists, otherwise the
            // plain sections endpoint on the same host.
            String url = com.cynetor.vncoredata.utils.Utils.Str.lenght(venueUuid) > 0 ? String.format("%sv2/sections.json?venue_uuid=%s", stadiumHost, venueUuid) :
                    String.format("%ssections.json", stadiumHost);

            m_SectionsRequest = new SectionsRequest(url, new Response.Listener<Sections>()
            {
                @Override
                public void
                onResponse(Sections response) { didLoadSections(response); }
            });
            Requests.getInstance().getQueue().add(m_SectionsRequest);
        }
    }

    /**
     * Stores the result and either reports the failure or fills the section wheel and moves on
     * through updateContent.
     */
    private void
    didLoadSections(Sections sections)
    {
        m_SectionsRequest = null;
        m_Sections = sections;

        // Null, from any failure, or an empty list shows a blocking alert whose OK button pops
        // this panel.
        if ((m_Sections == null) || (m_Sections.size() == 0)) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Seat Picker Error")
                    .setMessage("There was an issue selecting a seat. Please ensure you have connectivity.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.Alert.sendAnalytics(dialog, which, "There was an issue selecting a seat. Please ensure you have connectivity.");
                            popContentPanel();
                        }
                    }).create().show();
        }
        else
        {
            // In list mode the wheel's displayed values are set first, then its range 0 to n-1;
            // with 5 sections the max is 4.
            if (shouldUseListSeatPickerSection) {
                m_SectionNames = m_Sections.toArray();
                seatPicker.sectionPicker.setDisplayedValues(m_SectionNames);
                seatPicker.sectionPicker.setMinValue(0);
                seatPicker.sectionPicker.setMaxValue(m_SectionNames.length - 1);

                setNumberPickerTextColor(seatPicker.sectionPicker, Color.parseColor(UIConfigs.getInstance().getConfig().getStandSettings().getSeatPickerTextColor()));
                updateContent();
            }
            else
                updateContent();
        }
    }

    /**
     * Picks the starting seat, from an existing m_Seat, a copy of the stadium seat, or the next
     * ticket, loads its section into the picker, then calls updateContent.
     */
    private void
    initSeat()
    {
        // The stadium seat is copied so the picker's in-place edits don't change the stored seat
        // before it is saved.
        if ((m_Seat == null) && (Stadium.getInstance() != null) && (Stadium.getInstance().getSeat() != null) && data.useStadiumSeat)
            m_Seat = new Seat(Stadium.getInstance().getSeat());

        // With no seat yet and tickets allowed, the work continues asynchronously and initSeat
        // runs again from the ticket callbacks.
        if ((m_Seat == null) && data.useNextEventTicket)
            requestInitialTicketSeat();
        else
        {
            if (m_Seat == null)
                m_Seat = new Seat();
            String section = m_Seat.getSection();

            // List mode selects the matching section, falling back to the first, and loads it
            // straight away; text mode sets the text, which validates and loads.
            if (shouldUseListSeatPickerSection)
            {
                int sectionIndex = findSectionIndex(section);
                seatPicker.sectionPicker.setValue(sectionIndex);
                seatPicker.loadSectionData(m_SectionNames[sectionIndex]);
            }
            else
                seatPicker.setSectionText(section);

            // m_Seat is non-null by now, so this shows the content and hides the spinner.
            updateContent();
        }
    }

    /**
     * Asks for the next event's tickets; a failure falls back to a blank seat.
     */
    private void
    requestInitialTicketSeat()
    {
        SharedLogic.getInstance().getNextEventTickets(new LogicCallback() {
            @Override public void
            onResult(Object result) { didLodaNextEventTickets(result); }

            @Override public void
            onFail(Object error) { initDefaultSeat(); }
        });
    }

    /**
     * Ensures m_Seat is set so that initSeat skips the ticket request and proceeds.
     */
    private void
    initDefaultSeat()
    {
        if (m_Seat == null)
            m_Seat = new Seat();
        initSeat();
    }

    /**
     * Uses the seat of any ticket that has one, filling in its level from the loaded sections when
     * the ticket lacks it.
     */
    private void
    didLodaNextEventTickets(Object result)
    {
        if (result instanceof EventTicket.List) {
            EventTicket.List nextEventTickets = (EventTicket.List) result;
            boolean empty = nextEventTickets.isEmpty();
            if (!empty) {
                // Every ticket with a seat assigns m_Seat and runs initSeat, so the last such
                // ticket's seat is the one left in place.
                for (EventTicket ticket : nextEventTickets) {
                    if ((ticket != null) && (ticket.getSeat() != null)) {
                        Seat ticketSeat = ticket.getSeat();
                        if (ticketSeat.getLevel() == null) {
                            ticketSeat.setLevel(findLevelOfSection(ticketSeat.getSection()));
                        }
                        m_Seat = ticketSeat;
                        initSeat();
                    }
                }
            }
        }

        // Runs in every case; when a ticket seat was taken m_Seat is set, so this just runs
        // initSeat again with it, otherwise a blank seat is used.
        initDefaultSeat();
    }

        /**
         * Returns the first entry of m_SectionNames whose list in m_Sections contains the section,
         * ignoring case, or null; since m_SectionNames is only set in list mode, text mode always
         * gets null.
         */
        private String
        findLevelOfSection(String section)
        {
            String result = null;
            if ((section != null) &&(m_SectionNames != null) && (m_Sections != null))
            {
                for(String level : m_SectionNames)
                {
                    ArrayList<String> levelSections = m_Sections.get(level);
                    if (levelSections != null && !levelSections.isEmpty())
                        for(String s : levelSections)
                            if (s.equalsIgnoreCase(section))
                                return level;
                }
            }

            return result;
        }

    /**
     * Case-insensitive search in m_SectionNames; no match, a null section or no names gives 0, the
     * first section.
     */
    private int
    findSectionIndex(String section)
    {
        if ((section != null) && (m_SectionNames != null))
        {
            for(int i = 0; i < m_SectionNames.length; i++)
            {
                String sectionName =  m_SectionNames[i];
                if (section.equalsIgnoreCase(sectionName))
                    return i;
            }
        }
        return 0;
    }


    /**
     * Cancels a pending sections request and clears it so that the next activate can send a new
     * one.
     */
    @Override public void
    deactivate()
    {
        super.deactivate();
        if (m_SectionsRequest != null)
        {
            m_SectionsRequest.cancel();
            m_SectionsRequest = null;
        }
    }

    /**
     * Header at the top, its height scaled from its content height, and the scroll view filling
     * the rest; the spinner is centred in that remaining area.
     */
    @Override
    protected void
    doLayout(int contentWidth, int contentHeight)
    {
        int x = 0, y = 0;
        int w = contentWidth;
        int h = contentHeight;

        int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
        m_HeaderBar.layout(x, y, x + w, y + headerBarHeight);
        y += headerBarHeight;
        // Clamped at 0 so that a very short panel gives the scroll view no height rather than a
        // negative one.
        h = Math.max(h - headerBarHeight, 0);

        m_ContentScrollView.layout(x, y, x + w, y + h);

        // Exact width, with a height spec of 0, which is UNSPECIFIED, so the column takes its full
        // natural height and the scroll view scrolls it.
        m_ContentLayoutView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);
        m_ContentLayoutView.layout(0, 0, w, m_ContentLayoutView.getMeasuredHeight());

        if (m_ProgressBar != null)
        {
            m_ProgressBar.measure(0, 0);
            int pW = m_ProgressBar.getMeasuredWidth(), pH = m_ProgressBar.getMeasuredHeight();
            // Centred below the header; with w=1080 and a 100-wide spinner, pX is 490.
            int pX = x + (w - pW) / 2, pY = y + (h - pH) / 2;
            m_ProgressBar.layout(pX, pY, pX + pW, pY + pH);

            m_ProgressStatusText.measure(0, 0);
            int tW = m_ProgressStatusText.getMeasuredWidth(), tH = m_ProgressStatusText.getMeasuredHeight();
            // The status text is centred horizontally and placed 5 scaled units above the spinner.
            int tX = (w - tW) / 2, tY = pY - tH - Screen.ddpY(5);
            m_ProgressStatusText.layout(tX, tY, tX + tW, tY + tH);

        }
    }

    /**
     * The starting or last chosen seat, which may be null after a "No" in a confirmation dialog.
     */
    public Seat
    getSeat() { return m_Seat; }

    public Listener
    getListener() { return m_Listener; }

    public void
    setListener(Listener listener) { m_Listener = listener; }

    /**
     * With a listener, back is reported as completion (the default pops the panel) and the press
     * is consumed.
     */
    @Override public boolean
    onBackPressed()
    {
        boolean intercepted = true;
        if (m_Listener != null)
            m_Listener.onComplete(this);
        else
            intercepted = super.onBackPressed();
        return intercepted;
    }

    /**
     * Callbacks with defaults: save and cancel both end in onComplete, which pops the panel, and
     * skip does nothing. Subclasses override what they need.
     */
    public static class Listener
    {
         protected void
         onSave(SeatPanel panel) { onComplete(panel); }

         protected void
         onCancel(SeatPanel panel) { onComplete(panel); }

         protected void
         onComplete(SeatPanel panel) { panel.popContentPanel(); }

         protected void
         onSkip(SeatPanel panel){}
    }

    /**
     * A section is always required; row and seat are needed too unless the loaded section turned
     * out to have no rows.
     */
    protected boolean
    isSeatLocationComplete()
    {
        return (m_Seat != null) && (m_Seat.getSection() != null) &&
               (((m_Seat.getRow() != null) && (m_Seat.getSeat() != null)) || seatPicker.isSeatLocationSectionOnly());
    }

    /**
     * Does nothing when the location is incomplete, so an incomplete choice leaves the panel open
     * without feedback.
     */
    private void
    saveSeat()
    {
        if (isSeatLocationComplete())
        {
            String event_uuid = "";
            String reason_name = "unknown";
            // Passed to the stadium with an empty event id; a missing or empty reason becomes
            // "unknown".
            if (m_Reason != null && m_Reason.length() > 0) {
                reason_name = m_Reason;
            }

            // Stored in the stadium only when the panel data allows stadium seats.
            if((Stadium.getInstance() != null) && data.useStadiumSeat) Stadium.getInstance().setSeat(m_Seat, event_uuid, reason_name);
            // The seat analytics event is sent after the listener's onSave, and only when a
            // listener exists.
            if (m_Listener != null)
            {
                m_Listener.onSave(this);
                Analytics.getInstance().send(Analytics.Categories.SEAT_PICKER, Analytics.Actions.SEAT_PICKER_SEAT,
                        new Analytics.Property[]{
                        new Analytics.Property(Analytics.Properties.SEAT, getAnalyticsSeat()),
                        new Analytics.Property(Analytics.Properties.SEAT_UUID, getSeatUuid())});
            }
            else
                closePanel();
        }
    }

    /**
     * Confirms the seat just taken from the picker; "Yes" saves it and "No" clears m_Seat, leaving
     * the panel open.
     */
    private void showConfirmEnteredSeatAlert() {
        String message = UIConfigs.getConfigContentString("post_seat_picker_confirmation",
                "You entered " + SEAT_INFO_PLACEHOLDER + ", is this your location?");
        // A null seat gives an empty replacement rather than "null".
        message = message.replace(SEAT_INFO_PLACEHOLDER, m_Seat != null ? m_Seat.toString() : "");
        Utils.Alert.showAlert(getContext(), getResources().getString(R.string.app_name), message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSeat();
                        dialog.cancel();
                    }
                }, "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_Seat = null;
                        dialog.cancel();
                    }
                }, "No", true);
    }

    /**
     * Formatted as "row, seat", e.g. "B, 12"; a missing part shows as "null".
     */
    private String getAnalyticsSeat()
    {
        return getSeat() == null ? null : getSeat().getRow() + ", " + getSeat().getSeat();
    }

    /**
     * Null when there is no seat; otherwise the seat's own id.
     */
    private String getSeatUuid()
    {
        return getSeat() == null ? null : getSeat().getSeatUuid();
    }

    // Recolours the picker through NumberPicker's private selector wheel paint.
    public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        // Only the first EditText child is recoloured, together with the wheel paint; that covers
        // both the centred value and the scrolling values.
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText) {
                try{
                    // getDeclaredField searches only the runtime class, so the field must be
                    // declared on the exact NumberPicker class passed in.
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    // Returns true once the colour is applied; the invalidate makes the wheel
                    // repaint with the new paint colour.
                    return true;
                } catch(NoSuchFieldException e) {

                } catch(IllegalAccessException e) {

                } catch(IllegalArgumentException e) {

                }
            }
        }
        // Reached when there is no EditText child or any reflection step fails; the picker keeps
        // its default colours.
        return false;
    }

}
