/*
 * Binds each attribution notice's name and text into rows inflated from item_attribution_notice.
 * Recycled rows are reused through a holder kept in the view's tag.
 */
package com.cyromex.attstadium.android.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.dorvofen.attribution.AttributionParser;
import com.dorvofen.attribution.NoticeAdapter;

import java.util.List;

/**
 * Adapter to populate the Notice ListView
 */
public class StyledNoticeAdapter extends NoticeAdapter {

    public StyledNoticeAdapter(List<AttributionParser.Notice> notices) {
        super(notices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attribution_notice, parent, false);
            // The holder's constructor stores itself as the tag, which the else branch reads back.
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both fields are set on every call so a recycled row never keeps the previous item's
        // text.
        holder.name.setText(((AttributionParser.Notice) getItem(position)).name);
        holder.text.setText(((AttributionParser.Notice) getItem(position)).noticeText);

        return convertView;
    }

    private static class ViewHolder {
        public TextView name;
        public TextView text;

        /**
         * Looks up the two text views once per inflated row, so later binds skip findViewById.
         */
        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            text = (TextView) view.findViewById(R.id.text);
            view.setTag(this);
        }
    }
}
