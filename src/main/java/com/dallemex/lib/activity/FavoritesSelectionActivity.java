package com.dallemex.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallemex.lib.R;
import com.dallemex.lib.api.SnitchableMetadata;

import javax.inject.Inject;

/**
 * Shows a modal dialog with the list of quick favorites.  User can check several.
 */
public class FavoritesSelectionActivity extends SnitchModalActivity implements View.OnClickListener {

    @Inject
    SnitchForm form;
    @Inject
    LayoutInflater inflater;

    private CommentAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dallemex_favorites);

        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        // getCheckedItemIds returns ids only because the adapter reports stable ids.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        findViewById(R.id.dallemex_add_choices).setOnClickListener(this);

        //Fill the adapter with the comments from the metadata
        for (SnitchableMetadata.Comment comment : getMetadata().getComments()) {
            adapter.add(comment);
        }
    }

    //Views are looked up whenever the content view is set.
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        listView = (ListView) findViewById(R.id.dallemex_list);
    }

    @Override
    public void onClick(View view) {
        //If the user actually selected comments, store their ids and append their text
        //to the comments. If only the "add nothing" comment is selected, just dismiss.
        if (hasRealComments(listView.getCheckedItemIds())) {
            // getCheckedItemIds returns the same set on each call here, so the stored ids match
            // the appended texts.
            form.storeCommentIds(listView.getCheckedItemIds());

            for (long commentId : listView.getCheckedItemIds()) {
                if (commentId != 0) appendComment(commentId);
            }
        }
        finish();
    }

    private void appendComment(long commentId) {
        String comments = form.getComments();
        // The blank-line separator goes only between existing text and the new one. For example,
        // "A" then "B" gives "A\n\nB".
        if (!"".equals(comments)) comments += "\n\n";

        String newComment = getMetadata().findComment(commentId);

        comments += newComment;

        form.storeComments(comments);
    }

    /**
     * Only the single selection {0} counts as nothing. {} returns true but appends nothing. {0, 5}
     * returns true and appends only id 5's text.
     */
    private boolean hasRealComments(long[] ids) {
        //If there's only one id and it's the null id, then we shouldn't add it.
        return ids.length != 1 || ids[0] != 0;
    }

    private class CommentAdapter extends ArrayAdapter<SnitchableMetadata.Comment> {

        /**
         * Id of the "add nothing" entry. Its checkbox is hidden in getView.
         */
        public static final String NO_COMMENTS = "0";

        public CommentAdapter(Context context) {
            // Resource 0, because getView inflates its own row layout.
            super(context, 0);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }


        @Override
        public long getItemId(int pos) {
            SnitchableMetadata.Comment comment = getItem(pos);
            // Ids must be numeric strings; otherwise parseLong throws NumberFormatException.
            return Long.parseLong(comment.getId());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SnitchableMetadata.Comment comment = getItem(position);

            // convertView is ignored, so every row is inflated anew.
            View v = inflater.inflate(R.layout.dallemex_comment_list_item, parent, false);

            TextView message = (TextView) v.findViewById(R.id.dallemex_message);
            message.setText(comment.getMessage());

            if (NO_COMMENTS.equals(comment.getId())) {
                View checkbox = v.findViewById(R.id.dallemex_checkbox);
                checkbox.setVisibility(View.INVISIBLE);
            }

            return v;
        }
    }
}
