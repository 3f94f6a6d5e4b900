/*
 * Lists the children of the Snitchable passed in EXTRA_SNITCHABLE and walks down the tree one
 * screen per level. Tapping a child with children opens another TaxonomyActivity, and tapping a
 * leaf opens TwoByTwoActivity.
 */
package com.dallemex.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallemex.lib.R;
import com.dallemex.lib.api.Snitchable;
import com.google.inject.Inject;

public class TaxonomyActivity extends SnitchFlowActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TaxonomyAdapter adapter;
	@Inject LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dallemex_taxonomy);

        // The title is the parent's name, shown only on API 11+ and when the title resource flag
        // is on.
        if(actionBarAvailable() && shouldShowSnitchFlowTitle()) {
            getActionBar().setTitle(getSnitchable().getName());
        }
		
		adapter = new TaxonomyAdapter(this);
		
		for(Snitchable snitchable : getSnitchable().getChildren()) {
			adapter.add(snitchable);
		}
		
		// listView is already set here because setContentView calls onContentChanged, which looks
		// it up.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		listView = (ListView) findViewById(R.id.dallemex_list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Snitchable node = adapter.getItem(position);
		Intent intent;

		if(!node.hasChildren()) {
			intent = new Intent(this, TwoByTwoActivity.class);
			intent.putExtra(EXTRA_SNITCHABLE, node);
		}
		else {
			intent = new Intent(this, TaxonomyActivity.class);
			intent.putExtra(EXTRA_SNITCHABLE, node);
		}

		startActivity(intent);
	}


	private class TaxonomyAdapter extends ArrayAdapter<Snitchable> {

		public TaxonomyAdapter(Context context) {
			// Resource id 0 is never used because getView inflates each row itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Snitchable snitchable = getItem(position);
			// convertView is not reused, so every call inflates a new row; the name is the only
			// field shown.
			View view = inflater.inflate(R.layout.dallemex_taxonomy_list_item, parent, false);
			TextView name = (TextView) view.findViewById(R.id.dallemex_name);
			name.setText(snitchable.getName());
			return view;
		}
	}
}
