/*
 * Lets a fan compose an incident report as one SMS of at most 160 characters and hand it to the
 * device's messaging app. Four spinners pick the report type plus a section, row and seat. The
 * seat choices cascade from the seat manifest database: choosing a section rebuilds the rows, and
 * choosing a row rebuilds the seats. The profile's saved section, row and seat seed the first
 * selections. Every selection or text edit reformats the whole message, which resizes the memo
 * length filter and updates a remaining-characters counter, and the send button checks the final
 * length before launching the SMS intent.
 */
package com.cyromex.attstadium.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyromex.attstadium.android.R;
import com.weltazo.dallas.userprofile.SeatManifestDatabase;
import com.weltazo.dallas.userprofile.UserProfileEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportIncidentFragment extends Fragment implements View.OnClickListener {
    /**
     * Upper bound for the whole formatted message, prefix plus memo; both the input filter and the
     * send check measure against it.
     */
    private static final int MAX_MESSAGE_CHARACTER_COUNT = 160;

    /**
     * Opened in onActivityCreated and closed in onDestroy; every spinner rebuild queries it.
     */
    private SeatManifestDatabase mSeatDatabase;

    private Spinner mSectionSpinner;
    private Spinner mRowSpinner;
    private Spinner mSeatSpinner;
    private Spinner mTypeSpinner;
    private EditText mIncidentTextView;
    private TextView mCharacterCounter;

    /**
     * Last chosen section, row and seat, seeded from the user profile and overwritten by the
     * spinner listeners; the row and seat builders read them to restore a selection after their
     * lists are replaced.
     */
    private String mCurrentSection;
    private String mCurrentRow;
    private String mCurrentSeat;
    private UserProfileEntity mUserProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_incident, container, false);

        mSectionSpinner = (Spinner) view.findViewById(R.id.input_section);
        mRowSpinner = (Spinner) view.findViewById(R.id.input_row);
        mSeatSpinner = (Spinner) view.findViewById(R.id.input_seat);
        mTypeSpinner = (Spinner) view.findViewById(R.id.input_type);
        mIncidentTextView = (EditText) view.findViewById(R.id.input_incident);
        mCharacterCounter = (TextView) view.findViewById(R.id.tv_character_count);

        // The fragment itself handles the send button, and onClick dispatches on the view id.
        view.findViewById(R.id.btn_send).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created only if absent, so a repeated onActivityCreated on the same instance reuses the
        // open database.
        if (mSeatDatabase == null) {
            mSeatDatabase = new SeatManifestDatabase(getActivity());
        }
        mUserProfile = UserProfileEntity.getInstance(getActivity());

        mCurrentSection = mUserProfile.getSection();
        mCurrentRow = mUserProfile.getRow();
        mCurrentSeat = mUserProfile.getSeat();
        // Each keystroke reformats the full message, so the counter reflects the fixed prefix plus
        // the typed memo.
        mIncidentTextView.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Do nothing, irrelevant.
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        updateCharacterCount();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Do nothing, irrelevant.
                    }
                }
        );

        // The spinners must be populated before the first count, because updateCharacterCount
        // reads the selected item of all four.
        setupSpinners();
        updateCharacterCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the open in onActivityCreated.
        mSeatDatabase.close();
    }

    /**
     * Runs after any spinner change: the prefix length depends on the chosen strings, so the memo
     * limit and the counter both need recomputing.
     */
    private void updateLimits() {
        updateCharacterLimits();
        updateCharacterCount();
    }

    private void updateCharacterLimits() {
        // Formats with an empty memo to measure the fixed prefix; for example, a 40-character
        // prefix leaves a filter of 160 - 40 = 120 memo characters.
        String message = getSMSMessage((String) mTypeSpinner.getSelectedItem(),
                (String) mSectionSpinner.getSelectedItem(),
                (String) mRowSpinner.getSelectedItem(),
                (String) mSeatSpinner.getSelectedItem(),
                "");
        int maxLength = MAX_MESSAGE_CHARACTER_COUNT - message.length();
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        // A new filter only constrains later edits and does not trim text already typed, so a
        // longer prefix can push the total past the limit; initiateSend catches that case.
        mIncidentTextView.setFilters(fArray);
    }

    private void updateCharacterCount() {
        String message = getSMSMessage((String) mTypeSpinner.getSelectedItem(),
                (String) mSectionSpinner.getSelectedItem(),
                (String) mRowSpinner.getSelectedItem(),
                (String) mSeatSpinner.getSelectedItem(),
                mIncidentTextView.getText().toString());
        int charCount = message.length();
		// Shows characters left; this goes negative when existing text plus a lengthened prefix
		// exceeds 160.
		mCharacterCounter.setText(String.valueOf(MAX_MESSAGE_CHARACTER_COUNT - charCount));
    }

    private void setupSpinners() {
        // Listeners are attached before any adapter is set, so the handlers are in place for
        // selection events raised while the lists are filled.
        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                updateLimits();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Not implemented.
            }
        });

        mSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Records the section, then cascades: rebuilding rows also rebuilds seats, and
                // only afterwards is the prefix remeasured.
                mCurrentSection = (String) adapterView.getItemAtPosition(position);
                setupRowSpinner(mCurrentSection);
                updateLimits();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Not implemented.
            }
        });

        mRowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mCurrentRow = (String) adapterView.getItemAtPosition(position);
                // Rebuilds the seats for the row picked here, using the stored section.
                setupSeatSpinner(mCurrentSection, mCurrentRow);
                updateLimits();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Not implemented.
            }
        });

        mSeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mCurrentSeat = (String) adapterView.getItemAtPosition(position);
                updateLimits();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Not implemented.
            }
        });

        // Type is filled first so it has an item when the section cascade measures the message;
        // the section builder chains into rows and seats.
        setupTypeSpinner();
        setupSectionSpinner();
    }

    private void setupTypeSpinner() {
        ArrayList<String> types = new ArrayList<>();
        // Types come from a fixed string-array resource, not from the database.
        Collections.addAll(types, getResources().getStringArray(R.array.report_message_types));

        final ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, types);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(typeAdapter);
    }

    private void setupSectionSpinner() {
        // An empty saved section falls back to the first database section, and get(0) throws when
        // the database returns none.
        String currentSection = mCurrentSection;
        List<String> sectionsList = new ArrayList<>(mSeatDatabase.getSections());
        int index;

        if (currentSection.equals("")) {
            currentSection= sectionsList.get(0);
        }

        ArrayAdapter<String> sectionAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, sectionsList);
        sectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSectionSpinner.setAdapter(sectionAdapter);

        // A saved section missing from the list selects index 0; for example, "120" in
        // ["101","120","130"] selects index 1.
        index = sectionsList.indexOf(currentSection) >= 0
                ? sectionsList.indexOf(currentSection)
                : 0;
        mSectionSpinner.setSelection(index);

        // Passes the item actually shown rather than mCurrentSection, so the rows match the
        // displayed section even after a fallback to index 0.
        setupRowSpinner((String) mSectionSpinner.getSelectedItem());
    }

    private void setupRowSpinner(String currentSection) {
        // Restores mCurrentRow within the given section; a saved row not present among this
        // section's rows falls back to index 0.
        String currentRow = mCurrentRow;
        List<String> rowsList = new ArrayList<>(mSeatDatabase.getRows(currentSection));
        int index;

        if (currentRow.equals("")) {
            currentRow = rowsList.get(0);
        }

        ArrayAdapter<String> rowAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, rowsList);
        rowAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRowSpinner.setAdapter(rowAdapter);

        index = rowsList.indexOf(currentRow) >= 0
                ? rowsList.indexOf(currentRow)
                : 0;
        mRowSpinner.setSelection(index);

        // Chains into the seat list using the row now shown.
        setupSeatSpinner(currentSection, (String) mRowSpinner.getSelectedItem());
    }

    private void setupSeatSpinner(String currentSection, String currentRow) {
        // Same fallback rules as rows: an empty saved seat picks the first seat, and a seat
        // missing from this row's list picks index 0.
        String currentSeat = mCurrentSeat;
        List<String> seatsList = new ArrayList<>(mSeatDatabase.getSeats(currentSection, currentRow));
        int index;

        if (currentSeat.equals("")) {
            currentSeat = seatsList.get(0);
        }

        ArrayAdapter<String> seatAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, seatsList);
        seatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSeatSpinner.setAdapter(seatAdapter);

        index = seatsList.indexOf(currentSeat) >= 0
                ? seatsList.indexOf(currentSeat)
                : 0;
        mSeatSpinner.setSelection(index);
    }

    private void initiateSend() {
        // Reads every field at send time instead of the stored selections, so the message matches
        // what is displayed.
        String type = (String) mTypeSpinner.getSelectedItem();
		String section = (String) mSectionSpinner.getSelectedItem();
		String row = (String) mRowSpinner.getSelectedItem();
		String seat = (String) mSeatSpinner.getSelectedItem();
		String message = mIncidentTextView.getText().toString();
        String smsMessage = getSMSMessage(type, section, row, seat, message);
        // Final guard, because the input filter alone cannot bound the total when text was typed
        // under a shorter prefix.
        if (smsMessage.length() <= MAX_MESSAGE_CHARACTER_COUNT) {
            reportIncident(smsMessage);
        } else {
            Toast.makeText(getActivity(), R.string.report_message_exceeds_length, Toast.LENGTH_LONG).show();
        }
    }

    private String getSMSMessage(String type, String section, String row, String seat, String memo) {
        // The format resource receives five arguments in the order type, section, row, seat, memo;
        // its layout sets the prefix length that every limit subtracts.
        return String.format(getString(R.string.report_message_format), type, section, row, seat, memo);
    }

    private void reportIncident(String message) {
        String shortCode = getString(R.string.report_message_short_code);
        // ACTION_VIEW on an sms: URI opens a messaging app addressed to the short code with the
        // text prefilled through sms_body; sending still happens there.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", shortCode, null));
        sendIntent.putExtra("sms_body", message);
        startActivity(sendIntent);
    }

    @Override
    public void onClick(View view) {
        // Only the send button is registered with this listener.
        switch(view.getId()) {
            case R.id.btn_send:
                initiateSend();
                break;
        }
    }

    /** Factory Method for instantiating a new fragment. */
    public static ReportIncidentFragment newInstance() {
        ReportIncidentFragment reportIncidentFragment = new ReportIncidentFragment();
        return reportIncidentFragment;
    }

}
