/*
 * Answers named data queries from UI widgets by choosing a handler by query name; each handler
 * reads or changes shared app state and returns a flat map of dotted keys through the query
 * callback. Many handlers call SharedLogic with a LogicCallback, so results can arrive after
 * doQuery returns. Some handlers first send a progress map with the flag at "1", then a final map
 * with it at "0". The one shared instance also tracks widgets connected to the "events" service
 * category and passes SharedLogic's event and filter changes on to them. Event queries group
 * upcoming events by month into list rows or calendar grids built as JSON content.
 */
package com.cynetor.vnshared.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoreui.ui.controls.widgets2.LinearListWidget2;
import com.cynetor.vncoreui.ui.controls.widgets2.PickerWidget2;
import com.cynetor.vncoreui.ui.controls.widgets2.ScrollableListWidget2;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.localytics.VNLocalytics;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnshared.data.EventTicket;
import com.cynetor.vnshared.data.events.Events;
import com.cynetor.vnshared.logic.LogicCallback;
import com.cynetor.vnshared.logic.SharedLogic;
import com.cynetor.vnshared.logic.SharedLogicListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryManager
{
    /**
     * Set by getInstance on its first call and returned on every later call. Because of this, the
     * constructor's handler and listener registrations happen once when creation goes through
     * getInstance.
     */
    private static QueryManager instance = null;
    /**
     * Holds the widgets currently connected to the "events" category. The service handler below
     * adds and removes them, and every events or filter change iterates over them. Being a
     * HashSet, a widget that connects twice is held once, and widgets are notified in no fixed
     * order.
     */
    private Set<Widget2> dependentWidgets = new HashSet<Widget2>();

    //
    // Constructor (Singleton)
    //

    protected QueryManager()
    {
        // Widgets report connecting to and disconnecting from each service category through this
        // handler. Only the "events" category is tracked; other categories are ignored here.
        Widget2.addExternalServiceHandler(new Widget2.Widget2ExternalServiceHandler()
        {
            @Override
            public void connectToServiceOfCategory(Widget2 widget, String category)
            {
                if ("events".equals(category))
                {
                    dependentWidgets.add(widget);
                }
            }

            @Override
            public void disconnectFromServiceOfCategory(Widget2 widget, String category)
            {
                if ("events".equals(category))
                {
                    // Removing a widget that was never added leaves the set unchanged.
                    dependentWidgets.remove(widget);
                }
            }
        });

        // Only the events and events-filter callbacks affect this class. The other listener
        // callbacks are left empty.
        SharedLogic.getInstance().addListener(new SharedLogicListener()
        {
            @Override
            public void onConnectivityChanged()
            {

            }

            @Override
            public void onEnvironmentsChanged()
            {

            }

            @Override
            public void onUsersChanged()
            {

            }

            @Override
            public void onEventsChanged()
            {
                // Every connected widget receives category "events" with event "events_updated".
                notifyDependentWidgets("events", "events_updated");
            }

            @Override
            public void onEventsFilterChanged()
            {
                // Filter changes use the same category with event "filter_changed", so widgets can
                // tell the two cases apart.
                notifyDependentWidgets("events", "filter_changed");
            }

            @Override
            public void onUIConfigsChanged()
            {

            }

            @Override
            public void onVenuesChanged()
            {

            }

            @Override
            public void onPersonasChanged()
            {

            }

            // The HashSet is iterated directly. A handleEvent call that connects or disconnects an
            // events widget during this loop would change the set while it is being iterated,
            // which Java's HashSet iterator rejects with a ConcurrentModificationException.
            private void notifyDependentWidgets(String category, String event)
            {
                for (Widget2 dependentWidget : dependentWidgets)
                {
                    dependentWidget.handleEvent(category, event);
                }
            }
        });
    } // QueryManager

    /**
     * Creates the shared instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static QueryManager getInstance()
    {
        if (instance == null)
        {
            instance = new QueryManager();
        }

        return instance;
    } // getInstance

    //
    // Queries
    //

    public boolean doQuery(final Context context,
                           DataSource.Query query,
                           final DataSource.QueryCallback callback)
    {
        // The return value only tells whether the name belongs to the first group below. Results,
        // when there are any, come through callback, often after this method has returned.
        boolean result = true;

        final JSONObject params = query.getParams();
        final String queryName = query.getName();
        final String queryKey = query.getKey();
        // Names are matched exactly and case-sensitively. An unrecognised name reaches the else
        // branch, runs no handler and returns false.
        if ("utils.authenticate".equals(queryName))
        {
            queryAuthenticate(context, queryKey, params, callback);
        }
        else if ("config.selected".equals(queryName))
        {
            querySelectedConfig(queryKey, params, callback);
        }
        else if ("events.all_events".equals(queryName))
        {
            queryAllEvents(queryKey, params, callback);
        }
        else if ("events.event".equals(queryName))
        {
            queryEvent(queryKey, params, callback);
        }
        else if ("events.filters_list".equals(queryName))
        {
            queryEventsFiltersList(queryKey, callback);
        }
        else if ("events.selected_filter".equals(queryName))
        {
            queryEventsSelectedFilter(queryKey, params, callback);
        }
        else if ("events.months_list".equals(queryName))
        {
            queryEventsMonthsList(queryKey, params, callback);
        }
        else if ("events.months_calendar".equals(queryName))
        {
            queryEventsMonthsCalendar(queryKey, params, callback);
        }
        else
        {
            // These queries are still dispatched but report false to the caller
            if ("seat.stadium_seat".equals(queryName))
            {
                queryStadiumSeat(queryKey, params, callback);
            }
            else if ("seat.sections".equals(queryName))
            {
                querySections(queryKey, params, callback);
            }
            else if ("seat.seats".equals(queryName))
            {
                querySeats(queryKey, params, callback);
            }
            else if ("seat.seats.select".equals(queryName))
            {
                querySeatsSelect(queryKey, params, callback);
            }
            else if ("tickets.next_event_ticket".equals(queryName))
            {
                queryNextEventTicket(queryKey, params, callback);
            }
            else if ("localytics.adept.settings_list".equals(queryName))
            {
                queryLocalyticsSettigsList(queryKey, params, callback);
            }
            else if ("localytics.adept.toggle_setting".equals(queryName))
            {
                toggleAdeptSetting(queryKey, params, callback);
            }

            result = false;
        }

        return result;
    } // doQuery

    //
    // Authenticate Query
    //

    private void queryAuthenticate(final Context context,
                                   final String queryKey,
                                   final JSONObject params,
                                   final DataSource.QueryCallback callback)
    {
        // Builds a modal credentials dialog. The query callback fires only after the user presses
        // OK and the authentication call finishes; Cancel closes the dialog without calling it.
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);

        String title = String.format("Purchase Protection");
        alert.setTitle(title);
        // Back presses and outside taps cannot dismiss the dialog, so the user can leave it only
        // through OK or Cancel.
        alert.setCancelable(false);

        final EditText emailInput = new EditText(context);

        final EditText passInpit = new EditText(context);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        // add edittexts to linearlayout
        container.addView(emailInput);
        // A vertical LinearLayout stacks children in the order they were added, so the email field
        // sits above the password field.
        container.addView(passInpit);

        emailInput.setHint("Email");
        passInpit.setHint("Password");

        alert.setMessage("Please enter your Canopy Username and Password");

        // The password variation masks the typed characters; the email field stays plain text.
        passInpit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(container);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Analytics are sent before the fields are read. The label is the dialog message,
                // which is the same label the Cancel button uses.
                Utils.Alert.sendAnalytics(dialog, whichButton, "Please enter your Canopy Username and Password");

                Editable passValue = passInpit.getText();
                Editable mailValue = emailInput.getText();

                // getText can return null; in that case empty strings are sent to
                // canopyAuthenticate.
                String pass = passValue != null ? passValue.toString() : "";
                String mail = mailValue != null ? mailValue.toString() : "";

                // Both outcomes report under queryKey + ".result": "1" on success, and "0" on
                // failure with the error object under ".error.text". The success result object
                // itself is not passed on.
                SharedLogic.getInstance().canopyAuthenticate(mail, pass, new LogicCallback()
                {
                    @Override
                    public void onResult(Object result)
                    {
                        Map<String, Object> values = new HashMap<String, Object>();
                        values.put(queryKey + ".result", "1");
                        callback.onQueryComplete(values);
                    } // onResult

                    @Override
                    public void onFail(Object error)
                    {
                        Map<String, Object> values = new HashMap<String, Object>();
                        values.put(queryKey + ".result", "0");
                        values.put(queryKey + ".error.text", error);
                        callback.onQueryComplete(values);
                    } // onFail
                });
            } // onClick
        });

        // Cancel only records analytics. The query callback is never called, so the requesting
        // widget gets no result map.
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Utils.Alert.sendAnalytics(dialog, whichButton, "Please enter your Canopy Username and Password");
                    }
                });

        alert.show();
    } // queryAuthenticate

    //
    // Config Selected Query
    //

    private void querySelectedConfig(final String queryKey,
                                     final JSONObject params,
                                     final DataSource.QueryCallback callback)
    {
        // Get method

        String method;
        // A missing params object or a missing "method" key means a read. Any method other than
        // "get" or "put" ends without a callback.
        if (params != null && params.has("method"))
        {
            method = params.optString("method");
        }
        else
        {
            method = "get";
        }

        // Get operation

        if ("get".equals(method))
        {
            // A null selection is reported as "", so the ".name" key is always present in the
            // reply.
            String selectedEntry = SharedLogic.getInstance().getSelectedConfig();
            if (selectedEntry == null)
            {
                selectedEntry = "";
            }

            Map<String, Object> values = new HashMap<String, Object>();
            values.put(queryKey + ".name", selectedEntry);
            callback.onQueryComplete(values);
        }
        else if ("put".equals(method))
        {
            //
            // Put operation
            //

            String name = params.optString("name");
            // optString turns a JSON null into the text "null", so this check lets a caller clear
            // the selection. For example, {"method":"put","name":"null"} calls
            // setSelectedConfig(null) and replies with name "" and result "1".
            if ("null".equals(name))
            {
                name = null;
            }

            SharedLogic.getInstance().setSelectedConfig(name);

            Map<String, Object> values = new HashMap<String, Object>();
            values.put(queryKey + ".name", name != null ? name : "");
            values.put(queryKey + ".result", "1");
            callback.onQueryComplete(values);
        }
    } // querySelectedConfig

    //
    // Stadium Seat Query
    //

    private void queryStadiumSeat(final String queryKey,
                                  final JSONObject params,
                                  final DataSource.QueryCallback callback)
    {
        // Every key is written even when no seat is set: result "0", seat_data null, and empty
        // strings for display name, section, row and seat. Each bound key is therefore replaced
        // rather than left unset.
        Seat seat = SharedLogic.getInstance().getSeat();

        Map<String, Object> values = new HashMap<String, Object>();
        values.put(queryKey + ".result", seat != null ? "1" : "0");
        values.put(queryKey + ".seat_data", seat);
        values.put(queryKey + ".seat_data.display_name", seat != null ? seat.getDisplayName("-") : "");
        values.put(queryKey + ".seat_data.section", seat != null ? seat.getSection() : "");
        values.put(queryKey + ".seat_data.row", seat != null ? seat.getRow() : "");
        values.put(queryKey + ".seat_data.seat", seat != null ? seat.getSeat() : "");
        callback.onQueryComplete(values);
    } // queryStadiumSeat

    //
    // Sections Query
    //

    private void querySections(final String queryKey,
                               final JSONObject params,
                               final DataSource.QueryCallback callback)
    {
        // opt returns whatever object is stored under the key. The cast expects a Map, such as the
        // raw map that didLoadSections writes under "sections.content.params.sections_data".
        Map sectionsData = null;
        if (params != null && params.has("sections_data"))
        {
            sectionsData = (Map) params.opt("sections_data");
        }

        String source = null;
        if (params != null && params.has("source"))
        {
            source = params.optString("source");
        }

        // With source "initial", the progress flag is raised at once and the sections are loaded
        // through SharedLogic. Otherwise a sections map passed in params is rebuilt without
        // loading. If neither case applies, the callback is never called.
        if ("initial".equals(source))
        {
            HashMap<String, Object> values = new HashMap<String, Object>();
            // The progress key is fixed rather than derived from queryKey. didLoadSections sets it
            // back to "0".
            values.put("sections.progress.active", "1");
            callback.onQueryComplete(values);

            SharedLogic.getInstance().loadSections(new LogicCallback() {
                @Override
                public void onResult(Object result)
                {
                    didLoadSections(result, queryKey, params, callback);
                }
            });
        }
        else if (sectionsData != null)
        {
            didLoadSections(sectionsData, queryKey, params, callback);
        }
    } // querySections

    private void didLoadSections(Object result,
                                 final String key,
                                 final JSONObject params,
                                 final DataSource.QueryCallback callback)
    {
        // A raw HashMap is used because the values mix JSON content, the source map and plain
        // strings.
        HashMap values = new HashMap();

        // optString yields "" when "filter" is absent, and every string starts with "". A missing
        // filter therefore keeps every section; filter is only null when params is null.
        String filterValue = null;
        if (params != null)
            filterValue = params.optString("filter");

        final String filter = filterValue;

        if (result instanceof Map)
        {
            // The callback receives each entry of result together with its key. It returns a map
            // with section and level for string entries that start with the filter, and null for
            // anything it drops. For example, filter "1" keeps "101" and "12B" but drops "201".
            JSONObject contentData = LinearListWidget2.constructLinearListData("level", (Map) result,
                    new LinearListWidget2.LinearListConstructCallback()
                    {
                        @Override
                        public Map constructEntry(Object entry, Object sectionKey)
                        {
                            Map values = null;
                            if (entry instanceof String)
                            {
                                String section = (String) entry;
                                if ((filter == null) || (section != null && section.startsWith(filter)))
                                {
                                    values = new HashMap();
                                    values.put("section", section);
                                    values.put("level", sectionKey);
                                    // The selected seat is copied into every kept entry, and also
                                    // into the top-level map below.
                                    if (params.has("selected_seat"))
                                    {
                                        values.put("selected_seat", params.opt("selected_seat"));
                                    }
                                }
                            }

                            return values;
                        } // constructEntry
                    });

            values.put(key, contentData);
            // The raw sections map is echoed under the key path matching the "sections_data" param
            // that querySections reads when rebuilding without a load.
            values.put("sections.content.params.sections_data", result);

            if (params.has("selected_seat"))
            {
                values.put("selected_seat", params.opt("selected_seat"));
            }

            // The filter is echoed back under ".section_filter" only when it is non-empty.
            if (com.cynetor.vncoredata.utils.Utils.Str.isNotEmpty(filterValue))
                values.put(key + ".section_filter", filterValue);
        }

        // This is sent even when result is not a Map, so the progress flag raised by querySections
        // is lowered in every case.
        values.put("sections.progress.active", "0");
        callback.onQueryComplete(values);
    } // didLoadSections

    //
    // Seats Query
    //

    private void querySeats(final String queryKey,
                            final JSONObject params,
                            final DataSource.QueryCallback callback)
    {
        // Without a "section" param, loadSeats receives null.
        String section = null;
        if (params != null && params.has("section"))
        {
            section = params.optString("section");
        }

        SharedLogic.getInstance().loadSeats(section, new LogicCallback()
        {
            @Override
            public void onResult(Object result)
            {
                // The cast expects loadSeats to deliver a JSONArray of rows. A null result becomes
                // null content in didLoadSeats.
                didLoadSeats((JSONArray) result, queryKey, params, callback);
            }
        });
    } // querySeats

    private void didLoadSeats(JSONArray result,
                              final String key,
                              final JSONObject params,
                              final DataSource.QueryCallback callback)
    {
        HashMap values = new HashMap();

        List seatsData = parseSeatsListData(result);

        // The content is the picker data from parseSeatsListData, or null when there are no rows.
        values.put(key + ".content", seatsData);

        // The key repeats queryKey: for key "seats" this writes "seats.seats_data". The raw array
        // keeps the row and seat shape that findSeatObject indexes by position.
        values.put(key + "." + key + "_data", result);

        // Any existing selection is passed through, so the picker can show it again after
        // reloading.
        if (params != null && params.has("selected_seat"))
            values.put(key + ".selection", params.opt("selected_seat"));

        callback.onQueryComplete(values);
    }

    private List parseSeatsListData(JSONArray result)
    {
        List list;
        // A null or empty array gives null rather than an empty list.
        if (result == null || result.length() == 0)
        {
            list = null;
        }
        else
        {
            // Each row {"row": name, "seats": [{"seat": name}, ...]} becomes a picker row {"text":
            // name, "items": [{"text": seatName}, ...]}. Row and seat order are kept, so picker
            // indices match positions in result.
            JSONArray seatMap = new JSONArray();

            try
            {
                for (int i = 0; i < result.length(); i++)
                {
                    // getJSONObject and getJSONArray throw when an element or "seats" is missing
                    // or has another type. The catch then ends the whole loop, and the rows built
                    // so far are still loaded.
                    JSONObject row = result.getJSONObject(i);

                    String text = row.optString("row");

                    if(row!= null)
                    {
                        JSONArray seats = row.getJSONArray("seats");
                        JSONArray items = new JSONArray();

                        //build level items
                        JSONObject rowData = new JSONObject();
                        rowData.put("text", text);

                        //build seats
                        if (seats != null)
                        {
                            for (int j = 0; j < seats.length(); j++)
                            {
                                JSONObject eachSeat = seats.getJSONObject(j);

                                // A seat object without a "seat" value gives null text.
                                String seatName = eachSeat != null ? (String) eachSeat.opt("seat") : "";
                                JSONObject seat = new JSONObject().put("text", seatName);

                                items.put(seat);
                            }

                            rowData.put("items", items);
                        }

                        seatMap.put(rowData);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            list = PickerWidget2.PickerItem.List.load(seatMap);
        }

        return list;
    }

    //
    // Seats Select Query
    //

    private void querySeatsSelect(final String queryKey,
                                  final JSONObject params,
                                  final DataSource.QueryCallback callback)
    {
        // The reply is "0" when params are missing or no seat can be resolved.
        HashMap values = new HashMap();

        if (params != null)
        {
            // The level and section from params are set on the resolved seat before it is stored.
            // This applies both to seats built from indices and to passed-in Seat objects.
            String level = params.optString("level");
            String section = params.optString("section");

            JSONArray items = params.has("seats_data") ? params.optJSONArray("seats_data") : null;
            Object selection = params.has("seat_selection") ? params.opt("seat_selection") : null;

            Seat seatResult = null;
            // The selection is either a list of picker indices [rowIndex, seatIndex], resolved
            // against seats_data, or a Seat that is used as it is. Any other type leaves
            // seatResult null.
            if (selection instanceof ArrayList)
            {
                JSONObject seatData = findSeatObject(items, (ArrayList<Integer>) selection);
                seatResult = seatData != null ? new Seat(seatData) : null;
            }
            else if (selection instanceof Seat)
            {
                seatResult = (Seat) selection;
            }

            if (seatResult != null)
            {
                seatResult.setLevel(level);
                seatResult.setSection(section);

                // The seat is stored on the Stadium singleton. Only after that is the result
                // reported as "1".
                Stadium.getInstance().setSeat(seatResult);
                values.put(queryKey + ".result", "1");
            }
            else
            {
                values.put(queryKey + ".result", "0");
            }
        }
        else
        {
            values.put(queryKey + ".result", "0");
        }

        callback.onQueryComplete(values);
    } // querySeatsSelect

    private JSONObject findSeatObject(JSONArray seatsData, ArrayList<Integer> selection)
    {
        JSONObject seatData;
        // At least two indices are needed, and any extra ones are ignored. For example, [2, 5]
        // picks the third row and the sixth seat in that row.
        if (selection != null &&
            seatsData != null &&
            selection.size() >= 2)
        {
            // optJSONObject returns null for an index out of range, and the method then returns
            // null.
            seatData = seatsData.optJSONObject(selection.get(0));
            if (seatData != null)
            {
                String row = seatData.optString("row");
                JSONArray seats = seatData.optJSONArray("seats");
                seatData = seats.optJSONObject(selection.get(1));
                if (seatData != null)
                {
                    try
                    {
                        // The row name is copied into the seat object so that Seat(seatData) gets
                        // the row along with the seat fields. This changes the object held inside
                        // seatsData itself.
                        seatData.put("row", row);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            seatData = null;
        }

        return seatData;
    } // findSeatObject

    //
    // Next Event Ticket Query
    //

    private void queryNextEventTicket(final String queryKey,
                                      final JSONObject params,
                                      final DataSource.QueryCallback callback)
    {
        HashMap<String, Object> values = new HashMap<String, Object>();
        // The progress flag is raised before the asynchronous call; didQueryNextEventTicket lowers
        // it on both success and failure.
        values.put("next_event_ticket.progress.active", "1");
        callback.onQueryComplete(values);

        SharedLogic.getInstance().getNextEventTickets(new LogicCallback()
        {
            @Override
            public void onResult(Object result)
            {
                didQueryNextEventTicket(result, queryKey, params, callback);
            }

            @Override
            public void onFail(Object error)
            {
                // Failure reuses the result handler. An error is not an EventTicket.List, so the
                // reply is result "0" and the progress flag is cleared.
                didQueryNextEventTicket(error, queryKey, params, callback);
            }
        });
    } // queryNextEventTicket

    private void didQueryNextEventTicket(Object result,
                                         String queryKey,
                                         JSONObject params,
                                         DataSource.QueryCallback callback)
    {
        HashMap values = new HashMap();

        Seat seat = null;
        if (result instanceof EventTicket.List)
        {
            EventTicket.List nextEventTickets = (EventTicket.List) result;

            if (!nextEventTickets.isEmpty())
            {
                // The first ticket with a non-null seat wins, and later tickets are ignored. An
                // empty list leaves seat null and reports "0".
                for (EventTicket ticket : nextEventTickets)
                {
                    if (ticket != null && ticket.getSeat() != null)
                    {
                        seat = ticket.getSeat();
                        break;
                    }
                }
            }

            values.put(queryKey + ".result", seat != null ? "1" : "0");
            // The seat's section is written under two keys. Both are null when no ticket has a
            // seat.
            values.put(queryKey + ".ticket.section_name", seat != null ? seat.getSection() : null);
            values.put(queryKey + ".ticket.seat.section", seat != null ? seat.getSection() : null);
            values.put(queryKey + ".ticket.seat", seat);
        }
        else
        {
            values.put(queryKey + ".result", "0");
        }

        values.put("next_event_ticket.progress.active", "0");
        callback.onQueryComplete(values);
    } // didQueryNextEventTicket

    //
    // Localytics Settings Query
    //

    private void queryLocalyticsSettigsList(final String queryKey,
                                            final JSONObject params,
                                            final DataSource.QueryCallback callback)
    {
        Map<String, Object> values = new HashMap<String, Object>();
        // One entry is built per item of VNLocalytics.sLocalitictSettingsList, in array order,
        // with no section header.
        values.put(queryKey, LinearListWidget2.constructSingleSectionLinearListData(null,
                                                                                   Arrays.asList(VNLocalytics.sLocalitictSettingsList),
                                                                                   new LinearListWidget2.LinearListConstructCallback()
                                                                                   {
                                                                                       @Override
                                                                                       public Map constructEntry(Object entry)
                                                                                       {
                                                                                           Map values = new HashMap();

                                                                                           VNLocalytics localytics = VNLocalytics.getInstance();
                                                                                           // Without a VNLocalytics instance, every entry is an
                                                                                           // empty map.
                                                                                           if (localytics != null)
                                                                                           {
                                                                                               // For example, entry "x" gives title "X", key "x",
                                                                                               // image_key "settings.x", and a "settings.x" flag of
                                                                                               // "1" or "0". image_key names the key that holds the
                                                                                               // flag.
                                                                                               String entryKey = entry.toString();
                                                                                               values.put("setting.title", entryKey.toUpperCase());
                                                                                               values.put("setting.key", entryKey);
                                                                                               values.put("setting.image_key", "settings." + entryKey);
                                                                                               values.put("settings." + entryKey, localytics.getProfileSettingAttribute(entryKey) ? "1" : "0");
                                                                                           }
                                                                                           return values;
                                                                                       }
                                                                                   }));
        callback.onQueryComplete(values);
    } // queryLocalyticsSettigsList

    //
    // Toggle Adept Setting
    //

    private void toggleAdeptSetting(final String queryKey,
                                    final JSONObject params,
                                    final DataSource.QueryCallback callback)
    {
        String entryKey = params.optString("key");

        VNLocalytics localytics = VNLocalytics.getInstance();
        // Without a VNLocalytics instance nothing changes and the callback is never called.
        if (localytics != null)
        {
            // The flag is read, inverted and written back. A setting that was true is applied as
            // false and reported as "0" under queryKey + "." + key.
            boolean settingValue = localytics.getProfileSettingAttribute(entryKey);

            settingValue = !settingValue;

            localytics.applyProfileSettingAttribute(entryKey, settingValue);

            HashMap values = new HashMap();
            values.put(queryKey + "." + entryKey, settingValue ? "1" : "0");

            callback.onQueryComplete(values);
        }
    } // toggleAdeptSetting

    //
    // Events Filters List Query
    //

    private void queryEventsFiltersList(final String queryKey, final DataSource.QueryCallback callback)
    {
        SharedLogic logic = SharedLogic.getInstance();
        logic.getEventsFilterList(new LogicCallback()
        {
            @Override
            public void onResult(Object result)
            {
                // A result that is not a List, or a JSONException, ends without a callback.
                if (result instanceof List)
                {
                    try
                    {
                        List<String> filters = (List<String>) result;

                        List<Map<String, Object>> contentValues = new ArrayList<Map<String, Object>>();
                        for (String filter : filters)
                        {
                            Map<String, Object> currentValues = new HashMap<String, Object>();
                            currentValues.put("filter.name", filter);
                            currentValues.put("filter.display_name", filter.toUpperCase());

                            // The stored filter is compared ignoring case, so the stored name
                            // "home" marks a filter named "Home" as selected.
                            String value = Settings.getInstance().getGameEventFilter().equalsIgnoreCase(filter) ? "1" : "0";
                            currentValues.put("filter.selected", value);

                            contentValues.add(currentValues);
                        }

                        // The header is placed under the fixed "header" key rather than under
                        // queryKey. It carries the stored filter name exactly as stored, not
                        // uppercased.
                        JSONObject contentData = new JSONObject();
                        JSONObject headerData = new JSONObject();
                        headerData.put("selected_filter.name", Settings.getInstance().getGameEventFilter());
                        contentData.put("content", contentValues);

                        Map<String, Object> values = new HashMap<String, Object>();
                        values.put(queryKey, contentData);
                        values.put("header", headerData);

                        callback.onQueryComplete(values);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    } // queryEventsFiltersList

    //
    // Events Selected Filter
    //

    private void queryEventsSelectedFilter(final String queryKey,
                                           final JSONObject params,
                                           final DataSource.QueryCallback callback)
    {
        Map<String, Object> values = new HashMap<String, Object>();

        String method = null;

        // Without params, or without a "method" key, the read branch runs.
        if(params != null)
            method = params.optString("method");

        if("put".equals(method))
        {
            // The put branch stores the filter through Events and reports ".result" but does not
            // echo the name back.
            String filterName = params.optString("filter_name");

            if(filterName != null)
                values.put(queryKey + ".result", "1");

            Events.getInstance().storeSelectedFilter(filterName);
        }
        else
        {
            // The read branch returns the stored filter name and its uppercased display form.
            values.put(queryKey + ".name", Settings.getInstance().getGameEventFilter());
            values.put(queryKey + ".display_name", Settings.getInstance().getGameEventFilter().toUpperCase());
        }

        callback.onQueryComplete(values);
    } // queryEventsSelectedFilter

    //
    // Events Months List
    //

    private void queryEventsMonthsList(final String queryKey,
                                       final JSONObject params,
                                       final DataSource.QueryCallback callback)
    {
        // When filter_name is absent, optString gives "", which shouldIncludeEvent treats as no
        // filter.
        String filterValue = null;
        if (params != null)
            filterValue = params.optString("filter_name");

        SharedLogic logic = SharedLogic.getInstance();
        final String filterName = filterValue;
        // getEvents receives the filter too. The returned events are still filtered locally by
        // shouldIncludeEvent, which also drops events that are not in the future.
        logic.getEvents(filterValue, new LogicCallback()
        {
            @Override
            public void onResult(Object result)
            {
                if (result instanceof Events.List)
                {
                    Events.List events = (Events.List) result;
                    // A LinkedHashMap keeps months in first-seen order, so month order follows the
                    // order of events from getEvents.
                    Map<String, Events.List> sectionsList = new LinkedHashMap<String, Events.List>();

                    for (Events.GameEvent event : events)
                    {
                        boolean includeEvent = shouldIncludeEvent(event, filterName);
                        if (includeEvent)
                        {
                            // The key is the full month name and year in the default locale, so
                            // all events in one calendar month share one key and one list.
                            String section = new SimpleDateFormat("MMMM yyyy").format(event.getEventDateUTC());
                            Events.List sectionListItems = sectionsList.get(section);

                            if (sectionListItems == null)
                                sectionListItems = new Events.List();

                            sectionListItems.add(event);

                            // The put only matters when the list was just created. Putting an
                            // existing key again does not move it in a LinkedHashMap, so month
                            // order is kept.
                            sectionsList.put(section, sectionListItems);
                        }
                    }

                    try
                    {
                        JSONArray content = getEventsMonthsListContent(sectionsList);
                        JSONObject contentData = new JSONObject();
                        contentData.put("content", content);

                        Map<String, Object> values = new HashMap<String, Object>();
                        values.put(queryKey, contentData);
                        callback.onQueryComplete(values);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            } // onResult
        });
    } // queryEventsMonthsList

    private JSONArray getEventsMonthsListContent(Map<String, Events.List> sectionsList)
    {
        JSONArray content = new JSONArray();

        try
        {
            Set<String> keys = sectionsList.keySet();
            // The result is a flat list: a type 0 header row with section_name for each month,
            // followed by one type 1 row per event carrying its game_event map. For example, two
            // months with 2 and 1 events give five rows: header, event, event, header, event.
            for (String current : keys)
            {
                JSONObject currentSection = new JSONObject();
                currentSection.put("type", 0);
                Map<String, Object> currentValues = new HashMap<String, Object>();
                currentValues.put("section_name", current);
                currentSection.put("values", currentValues);
                content.put(currentSection);

                Events.List sectionEvents = sectionsList.get(current);
                if (sectionEvents != null)
                {
                    for (Events.GameEvent ge : sectionEvents)
                    {
                        JSONObject event = new JSONObject();
                        event.put("type", 1);
                        Map<String, Object> currentEventValues = new HashMap<String, Object>();
                        currentEventValues.put("game_event", ge.getMapData());
                        event.put("values", currentEventValues);
                        content.put(event);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // A JSON error stops the loop, and the rows built so far are returned.
            e.printStackTrace();
        }

        return content;
    } // getEventsMonthsListContent

    //
    // Events Months Calendar
    //

    private void queryEventsMonthsCalendar(final String queryKey,
                                           final JSONObject params,
                                           final DataSource.QueryCallback callback)
    {
        String filterValue = null;
        if (params != null)
            filterValue = params.optString("filter_name");

        SharedLogic logic = SharedLogic.getInstance();
        final String filterName = filterValue;
        logic.getEvents(filterValue, new LogicCallback()
        {
            @Override
            public void onResult(Object result)
            {
                if (result instanceof Events.List)
                {
                    Events.List events = (Events.List) result;
                    Map<String, Events.List> sectionsList = new LinkedHashMap<String, Events.List>();

                    for (Events.GameEvent event : events)
                    {
                        boolean includeEvent = shouldIncludeEvent(event, filterName);
                        if (includeEvent)
                        {
                            String section = new SimpleDateFormat("MMMM yyyy").format(event.getEventDateUTC());
                            Events.List sectionListItems = sectionsList.get(section);

                            if (sectionListItems == null)
                                sectionListItems = new Events.List();

                            sectionListItems.add(event);

                            sectionsList.put(section, sectionListItems);
                        }
                    }

                    try
                    {
                        JSONArray content = getEventsMonthsCalendarContent(sectionsList);
                        JSONObject contentData = new JSONObject();
                        contentData.put("content", content);

                        Map<String, Object> values = new HashMap<String, Object>();
                        values.put(queryKey, contentData);
                        callback.onQueryComplete(values);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            } // onResult
        });
    } // queryEventsMonthsCalendar

    private JSONArray getEventsMonthsCalendarContent(Map<String, Events.List> sectionsList)
    {
        JSONArray content = new JSONArray();

        try
        {
            Set<String> keys = sectionsList.keySet();
            // For each month, a type 0 header row with month_name is followed by one row that
            // holds that month's whole day grid.
            for (String current : keys)
            {
                JSONObject currentSection = new JSONObject();
                currentSection.put("type", 0);
                Map<String, Object> currentSectionValues = new HashMap<String, Object>();
                currentSectionValues.put("month_name", current);
                currentSection.put("values", currentSectionValues);
                content.put(currentSection);

                Events.List sectionEvents = sectionsList.get(current);
                if (sectionEvents != null)
                {
                    JSONObject entryData = new JSONObject();
                    entryData.put("type", "1");
                    // getCalendarData takes the month from the first event. Every event in the
                    // group shares that month because events were grouped by month and year.
                    JSONObject calendarData = getCalendarData(sectionEvents);
                    Map<String, Object> currentEntryValues = new HashMap<String, Object>();
                    currentEntryValues.put("calendar_grid", calendarData);
                    entryData.put("values", currentEntryValues);
                    content.put(entryData);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return content;
    } // getEventsMonthsCalendarContent

    private JSONObject getCalendarData(Events.List events)
    {
        JSONObject object;
        if (events == null)
        {
            object = null;
        }
        else
        {
            // Lists produced by the month grouping always hold at least one event, so index 0
            // exists on that path.
            Events.GameEvent firstEvent = events.get(0);

            Date dateEvent = firstEvent.getEventDateUTC();

            // Calendar.getInstance uses the default time zone, so day and weekday are read in
            // local time.
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateEvent);
            // Moving to the first of the month gives the weekday on which the grid starts.
            cal.set(Calendar.DAY_OF_MONTH, 1);

            int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so daysShift - 1 blank cells
            // come before day 1 in a Sunday-first grid.
            int daysShift = cal.get(Calendar.DAY_OF_WEEK);
            try
            {
                List<Map<String, Object>> contentValues = new ArrayList<Map<String, Object>>();
                // The grid has daysShift - 1 + days cells. For example, a 31-day month starting on
                // Wednesday (daysShift 4) has 34 cells: cells 1 to 3 are blank, cell 4 shows "1"
                // and cell 34 shows "31".
                for (int i = 1; i <= daysShift - 1 + days; i++)
                {
                    String dayText = i < daysShift ? "" : String.valueOf((i + 1) - daysShift);
                    Map<String, Object> currentValues = new HashMap<String, Object>();
                    currentValues.put("text", dayText);
                    contentValues.add(currentValues);
                }

                for (int i = 0; i < events.size(); i++)
                {
                    Events.GameEvent event = events.get(i);
                    Date currentDateEvent = event.getEventDateUTC();

                    Calendar currentCall = Calendar.getInstance();
                    currentCall.setTime(currentDateEvent);
                    int day = currentCall.get(Calendar.DAY_OF_MONTH);

                    // This is the zero-based index of the event's cell. With daysShift 4, day 15
                    // gives 15 + 4 - 2 = 17, which is the cell for i = 18, showing 18 + 1 - 4 =
                    // 15.
                    int index = day + daysShift - 2;

                    Map<String, Object> dayData = contentValues.get(index);
                    // A filter colour without a leading "#" gets one, so "abc123" becomes
                    // "#abc123". An empty colour uses a fixed fallback.
                    String eventColor = com.cynetor.vncoredata.utils.Utils.Str.isNotEmpty(event.getFilterColor()) ? String.format("%s%s", event.getFilterColor().startsWith("#") ? "" : "#", event.getFilterColor()) : "#808080";
                    dayData.put("color", eventColor);
                    dayData.put("selected", "1");
                    dayData.put("game_event", event.getMapData());
                    // Removing and re-adding at the same index puts the updated map back in its
                    // place, so the grid keeps its size. When two events fall on one day, the
                    // later one overwrites the colour and game_event.
                    contentValues.remove(index);
                    contentValues.add(index, dayData);
                }

                JSONObject contentData = new JSONObject();
                contentData.put("list", contentValues);

                object = new JSONObject();
                object.put("content", contentData);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // On a JSON error the month's grid is null.
                object = null;
            }
        }

        return object;
    } // getCalendarData

    //
    // Events Query
    //

    private void queryAllEvents(final String queryKey,
                                final JSONObject params,
                                final DataSource.QueryCallback callback)
    {
        // The null filter, with no shouldIncludeEvent check, passes every event from getEvents on,
        // past ones included.
        SharedLogic.getInstance().getEvents(null, new LogicCallback()
        {
            @Override
            public void onResult(Object result)
            {
                // The cast expects an Events.List. A null result produces no callback.
                Events.List events = (Events.List) result;
                if (events != null)
                {
                    callback.onQueryComplete(ScrollableListWidget2.constructScrollListValues(queryKey, events, new ScrollableListWidget2.ScrollableListConstructCallback()
                    {
                        @Override
                        public Map constructEntry(Object entry)
                        {
                            return com.cynetor.vnshared.utils.Utils.Events.constructEventEntryValues((Events.GameEvent) entry, null);
                        }

                        @Override
                        public int getEntryType(Object entry)
                        {
                            // GameEvent entries get type 2, and anything else in the list gets
                            // type 1.
                            return entry instanceof Events.GameEvent ? 2 : 1;
                        } // getEntryType
                    }));
                }
            } // onResult
        });
    } // queryAllEvents

    private void queryEvent(final String queryKey,
                            final JSONObject params,
                            final DataSource.QueryCallback callback)
    {
        // Without an "event_uuid" param, the next event's UUID is used.
        String eventUuid =
                params != null && params.has("event_uuid") ? params.optString("event_uuid") : Events.getInstance().getNextEvent().getEventUUID();
        Events.GameEvent event = Events.getInstance().getEvent(eventUuid);
        // The entry values are built under queryKey for the found event.
        Map<String, Object> values = com.cynetor.vnshared.utils.Utils.Events.constructEventEntryValues(event, null, queryKey, null);
        callback.onQueryComplete(values);
    } // queryEvent

    private boolean shouldIncludeEvent(Events.GameEvent event, String filterName)
    {
        Date dateEvent = event.getEventDateUTC();

        // Only events dated strictly after the current moment are kept, and only when the filter
        // is empty or matches the event's filter name ignoring case. For example, filter "home"
        // keeps a future event whose filter name is "HOME".
        return dateEvent != null &&
               dateEvent.compareTo(new Date()) > 0 &&
               (com.cynetor.vncoredata.utils.Utils.Str.isEmpty(filterName) || filterName.equalsIgnoreCase(event.getFilterName()));
    } // shouldIncludeEvent
}
