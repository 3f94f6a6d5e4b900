/*
 * Fills a menu list whose rows are either a section header or an entry with a name, a description
 * and an image. Each row is inflated once, its views are stored in a ViewHolder set as the view
 * tag, and fonts are applied at that point. On every call the row shows one part and hides the
 * other, based on the item's header flag.
 */
package com.weltazo.dallas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltazo.dallas.utils.FontsUtil;

import java.util.List;

public class MainMenuArrayAdapter extends ArrayAdapter<MainMenuItem> {
	private final LayoutInflater inflater;

	public MainMenuArrayAdapter(Context context, int textViewResourceId,
			List<MainMenuItem> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and styled; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_menu_item, parent,
					false);

			holder = new ViewHolder();
			holder.header = (TextView) convertView
					.findViewById(R.id.main_menu_header);
			holder.item = convertView.findViewById(R.id.main_menu_item);
			holder.name = (TextView) convertView
					.findViewById(R.id.main_menu_name);
			holder.description = (TextView) convertView
					.findViewById(R.id.main_menu_desciption);
			holder.image = (ImageView) convertView
					.findViewById(R.id.main_menu_image);
			
			FontsUtil.applyTypefaceBold(holder.header);
			FontsUtil.applyTypefaceBold(holder.name);
			FontsUtil.applyTypeface(holder.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainMenuItem item = getItem(position);
		// Both visibilities are set on every call because a recycled row may last have shown the
		// other kind.
		if (item.isShowHeader()) {
			// toUpperCase uses the device's default locale, which is what the DefaultLocale
			// suppression covers.
			String headerName = holder.header.getContext()
					.getString(item.getHeader()).toUpperCase();
			holder.header.setText(headerName);
			holder.header.setVisibility(View.VISIBLE);
			holder.item.setVisibility(View.GONE);
		} else {
			holder.name.setText(item.getName());
			holder.description.setText(item.getDescription());
			holder.image.setImageResource(item.getImage());
			holder.item.setVisibility(View.VISIBLE);
			holder.header.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	private static class ViewHolder {
		TextView header;
		View item;
		TextView name;
		TextView description;
		ImageView image;
	}
}
