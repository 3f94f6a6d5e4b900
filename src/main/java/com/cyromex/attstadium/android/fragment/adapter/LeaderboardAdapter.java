/*
 * Feeds a list-based view with one row per top user, showing a rank built from the position, the
 * name, total score, time and avatar. New rows are inflated and tagged with a ViewHolder, recycled
 * rows reuse that holder, and bindViews fills the row. Avatars are loaded asynchronously by
 * Picasso straight into each row's image view.
 */
package com.cyromex.attstadium.android.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.api.models.TopUser;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LeaderboardAdapter extends BaseAdapter {

    private Context mContext;
    private List<TopUser> mItems;

    public LeaderboardAdapter(Context context, List<TopUser> topUsers) {
        mContext = context;
        mItems = topUsers;

    }


    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be created before data arrives.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public TopUser getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder h;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.item_leaderboard, parent, false);
            h = new ViewHolder(v);
            v.setTag(h);
        } else {
            h = (ViewHolder) v.getTag();
        }

        bindViews(h, position);
        return v;

    }

    private void bindViews(final ViewHolder h, int position) {

        TopUser user = mItems.get(position);
        // The rank is one-based: position 0 shows "1. " before the name, and position 4 shows "5.
        // ".
        h.name.setText((position+1) + ". " + user.getName());
        h.score.setText(String.valueOf(user.getTotalScore()));
        h.time.setText(String.valueOf(user.getTime()));

        // Picasso fetches the image off the main thread and sets it when ready. Loading into the
        // same ImageView again, as happens in a recycled row, replaces the earlier request for
        // that view.
        Picasso.with(mContext).load(user.getImage()).into(h.avatar);

    }

    class ViewHolder {

        TextView name;

        TextView score;

        TextView time;

        ImageView avatar;


        public ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.txt_leaderboard_name);
            score = (TextView) v.findViewById(R.id.txt_leaderboard_score);
            time = (TextView) v.findViewById(R.id.txt_leaderboard_time);
            avatar = (ImageView) v.findViewById(R.id.img_leaderboard);

        }
    }
}
