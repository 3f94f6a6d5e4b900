/*
 * Lets the user pick phonebook and FB friends, choose a destination on a map, give an organizer
 * name and POST a new meetup; static helpers also handle accepting a received invitation. Showing
 * the panel starts two loads: a background phonebook query and an FB friend fetch through
 * MessageDispatcher. Each load clears its own loading flag when done, and the list is built only
 * once both flags are false. Row taps toggle entries in m_SelectedContacts, and INVITE runs the
 * chain map picker, didSelectPOI, name check, create request, result alert. On the accept side, a
 * navigation panel's arrival-time callback sends one accept request, gated by the static
 * m_AcceptRequestSent flag.
 */
package com.cynetor.vnexplore.ui.meetup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.arubanetworks.meridian.editor.Placemark;
import com.cynetor.vncoredata.BaseModule;
import com.cynetor.vncoredata.MessageDispatcher;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnexplore.R;
import com.cynetor.vnexplore.data.MeetupContactComparator;
import com.cynetor.vnexplore.data.MeetupsDataActivity;
import com.cynetor.vnexplore.ui.ExploreMapsPanel;
import com.cynetor.vnexplore.ui.ExploreStadiumNavigatePanel;
import com.cynetor.vnlocationservice.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetUpContactsPanel extends ContentPanel implements View.OnClickListener, ExploreMapsPanel.Listener{
    /**
     * Outlives list rebuilds: buildContent reads it to restore each row's check mark, and it is
     * the only source of the friend lists in the create request. Membership relies on
     * MeetupContact's equals and hashCode.
     */
    protected Set<MeetupsDataActivity.MeetupContact> m_SelectedContacts = new HashSet<MeetupsDataActivity.MeetupContact>();
    /**
     * Null until loadData first runs; after that, each FB load replaces the whole list rather than
     * appending to it.
     */
    protected List<MeetupsDataActivity.MeetupContact> m_FBContacts;
    /**
     * Replaced wholesale by didLoadPhoneContacts with the list the background task returns.
     */
    protected List<MeetupsDataActivity.MeetupContact> m_PhoneContacts;
    /**
     * Set by didSelectPOI before the name check, and sent as poi_id in the create request.
     */
    protected String m_SelectedPOIId = null;
    protected String selectedPOIName = null;
    /**
     * Static, so shared by every panel instance. The accept helpers reset it before returning a
     * navigation panel, and the first accept request sets it, so later arrival-time callbacks send
     * nothing.
     */
    public static boolean m_AcceptRequestSent = false;

    /**
     * Kept for the panel's lifetime, so once a non-empty name is entered, later invites from this
     * instance skip the name dialog.
     */
    protected String m_CreatorName = null;

    /**
     * True from the start of the phonebook load until its result arrives; together with
     * m_LoadingFromFB it drives the progress bar and gates buildContent.
     */
    protected boolean m_LoadingFromPhone = false;
    protected boolean m_LoadingFromFB = false;
    protected ListViewAdapter m_ListAdaptor;
    protected ListViewAdapter.DisplayDataList m_ContentList = new ListViewAdapter.DisplayDataList(this);
    protected ListView m_ListView;
    protected Button m_InviteButton;
    /**
     * Non-null only while a create request is in flight; it blocks a second submit and is
     * cancelled in deactivate.
     */
    private OAuthJsonRequest m_CreateMeetUpRequest;

    protected static int m_OuterGutterX = 20;
    protected ProgressBar m_ProgressBar;
    /**
     * Builds the header, the list, the progress bar and the invite button. The button reports to
     * this panel, and onClick tells row taps and button taps apart by view type.
     */
    public MeetUpContactsPanel(Context context) {
        super(context);
        m_HeaderBar = HeaderBar.create(this, "Invite Friends");
        m_ListAdaptor = new ListViewAdapter(getContext(), 12);
        m_ListView = new ListView(getContext());
        m_ListView.setBackgroundColor(m_BackgroundColor);
        m_ListView.setAdapter(m_ListAdaptor);
        m_ListView.setDividerHeight(0);
        addView(m_ListView);

        m_ProgressBar = Utils.Progress.create(this);
        m_InviteButton = Utils.Btn.create(this, "INVITE", 24, Color.WHITE, 6, Gravity.CENTER);
        m_InviteButton.setBackgroundColor(0xff0180b3);
        m_InviteButton.setOnClickListener(this);
    }

    @Override
    public void activate() {
        super.activate();
        // Runs on every activation, so contacts are queried again each time the panel is shown.
        loadData();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Cancelling the queued request keeps its listener from calling didCreateMeeting after the
        // panel has gone. Clearing the field lets a later invite start a new request.
        if(m_CreateMeetUpRequest != null){
            m_CreateMeetUpRequest.cancel();
            m_CreateMeetUpRequest = null;
        }
    }

    /**
     * Both lists are made non-null before loading. The phonebook task always finishes after this
     * method returns (onPostExecute is posted to the UI thread), so the closing updateContent call
     * builds nothing; the real build happens in the completion callbacks.
     */
    public void loadData() {
        if(m_FBContacts == null)
            m_FBContacts = new ArrayList<MeetupsDataActivity.MeetupContact>();
        if(m_PhoneContacts == null)
            m_PhoneContacts = new ArrayList<MeetupsDataActivity.MeetupContact>();
        loadPhoneContacts();
        loadFBContacts();
        updateContent();
    }

    /**
     * The list is built once, when the last of the two loads finishes, so the user never sees a
     * half-filled list.
     */
    private void updateContent(){
        if(!m_LoadingFromPhone && !m_LoadingFromFB)
            buildContent();
    }


    /**
     * Rebuilds from scratch: a top spacer, then a labelled, sorted block for each non-empty
     * source. An empty source gets no label at all. Sorting happens in place on the stored lists,
     * and each row's check state comes from m_SelectedContacts.
     */
    private void buildContent() {
        m_ContentList.clear();
        m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(10));
        if(m_PhoneContacts != null && !m_PhoneContacts.isEmpty()){
            m_ContentList.add(new ListViewAdapter.LabelListItemView.Item("Phonebook contacts:"));
            Collections.sort(m_PhoneContacts, new MeetupContactComparator());
            for (MeetupsDataActivity.MeetupContact contact : m_PhoneContacts) {
                m_ContentList.add(new MeetUpContactCheckListItem.Item(contact.name, m_SelectedContacts.contains(contact), contact));
                m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(3));
            }
        }
        if( m_FBContacts != null && !m_FBContacts.isEmpty()){
            m_ContentList.add(new ListViewAdapter.LabelListItemView.Item("FaceBook contacts:"));
            Collections.sort(m_FBContacts, new MeetupContactComparator());
            for (MeetupsDataActivity.MeetupContact contact : m_FBContacts) {
                m_ContentList.add(new MeetUpContactCheckListItem.Item(contact.name, m_SelectedContacts.contains(contact), contact));
                m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(5));
            }
        }
        // The adapter gets the rebuilt list, and then the button state is refreshed, because the
        // selection may have changed since the last build.
        m_ListAdaptor.Update(m_ContentList);
        updateButtonEnabledState();
    }

    @Override
    protected void doLayout(int width, int height) {
        int x = 0;
        int y = 0;
        int w = width;
        int h = height;

        int gutter =  Screen.ddpX(10);

        int hh = Screen.ddpY(m_HeaderBar.m_ContentHeight);
        m_HeaderBar.layout(x, y, x + w, y + hh);
        y += hh;

        int iw = w - gutter*2;
        // A height spec of 0 is UNSPECIFIED, so the button picks its own height at the given exact
        // width.
        m_InviteButton.measure(MeasureSpec.makeMeasureSpec(iw, MeasureSpec.EXACTLY), 0);
        int ih = m_InviteButton.getMeasuredHeight();
        int ix = gutter;
        int iy = h - ih - gutter;
        m_InviteButton.layout(ix, iy, ix + iw, iy + ih);

        int lh = iy - y - gutter*2;

        m_ListView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lh, MeasureSpec.AT_MOST));
        m_ListView.layout(x, y, x + w, y + lh);

        // The progress bar is measured on every pass but placed only while visible, so a hidden
        // bar keeps its last bounds.
        m_ProgressBar.measure(0, 0);
        if(m_ProgressBar.getVisibility() == View.VISIBLE){
            int progressW = m_ProgressBar.getMeasuredWidth();
            int progressH = m_ProgressBar.getMeasuredHeight();
            int px = (w - progressW)/2;
            int py = (h - progressH)/2;
            m_ProgressBar.layout(px, py, px + progressW, py + progressH);
        }
    }


    //region Interface
    @Override
    public void onClick(View view) {
        if(view instanceof MeetUpContactCheckListItem){
            MeetUpContactCheckListItem meetupItem = (MeetUpContactCheckListItem)view;
            if(meetupItem == null)return;
            // The check mark is flipped first and then read back, so the selection set always
            // matches what the row shows.
            meetupItem.updateCheckMark(!meetupItem.isChecked());
            if(meetupItem.isChecked())
                m_SelectedContacts.add(meetupItem.getContact());
            else
                m_SelectedContacts.remove(meetupItem.getContact());
            updateButtonEnabledState();
            CyneTorLog.d(this, "Selected Contacts" + m_SelectedContacts);
        }
        // Any Button that reports here starts the invite flow by opening the map picker.
        if(view instanceof Button){
            openPOIPanel();
        }
    }
    //endregion

    //region View Controllers
    private void updateButtonEnabledState(){
        // Invite is enabled only while at least one contact is selected. This runs after every
        // toggle and every rebuild.
        boolean enabled = !m_SelectedContacts.isEmpty();
        m_InviteButton.setEnabled(enabled);
        m_InviteButton.setClickable(enabled);
    }
    //endregion

    //region - Load Contacts

    private void loadPhoneContacts() {
        // The flag is raised before the task starts, so the progress bar shows at once and
        // buildContent stays gated until didLoadPhoneContacts.
        m_LoadingFromPhone = true;
        manageProgressVisibility();
        MeetUpContactsPanel.LoadContactsTask task = new MeetUpContactsPanel.LoadContactsTask();
        // The hosting activity is passed as the Context the background task uses to reach the
        // content resolver.
        task.execute(getActivity());

    }

    /**
     * Runs on the UI thread from onPostExecute. It swaps in the new list, lowers the phone flag,
     * and builds the list if FB loading has also finished.
     */
    protected void didLoadPhoneContacts(ArrayList result) {
        m_PhoneContacts = result;
        m_LoadingFromPhone = false;
        manageProgressVisibility();
        updateContent();

    }

    /**
     * Asks the FB module, through the dispatcher, whether the user is logged in; any reply that is
     * not a Boolean counts as logged out. If logged out, it asks for a login: a failed login
     * completes the load with an empty list, and a successful one fetches friends.
     */
    private void loadFBContacts() {
        m_LoadingFromFB = true;
        manageProgressVisibility();
        MessageDispatcher messageDispatcher = MessageDispatcher.getInstance();
        boolean isFBLoggedIn;
        Object isFacebookLogged = messageDispatcher.notifyModuleForEvent("is_facebook_logged_in", null);
        if (isFacebookLogged != null && isFacebookLogged instanceof Boolean) {
            isFBLoggedIn = (Boolean) isFacebookLogged;
        } else {
            isFBLoggedIn = false;
        }
        if (!isFBLoggedIn) {
            messageDispatcher.notifyModuleForEventAsync("facebook_login", null, new BaseModule.CallbackImpl() {
                @Override
                public void onResult(Object param) {
                    boolean successLogin;
                    if (param != null && param instanceof Boolean) {
                        successLogin = (Boolean) param;
                    } else {
                        successLogin = false;
                    }
                    if (successLogin == false) {
                        m_FBContacts = new ArrayList<MeetupsDataActivity.MeetupContact>();
                        didLoadFBContacts();
                    } else {
                        loadFBFriends();
                    }
                }
            });
        } else {
            loadFBFriends();
        }
    }

    private void loadFBFriends() {
        // Expects a JSON string whose "data" array holds objects with "name" and "id"; each
        // becomes an FB contact with the id as its contact value. A parse failure is caught and
        // keeps the friends added so far, and didLoadFBContacts runs in every case.
        MessageDispatcher.getInstance().notifyModuleForEventAsync("get_facebook_friends", null, new BaseModule.CallbackImpl() {
            @Override
            public void onResult(Object param) {
                m_FBContacts = new ArrayList<MeetupsDataActivity.MeetupContact>();

                String facebookFriends;
                if (param != null && param instanceof String) {
                    facebookFriends = (String) param;
                } else {
                    facebookFriends = null;
                }

                try {
                    JSONObject response = new JSONObject(facebookFriends);
                    JSONArray fbFriendsListData = response.optJSONArray("data");
                    if (fbFriendsListData != null) {
                        for (int i = 0; i < fbFriendsListData.length(); ++i) {
                            JSONObject friendData = (JSONObject) fbFriendsListData.get(i);
                            // optString returns an empty string for a missing key, so malformed
                            // entries still produce a contact instead of failing.
                            String name = friendData.optString("name");
                            String id = friendData.optString("id");
                            m_FBContacts.add(new MeetupsDataActivity.MeetupContact(name, id, MeetupsDataActivity.MeetupContact.ContactType.FaceBookContact));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                didLoadFBContacts();
            }
        });
    }

    /**
     * Adds eleven generated entries (i from 0 to 10 inclusive) to each list via
     * MeetupContact.create, using Integer values for FB and Float values for phone.
     */
    private void mocValues() {
        for(int i=0; i<= 10; i++){
            m_FBContacts.add(MeetupsDataActivity.MeetupContact.create(Integer.valueOf(i)));
            m_PhoneContacts.add(MeetupsDataActivity.MeetupContact.create(Float.valueOf(i)));
        }

        CyneTorLog.d(this, "contacts: " + m_FBContacts);
    }

    /**
     * Lowers the FB flag and builds the list if the phonebook has also finished.
     */
    protected void didLoadFBContacts() {
        m_LoadingFromFB = false;
        manageProgressVisibility();
        updateContent();
    }
    //endregion

    //region Create Meetup Process

    private void validateCreatorName() {
        if(m_CreatorName != null && !m_CreatorName.isEmpty()){
            createMeetingWithCreatorName();
        } else {
            showCreatorAler();
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through OK or Cancel.
     */
    private void showCreatorAler(){
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        final EditText nameInput = new EditText(getContext());

        final String title = getContext().getResources().getString(R.string.app_name);
        alert.setTitle(title);
        alert.setCancelable(false);

        LinearLayout container=new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        container.addView(nameInput);

        nameInput.setHint("Your name");

        final String message = "Please enter your name.";
        alert.setMessage(message);

        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(container);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.Alert.sendAnalytics(dialog, whichButton, message);

                Editable mailValue = nameInput.getText();
                // A null Editable becomes an empty string, which validateCreatorName treats as no
                // name and prompts again.
                m_CreatorName = mailValue != null ? mailValue.toString() : "";
                validateCreatorName();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }




    /**
     * Returns early while a request is pending. The body has organizer_name, poi_id and friends
     * holding phone_numbers and facebook_ids arrays, with the selected contacts split by type.
     * Contacts of any other type are dropped, and null entries are skipped.
     */
    protected void createMeetingWithCreatorName() {
        if(m_CreateMeetUpRequest != null)return;
        // Calls the boolean overload directly, because the no-argument form looks only at the
        // contact-loading flags.
        manageProgressVisibility(true);
        JSONObject httpPostBody = null;
        try {
            JSONArray phoneList = new JSONArray();
            JSONArray fbList = new JSONArray();
            if(m_SelectedContacts != null && !m_SelectedContacts.isEmpty()){
                for (MeetupsDataActivity.MeetupContact contact : m_SelectedContacts) {
                    if(contact == null)continue;
                    // type 0: Facebook id, type 1: phone number
                    switch (contact.type){
                        case MeetupsDataActivity.MeetupContact.ContactType.FaceBookContact:
                            fbList.put(contact.contact);
                            break;
                        case MeetupsDataActivity.MeetupContact.ContactType.PhoneContact:
                            phoneList.put(contact.contact);
                            break;
                    }
                }
            }
            JSONObject friends = new JSONObject();
            friends.put("phone_numbers", phoneList);
            friends.put("facebook_ids", fbList);
            httpPostBody = new JSONObject().put("organizer_name", m_CreatorName);
            httpPostBody.put("friends", friends);
            httpPostBody.put("poi_id", m_SelectedPOIId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CyneTorLog.d("outhCanopy", httpPostBody.toString());
        User userRef = User.getInstance();
        String apiUserHost = Environments.getInstance().getEnvironment().getSecureUserHost();
        String urlString = apiUserHost + "api/v2/meetup";
        m_CreateMeetUpRequest = new Http.JsonRequest(Request.Method.POST,
                urlString,
                httpPostBody.toString(),
                userRef.getUserAuthProvider(),
                new Response.Listener<Http.ObjectQueryResponse>() {
                    @Override
                    public void onResponse(Http.ObjectQueryResponse response) {
                        // The field is cleared before handling the response, so a retry after a
                        // failure can start a new request.
                        m_CreateMeetUpRequest = null;
                        didCreateMeeting(response);
                    }
                });

        Requests.getInstance().getQueue().add(m_CreateMeetUpRequest);
        CyneTorLog.d("Meetup Body", httpPostBody.toString());
        CyneTorLog.d("Meetup url", urlString);
    }

    /**
     * Hides the progress bar and treats 200 or 201 as success. On success it reads meetup_uuid
     * when a body is present, records the meetup locally with the POI and the selected contacts,
     * sends analytics, and closes the panel when the alert's OK is pressed. On any other code, the
     * error alert also closes the panel, since this panel is passed to it.
     */
    protected void didCreateMeeting(Http.ObjectQueryResponse response) {
        manageProgressVisibility(false);
        CyneTorLog.d("Meetup Response", response.getString());
        if(response != null && response.getResponseCode() == 200 || response.getResponseCode() == 201){
            String meetUpUuid = null;
            if(response.getObject() != null)
                meetUpUuid = response.getObject().optString("meetup_uuid");
            MeetupsDataActivity.MeetUp createdMeetUp = new MeetupsDataActivity.MeetUp(meetUpUuid, m_SelectedPOIId, selectedPOIName, m_SelectedContacts);
            MeetupsDataActivity.getInstance().addMeetUp(createdMeetUp);
            sendCreateMeetupAnalytics(m_SelectedContacts.size(), meetUpUuid, m_SelectedPOIId);
            Utils.Alert.showAlert(getContext(), getResources().getString(R.string.app_name), "The meetup is created successfully", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    closePanel();
                }
            });
        } else {
            showErrorAlert(this, "Sorry, unable to invite the selected contacts. Please check your connection.");
        }

    }
    //endregion

    //region - UI Controllers
    void manageProgressVisibility(){
        // Shows progress while either contact source is still loading.
        boolean progress = m_LoadingFromFB || m_LoadingFromPhone;
        manageProgressVisibility(progress);
    }

    /**
     * The list and the progress bar take opposite visibility, so the list is hidden while work is
     * in progress.
     */
    void manageProgressVisibility(boolean progress){
        m_ProgressBar.setVisibility(progress ? View.VISIBLE : View.INVISIBLE);
        m_ListView.setVisibility(progress ? View.INVISIBLE : View.VISIBLE);
    }
    //endregion

    //region Utils
    public static void showErrorAlert(Object panel, final String message) {
        Context context = null;
        ContentPanel contentPanel = null;
        if(panel instanceof ContentPanel){
            context = ((ContentPanel)panel).getContext();
            contentPanel = (ContentPanel)panel;
        } else if (panel instanceof Context){
            context = (Context)panel;
        }
        final ContentPanel closePanel = contentPanel;
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        final String title = context.getResources().getString(R.string.app_name);
        alert.setTitle(title);
        alert.setCancelable(false);

        LinearLayout container=new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        alert.setMessage(message);

        alert.setView(container);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.Alert.sendAnalytics(dialog, whichButton, message);
                dialog.cancel();
                if(closePanel != null)
                    closePanel.closePanel();
            }
        });
        alert.show();
    }

    /**
     * This panel is passed as the map's listener, so the chosen place comes back through
     * didSelectPOI.
     */
    private void openPOIPanel() {
        ContentPanel navPanel = new ExploreMapsPanel(getContext(), this);
        pushContentPanel(navPanel);
    }

    @Override
    public void didSelectPOI(Placemark poi) {
        popContentPanel();
        m_SelectedPOIId = poi.getKey().getId();
        selectedPOIName = poi.getName();
        CyneTorLog.d("POI", "SelectedPoi= " + m_SelectedPOIId);
        validateCreatorName();
    }



    //endregion

    //region - Analytics
    private static void sendCreateMeetupAnalytics(int guests, String meetUpId, String poiId){
        Analytics.getInstance().send(Analytics.Categories.EXPLORE, Analytics.Actions.MEETUP_SENT, new Analytics.Property[]{
                new Analytics.Property(Analytics.Properties.MEETUP_UUID, meetUpId),
                new Analytics.Property(Analytics.Properties.DESTINATION, poiId),
                new Analytics.Property(Analytics.Properties.GUEST, guests)
        });
    }
    /**
     * Records the invitee's decision as the accepted or rejected label, together with the meetup
     * and destination ids.
     */
    private static void sendAcceptMeetupAnalytics(String meetUpId, String poiId, boolean accepted){
        Analytics.getInstance().send(Analytics.Categories.EXPLORE, Analytics.Actions.MEETUP_RECEIVED, new Analytics.Property[]{
                new Analytics.Property(Analytics.Properties.MEETUP_UUID, meetUpId),
                new Analytics.Property(Analytics.Properties.DESTINATION, poiId),
                new Analytics.Property(Analytics.Properties.TICKET_RESPONSE_CODE, accepted ? Analytics.Properties.ACCEPTED.getLabel() : Analytics.Properties.REJECTED.getLabel()),
        });
    }



    //endregion

    // region -Utils Classes
    protected class LoadContactsTask extends AsyncTask<Object, Void, ArrayList<MeetupsDataActivity.MeetupContact>>{
        @Override
        protected ArrayList<MeetupsDataActivity.MeetupContact> doInBackground(Object... contexts) {
            Context currentContext = (Context)contexts[0];
            ArrayList<MeetupsDataActivity.MeetupContact> phoneNumber = new ArrayList<MeetupsDataActivity.MeetupContact>();
            Cursor phones = currentContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, null);
            while (phones.moveToNext())
            {
                String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumberStr=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if(name == null || phoneNumberStr == null)continue;
                phoneNumber.add(new MeetupsDataActivity.MeetupContact(name, phoneNumberStr, MeetupsDataActivity.MeetupContact.ContactType.PhoneContact));
            }
            phones.close();
            return phoneNumber;
        }

        @Override
        protected void onPostExecute(ArrayList<MeetupsDataActivity.MeetupContact> contacts) {
            didLoadPhoneContacts(contacts);
        }
    }

    /**
     * Row view that carries its contact, so a tap can update the selection set; it always uses a
     * content height of 60.
     */
    private static class MeetUpContactCheckListItem extends ListViewAdapter.CheckListViewItem {
        MeetupsDataActivity.MeetupContact m_Contact;

        public MeetUpContactCheckListItem(Context context, View.OnClickListener listenr) {
            super(context, listenr);
        }

        public MeetupsDataActivity.MeetupContact getContact(){
            return m_Contact;
        }

        public boolean isChecked(){
            return m_Checked;
        }

        /**
         * Rows are recycled, so every bind replaces the held contact with the one from the new
         * Item.
         */
        @Override
        public void update(ListViewAdapter.BaseDataType o){
            super.update(o);
            if (o instanceof Item) {
                m_Contact = ((Item) o).getContact();
            }
            m_ContentHeight = 60;
        }

        /**
         * Row data: the text and check state, plus the contact that onClick puts into the
         * selection.
         */
        public static class Item extends ListViewAdapter.CheckListViewItem.Item {
            MeetupsDataActivity.MeetupContact m_Contact;
            public Item(String text, boolean checked, MeetupsDataActivity.MeetupContact contact) {
                super(text, checked);
                m_Contact = contact;
            }

            public MeetupsDataActivity.MeetupContact getContact(){
                return m_Contact;
            }

            /**
             * Leaves the contact null; if such a row is selected, createMeetingWithCreatorName
             * skips it.
             */
            public Item(String text, boolean checked) {
                super(text, checked);
            }

            @Override
            public ListViewAdapter.ListItemView create(Context context, View.OnClickListener l) {
                return new MeetUpContactCheckListItem(context,l);
            }

            @Override
            public int getType() {
                return 11;
            }
        }
    }
    //endregion


    //region - Accept Invitations
    public static ContentPanel createInitialMeetUpAcceptPanel(final Context context, final Object param) {
        return MeetupAcceptPanel.createInstance(context, null, new MeetupAcceptPanel.Listener() {
            @Override
            public void onResult(final MeetupAcceptPanel createPanel, boolean isOk) {
                try {
                    String poiId = ((JSONObject) param).getString("poi_id");
                    final String meetUpId = ((JSONObject) param).getString("meetup_uuid");
                    if (isOk) {
                        sendAcceptMeetupAnalytics(meetUpId, poiId,true);
                        JSONObject param1 = new JSONObject();
                        param1.put("destination_poi_id", poiId);
                        param1.put("source_type", ExploreStadiumNavigatePanel.NavigationQuery.Placemark);

                        ExploreStadiumNavigatePanel navPanel = ExploreStadiumNavigatePanel.create(context, param1);
                        ExploreStadiumNavigatePanel.Listener listener = new ExploreStadiumNavigatePanel.Listener() {
                            @Override
                            public void didNavigtion() {
                            }

                            @Override
                            public void onArrivalTimeCalculated(int timeArrive) {
                                // A positive arrival time is sent as a string; otherwise null goes
                                // on to sendAcceptMeetupRequest.
                                sendAcceptMeetupRequest(context, meetUpId, timeArrive > 0 ? String.valueOf(timeArrive) : null);
                            }
                        };
                        navPanel.setListener(listener);
                        // Reset right before the panel is shown, so this invitation's first
                        // arrival-time callback is the one that sends.
                        MeetUpContactsPanel.m_AcceptRequestSent = false;
                        ContentPanelStack stack = createPanel.getContentPanelStack();
                        stack.pushAfter(navPanel, stack.getRootPanel());
                    } else {
                        sendAcceptMeetupAnalytics(meetUpId, poiId,false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Returns null unless param is a JSONObject with both poi_id and meetup_uuid; otherwise it
     * delegates to the String overload.
     */
    public static ContentPanel acceptMeetup(final Context context, Object param){
        ContentPanel contentPanel = null;
        if(param != null && param instanceof JSONObject){
            try {
                String poiId = ((JSONObject)param).getString("poi_id");
                String meetUpId = ((JSONObject)param).getString("meetup_uuid");
                CyneTorLog.d("Meetup Acepted", "param meetupId" + meetUpId + " poiId = " + poiId);
                return acceptMeetup(context, meetUpId, poiId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentPanel;

    }

    /**
     * Builds and returns a navigation panel to the POI without pushing it; the caller decides
     * where to show it. Its first arrival-time callback sends the accept request.
     */
    public static ContentPanel acceptMeetup(final Context currentContext, final String meetUpId, final String poiId){
        JSONObject param1 = new JSONObject();
        try {
            param1.put("destination_poi_id", poiId);
            param1.put("source_type", ExploreStadiumNavigatePanel.NavigationQuery.Placemark);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Context context = currentContext;
        ExploreStadiumNavigatePanel navPanel = ExploreStadiumNavigatePanel.create(context, param1);
        ExploreStadiumNavigatePanel.Listener listener = new ExploreStadiumNavigatePanel.Listener() {
            @Override
            public void didNavigtion() {
            }

            @Override
            public void onArrivalTimeCalculated(int timeArrive) {
                sendAcceptMeetupRequest(context, meetUpId, timeArrive > 0 ? String.valueOf(timeArrive) : null);
            }
        };
        navPanel.setListener(listener);
        MeetUpContactsPanel.m_AcceptRequestSent = false;
        return navPanel;
    }

    private static void sendAcceptMeetupRequest(final Context context, String meetUpId, String timeToArriveString){
        // Only the first call after a reset sends, even though arrival times may be calculated
        // repeatedly.
        if(MeetUpContactsPanel.m_AcceptRequestSent)return;
        MeetUpContactsPanel.m_AcceptRequestSent = true;
        JSONObject httpPostBody = new JSONObject();
        try {
            httpPostBody.put("meetup_uuid", meetUpId);
            // With org.json, putting a null value removes the key, so time_to_poi is left out when
            // no positive time was known.
            httpPostBody.put("time_to_poi", timeToArriveString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        User userRef = User.getInstance();
        String apiUserHost = Environments.getInstance().getEnvironment().getSecureUserHost();
        String urlString = apiUserHost + "api/v2/meetup/accept";
        CyneTorLog.d("MeetupAccept ", urlString.toString());
        Request<Http.ObjectQueryResponse> m_CreateMeetUpRequest = new Http.JsonRequest(Request.Method.POST,
                urlString,
                httpPostBody.toString(),
                userRef.getUserAuthProvider(),
                new Response.Listener<Http.ObjectQueryResponse>() {
                    @Override
                    public void onResponse(Http.ObjectQueryResponse response) {
                        didAcceptMeetup(context, response);
                    }
                });

        Requests.getInstance().getQueue().add(m_CreateMeetUpRequest);
        CyneTorLog.d("MeetupAccept Body", httpPostBody.toString());
    }

    /**
     * Here only 200 counts as success. Failure shows the error alert with a bare Context, so no
     * panel is closed.
     */
    private static void didAcceptMeetup(Context currentContext, Http.ObjectQueryResponse response) {
        CyneTorLog.d("Meetup Response", response.toString());
        if(response != null && response.getResponseCode() == 200){
            Utils.Alert.showAlert(currentContext, currentContext.getResources().getString(R.string.app_name), "You accepted the meetup invitation.");
        } else {
            showErrorAlert(currentContext, "Unable to accept the meetup request. Please check your internet connection.");
        }
    }

    //endregion
}
