package com.weltazo.dallas.content;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltazo.dallas.R;
import com.weltazo.dallas.StadiumMapFragment;
import com.weltazo.dallas.WeltazoHostCallback;
import com.weltazo.dallas.utils.FontsUtil;
import com.weltazo.dallas.utils.OnBackPressedWF;
import com.weltazo.dallas.utils.TagToIcon;
import com.weltazo.wflibrary.content.WFContentProvider;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.content.WFTag;
import com.weltazo.wflibrary.directions.Measure;
import com.weltazo.wflibrary.main.Globals;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.map.MapState;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that creates a Fragment used for displaying a list of Facilities
 */
public class FacilityListFragment extends AmenitiesListFragment implements OnBackPressedWF {

  public static final String TAG = "tag";
  public static final String TAGS_LIST = "tags_list";
  public static final String FACILITY_LIST_TAG = "facility_list";
  public static final String CALCULATE_DISTANCE = "calculate_distance";
  public static final String FOOD_DRINKS_TAG = "foodAndDrink";

  private WFTag tag = null;
  private List<String> tags;
  private List<WFFacility> facilities;
  /**
   * Static and shared by every instance; onCreate overwrites it from the last location result. The
   * static ContentAdapter reads it to hide distances.
   */
  private static boolean isOutdoor = Globals.userState == MapState.OUTDOOR;
  private boolean calculateDistance;
  private ProgressBar dProgressBar;
  private ProgressBar fProgressBar;
  private TextView progressText;
  private ListView listView;
  private GetDistance getDistance;
  private boolean calculatedTheDistance = false;
  private Button findNearMe;

  // callback interface to the host activity
  private WeltazoHostCallback mHost;

  // creates an instance listing the food and drink facilities
  public static FacilityListFragment createFoodDrinksInstance() {
    Bundle data = new Bundle();
    ArrayList<String> tags = new ArrayList<String>();
    tags.add("food");
    tags.add("drink");
    data.putStringArrayList(TAGS_LIST, tags);
    FacilityListFragment fragment = new FacilityListFragment();
    fragment.setArguments(data);
    return fragment;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle data = getArguments();
    // Arguments are required. TAG takes precedence over TAGS_LIST; if both are missing, tag and
    // tags stay null and the whole venue is listed.
    if (data == null) {
      throw new Error("This activity must be launched with a tag");
    }
    if (data.containsKey(TAG)) {
      tag = (WFTag) data.getSerializable(TAG);
    } else if (data.containsKey(TAGS_LIST)) {
      tags = data.getStringArrayList(TAGS_LIST);
    }

    // A list whose first name is "Men's Restrooms" becomes a single tag lookup, so getListItems
    // takes the single-tag path.
    if ((tags != null) && (tags.size() > 0) && tags.get(0).equals("Men's Restrooms")) {
      tag = WFContentProvider.getTagWithName(tags.get(0));
    }

    isOutdoor = !ServiceProvider.getLocationProvider().getLastResult().isIndoor();

    // Distance calculation defaults to whether the smart locator is in use, unless the arguments
    // say otherwise.
    calculateDistance = data.getBoolean(CALCULATE_DISTANCE, ServiceProvider.isSmartLocatorUsed());

    // Keeps the starting choice. GetDistance later clears calculateDistance, but this flag stays
    // for the double-tap prompt.
    calculatedTheDistance = calculateDistance;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // fetching the super class's (This should be AmenitiesListFragment) view
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // fetching references to progress bars and Text Views
    dProgressBar = (ProgressBar) v.findViewById(R.id.calculate_distance_progress_bar);
    fProgressBar = (ProgressBar) v.findViewById(R.id.content_progress_bar);
    progressText = (TextView) v.findViewById(R.id.progress_number_text);

    // fetching reference for the Find Near Me button
    findNearMe = (Button) v.findViewById(R.id.find_near_me);
    FontsUtil.applyTypeface(findNearMe);

    FontsUtil.applyTypeface(progressText);

    // setting its visibility
    findNearMe.setVisibility(isOutdoor || !ServiceProvider.isSmartLocatorUsed() ? View.VISIBLE
        : View.GONE);

    // setting a listener on FindNearMe button
    findNearMe.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // setting the Mode of the host activity
        mHost.setMode(WeltazoHostCallback.Mode.FindNearMe);

        // Sends the single tag's name or a copy of the tag list. If neither is set, it sends an
        // empty list.
        ArrayList<String> tags = new ArrayList<String>();
        if (tag != null) { // if the tag is not null, then add it to the list of tags
          tags.add(tag.getName());
        } else {
          // if not, then it's the group of tags that was specified for this
          // instance
          if (FacilityListFragment.this.tags != null && !FacilityListFragment.this.tags.isEmpty()) {
            for (String tag : FacilityListFragment.this.tags) {
              tags.add(tag);
            }
          }
        }

        // adding the tags to the host activity
        mHost.setTags(tags);

        // The map fragment is configured before it is shown.
        StadiumMapFragment mapFragment = mHost.getMapFragment();
        mapFragment.setDestinationSelectorVisible(false);
        mapFragment.setShowDoubleTapInstructions(true);
        mHost.showMapFragment(mapFragment);
      }
    });
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Taken after super.onActivityCreated has set the adapter. setupLoader comes last because the
    // loader callbacks use listAdapter.
    listView = getListView();
    // invoking the super class's loader method
    setupLoader();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // instantiating the HostActivity which uses an interface to communicate with
    // the Fragment
    if (activity instanceof WeltazoHostCallback) {
      // The host must implement WeltazoHostCallback; any other activity throws here.
      mHost = (WeltazoHostCallback) activity;
    } else {
      throw new ClassCastException(activity.toString()
          + " must implemenet MyListFragment.OnItemSelectedListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // when the activity is detached, setting the host activity to null
    mHost = null;
  }

  @Override
  public void onListItemClicked(WFFacility item) {
    // Reuses an existing FacilityWebView if one is found, and gives it fresh arguments each time.
    // The double-tap prompt is asked for only when distances were not calculated at creation.
    Fragment fv =
        getActivity().getSupportFragmentManager().findFragmentByTag(FacilityWebView.TAG);
    if (fv == null) {
      fv = new FacilityWebView();
    }
    // setting the arguments containing the data for the WebView fragment
    Bundle args = new Bundle();
    args.putSerializable("facility", item);
    if (calculatedTheDistance) {
      args.putBoolean("prompt_double_tap", false);
    } else {
      args.putBoolean("prompt_double_tap", true);
    }
    fv.setArguments(args);
    getActivity().getSupportFragmentManager().beginTransaction()
        .replace(R.id.weltazo_fragment, fv, FACILITY_LIST_TAG).addToBackStack("").commit();
  }

  /**
   * Runs on the loader's background thread. The precedence is tag, then tags, then every facility
   * in the venue. The result is also kept for showAllOnMap, which therefore shows the full load,
   * not the filtered rows.
   */
  @Override
  public List<WFFacility> getListItems() {
    if (tag != null) {
      // if the tag is not null then fetch all the items with the provided tag
      facilities = WFContentProvider.getAllFacilitiesWithTag(tag);
    } else if (tags != null) {
      // else if there is a group of tags provided, then fetch all the items with the provided group
      // of tags
      facilities = WFContentProvider.getAllFacilitiesWithTagsLike(tags);
    } else {
      // or if both are null, then fetch all the Facilities
      facilities = WFContentProvider.getFaciltiesInVenue();
    }
    return facilities;
  }

  @Override
  public void showAllOnMap() {
    mHost.setMode(WeltazoHostCallback.Mode.ShowAllOnMap);
    mHost.showOverlays(facilities);
  }

  @Override
  public ContentListAdapter getAdapter() {
    // inflating the custom list adapter and populating it with Facilities
    return new ContentAdapter(getActivity(), facilities);
  }

  @Override
  public void onLoadFinished(Loader<List<WFFacility>> arg0, List<WFFacility> items) {
    super.onLoadFinished(arg0, items);
    // Distances are measured only when enabled. GetDistance clears the flag, so later reloads skip
    // the measuring.
    if (calculateDistance) {
      getDistance = new GetDistance(getActivity().getApplicationContext());
      getDistance.execute();
    }
  }

  private static class ViewHolder {
    // ViewHolder is used to find refernces of all the items inflated from the
    // xml once, so that they can be accessed whenever required
    TextView name;
    ImageView icon;
    TextView distance;
  }

  /**
   * Custom Adapter used to list the Facilities and provide the texts and distance
   * in the list
   * view.
   * 
   */
  private static class ContentAdapter extends ContentListAdapter {
    private final LayoutInflater inflater;

    public ContentAdapter(Context context, List<WFFacility> objects) {
      super(context, objects);
      inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
      ViewHolder vh;
      if (convertView == null) {
        // if the view is null, then invoke a new instance of ViewHolder and
        // inflate the layout
        convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
        // setting the references
        vh = new ViewHolder();
        vh.name = ((TextView) convertView.findViewById(R.id.title));
        vh.icon = ((ImageView) convertView.findViewById(R.id.thumbnail));
        vh.distance = ((TextView) convertView.findViewById(R.id.distance));
        FontsUtil.applyTypefaceBold(vh.name);
        FontsUtil.applyTypefaceBold(vh.distance);
        convertView.setTag(vh);
      } else {
        vh = ((ViewHolder) convertView.getTag());
        // NULLING out the icon
        vh.icon.setImageBitmap(null);
      }

      WFFacility m = getItem(index);
      // setting the title
      vh.name.setText(m.getTitle());
      if (m instanceof WFFacility) {
        WFFacility f = m;
        // using different icon for each tag, so fetching a list of associated tags
        List<WFTag> tags = WFContentProvider.getTagsFor(f);
        // -1 means the facility has no tags. Otherwise the first tag with an icon other than the
        // generic info marker wins; if every tag maps to the info marker, that marker is used.
        int resource = -1;
        // from the associated tags, using the first relevant tag
        for (WFTag tag : tags) {
          // mapping the tag and the taggeditem with the correct icon
          resource = TagToIcon.tagToIcon(tag);
          // from the array of tags, choosing the first one which matches with
          // some icon
          if (resource != R.drawable.ic_marker_info) {
            break;
          }
        }

        if (resource != -1) {
          vh.icon.setImageResource(resource);
        }

        // <START TO CALCULATE AND POPULATE DISTANCE ON THE ITEM>
        // if it's outside, then hide the distance element
        if (isOutdoor) {
          vh.distance.setVisibility(View.GONE);
          return convertView;
        }

        // if the lastDistance is not calculated
        float meters = f.getLastDistance();
        // -1 means the distance has not been measured.
        if (meters == -1) {
          vh.distance.setVisibility(View.GONE);
          return convertView;
        }

        vh.distance.setVisibility(View.VISIBLE);
        // NOTE: The final result will be in Feet.
        String text = (meters != Float.MAX_VALUE) ? "" + (int) (meters * 3.28) : "N/A";
        String units = vh.distance.getContext().getString(R.string._feet);
        vh.distance.setText(text + units);

      }

      return convertView;
    }
  }

  @Override
  public boolean onBackPressed() {
    // Stops a running distance task. Returning false lets normal back handling go on.
    if (getDistance != null) {
      getDistance.cancel(true);
    }
    return false;
  }

  /**
   * A non-static inner class because it drives the fragment's progress views and list.
   */
  private class GetDistance extends AsyncTask<Void, Integer, Boolean> {

    Context context;

    public GetDistance(Context context) {
      this.context = context;
    }

    @Override
    protected void onPreExecute() {
      // The bar's maximum is the visible row count, and progress values are the number of rows
      // measured so far.
      dProgressBar.setMax(listAdapter.getCount());
      dProgressBar.setProgress(0);
      fProgressBar.setVisibility(View.GONE);
      listView.setVisibility(View.GONE);
      progressText.setVisibility(View.VISIBLE);
      dProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
      if (calculateDistance) {

        Measure measure = new Measure();

        // setting the starting point as the user
        measure.setStartPointAsUser();

        // The count is read once. Only rows visible at that moment are measured, in their current
        // order.
        int size = listAdapter.getCount();

        for (int i = 0; i < size; i++) {
          // Checked before each facility, so a cancel stops the task between measurements.
          if (this.isCancelled()) {
            return false;
          }

          // get the facility at each index
          WFFacility f = listAdapter.getItem(i);

          // set the end point as that facility
          measure.setEndPoint(f);

          // get the distance and set the distance for that facility
          float distance = measure.measure(context);

          // Changes the facility object the adapter holds. The notifyDataSetChanged in
          // onPostExecute then re-sorts by the new distances.
          f.setDistance(distance);

          publishProgress(new Integer[] {i + 1});
        }

        // Set only after every row is measured; a cancelled run leaves it true.
        calculateDistance = false;

        return true;
      } else {
        return true;
      }
    }

    protected void onProgressUpdate(Integer... i) {
      progressText.setText(i[0] + "/" + listAdapter.getCount());
      dProgressBar.setProgress(i[0]);
    }

    protected void onPostExecute(Boolean result) {
      // Re-sorts by the new distances, then shows the list again.
      listAdapter.notifyDataSetChanged();
      dProgressBar.setVisibility(View.GONE);
      progressText.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    }
  }
}
