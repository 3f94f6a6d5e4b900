/*
 * Shows a chooser dialog for sharing an event, tour or quiz score, listing each app that accepts
 * plain-text ACTION_SEND. The static factories format the plain, email and Facebook texts and pass
 * them through newInstance into the argument Bundle, and onCreate copies them into fields.
 * onCreateDialog queries the PackageManager, records in mTypes whether each package should get the
 * email, Facebook or plain-text path, and lists the plain-text handlers sorted by label. onClick
 * looks the chosen package up in mTypes and launches the matching share, so mTypes must be filled
 * by onCreateDialog before any click.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.widget.CustomArrayAdapter;
import com.facebook.widget.FacebookDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ShareDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String TAG = ShareDialogFragment.class.getSimpleName();

    /**
     * Bundle keys. ARGS_TYPE holds the item name shown in the dialog title, and ARGS_EMAIL_MESSAGE
     * holds a complete mailto URI rather than plain body text.
     */
    public static final String ARGS_TYPE = "type";
    public static final String ARGS_PLAIN_MESSAGE = "plainMsg";
    public static final String ARGS_EMAIL_MESSAGE = "emailMsg";
    public static final String ARGS_FACEBOOK_MESSAGE = "fbMsg";
    public static final String ARGS_TITLE = "title";
    public static final String ARGS_SHARE_URL = "url";

    private static final String PLAY_STORE_URL_FORMAT = "http://play.google.com/store/apps/details?id=%s";
    private static final String APP_STORE_URL_FORMAT = "https://itunes.apple.com/us/app/apple-store/id%s?mt=8";
    private static final String APPLE_APP_ID = "YOUR_APPLE_APP_ID";
    private static final String FACEBOOK_MESSAGE_FORMAT = "%1$s at AT&T Stadium";
    /**
     * Takes five positional arguments: description (or title), date, share link, Play Store link
     * and App Store link.
     */
    private static final String EVENT_EMAIL_BODY_FORMAT = "Come see %1$s\n\nAT&T Stadium\n%2$s\n\n%3$s\n\nDownload the AT&T Stadium app!\n\nGoogle Play: %4$s\n\nApple App Store: %5$s";
    private static final String PLAIN_MESSAGE_FORMAT = "%1$s on %2$s at AT&T Stadium: %3$s";
    private static final String TOUR_EMAIL_BODY_FORMAT = "Check out AT&T Stadium with a %1$s on %2$s.\nTickets are limited, don't miss out!\n\n%3$s\n\nDownload the AT&T Stadium app!\n\nGoogle Play: %4$s\n\nApple App Store: %5$s";
    /**
     * Every caller encodes the subject and body with Uri.encode before formatting, so spaces,
     * newlines and ampersands survive inside the URI.
     */
    private static final String EMAIL_URI_FORMAT = "mailto:?subject=%1$s&body=%2$s";

    /**
     * Values stored in mTypes that select the branch taken in onClick.
     */
    public static final int TYPE_PLAIN_TEXT = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_FACEBOOK = 2;

    private String mItemType;
    private String mPlainMessage;
    private String mEmailMessage;
    private String mFacebookMessage;
    private String mTitle;
    private String mShareUrl;
    /**
     * Maps package name to share type. It is filled in onCreateDialog and read in onClick.
     */
    private HashMap<String, Integer> mTypes = new HashMap<String, Integer>();
    private ShareAdapter mAdapter;

    /**
     * Every other factory ends here. Arguments are stored as given, so callers pass the email
     * message already formed as a mailto URI.
     */
    public static DialogFragment newInstance(String type, String message, String emailMsg, String fbMsg, String title, String shareUrl) {
        DialogFragment frag = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TYPE, type);
        args.putString(ARGS_PLAIN_MESSAGE, message);
        args.putString(ARGS_EMAIL_MESSAGE, emailMsg);
        args.putString(ARGS_FACEBOOK_MESSAGE, fbMsg);
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_SHARE_URL, shareUrl);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Turns "&amp;" in the title and description back into "&" before formatting. For example,
     * title "Game", dateTime "Sun 7PM" and shareUrl "u" give the plain text "Game on Sun 7PM at
     * AT&T Stadium: u". The Play Store link uses this app's own package name.
     */
    public static DialogFragment newEventInstance(Context context, String title, String description, String dateTime, String shareUrl) {

        title = title.replace("&amp;", "&");
        description = description.replace("&amp;", "&");

        String playStoreUrl = String.format(PLAY_STORE_URL_FORMAT, context.getApplicationContext().getPackageName());
        String appStoreUrl = String.format(APP_STORE_URL_FORMAT, APPLE_APP_ID);

        String message = String.format(PLAIN_MESSAGE_FORMAT, title, dateTime, shareUrl);
        String emailMsg = String.format(EVENT_EMAIL_BODY_FORMAT,
                description == null ? title : description,
                dateTime,
                shareUrl,
                playStoreUrl,
                appStoreUrl
        );
        // The Facebook description is built from dateTime, so "Sun 7PM" gives "Sun 7PM at AT&T
        // Stadium".
        String fbMsg = String.format(FACEBOOK_MESSAGE_FORMAT, dateTime);

        // The title becomes the mail subject and the formatted body becomes the mail body, both
        // percent-encoded inside the mailto URI.
        String mailTo = String.format(EMAIL_URI_FORMAT, Uri.encode(title), Uri.encode(emailMsg));

        return newInstance(context.getString(R.string.share_event), message, mailTo, fbMsg, title, shareUrl);
    }

    /**
     * The same formatted text serves as both the plain and the Facebook message, the type is the
     * literal "iq", and the share URL is empty. For example, score "42" gives "My Cowboys IQ Score
     * on the AT&T Stadium app:\n\nScore: 42".
     */
    public static DialogFragment newIQInstance(String score) {

        String title = "Cowboys IQ Score";
        String message = "My Cowboys IQ Score on the AT&T Stadium app:\n\nScore: %1$s";

        String plainMsg = String.format(message, score);

        String mailTo = String.format(EMAIL_URI_FORMAT, Uri.encode(title), Uri.encode(plainMsg));

        return newInstance("iq", plainMsg, mailTo, plainMsg, title, "");
    }

    /**
     * Builds the same strings as newEventInstance, but with the tour email body and without
     * unescaping "&amp;".
     */
    public static DialogFragment newTourInstance(Context context, String title, String dateTime, String shareUrl) {

        String playStoreUrl = String.format(PLAY_STORE_URL_FORMAT, context.getApplicationContext().getPackageName());
        String appStoreUrl = String.format(APP_STORE_URL_FORMAT, APPLE_APP_ID);

        String message = String.format(PLAIN_MESSAGE_FORMAT, title, dateTime, shareUrl);
        String emailMsg = String.format(TOUR_EMAIL_BODY_FORMAT,
                title,
                dateTime,
                shareUrl,
                playStoreUrl,
                appStoreUrl
        );
        String fbMsg = String.format(FACEBOOK_MESSAGE_FORMAT, dateTime);

        String mailtMouri = String.format(EMAIL_URI_FORMAT, Uri.encode(title), Uri.encode(emailMsg));

        return newInstance(context.getString(R.string.share_event), message, mailtMouri, fbMsg, title, shareUrl);
    }

    /**
     * Dateless variant. The local formats take only the title and link, and the Facebook message
     * is built from the title, so "Tour" gives "Tour at AT&T Stadium".
     */
    public static DialogFragment newTourInstance(Context context, String title, String shareUrl) {

        String mMessageFormat = "%1$s at AT&T Stadium: %2$s";
        String mTourEmailBody = "Check out AT&T Stadium with a %1$s.\nTickets are limited, don't miss out!\n\n%2$s\n\nDownload the AT&T Stadium app!\n\nGoogle Play: %3$s\n\nApple App Store: %4$s";

        String playStoreUrl = String.format(PLAY_STORE_URL_FORMAT, context.getApplicationContext().getPackageName());
        String appStoreUrl = String.format(APP_STORE_URL_FORMAT, APPLE_APP_ID);

        String message = String.format(mMessageFormat, title, shareUrl);
        String emailMsg = String.format(mTourEmailBody,
                title,
                shareUrl,
                playStoreUrl,
                appStoreUrl
        );
        String fbMsg = String.format(FACEBOOK_MESSAGE_FORMAT, title);

        String mailto = String.format(EMAIL_URI_FORMAT, Uri.encode(title), Uri.encode(emailMsg));

        return newInstance(context.getString(R.string.share_event), message, mailto, fbMsg, title, shareUrl);
    }

    /**
     * Copies the arguments into fields before super.onCreate. onCreateDialog and onClick read only
     * the fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mItemType = getArguments().getString(ARGS_TYPE);
        mEmailMessage = getArguments().getString(ARGS_EMAIL_MESSAGE);
        mPlainMessage = getArguments().getString(ARGS_PLAIN_MESSAGE);
        mFacebookMessage = getArguments().getString(ARGS_FACEBOOK_MESSAGE);
        mTitle = getArguments().getString(ARGS_TITLE);
        mShareUrl = getArguments().getString(ARGS_SHARE_URL);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // mItemType fills the format argument of the share_via string resource.
        builder.setTitle(getString(R.string.share_via, mItemType));

        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> plainTextActivities = getPlainTextIntentActivities(pm);
        List<ResolveInfo> emailActivities = getEmailIntentActivities(pm);

        // Email handlers are registered first, and the containsKey check below keeps them from
        // being overwritten. A package that handles both mailto and text/plain therefore keeps
        // TYPE_EMAIL.
        for (ResolveInfo aInfo : emailActivities) {
            mTypes.put(aInfo.activityInfo.packageName, TYPE_EMAIL);
        }
        for (ResolveInfo aInfo : plainTextActivities) {
            String strPackageName = aInfo.activityInfo.packageName;
            if (!mTypes.containsKey(strPackageName)) {
                // Only this package name selects the Facebook SDK dialog. Every other package that
                // is not an email handler gets a plain-text intent.
                if (strPackageName.equals("com.facebook.katana")) {
                    mTypes.put(strPackageName, TYPE_FACEBOOK);
                } else {
                    mTypes.put(strPackageName, TYPE_PLAIN_TEXT);
                }
            }
        }

        // Only plain-text handlers are listed, so an app that handles mailto but not text/plain
        // ACTION_SEND never appears. Labels are compared case-insensitively, so "bluetooth" sorts
        // before "Drive", and each comparison loads both labels from the PackageManager.
        Collections.sort(plainTextActivities, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                String lhsLabel = lhs.loadLabel(pm).toString();
                String rhsLabel = rhs.loadLabel(pm).toString();

                return lhsLabel.compareToIgnoreCase(rhsLabel);
            }
        });

        mAdapter = new ShareAdapter(getActivity(), android.R.layout.simple_list_item_1, plainTextActivities);

        // The fragment itself is the item click listener, so onClick receives the position in the
        // list.
        builder.setAdapter(mAdapter, this);

        return builder.create();
    }

    /**
     * Matching depends on the action and MIME type, so EXTRA_TEXT does not change which activities
     * are returned.
     */
    private List<ResolveInfo> getPlainTextIntentActivities(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, mPlainMessage);
        return pm.queryIntentActivities(intent, 0);
    }

    /**
     * Parses the stored mailto URI so the query returns the apps that handle that scheme with
     * ACTION_SENDTO.
     */
    private List<ResolveInfo> getEmailIntentActivities(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        Uri data = Uri.parse(mEmailMessage);
        intent.setData(data);
        return pm.queryIntentActivities(intent, 0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // which is a position in the sorted adapter list. Its package was registered in mTypes
        // during onCreateDialog.
        ResolveInfo item = mAdapter.getItem(which);
        String packageName = item.activityInfo.packageName;
        int type = mTypes.get(packageName);

        switch (type) {
            case TYPE_EMAIL:
                // setPackage sends the mailto intent straight to the chosen app instead of letting
                // the system resolve it.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setPackage(item.activityInfo.packageName);
                Uri data = Uri.parse(mEmailMessage);
                emailIntent.setData(data);
                ActivityAnimationHelper.startActivity(getActivity(), emailIntent);
                break;

            case TYPE_FACEBOOK:
                // The Facebook SDK share dialog receives the title, link and Facebook message. If
                // canPresent() returns false, nothing is shown.
                FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(getActivity())
                        .setDescription(mFacebookMessage)
                        .setLink(mShareUrl)
                        .setName(mTitle)
                        .setFragment(this);

                if (builder.canPresent()) {
                    builder.build().present();
                }

                break;

            default:
                // Targets the chosen package with the plain text, and uses the title as both
                // EXTRA_TITLE and EXTRA_SUBJECT.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(item.activityInfo.packageName);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, mPlainMessage);
                intent.putExtra(Intent.EXTRA_TITLE, mTitle);
                intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
                ActivityAnimationHelper.startActivity(getActivity(), intent);
                break;
        }
    }

    /**
     * Renders each resolved activity as a text row with its app icon on the left.
     */
    class ShareAdapter extends CustomArrayAdapter<ResolveInfo> {

        private final int mIconPadding;
        private final int mIconWidth;
        private final int mIconHeight;

        public ShareAdapter(Context context, int resource, List<ResolveInfo> objects) {
            super(context, resource, objects);
            // Pixel sizes are read once from dimension resources and reused for every row.
            mIconPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.default_padding);
            mIconWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.share_icon_width);
            mIconHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.share_icon_height);
        }

        @Override
        public ViewHolder<ResolveInfo> getViewHolder(int resource) {
            return new ShareViewHolder();
        }

        class ShareViewHolder implements ViewHolder<ResolveInfo> {

            TextView textView;

            @Override
            public void updateViews(int position, ResolveInfo item, View v) {
                PackageManager pm = mContext.getPackageManager();
                // Reads the row's ResolveInfo through getItem(position). The label and icon both
                // come from the PackageManager.
                ResolveInfo info = getItem(position);

                textView.setText(info.loadLabel(pm).toString());

                Drawable icon = info.loadIcon(pm);
                // setCompoundDrawables draws the icon at the bounds set here, so every icon is
                // drawn at the same width and height whatever its own size.
                Rect bounds = new Rect(0, 0, mIconWidth, mIconHeight);
                icon.setBounds(bounds);

                textView.setCompoundDrawablePadding(mIconPadding);
                textView.setCompoundDrawables(icon, null, null, null);
                // The text colour is set to black on every update.
                textView.setTextColor(getResources().getColor(android.R.color.black));
            }

            @Override
            public void init(int position, ResolveInfo item, View v) {
                // Rows use android.R.layout.simple_list_item_1, whose root is a TextView, so this
                // cast holds.
                textView = (TextView) v;
            }
        }
    }
}
