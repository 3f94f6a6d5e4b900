/*
 * Lets the user pick a seat (section, row, seat) from a local seat manifest and, in promo mode,
 * also enter personal details and a date of birth, keeping everything in the shared profile
 * entity. onCreate reads the intent extras, hides the personal-details views when not in promo
 * mode, opens the manifest database, binds the views and then fills them from the profile. A
 * section picked in a separate list activity comes back through onActivityResult, which refills
 * the row and seat lists. On save, seat-only mode stores the seat and closes; promo mode
 * validates, stores, and then either shows an under-18 dialog or posts the profile as JSON in a
 * background task whose result dialog reports back through onOkClick.
 */
package com.weltazo.dallas.userprofile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weltazo.dallas.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragmentActivity extends FragmentActivity
	implements DatePickerFragment.OnDobSetListener, UserProfilePostDialogueFragment.onOkClickListener
	{
	private static final String LOG_TAG = UserProfileFragmentActivity.class.getSimpleName();

	/**
	 * The date of birth is shown, parsed and stored as text in this locale's long date style, so
	 * every parse below only works on strings produced by this same format.
	 */
	public static final DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG);
	public static final String IS_PROMO = "isPromo";
	public static final String GAME_NUMBER = "gameNumber";
	public static final String GAME_DATE = "gameDate";
	
	private EditText firstName;
	private EditText lastName;
	private EditText phoneNumber;
	private EditText zipCode;
	private EditText email;
	private Button dobButton;
	private Button sectionButton;
	private Spinner rowSpinner;
	private Spinner seatSpinner;
	
	private boolean isPromo = false;
	private String gameNumber = "";
	private String gameDate = "";
	
	/**
	 * Holds the saved profile; it is read when the screen opens and written by the save methods.
	 */
	private UserProfileEntity userProfile;
	private SeatManifestDatabase seatDatabase;
	
	/**
	 * Mirrors the date-of-birth button text and holds the hint string until a date is chosen,
	 * which is what validateDob tests for; it is only set in promo mode.
	 */
	private String dateOfBirth;
	ArrayAdapter<String> sectionAdapter;
	ArrayAdapter<String> rowAdapter;
	ArrayAdapter<String> seatAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		userProfile = UserProfileEntity.getInstance(this);

		setContentView(R.layout.user_profile_activity);
		
		Bundle extras = getIntent().getExtras();
			
		if (extras != null) {
			isPromo = extras.getBoolean(IS_PROMO, false);
			
			// The game date is read only for promos; null becomes empty so the posted JSON always
			// gets a string.
			if (isPromo){
				gameDate =  extras.getString(GAME_DATE);
				
				if (gameDate == null) {
					gameDate = "";
				}
			}
			
			gameNumber = extras.getString(GAME_NUMBER);
			
			if (gameNumber == null) {
				gameNumber = "";
			}
		}
		
		// Seat-only mode hides the profile and terms views and clears any game number passed in.
		if (isPromo == false) {
			TextView instructions = (TextView) findViewById(R.id.instructions);
			instructions.setText(R.string.seating_instructions);
			
			View userProfile = findViewById(R.id.user_profile);
			userProfile.setVisibility(View.GONE);
			
			View termsAndConditions = findViewById(R.id.terms_and_conditions);
			termsAndConditions.setVisibility(View.GONE);
			
			gameNumber = "";
		}
		
		// Opened here and closed both in exitActivity and in onDestroy.
		seatDatabase = new SeatManifestDatabase(this);
		
		// getFields must run first because updateFieldsWithExistingUserInformation writes into the
		// views it binds; outside promo mode the personal-detail fields stay null and are only
		// touched behind isPromo checks.
		getFields();
		updateFieldsWithExistingUserInformation();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		seatDatabase.close();
	}
	
	private void getFields(){
		if (isPromo) {
			firstName = (EditText) findViewById(R.id.first_name);
			lastName = (EditText) findViewById(R.id.last_name);
			phoneNumber = (EditText) findViewById(R.id.phone_number);
			zipCode = (EditText) findViewById(R.id.zip_code);
			email = (EditText) findViewById(R.id.email);
			dobButton = (Button) findViewById(R.id.dob);
		}

		sectionButton = (Button) findViewById(R.id.section);
		rowSpinner = (Spinner) findViewById(R.id.row);
		seatSpinner = (Spinner) findViewById(R.id.seat);
	}
	
	private void updateFieldsWithExistingUserInformation(){
		if (isPromo){
			/* Update personal information fields */
			firstName.setText(userProfile.getFirstName());
			lastName.setText(userProfile.getLastName());
			phoneNumber.setText(userProfile.getPhoneNumber());
			zipCode.setText(userProfile.getZipCode());
			email.setText(userProfile.getEmail());
			
			// With no saved date the button shows the hint, so dateOfBirth equals the hint and
			// validation fails until a date is picked.
			if (userProfile.getDob().equals("")){
				dobButton.setText(R.string.date_of_birth_hint);
			} else {
				dobButton.setText(userProfile.getDob());
			}
			
			dateOfBirth = dobButton.getText().toString();
		}
		
		setupSeatSpinners();
	}
	
	/**
	 * Each level falls back to the first manifest entry when the saved value is absent, and rows
	 * and seats are looked up under the resolved section and row; an empty list from the database
	 * makes get(0) throw.
	 */
	private void setupSeatSpinners(){
		/* If saved section exists use it, otherwise pick first section in the manifest */
		String currentSection = userProfile.getSection();
		List<String> sectionsList = new ArrayList<String>(seatDatabase.getSections());
		if (!sectionsList.contains(currentSection)) {
			currentSection = sectionsList.get(0);
		}
		
		sectionButton.setText(currentSection);
		sectionButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProfileFragmentActivity.this,
						SectionsListActivity.class);
				// The request code 1 is what onActivityResult compares the result code against.
				intent.putExtra("initialSection", sectionButton.getText().toString());
				startActivityForResult(intent, 1);
			}
		});
		
		/* If saved row exists use it, otherwise pick first row in the manifest for saved/default section */
		String currentRow = userProfile.getRow();
		List<String> rowsList = new ArrayList<String>(seatDatabase.getRows(currentSection));
		if (!rowsList.contains(currentRow)) {
			currentRow = rowsList.get(0);
		}
		
		rowAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, rowsList);
		rowAdapter.setDropDownViewResource(R.layout.gray_list_item);
		rowSpinner.setAdapter(rowAdapter);
		
		/* If saved seat exists use it, otherwise pick first seat in the manifest for saved/default section and row */
		String currentSeat = userProfile.getSeat();
		List<String> seatsList =  new ArrayList<String>(seatDatabase.getSeats(currentSection, currentRow));
		if (!seatsList.contains(currentSeat)) {
			currentSeat = seatsList.get(0);
		}
		
		seatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, seatsList);
		seatAdapter.setDropDownViewResource(R.layout.gray_list_item);
		seatSpinner.setAdapter(seatAdapter);
		
		// A saved row or seat missing from the current manifest was replaced by the first one above.
		int indexOfRow = rowsList.indexOf(currentRow);
		rowSpinner.setSelection(indexOfRow);
		
		int indexOfSeat = seatsList.indexOf(currentSeat);
		seatSpinner.setSelection(indexOfSeat);
		
		// Attached after the initial selection is set; the listener ignores its first callback so
		// this selection survives.
		rowSpinner.setOnItemSelectedListener(rowSelected);
	}
	
	public void showDatePickerDialog(View v){
		DialogFragment datePicker = new DatePickerFragment();
		Bundle arguments = new Bundle();
		
		// The hint text does not parse, so the ParseException branch leaves the arguments unset
		// and the picker opens with no preset date.
		if (!dateOfBirth.equals("")) {
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateFormat.parse(dateOfBirth));
				
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				
				arguments.putInt("year", year);
				arguments.putInt("month", month);
				arguments.putInt("day", day);
				datePicker.setArguments(arguments);
			} catch (ParseException e) {
				Log.e("test", "Corrupt birthdate, setting default to today");
			}
		}
		
		datePicker.show(getSupportFragmentManager(), "datePicker");
	}
	
	@Override
	public void OnDobSet(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Month is zero-based, matching the values put into the picker arguments from
		// Calendar.MONTH.
		calendar.set(year, month, day);
		
		// Formatting with dateFormat keeps the text parseable by isUnder18 and by the post task.
		dateOfBirth = dateFormat.format(calendar.getTime());
		dobButton.setText(dateOfBirth);
	}
	
	/**
	 * In promo mode the seat and personal data are saved locally before the age check, so an
	 * under-18 user's data is still stored but never posted.
	 */
	public void onSaveAndCloseClick(View v){
		if (isPromo) {
			if (!validateUserInformation()){
				Toast.makeText(this, "Please fill in all fields.", Toast.LENGTH_SHORT).show();
			}
			else {
					saveSeatInformation();
					saveUserInformation();
					userProfile.setLastUpdate();
					// An under-18 user gets a dialog instead of the post, and the activity stays
					// open.
					if (isUnder18()) {
						Under18DialogueFragment under18 = new Under18DialogueFragment();
						under18.show(getSupportFragmentManager(), "under18");
					} else {
						// A new task per click, since an AsyncTask instance can only be executed
						// once.
						UserProfilePostAsyncTask postUserProfile = new UserProfilePostAsyncTask();
						postUserProfile.execute();
					}
			}
		}
		else {
			saveSeatInformation();
			userProfile.setLastUpdate();
			exitActivity();
		}
	}
	
	/**
	 * Closes the database before finishing; onDestroy then closes it a second time.
	 */
	private void exitActivity(){
		seatDatabase.close();
		finish();
	}
	
	public void onTermsAndConditionsClick(View v){
		DialogFragment termsAndConditions = new TermsAndConditionsDialogueFragment();
		termsAndConditions.show(getSupportFragmentManager(), "termsAndConditions");
	}
	
	/**
	 * Short-circuits at the first empty field, and only emptiness is checked, not format.
	 */
	private boolean validateUserInformation(){
		return validateFirstNameEditText() &&
				validateLastNameEditText() &&
				validatePhoneNumber() &&
				validateZipCode() &&
				validateEmail() &&
				validateDob();
	}
	
	private boolean validateFirstNameEditText(){
		return (!(firstName.getText().toString().equals("")));
	}
	
	private boolean validateLastNameEditText(){
		return (!(lastName.getText().toString().equals("")));
	}
	
	private boolean validatePhoneNumber(){
		return (!(phoneNumber.getText().toString().equals("")));
	}
	
	private boolean validateZipCode(){
		return (!(zipCode.getText().toString().equals("")));
	}
	
	private boolean validateEmail(){
		return (!(email.getText().toString().equals("")));
	}
	
	private boolean validateDob(){
		return (!(dateOfBirth.equals(getString(R.string.date_of_birth_hint))));
	}
	
	private void saveUserInformation() {
		userProfile.setFirstName(firstName.getText().toString());
		userProfile.setLastName(lastName.getText().toString());
		userProfile.setPhoneNumber(phoneNumber.getText().toString());
		userProfile.setZipCode(zipCode.getText().toString());
		userProfile.setEmail(email.getText().toString());
		// Taken from the button text, which always matches dateOfBirth after OnDobSet.
		userProfile.setDob(dobButton.getText().toString());
	}
	
	private void saveSeatInformation() {
		userProfile.setSection(sectionButton.getText().toString());
		userProfile.setRow(rowSpinner.getSelectedItem().toString());
		userProfile.setSeat(seatSpinner.getSelectedItem().toString());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		
		// Locks the screen to portrait after any configuration change reaches this method.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
	}
	
	/**
	 * Age is the year difference, reduced by one when this year's birthday is still ahead; e.g. a
	 * birth year 18 years back with the birthday not yet reached gives 18, then 17, so it returns
	 * true.
	 */
	private boolean isUnder18(){
		Calendar today = Calendar.getInstance();
		Calendar cDateOfBirth = Calendar.getInstance();
		Date date;
		
		try {
			date = dateFormat.parse(dateOfBirth);
		} catch (ParseException e) {
			Log.e(LOG_TAG, "Failed to parse the date, defaulting to now");
			// An unparseable date becomes now, giving age 0, so the user counts as under 18.
			date = new Date();
		} 
		
		cDateOfBirth.setTime(date);
		
		int age = today.get(Calendar.YEAR) - cDateOfBirth.get(Calendar.YEAR);
		
		// Moves the birth date forward by the computed age to get this year's birthday for the
		// comparison below.
		cDateOfBirth.add(Calendar.YEAR, age);
		
		if (today.before(cDateOfBirth)) {
			age--;
		}
		
		return age < 18;
	}
	
	/**
	 * Shows a loading dialog, builds JSON from the saved profile on a background thread, posts it
	 * and returns the HTTP status, then replaces the loading dialog with a success or failure
	 * dialog.
	 */
	private class UserProfilePostAsyncTask extends AsyncTask<Void, Void, Integer> {
		
		private static final String URI = "https://apps.example/appapi/promo";
		private static final int HTTP_OK = 200;
		
		/**
		 * Compact year-month-day form used only for the posted date of birth.
		 */
		private final SimpleDateFormat postDateFormat = new SimpleDateFormat("yyyyMMdd"); 
		private final HttpPost request = new HttpPost(URI);
		private final JSONObject jsonParams = new JSONObject();
		
		/**
		 * Replaced in onPostExecute with a fresh dialog carrying the result arguments.
		 */
		private UserProfilePostDialogueFragment dialogueFragment = new UserProfilePostDialogueFragment();

		@Override
		protected void onPreExecute() {
			Bundle arguments = new Bundle();
			arguments.putInt(UserProfilePostDialogueFragment.MESSAGE, R.string.posting_data);
			arguments.putBoolean(UserProfilePostDialogueFragment.SHOW_LOADING, true);
			dialogueFragment.setArguments(arguments);
			dialogueFragment.show(getSupportFragmentManager(), "postDialogue");
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Reads the profile rather than the views, so saveUserInformation must run before
				// execute.
				jsonParams.put("userUuid", userProfile.getUuid());
				jsonParams.put("userFirstName", userProfile.getFirstName());
				jsonParams.put("userLastName", userProfile.getLastName());
				jsonParams.put("userPhoneNumber", userProfile.getPhoneNumber());
				jsonParams.put("userZipCode", userProfile.getZipCode());
				jsonParams.put("userEmail", userProfile.getEmail());
				jsonParams.put("userSection", userProfile.getSection());
				jsonParams.put("userRow", userProfile.getRow());
				jsonParams.put("userSeat", userProfile.getSeat());
				// Empty when not promo or when the intent carried no game date.
				jsonParams.put("userGameDate", gameDate);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			Date date;
			try {
				// Re-parses the stored long-format date to reformat it; a parse failure sends
				// today's date.
				date = dateFormat.parse(userProfile.getDob());
			} catch (ParseException e) {
				Log.e(LOG_TAG, "Failed to parse date of birth, defaulting to today");
				date = new Date();
				
			}
			
			String postDob = postDateFormat.format(date);
			
			try {
				jsonParams.put("userDob", postDob);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				// Returns the HTTP status; any IO or protocol error falls through to -1, which
				// onPostExecute treats as failure.
				return sendRequest();
			} catch (ClientProtocolException e) {
				Log.d(LOG_TAG, "Failed to post user data: " + e.getStackTrace());
			} catch (IOException e) {
				Log.d(LOG_TAG, "Failed to post user data: " + e.getStackTrace());
			}
			
			return -1;
		}
		
		private int sendRequest() throws ClientProtocolException, IOException{
			StringEntity se = new StringEntity(jsonParams.toString());
			Log.d(LOG_TAG, "Json string: " + jsonParams.toString());
			request.setEntity(se);
			request.setHeader("Content-Type", "application/json");

			// A new client per request; the finally block shuts its connections down whether
			// execute returns or throws.
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(request);
				Log.d(LOG_TAG, "Response reason: " + response.getStatusLine().getReasonPhrase());
				return response.getStatusLine().getStatusCode();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		
		@Override
		protected void onPostExecute(Integer result){
			Log.d(LOG_TAG, "Result from Post: " + result);
			
			// A 200 status gives the "exit" action that closes the activity, anything else gives
			// "return", which onOkClick ignores, leaving the user on the form to retry.
			dialogueFragment.dismiss();
			dialogueFragment = new UserProfilePostDialogueFragment();
			Bundle arguments = new Bundle();
			
			if (result == HTTP_OK) {
				arguments.putInt(UserProfilePostDialogueFragment.MESSAGE, R.string.succeeded_to_post_data);
				arguments.putString(UserProfilePostDialogueFragment.CLICK_ACTION, "exit");
			} else {
				arguments.putInt(UserProfilePostDialogueFragment.MESSAGE, R.string.failed_to_post_data);
				arguments.putString(UserProfilePostDialogueFragment.CLICK_ACTION, "return");
			}
			
			dialogueFragment.setArguments(arguments);
			dialogueFragment.show(getSupportFragmentManager(), "postDialogue");
		}
		
	}

	@Override
	public void onOkClick(String action) {
		// Any action other than "exit" leaves the activity open, with the dialog already
		// dismissed.
		if (action.equals("exit")) {
			exitActivity();
		}
	}
	
	AdapterView.OnItemSelectedListener sectionSelected =
		new AdapterView.OnItemSelectedListener(){
			private boolean first = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, 
					View view, int position, long id) {
				if (first){
					first = false;
					return;
				}

				String section = (String) parent.getItemAtPosition(position);
				rowAdapter.clear();
				List<String> rows = seatDatabase.getRows(section);
				for (String row : rows) {
					rowAdapter.add(row);
					}
				rowSpinner.setAdapter(rowAdapter);
				
				seatAdapter.clear();
				for (String seat : seatDatabase.getSeats(section, rows.get(0))) {
					seatAdapter.add(seat);
				}
				seatSpinner.setAdapter(seatAdapter);
				
				return;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
				return;}
	};

	/**
	 * Reloads the seat list for the chosen row within the section shown on the button.
	 */
	AdapterView.OnItemSelectedListener rowSelected = 
		new AdapterView.OnItemSelectedListener(){
			private boolean first = true;
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner reports its initial selection once; skipping it keeps the saved seat
				// chosen in setupSeatSpinners from being reset.
				if (first) {
					first = false;
					return;
				}
				
				String section = sectionButton.getText().toString();
				String row = (String) parent.getItemAtPosition(position);
				
				seatAdapter.clear();
				for (String seat : seatDatabase.getSeats(section, row)) {
					seatAdapter.add(seat);
				}
				
				// Setting the adapter again resets the seat selection to the first seat of the new
				// row.
				seatSpinner.setAdapter(seatAdapter);
				
				return;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				return;}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when the list activity returns a result code equal to this request code, 1.
		if (resultCode != RESULT_CANCELED && resultCode == requestCode) {
			String section = data.getExtras().getString("sectionResult");
			
			sectionButton.setText(section);
			
			rowAdapter.clear();
			List<String> rows = seatDatabase.getRows(section);
			for (String row : rows) {
				rowAdapter.add(row);
				}
			rowSpinner.setAdapter(rowAdapter);
			
			seatAdapter.clear();
			// Seats are loaded for the first row because the row spinner resets to its first item;
			// an empty row list makes get(0) throw.
			for (String seat : seatDatabase.getSeats(section, rows.get(0))) {
				seatAdapter.add(seat);
			}
			seatSpinner.setAdapter(seatAdapter);
		}
	}
}
