/*
 * Shows the profile screen as a scrolling list of widgets built from the "profile" content panel
 * of the current UI config. buildContent turns each config entry into a widget: it uses the custom
 * header (tout), members, seat and credit-card widgets defined here, and otherwise asks
 * WidgetHelper. While active, the panel listens to UIConfigs, User and Stadium. A config update
 * rebuilds the content, and card or seat changes refresh only the matching ProfileCommandExWidget
 * rows. The nested picture widget loads the stored picture file, downsamples it, crops it to a
 * ring and guards heap use; the tout widget lays out the name, prompt and picture.
 */
package com.cynetor.vnprofile.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.ImageControl;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vncoreui.ui.panels.WidgetsPanel;
import com.cynetor.vncoreui.ui.panels.WidgetsScrollPanel;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnprofile.Profile;
import com.cynetor.vnprofile.ProfileService;
import com.cynetor.vnprofile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHomeWidgetsPanel extends WidgetsScrollPanel {

    /**
     * On a config update, the panel rereads the "profile" panel, rebuilds the widgets from it and
     * then runs activate again; a missing config leaves contentData null.
     */
    private UIConfigs.Listener configsListener = new UIConfigs.Listener() {
        public void onConfigsUpdated() {
            UIConfig config = UIConfigs.getInstance().getConfig();
            contentData = (config != null) ? config.getContentPanel("profile") : null;
            initContent();
            activate();
        }
    };

    /**
     * Refreshes only the credit-card rows through updateCreditCard when User reports a card
     * change.
     */
    private User.Listener userListener = new User.Listener() {
        public void onCreditCardChanged() { updateCreditCard(); }
    };

    /**
     * Declared with the generic DataActivity listener type, but built as a Stadium listener so
     * that seat changes reach updateSeat.
     */
    protected DataActivity.Listener stadiumListener = new Stadium.Listener() {
        public void onSeatChanged() { updateSeat(); }
    };

    public ProfileHomeWidgetsPanel(Context context, String contentSourcePanelName, JSONObject contentData, WidgetsPanel.WidgetsPanelListener widgetsPanelListener) {
        super(context, contentSourcePanelName, contentData, widgetsPanelListener);
    }

    /**
     * Registers the three panel-level listeners after the superclass activation. Each singleton is
     * null-checked, so a singleton that does not exist yet simply never sends updates to this
     * panel.
     */
    public void activate()
    {
        super.activate();

        if (UIConfigs.getInstance() != null) {
            UIConfigs.getInstance().addListener(configsListener);
        }
        if (User.getInstance() != null) {
            User.getInstance().addListener(userListener);
        }
        if (Stadium.getInstance() != null) {
            Stadium.getInstance().addListener(stadiumListener);
        }
    }

    /**
     * Removes the same listener instances that activate added, so these listener fields must not
     * be reassigned between the two calls or the old listeners stay registered.
     */
    public void deactivate()
    {
        super.deactivate();

        if (UIConfigs.getInstance() != null) {
            UIConfigs.getInstance().removeListener(configsListener);
        }
        if (User.getInstance() != null) {
            User.getInstance().removeListener(userListener);
        }
        if (Stadium.getInstance() != null) {
            Stadium.getInstance().removeListener(stadiumListener);
        }
    }

    /**
     * A command widget that reacts to changes of the TM account in Settings, listening only
     * between activate and deactivate.
     */
    protected class MembersCommandWidget extends Widget.CommandWidget {

        private Settings.Listener tmSettingsListener = new Settings.Listener() {
            public void onTMAccountChanged() {
                changeVisibility();
            }
        };

        public MembersCommandWidget(Context context) {
            super(context);
            // Runs once at construction so the initial state matches Settings before any
            // account-change event arrives.
            changeVisibility();
        }

        public void activate() {
            super.activate();
            // Unlike the panel-level calls, Settings.getInstance() is not null-checked here, so
            // the Settings singleton must exist before this widget is activated.
            Settings.getInstance().addListener(tmSettingsListener);
        }

        public void deactivate() {
            super.deactivate();
            Settings.getInstance().removeListener(tmSettingsListener);
        }

        private void changeVisibility() {
        }
    }

    /**
     * A command row with extra "Change" and "Clear" labels, whose identifier ("credit_card" or
     * "seat") picks the text that update shows and what Clear forgets. Any other identifier makes
     * update and the Clear tap do nothing.
     */
    protected class ProfileCommandExWidget extends Widget.CommandWidget {

        protected TextView m_ExtraBlueText = Utils.Label.create(this, "Change", 18, 0xFF0180B3, 6);
        protected TextView clearText = Utils.Label.create(this, "Clear", 18, 0xFF0180B3, 6);
        protected String identifier;

        public ProfileCommandExWidget(Context context, String identifier) {
            super(context);
            this.identifier = identifier;
            // Puts the detail text (the card or seat summary set by update) in the middle-right
            // position of the row.
            detailLayoutMode = DetailLayoutMode.MIDDLE_RIGHT;
        }

        @Override
        public void setData(final JSONObject contentData, String envUrl, double baseWidth, double baseHeight, final Widget.ActionListener actionListener) {
            super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);

            // Moves Clear to the end of the child order so it draws above the other children and
            // gets touches first.
            clearText.bringToFront();

            clearText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each branch asks for confirmation first; only the "Yes" listener clears the
                    // stored value, and the row itself is refreshed later through the panel's User
                    // or Stadium listener.
                    if (identifier.equals("credit_card")) {
                        Utils.Alert.showAlert(getContext(), getResources().getString(R.string.app_name),
                                "Forget this card?",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                        User.getInstance().forgetCreditCard();
                                    }
                                }, "Yes", null, "No", true);
                    } else if (identifier.equals("seat")) {
                        Utils.Alert.showAlert(getContext(), getResources().getString(R.string.app_name),
                                "Forget your seat?",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                        // A null seat means "no seat", which update and
                                        // getSeatInfo show as a hidden Clear label and "Not Set".
                                        Stadium.getInstance().setSeat(null);
                                    }
                                }, "Yes", null, "No", true);
                    }
                }
            });

        }

        /**
         * Lays out the two extra labels at their natural size (measure(0, 0) is an unspecified
         * spec) along the bottom of the row. "Change" starts at x * 3 plus the icon width, or at
         * the title's left edge once the title has a width. "Clear" follows it after a 30 ddp gap
         * on the same top line.
         */
        @Override
        protected void layoutInFrame(int x, int y, int w, int h) {
            super.layoutInFrame(x, y, w, h);

            m_ExtraBlueText.measure(0, 0);
            int blueExtraW = m_ExtraBlueText.getMeasuredWidth();
            int blueExtraH = m_ExtraBlueText.getMeasuredHeight();
            int blueExtraX = x * 3 + leftIconView.getWidth();

            if (titleView != null && titleView.getMeasuredWidth() > 0)
                blueExtraX = titleView.getLeft();

            // Example: with h = 100 and a label 30 px tall, the label's top is at 100 - 30 - 10 =
            // 60, which leaves 10 px below it.
            int blueExtraY = h - blueExtraH - 10;
            m_ExtraBlueText.layout(blueExtraX, blueExtraY, blueExtraX + blueExtraW, blueExtraY + blueExtraH);

            clearText.measure(0,0);
            int clearW = clearText.getMeasuredWidth();
            int clearH = clearText.getMeasuredHeight();
            int cX = blueExtraX + blueExtraW + Screen.ddpX(30);
            int cY = blueExtraY;
            clearText.layout(cX, cY, cX + clearW, cY + clearH);
        }

        /**
         * Must run after setData, because it writes into detailView. For a card, both extra labels
         * are shown only while a card exists. For a seat, only Clear is toggled, and the "Change"
         * label keeps whatever visibility it had.
         */
        @Override
        public void update() {
            if (identifier.equals("credit_card")) {
                detailView.setText(getCreditCardInfo());
                User.CreditCard cc = User.getInstance().getCreditCard();
                int visibility = cc == null ? View.GONE : View.VISIBLE;
                m_ExtraBlueText.setVisibility(visibility);
                clearText.setVisibility(visibility);
            } else if (identifier.equals("seat")) {
                detailView.setText(getSeatInfo());
                // Stadium may not exist yet, which is treated the same as having no seat.
                Seat seat = (Stadium.getInstance() != null) ? Stadium.getInstance().getSeat() : null;
                int visibility = (seat == null) ? View.GONE : View.VISIBLE;
                clearText.setVisibility(visibility);
            }
        }

        public void update(ListViewAdapter.BaseDataType data) {
            super.update(data);
        }

    }

    /**
     * Scans only the direct children of contentView and refreshes the seat rows, matching them by
     * identifier rather than by position, so the rows can appear in any order in the config.
     */
    private void updateSeat() {
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentView.getChildAt(i);
            if (child != null &&
                    child instanceof ProfileCommandExWidget &&
                    ((ProfileCommandExWidget)child).identifier.equals("seat")) {
                ((ProfileCommandExWidget)child).update();
            }
        }
    }

    /**
     * Returns "Not Set" when either the Stadium singleton or its seat is missing; otherwise
     * returns the seat's short form.
     */
    protected String getSeatInfo() {
        return (Stadium.getInstance() != null && Stadium.getInstance().getSeat() != null) ? Stadium.getInstance().getSeat().toShortString() : "Not Set";
    }

    /**
     * Same scan as updateSeat, but for rows whose identifier is "credit_card".
     */
    private void updateCreditCard() {
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentView.getChildAt(i);
            if (child != null &&
                    child instanceof ProfileCommandExWidget &&
                    ((ProfileCommandExWidget)child).identifier.equals("credit_card")) {
                ((ProfileCommandExWidget)child).update();
            }
        }
    }

    /**
     * Shows "Not Set" without a card. The masked form replaces the card's text only when toString
     * gives more than 15 characters. Example: a MasterCard whose text is 20 characters and whose
     * last four digits are 4444 becomes "MC ****4444", while other card types give "****4444".
     * Shorter text is shown unchanged. User.getInstance() is not null-checked here, so User must
     * exist.
     */
    protected String getCreditCardInfo() {
        String s = "Not Set";
        if (User.getInstance().getCreditCard() != null) {
            s = User.getInstance().getCreditCard().toString();
            if (s != null && s.length() > 15) {
                String CCName = User.getInstance().getCreditCard().getCardType().equals("MasterCard") ? "MC " : "";
                s = CCName + "****" + User.getInstance().getCreditCard().getLastFour();
            }
        }
        return s;
    }

    /**
     * Builds one widget for each entry of the array, using a 320 x 568 base size for the custom
     * widgets. Entries that are not objects or have no "type" are skipped. The checks run in
     * order, and a later match replaces an earlier one, so an action of "profile_seat" or
     * "profile_credit_card" overrides a "profile_tout" or "members" type. Anything still unmatched
     * goes to WidgetHelper.
     */
    protected void buildContent(JSONArray contentData, final String contextUrl) {

        for (int i = 0; i < contentData.length(); i++) {
            JSONObject obj = contentData.optJSONObject(i);
            // optJSONObject returns null for entries that are not objects, so strings or numbers
            // in the array produce no widget.
            if (obj == null) continue;

            Widget widget = null;
            try {
                if (obj.has("type")) {
                    String type = obj.getString("type");

                    if (type.equals("profile_tout")) {
                        widget = new ProfileToutWidget(getContext(), this);
                        widget.setData(obj, contextUrl, 320, 568, widgetListener);
                    }

                    if (type.equals("members")) {
                        widget = new MembersCommandWidget(getContext());
                        widget.setData(obj, contextUrl, 320, 568, widgetListener);
                    }

                    // Example: an entry with type "button" and action name "profile_seat" becomes
                    // a seat row, and update is called right away so its text and Clear label are
                    // correct before the first change event.
                    JSONObject action = obj.optJSONObject("action");
                    if (action != null) {
                        String actionName = action.optString("name", "");
                        if (actionName.equals("profile_seat")) {
                            widget = new ProfileCommandExWidget(getContext(), "seat");
                            widget.setData(obj, contextUrl, 320, 568, widgetListener);
                            ((ProfileCommandExWidget)widget).update();
                        } else if (actionName.equals("profile_credit_card") && !type.equals("image")) {
                            widget = new ProfileCommandExWidget(getContext(), "credit_card");
                            widget.setData(obj, contextUrl, 320, 568, widgetListener);
                            ((ProfileCommandExWidget)widget).update();
                        }
                    }

                    // The generic factory is used only when no custom widget matched; it may also
                    // return null, in which case nothing is added.
                    if (widget == null) {
                        widget = WidgetHelper.createWidget(getContext(), obj, contextUrl, widgetListener);
                    }
                    if (widget != null) {
                        contentView.addView(widget);
                    }
                }
            } catch (JSONException e) {
            }

        }
    }

    /**
     * UIConfigs.getInstance() is called without a null check, so UIConfigs must exist before
     * create is called; a missing config gives the panel null content data.
     */
    public static ProfileHomeWidgetsPanel create(Context context, WidgetsPanel.WidgetsPanelListener widgetsPanelListener) {
        UIConfig config = UIConfigs.getInstance().getConfig();
        JSONObject object = (config != null) ? config.getContentPanel("profile") : null;
        return new ProfileHomeWidgetsPanel(context, "profile", object, widgetsPanelListener);
    }

    /**
     * A round profile picture. It shows either the picture file stored in Settings or a white disc
     * with an icon centred over its clickable area. It routes the "profile_picture" action through
     * its own listener so that an existing picture can be changed or removed.
     */
    public static class ProfilePictureWidget extends Widget {

        /**
         * CIRCLE_COLOR and ICON_RESOURCE change in setIconAndFrame and are read whenever a bitmap
         * is cropped or the icon is reset.
         */
        public int CIRCLE_COLOR = 0xFF000000;
        public int ICON_RESOURCE = R.drawable.profile_picture_button;
        protected int CIRCLE_WIDTH =  Screen.ddpX(10);
        /**
         * Set in updateContent to whether Settings holds a picture path.
         */
        public boolean hasSetPicture = false;
        private ImageView backImageView;
        private ImageView iconView;
        private String picturePath;
        Widget.ActionListener aListener;
        /**
         * The limit, in megabytes, on the estimated decoded size of a downsampled picture; see
         * getScaledBitmap.
         */
        private final int MAX_IMAGE_SIZE_IN_MB = 5;

        public ProfilePictureWidget(Context context)
        {
            super(context);
            backImageView = Utils.Icon.create(this, ImageView.ScaleType.CENTER_CROP);
            iconView = Utils.Icon.create(this, ICON_RESOURCE);
            // Transparent background, so only the cropped ring image is visible around the
            // picture.
            this.setBackgroundColor(Utils.Colors.getColor("#00000000"));
        }

        @Override
        protected void layoutInFrame(int x, int y, int w, int h)
        {
            // The back image fills the whole frame exactly, so the cropped circle scales to the
            // widget size.
            backImageView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            backImageView.layout(x, y, x + w, y + h);

            {
                // Centres the icon on the clickable area of the "profile_picture" action. Example:
                // an area from left 100 to right 300 with a 40 px icon gives iconX = 100 + 100 -
                // 20 = 180. Without the action or its view, the icon is not laid out in this pass.
                WidgetAction action = getAction("profile_picture");
                if (action != null) {
                    View v = action.getClickableAreaView();

                    if (v != null) {
                        iconView.measure(0, 0);
                        int iconH = iconView.getMeasuredHeight();
                        int iconW = iconView.getMeasuredWidth();
                        int iconX = v.getLeft() + (v.getRight() - v.getLeft()) / 2 - iconW / 2;
                        int iconY = v.getBottom() - (v.getBottom() - v.getTop()) / 2 - iconH / 2;
                        iconView.layout(iconX, iconY, iconX + iconW, iconY + iconH);
                    }
                }
            }
        }

        /**
         * The superclass sees this listener, not the caller's. Without a stored picture, a tap
         * goes straight to the caller's listener (aListener). With a picture, a dialog offers
         * "Change picture", which forwards the tap, or "Remove picture", which clears the stored
         * path. aListener must already be set by setData before any tap.
         */
        protected Widget.ActionListener customActionListener = new Widget.ActionListener() {
            @Override
            public void onAction(final Widget v, final Widget.WidgetAction action) {
                if (action != null && action.m_Name.equals("profile_picture")) {

                    if (picturePath == null) {
                         aListener.onAction(v, action);
                    } else {

                        AlertDialog messageAlert = new AlertDialog.Builder(getContext()).create();
                        messageAlert.setTitle(getResources().getString(R.string.app_name));
                        messageAlert.setMessage("Change or remove your profile picture.");
                        messageAlert.setButton(DialogInterface.BUTTON_NEUTRAL, "Change picture", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Utils.Alert.sendAnalytics(dialog, id, "Change or remove your profile picture.");
                                aListener.onAction(v, action);
                            }
                        });
                        messageAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "Remove picture", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Utils.Alert.sendAnalytics(dialog, id, "Change or remove your profile picture.");
                                // The stored path is cleared before notifyUserChanged so that
                                // anything refreshed by that notice reads the picture as already
                                // gone.
                                Settings.getInstance().setProfilePic(null);
                                User.getInstance().notifyUserChanged();
                            }
                        });

                        messageAlert.show();
                    }
                }
            }
        };

        /**
         * super.setData gets customActionListener; the caller's listener is kept in aListener and
         * is reached only through it.
         */
        public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener actionListener) {
            super.setData(contentData, envUrl, baseWidth, baseHeight, customActionListener);
            aListener = actionListener;
        }

        public void activate() {
            super.activate();
            // Rereads the stored picture each time the widget is activated, so a picture changed
            // elsewhere shows up on return.
            updateContent();
        }

        /**
         * updateColours must run first, because setPicturePath crops with CIRCLE_COLOR and the
         * icon reset below uses ICON_RESOURCE. The icon shows only while there is no picture.
         */
        private void updateContent() {

            updateColours();
            String profilePicPath = Settings.getInstance().getProfilePic();
            setPicturePath(profilePicPath);
            hasSetPicture = profilePicPath != null;
            iconView.setImageResource(ICON_RESOURCE);
            iconView.setVisibility(profilePicPath != null ? GONE : VISIBLE);
        }



        /**
         * Uses the red camera icon and red ring only when the profile has a name but no picture
         * yet; in every other case the black ring and the default button icon are used.
         */
        public void updateColours()
        {
            boolean name = User.getInstance() != null && User.getInstance().getProfileInfo() != null && User.getInstance().getProfileInfo().getName() != null;
            boolean picture = Settings.getInstance() != null && Settings.getInstance().getProfilePic() != null;
            boolean special = name && !picture;
            setIconAndFrame(!special);
        }


        public void setIconAndFrame(boolean normal)
        {
            // Only these fields change here; the image and icon change on the next setPicturePath
            // or icon reset.
            ICON_RESOURCE = normal ? R.drawable.profile_picture_button : R.drawable.profile_camera_icon_red;
            CIRCLE_COLOR  = normal ? 0xFF000000 : Utils.Colors.getColor("#aa0708");
        }

        /**
         * A null path draws an 800 x 800 white bitmap cropped with the current ring. A non-null
         * path decodes the file only when nothing is shown yet or the path differs from the stored
         * one. The path check compares references, not string contents. The shown drawable is
         * expected to be a BitmapDrawable for the cast to work.
         */
        public void setPicturePath(String picturePath)
        {
            if (picturePath == null) {
                Bitmap defaultBitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
                Canvas defaultCanvas = new Canvas(defaultBitmap);
                defaultCanvas.drawColor(Color.WHITE);
                backImageView.setImageBitmap(Utils.Image.getCroppedBitmap(defaultBitmap, CIRCLE_COLOR, CIRCLE_WIDTH));
            }
            else {
                Bitmap currentBitmap;
                if (backImageView.getDrawable() != null)
                    currentBitmap = ((BitmapDrawable)backImageView.getDrawable()).getBitmap();
                else
                    currentBitmap = null;


                if (currentBitmap == null) {
                    Bitmap profilePicBitmap = loadProfilePic(picturePath);
                    backImageView.setImageBitmap(profilePicBitmap);

                } else if (currentBitmap != null && picturePath != this.picturePath) {
                    Bitmap profilePicBitmap = loadProfilePic(picturePath);
                    backImageView.setImageBitmap(profilePicBitmap);
                }
            }

            // The path is stored even when no reload happened, so the next call compares against
            // the latest value.
            this.picturePath = picturePath;
        }

        /**
         * If the file cannot be decoded, or is rejected as too large, the stored path is cleared
         * so it is not tried again, and a size alert is shown. The result goes through the same
         * ring crop in both cases.
         */
        private Bitmap loadProfilePic(String path) {
            Bitmap profilePicBitmap =  getScaledBitmap(path, 800, 800);

            if (profilePicBitmap == null) {
                Settings.getInstance().setProfilePic(null);

                AlertDialog messageAlert = new AlertDialog.Builder(getContext()).create();
                messageAlert.setTitle(getResources().getString(R.string.app_name));
                messageAlert.setMessage("Max upload image size is 5 MB");
                messageAlert.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.Alert.sendAnalytics(dialog, id, "Max upload image size is 5 MB");
                    }
                });
                messageAlert.show();
            }

            return Utils.Image.getCroppedBitmap(profilePicBitmap, CIRCLE_COLOR, CIRCLE_WIDTH);
        }

        /**
         * Reads the image bounds first, without decoding pixels, then picks a sample size and
         * estimates the decoded size at 4 bytes per pixel in whole megabytes. Example: 4000 x 3000
         * gives a sample size of 4, a 1000 x 750 image and 3,000,000 bytes, which is 2 MB, so the
         * image is decoded. A null result comes either from the rejection or from decodeFile
         * failing to read the file.
         */
        private Bitmap getScaledBitmap(String picturePath, int width, int height) {
            BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
            sizeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, sizeOptions);

            int inSampleSize = calculateInSampleSize(sizeOptions, width, height);

            int loadedWidth = sizeOptions.outWidth / inSampleSize;
            int loadedHeight = sizeOptions.outHeight / inSampleSize;
            long sizeInMB = loadedWidth * loadedHeight * 4 / 1048576;

            Bitmap bitmap;
            // An image is rejected only when it needed downsampling and is still over 5 MB; images
            // that already fit within 800 x 800 are always decoded.
            if (sizeInMB > MAX_IMAGE_SIZE_IN_MB && inSampleSize > 1) {
                bitmap = null;
            } else {
                //If the bitmap may not fit into the heap, clear the image cache and run the garbage collector
                if (!isSizeFitsInMemory(sizeInMB)) {
                    Requests.getInstance().getImageCache().evictAll();
                    System.gc();
                }
                // Reuses the same options for the real decode, now with inJustDecodeBounds off and
                // the sample size from calculateInSampleSize.
                sizeOptions.inJustDecodeBounds = false;
                sizeOptions.inSampleSize = inSampleSize;
                bitmap = BitmapFactory.decodeFile(picturePath, sizeOptions);
            }

            return bitmap;
        }

        /**
         * Counts as free three quarters of the gap between the maximum heap and the used heap, in
         * whole megabytes. Example: a 256 MB maximum with 200 MB used gives (56 * 3) / 4 = 42 MB,
         * so a 2 MB image fits. The image fits only if that figure is strictly larger than its
         * size.
         */
        private boolean isSizeFitsInMemory(long imageSize) {
            boolean isFits = true;
            Runtime runtime = Runtime.getRuntime();
            long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576;
            long maxHeapSizeInMB = runtime.maxMemory() / 1048576;
            long availableMemory = (maxHeapSizeInMB - usedMemInMB) * 3/ 4; //Multiply by 3/4 to make sure also other data fits to heap
            if (availableMemory <= imageSize)
            {
                isFits = false;
            }

            return isFits;
        }

        /**
         * Returns 1 when both sides are within the requested size; otherwise returns the smaller
         * of the two rounded side ratios. Example: 4000 x 3000 against 800 x 800 gives ratios of 5
         * and 4, and 4 is chosen, so the decoded width of 1000 stays above the requested size.
         */
        private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                final int heightRatio = Math.round((float) height / reqHeight);
                final int widthRatio = Math.round((float) width / reqWidth);

                if (heightRatio < widthRatio) {
                    inSampleSize = heightRatio;
                } else {
                    inSampleSize = widthRatio;
                }
            }
            //One side may round down to 0, the sample size has to stay at least 1
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }
            return inSampleSize;
        }

    }

    /**
     * The profile header. A tout image fills the background, a round profile picture sits near the
     * top, and a name or "Complete your profile" label sits low in the middle, with an optional
     * sub-label and a yards count. Which texts, sizes and labels appear follows from the sign-in
     * state and the name state set in updateContent.
     */
    public static class ProfileToutWidget extends Widget {

        protected ImageControl toutImage;
        protected TextView infoLabel;
        protected TextView subInfoLabel;

        private TextView yardsLabel;
        private TextView yardsInfoLabel;

        protected JSONObject profilePictureAction;
        protected ProfilePictureWidget profilePictureWidget;
        /**
         * The picture's width as a fraction of the header width; 1.2 times this value also caps
         * the info text width when the yards labels are shown.
         */
        protected double PROFILE_PICTURE_SIZE_RATIO = 0.35;

        private TOUT_STATE state;
        private TOUT_NAME_STATE nameState;

        public ProfileToutWidget(Context context, ContentPanel parent) {
            super(context);
            // Starts in the default signed-out, no-name state until activate calls updateContent.
            state = TOUT_STATE.NOT_SIGNED_IN;
            nameState = TOUT_NAME_STATE.PROFILE_NOT_FILED;
            // The UI config must already be loaded, because getConfig() is used here without a
            // null check.
            UIConfig.ConfigImageSpec imageSpec = UIConfigs.getInstance().getConfig().getImageSpec("profile_tout");
            toutImage = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP, imageSpec);
            infoLabel = Utils.Label.create(this, "", 24, 0xFF000000, 6);

            this.setBackgroundColor(Utils.Colors.getColor("#797979"));

            subInfoLabel = Utils.Label.create(this, "", 16, 0xFF000000, 6, Gravity.CENTER);
            subInfoLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the sub-label starts the "loyalty" action only in the
                    // FAITHFUL_SIGNED_IN state; in other states it is ignored.
                    if (state == TOUT_STATE.FAITHFUL_SIGNED_IN) {
                        parent.doAction("loyalty", null);
                    }
                }
            });

            yardsLabel = Utils.Label.create(this, "", 22, 0xFFAA0000, 6);
            yardsInfoLabel = Utils.Label.create(this, "YARDS", 22, 0xFFFFFFFF, 6);


            profilePictureWidget = new ProfilePictureWidget(context);
            addView(profilePictureWidget);
        }

        /**
         * The tout image fills the frame at the origin. In the FAITHFUL_SIGNED_IN state, "YARDS"
         * is placed with a right gutter of 5% of the width, the value sits 2 ddp to its left, and
         * both share a bottom gutter of 10% of the height. Example: with w = 320 and h = 200, the
         * picture is 112 px wide at x = 104, y = 20, and the info label's top is at y = 160.
         */
        @Override
        protected void layoutInFrame(int x, int y, int w, int h) {

            toutImage.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            int toutW = toutImage.getMeasuredWidth();
            int toutH = toutImage.getMeasuredHeight();
            toutImage.layout(0, 0, 0 + toutW, 0 + toutH);

            int yardGutter = (int)(w * 0.05);
            int infoGutter = (int)(h * 0.1);
            int infoTextAreaW = w;

            if (state == TOUT_STATE.FAITHFUL_SIGNED_IN) {

                yardsInfoLabel.measure(0, 0);
                int yIW = yardsInfoLabel.getMeasuredWidth();
                int yIH = yardsInfoLabel.getMeasuredHeight();

                int yardsInfoX = w - yIW - yardGutter;
                int yardsInfoY = h - yIH - infoGutter;

                yardsInfoLabel.layout(yardsInfoX, yardsInfoY, yardsInfoX + yIW, yardsInfoY + yIH);

                yardsLabel.measure(0, 0);
                int yW = yardsLabel.getMeasuredWidth();
                int yH = yardsLabel.getMeasuredHeight();
                int yardsX = yardsInfoX - yW - Screen.ddpX(2);
                int yardsY = h - yH - infoGutter;

                yardsLabel.layout(yardsX, yardsY, yardsX + yW, yardsY + yH);
                // Narrows the info label to 0.35 * 1.2 = 42% of the width so that it does not run
                // into the yards labels.
                infoTextAreaW = (int)(w * PROFILE_PICTURE_SIZE_RATIO * 1.2);
            }

            // AT_MOST lets short text keep its natural width, while longer text is capped at
            // infoTextAreaW.
            infoLabel.measure(View.MeasureSpec.makeMeasureSpec(infoTextAreaW, View.MeasureSpec.AT_MOST), 0);

            int sW = infoLabel.getMeasuredWidth();
            int sH = infoLabel.getMeasuredHeight();

            int stubhubInfoX = w / 2 - sW / 2;
            int stubhubInfoY = (int)(h * 0.8);

            infoLabel.layout(stubhubInfoX, stubhubInfoY, stubhubInfoX + sW, stubhubInfoY + sH);

            subInfoLabel.measure(0, 0);
            int siW = subInfoLabel.getMeasuredWidth();
            int siH = subInfoLabel.getMeasuredHeight();
            int siX = (w - siW) / 2;
            // The sub-label sits 2 ddp below the info label and is centred on its own width.
            int siY = stubhubInfoY + sH + Screen.ddpY(2);
            subInfoLabel.layout(siX, siY, siX + siW, siY + siH);


            int pictureSize = (int)(w * PROFILE_PICTURE_SIZE_RATIO);
            // Only the width is fixed; the height comes from the picture widget's own measurement.
            profilePictureWidget.measure(View.MeasureSpec.makeMeasureSpec(pictureSize, View.MeasureSpec.EXACTLY), 0);
            int ppW = profilePictureWidget.getMeasuredWidth();
            int ppH = profilePictureWidget.getMeasuredHeight();

            int ppX = w / 2 - ppW / 2;
            int ppY = (int)(h * 0.1);
            profilePictureWidget.layout(ppX, ppY, ppX + ppW, ppY + ppH);
        }

        /**
         * Gives the picture widget a fixed action config with the "profile_picture" action and a
         * height size-ratio of 1, whatever the header's own data contains. The caller's listener
         * is passed on, and the picture widget wraps it.
         */
        @Override
        public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener actionListener) {
            super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);
            try {
                profilePictureAction = new JSONObject("{\"action\":{\"name\":\"profile_picture\"}, \"size-ratio\" : { \"h\" : 1 }}");
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            profilePictureWidget.setData(profilePictureAction, envUrl, baseWidth, baseHeight, actionListener);
        }

        /**
         * The order matters: the listener is registered first, then the text and state are filled
         * in, then the picture widget loads its image.
         */
        public void activate()
        {
            User.getInstance().addListener(uListener);
            updateContent();
            profilePictureWidget.activate();
        }

        /**
         * Removes the same uListener instance that activate added and deactivates the picture
         * widget along with the header.
         */
        public void deactivate() {
            ProfileService profileService = Profile.getInstance().profileService;

            User.getInstance().removeListener(uListener);
            profilePictureWidget.deactivate();
        }

        /**
         * A change of profile info redoes the whole state and the texts, because the name decides
         * both the title text and its size.
         */
        private User.Listener uListener = new User.Listener() {
            public void onProfileInfoChanged() {
                updateContent();
            }
        };

        private void updateFaithfulContent() {
            ProfileService profileService = Profile.getInstance().profileService;

            if (profileService.hasLoyalty && state == TOUT_STATE.FAITHFUL_SIGNED_IN) {

            } else {

            }
        }

        /**
         * Sets the sign-in state to SIGNED_IN when isSignedInNotFaithful is true and to
         * NOT_SIGNED_IN otherwise. Sets the name state from whether the profile has a name. Both
         * states must be set before buildContent, which reads them for the texts, sizes and yards
         * visibility.
         */
        private void updateContent() {

            ProfileService profileService = Profile.getInstance().profileService;

            if (isSignedInNotFaithful()) {
                state = TOUT_STATE.SIGNED_IN;
            } else {
                state = TOUT_STATE.NOT_SIGNED_IN;
            }

            if (User.getInstance() != null && User.getInstance().getProfileInfo() != null && User.getInstance().getProfileInfo().getName() != null) {
                nameState = TOUT_NAME_STATE.PROFILE_FILED;
            } else {
                nameState = TOUT_NAME_STATE.PROFILE_NOT_FILED;
            }

            buildContent();

            if (profilePictureWidget != null)
                profilePictureWidget.updateContent();
        }

        protected boolean isSignedInNotFaithful() {
            ProfileService profileService = Profile.getInstance().profileService;
            return false;
        }

        /**
         * requestLayout is needed because a new text size or state changes the label sizes and
         * whether the yards labels are placed.
         */
        protected void buildContent() {
            infoLabel.setText(getInfoTitle());
            infoLabel.setTextColor(getInfoTitleColor());
            Utils.Label.setTextSize(infoLabel, getInfoTitleSize());
            subInfoLabel.setTextColor(getInfoTitleColor());
            subInfoLabel.setText(getSubInfoTitle());
            updateTout();

            yardsLabel.setVisibility(state == TOUT_STATE.FAITHFUL_SIGNED_IN ? VISIBLE : GONE);
            yardsInfoLabel.setVisibility(state == TOUT_STATE.FAITHFUL_SIGNED_IN ? VISIBLE: GONE);
            requestLayout();
        }


        /**
         * Only the FAITHFUL_SIGNED_IN state shows a sub-label, taken from the config string with
         * an empty default; every other state leaves it empty.
         */
        protected String getSubInfoTitle() {
            String subString = "";
            switch (state) {
                case FAITHFUL_SIGNED_IN:
                    subString = UIConfigs.getConfigContentString("faithful_rewards_view_profile_title", "");
            }
            return subString;
        }

        /**
         * Reads the name only when nameState says it exists, which updateContent sets from the
         * same null checks.
         */
        protected String getInfoTitle() {
            String infoTitle = "";

            if (nameState == TOUT_NAME_STATE.PROFILE_FILED) {
                infoTitle = User.getInstance().getProfileInfo().getName();
            } else {
                infoTitle = UIConfigs.getConfigContentString("complete_your_profile", "Complete your profile");
            }
            return infoTitle;
        }

        /**
         * Sizes by state pair: signed out without a name gives 24, signed out with a name gives
         * 32, signed in or faithful without a name gives 16, and signed in or faithful with a name
         * gives 20.
         */
        private int getInfoTitleSize() {
            int size = 24;

            if (state == TOUT_STATE.NOT_SIGNED_IN && nameState == TOUT_NAME_STATE.PROFILE_NOT_FILED) {
                size = 24;
            } else if (state == TOUT_STATE.NOT_SIGNED_IN && nameState == TOUT_NAME_STATE.PROFILE_FILED) {
                size = 32;
            } else if ((state == TOUT_STATE.SIGNED_IN || state == TOUT_STATE.FAITHFUL_SIGNED_IN) && nameState == TOUT_NAME_STATE.PROFILE_NOT_FILED) {
                size = 16;
            } else if ((state == TOUT_STATE.SIGNED_IN || state == TOUT_STATE.FAITHFUL_SIGNED_IN) && nameState == TOUT_NAME_STATE.PROFILE_FILED) {
                size = 20;
            }
            return size;
        }

        protected int getInfoTitleColor() {
            return 0xFFFFFFFF;
        }

        /**
         * Makes the tout image visible again and asks it to refresh.
         */
        private void updateTout() {
            toutImage.setVisibility(View.VISIBLE);
            toutImage.update();
        }
    }

    /**
     * Whether the profile has a name; this picks between showing the name and the "Complete your
     * profile" prompt.
     */
    public enum TOUT_NAME_STATE {
        PROFILE_FILED,
        PROFILE_NOT_FILED
    }

    /**
     * The sign-in level that decides the title size, the sub-label, the yards labels and whether a
     * sub-label tap starts "loyalty".
     */
    public enum TOUT_STATE {
        NOT_SIGNED_IN,
        SIGNED_IN,
        FAITHFUL_SIGNED_IN
    }
}
