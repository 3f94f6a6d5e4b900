/*
 * Shows one list that merges tweets from two Twitter feeds, the stadium feed and the Cowboys art
 * feed, newest first. onViewCreated styles the list, wraps a result callback for each feed in a
 * caching, cancelable callback and starts both requests. Each success replaces that feed's stored
 * tweets and calls updateTweetList, which merges both stored lists, sorts them and installs a
 * fresh adapter. As a result, the list first shows whichever feed answers first, then both.
 * onDetach cancels both callbacks, and tapping a row opens the tweet's URL in a web view.
 */
package com.cyromex.attstadium.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.activity.GenericWebViewActivity;
import com.cyromex.attstadium.android.io.CachingCancelableCallback;
import com.cyromex.attstadium.android.io.CancelableCallback;
import com.cyromex.attstadium.android.io.api.twitter.models.Tweet;
import com.cyromex.attstadium.android.widget.CustomArrayAdapter;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TwitterFeedFragment extends BaseListFragment implements AdapterView.OnItemClickListener{

    private static final String TAG = TwitterFeedFragment.class.getSimpleName();

    /**
     * Both stay null until onViewCreated runs, and onDetach calls cancel on them, so onDetach
     * expects the view to have been created first.
     */
    private CancelableCallback<List<Tweet>> mStadiumCallback, mCowboysArtCallback;
    /**
     * The latest result of each feed is kept separately, so refreshing one feed replaces only its
     * own tweets while updateTweetList still merges both.
     */
    private List<Tweet> mStadiumTweets = new ArrayList<Tweet>();
    private List<Tweet> mCowboysArtTweets = new ArrayList<Tweet>();

    public TwitterFeedFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(this);
        getListView().setBackgroundColor(getResources().getColor(R.color.feed_background));
        getListView().setDivider(getResources().getDrawable(R.color.feed_divider));
        getListView().setDividerHeight(1);

        // Each callback gets its own key and a List<Tweet> type token; the anonymous TypeToken
        // subclass keeps the generic element type, which a plain List.class would lose.
        mStadiumCallback = new CachingCancelableCallback<>(getActivity(), "StadiumTweets", new TypeToken<List<Tweet>>(){}.getType());
        mCowboysArtCallback = new CachingCancelableCallback<>(getActivity(), "CowboysArt", new TypeToken<List<Tweet>>(){}.getType());
        mStadiumCallback.setCallback(new Callback<List<Tweet>>() {
            @Override
            public void success(List<Tweet> tweets, Response reponse) {
                // Clearing before addAll replaces the stadium tweets instead of appending, so a
                // second delivery doesn't duplicate entries.
                mStadiumTweets.clear();
                mStadiumTweets.addAll(tweets);
                updateTweetList();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Stadium Tweets Error " + error);
                // A failure leaves the stored tweets and the current adapter as they were; only a
                // toast is shown.
                Util.showNoNetworkToast(getActivity());
            }
        });
        mCowboysArtCallback.setCallback(new Callback<List<Tweet>>() {
            @Override
            public void success(List<Tweet> tweets, Response reponse) {
                mCowboysArtTweets.clear();
                mCowboysArtTweets.addAll(tweets);
                updateTweetList();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Cowboys Art Tweets Error " + error);
                Util.showNoNetworkToast(getActivity());
            }
        });

        // Both requests start together and may finish in either order; each completion redraws the
        // merged list on its own.
        AttStadiumApplication.getInstance().getTwitterApi().getAttStadiumTweets("public, max-age=54000", mStadiumCallback);
        AttStadiumApplication.getInstance().getTwitterApi().getDallasCowboysArtTweets("public, max-age=54000", mCowboysArtCallback);
    }

    @Override
    public void onDetach() {
        // Both callbacks are cancelled before detaching, because their handlers use getActivity()
        // to build adapters and show toasts.
        mStadiumCallback.cancel();
        mCowboysArtCallback.cancel();
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list's items are the Tweet objects handed to the adapter, so the clicked position
        // maps straight to a Tweet.
        Tweet tweet = (Tweet) getListView().getItemAtPosition(i);
        ActivityAnimationHelper.startActivity(getActivity(), GenericWebViewActivity.getStartIntent(getActivity(), tweet.getTweetURL()));
    }

    private void setTweets(List<Tweet> tweets) {
        setListAdapter(new TwitterFeedListAdapter(getActivity(), R.layout.item_row_tweet, tweets));

    }

    private void updateTweetList() {
        // A new list is built on each call, so the adapter never holds the two stored lists that
        // the callbacks clear and refill.
        List<Tweet> tweets = new ArrayList<>();
        tweets.addAll(mStadiumTweets);
        tweets.addAll(mCowboysArtTweets);

        // Sort from newest to oldest
        Collections.sort(tweets, Collections.reverseOrder());

        // The sort above reverses Tweet's natural order, so it needs Tweet to be Comparable, and
        // newest-first holds only if that order runs oldest to newest; setTweets then swaps in a
        // new adapter around this list.
        setTweets(tweets);
    }

    /**
     * Binds Tweet rows of the item_row_tweet layout through TweetHolder; getViewHolder returns a
     * new holder whatever the position.
     */
    public static class TwitterFeedListAdapter extends CustomArrayAdapter<Tweet> {

        public TwitterFeedListAdapter(Context context, int resourceId, List<Tweet> objects) {
            super(context, resourceId, objects);
        }

        @Override
        public ViewHolder<Tweet> getViewHolder(int i) {
            return new TweetHolder();
        }

        /**
         * init looks up the row's views and stores them in the fields that updateViews writes to,
         * so init must run on a row before updateViews.
         */
        class TweetHolder implements ViewHolder<Tweet> {

            ImageView imageView;
            TextView usernameTextView;
            TextView userHandleTextView;
            TextView timePostedTextView;
            TextView contentTextView;

            @Override
            public void init(int i, Tweet tweet, View convertView) {
                imageView = (ImageView) convertView.findViewById(R.id.iv_user_picture);
                usernameTextView = (TextView) convertView.findViewById(R.id.tv_user_name);
                userHandleTextView = (TextView) convertView.findViewById(R.id.tv_user_handle);
                timePostedTextView = (TextView) convertView.findViewById(R.id.tv_time_posted);
                contentTextView = (TextView) convertView.findViewById(R.id.tv_image_caption);
            }

            @Override
            public void updateViews(int i, Tweet tweet, View convertView) {
                // The profile image loads asynchronously into the holder's ImageView.
                Picasso.with(mContext).load(tweet.getUser().getProfileImageURL()).into(imageView);

                usernameTextView.setText(tweet.getUser().getName());
                userHandleTextView.setText(String.format("@%s", tweet.getUser().getScreenName()));

                // Highlight all sub-strings contained in this list.
                List<String> highlightedStrings = new ArrayList<>();
                // Any of the three entity lists may be null, and a null list adds nothing.
                // Hashtags and mentions come without their prefix, so "#" and "@" are added to
                // match the text, while URLs use the keys of the URL map as the text to find.
                if (tweet.getHashtags() != null) {
                    for (String hashtag : tweet.getHashtags()) {
                        highlightedStrings.add("#" + hashtag);
                    }
                }
                if (tweet.getURLs() != null) {
                    highlightedStrings.addAll(tweet.getURLs().keySet());
                }
                if (tweet.getUserMentions() != null) {
                    for (Tweet.UserMention userMention : tweet.getUserMentions()) {
                        highlightedStrings.add("@" + userMention.getScreenName());
                    }
                }

                String strippedTextHTML = tweet.getText();
                // The cast relies on Html.fromHtml returning a SpannableStringBuilder. Highlight
                // offsets are found in the decoded text, so an entity such as "&amp;" counts as
                // one character.
                SpannableStringBuilder styledContent = (SpannableStringBuilder) Html.fromHtml(strippedTextHTML);
                int contentColor = mContext.getResources().getColor(R.color.feed_link_color);

                for (String str : highlightedStrings) {
                    // Matching ignores case and finds only the first occurrence: in "Go #Cowboys!
                    // #cowboys" with hashtag "cowboys", "#cowboys" matches at index 3, the span
                    // covers 3 to 11, and the second "#cowboys" stays uncolored.
                    int indexOfString = styledContent.toString().toLowerCase().indexOf(str.toLowerCase());
                    int endIndex = indexOfString + str.length();
                    // indexOf gives -1 when the string is absent; the length check keeps the span
                    // inside the text, since lowercasing can change a string's length for some
                    // characters.
                    if (indexOfString > -1 && endIndex <= styledContent.length()) {
                        styledContent.setSpan(new ForegroundColorSpan(contentColor), indexOfString, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }

                contentTextView.setText(styledContent);

                // The posted time is shown as the freshness text from Util.getTimeFreshness rather
                // than as a formatted date.
                timePostedTextView.setText(Util.getTimeFreshness(tweet.getCreationDate()));
            }
        }

    }

}
