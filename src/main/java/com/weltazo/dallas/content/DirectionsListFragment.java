/*
 * Shows a route's instructions as a list, one row per segment, plus a view that pops the fragment
 * back stack when clicked. setPath may run before or after the view exists. The path is kept in a
 * field, and onCreateView applies it again once the ListView is found, so whichever call comes
 * second builds the adapter. The adapter copies each segment's instruction text into an array when
 * it is built.
 */
package com.weltazo.dallas.content;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltazo.dallas.R;
import com.weltazo.wflibrary.directions.GoogleOutdoorPath;
import com.weltazo.wflibrary.directions.GoogleOutdoorSegment;

import java.util.List;

public class DirectionsListFragment extends Fragment {
    
    public static final String TAG = DirectionsListFragment.class.getSimpleName();
    private GooglePathListAdapter adapter;
    private ListView listView;
    private GoogleOutdoorPath path = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.route_directions_list, container, false);
        
        listView = (ListView) v.findViewById(R.id.directions_list);
        
        View showMapView = v.findViewById(R.id.show_map_view);
        showMapView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Undoes the most recent back-stack transaction instead of committing a new one,
                // so nothing is added to the back stack.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack();
            }
        });
        
        // A path set before the view existed was only stored, because listView was still null
        // then; applying it now builds the adapter.
        if(path != null) {
            setPath(path);
        }
        
        return v;
    }
    
    public void setPath(GoogleOutdoorPath path) {
        this.path = path;
        // With no view yet, the path is only remembered. Each call with a view creates a new
        // adapter that replaces the previous one.
        if(listView != null) {
            adapter = new GooglePathListAdapter(getActivity(), path);
            listView.setAdapter(adapter);
        }
    }
    
    
    private static class GooglePathListAdapter extends BaseAdapter {
        
        private final LayoutInflater inflater;
        private final CharSequence[] instructions;
        
        public GooglePathListAdapter(Context context, GoogleOutdoorPath path) {
            inflater = LayoutInflater.from(context);
            // Instructions are read once here, so the rows reflect the segments as they were when
            // setPath was called.
            List<GoogleOutdoorSegment> segments = path.getGoogleSegments();
            int size = segments.size();
            instructions = new CharSequence[size];
            for(int i=0; i<size; i++) {
                GoogleOutdoorSegment gSeg = segments.get(i);
                // getting the instruction
                instructions[i] = gSeg.getInstruction();
            }
        }

        @Override
        public int getCount() {
            return instructions.length;
        }

        @Override
        public CharSequence getItem(int index) {
            return instructions[index];
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // A recycled row keeps its inflated layout; only its text is replaced below.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.route_direction_list_item, null);
            }
            
            TextView text = (TextView) convertView.findViewById(R.id.direction_list_item_text);
            text.setText(getItem(index));
            return convertView;
        }
        
    }
    
}
