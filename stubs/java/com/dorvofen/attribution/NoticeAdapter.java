// Stand-in for the vendor SDK class com.dorvofen.attribution.NoticeAdapter (binary SDK, not served): lists
// the notices, name over text.
package com.dorvofen.attribution;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    private List<AttributionParser.Notice> mNotices;

    public NoticeAdapter(List<AttributionParser.Notice> notices) {
        mNotices = notices;
    }

    @Override
    public int getCount() {
        return mNotices.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
        AttributionParser.Notice notice = mNotices.get(position);
        view.setText(notice.name + "\n\n" + notice.noticeText);
        return view;
    }
}
