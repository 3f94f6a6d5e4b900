/*
 * Builds a scrolling settings screen with a header bar on top and, below it, a vertical content
 * column. The column holds a profile-picture header, whose height follows its width, and an inset
 * layout containing a spacing row. The panel's doLayout places the header bar, gives the remaining
 * height to the scroll view, and sizes the content column to its own measured height so it can
 * scroll. Click handling uses one shared listener that reads a view's Integer tag and forwards
 * non-zero tags to onTag. AccountListItemView is a fixed-height card with a title above a
 * description.
 */
package com.cynetor.vnprofile.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.controls.RoundedRectControl;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListItem;
import com.cynetor.vncoreui.utils.Utils;

public class ProfileSettingsPanel extends ContentPanel
{

    public static final int SELECT_PICTURE = 1;

    /**
     * Tag values are compared against a clicked view's tag; Unknwon (0) means no action, and
     * m_TagListner filters it out.
     */
    public static class Tag
    {
        public static final int Unknwon = 0;
    }

    protected ScrollView m_ContentScrollView;
    protected LinearLayout m_ContentLayoutView;
    protected ProfileHeaderListItemView m_ProfileHeaderListItemView;

    protected static final int m_MenuButtonSize = 50;
    /**
     * These raw gutter values pass through Screen.ddpX or Screen.ddpY at each use before they
     * become padding or offsets.
     */
    protected static final int m_OuterGutterX = 10;
    protected static final int m_OuterGutterY = 10;

    public ProfileSettingsPanel(Context context)
    {
        super(context);

        m_HeaderBar = HeaderBar.create(this, "Settings");

        m_ContentScrollView = new ScrollView(getContext());
        // The content column matches the scroll view's width, wraps its height and carries the
        // gutter padding on all four sides.
        m_ContentLayoutView = new LinearLayout(getContext());
        m_ContentLayoutView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m_ContentLayoutView.setOrientation(LinearLayout.VERTICAL);
        m_ContentLayoutView.setPadding(Screen.ddpX(m_OuterGutterX), Screen.ddpY(m_OuterGutterY), Screen.ddpX(m_OuterGutterX), Screen.ddpY(m_OuterGutterY));
        m_ContentLayoutView.setBackgroundColor(m_BackgroundColor);

        // A ScrollView takes a single direct child, so every row is added to m_ContentLayoutView
        // rather than to the scroll view.
        m_ContentScrollView.addView(m_ContentLayoutView);

        addView(m_ContentScrollView);

        // m_TagListner is an instance field initializer, so it has already run by the time this
        // constructor body executes and is non-null here.
        m_ProfileHeaderListItemView = new ProfileHeaderListItemView(getContext(), 0, m_TagListner);
        m_ContentLayoutView.addView(m_ProfileHeaderListItemView);

        // The second column is padded only horizontally and holds a 25-unit spacing row under the
        // picture header.
        LinearLayout extraLayoutView = new LinearLayout(getContext());
        extraLayoutView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        extraLayoutView.setOrientation(LinearLayout.VERTICAL);
        extraLayoutView.setBackgroundColor(m_BackgroundColor);
        extraLayoutView.setPadding(Screen.ddpX(m_OuterGutterX), 0, Screen.ddpX(m_OuterGutterX), 0);

        m_ContentLayoutView.addView(extraLayoutView);

        ListItem.Spacing spacing = new ListItem.Spacing(getContext(), 25);
        extraLayoutView.addView(spacing);
    }

    @Override
    public void activate()
    {
        super.activate();
    }

    @Override
    public void deactivate()
    {
        super.deactivate();
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight)
    {
        int x = 0;
        int y = 0;
        int w = contentWidth;
        int h = contentHeight;

        // The header bar takes its scaled height from the top, and the scroll view gets what is
        // left. That remainder is clamped at 0 so a panel shorter than the header never gets a
        // negative size.
        int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
        m_HeaderBar.layout(x, y, x + w, y + headerBarHeight);
        y += headerBarHeight;
        h = Math.max(h - headerBarHeight, 0);

        m_ContentScrollView.layout(x, y, x + w, y + h);

        // A height spec of 0 is MeasureSpec UNSPECIFIED, so the column reports its full content
        // height. Laying it out at (0, 0) in the scroll view's own coordinates at that height lets
        // the scroll view scroll when the column is taller than h.
        m_ContentLayoutView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);
        m_ContentLayoutView.layout(0, 0, w, m_ContentLayoutView.getMeasuredHeight());
    }


    OnClickListener m_TagListner = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // instanceof is already false for null, so a missing or non-Integer tag stays Unknwon
            // and the click is ignored.
            Object oTag = v.getTag();
            int tag = Tag.Unknwon;
            if (oTag != null && oTag instanceof Integer)
                tag = (int)oTag;

            if (tag != Tag.Unknwon) {
                onTag(tag);
            }
        }
    };

    /**
     * Empty hook that subclasses can override to act on the non-zero tag of a clicked view.
     */
    protected void onTag(int tag)
    {

    }

    protected void what()
    {

    }


    /**
     * Card with a rounded white back panel, a title and a description. The constructor stores the
     * tag and listener on the card itself, so a click anywhere on the card reaches the listener
     * with that tag.
     */
    public static class AccountListItemView extends BaseView
    {
        protected TextView m_TitleView;
        protected TextView m_DescriptionView;
        protected RoundedRectControl m_BackPanel;

        protected int m_BackPanelRadius = 5;
        protected int m_ContentH = 120;
        protected int m_OuterGutterX = 10;
        protected int m_InnerGutterX = 15;

        public AccountListItemView(Context context, String title, String Detail, int tag, View.OnClickListener listner)
        {
            super(context);

            m_BackPanel = RoundedRectControl.create(this, m_BackPanelRadius, Color.WHITE);

            m_TitleView = Utils.Label.create(this, title, 24, Color.BLACK, 33);
            m_DescriptionView = Utils.Label.create(this, Detail, 20, -8421505, 20, true);

            setTag(tag);
            setOnClickListener(listner);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Width comes straight from the parent's spec. Height is fixed from m_ContentH through
            // Utils.AppView.getViewHeight and Screen.ddpY, so it does not grow with the text.
            int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int contentHeight = Screen.ddpY(Utils.AppView.getViewHeight(m_ContentH));

            setMeasuredDimension(contentWidth, contentHeight);
        }

        @Override
        protected void doLayout(int contentWidth, int contentHeight)
        {
            int x = 0;
            int y = 0;
            int w = contentWidth;
            int h = contentHeight;

            // The back panel fills the whole card while the text below is inset.
            m_BackPanel.layout(x, y, x + w, y + h);

            // Example, assuming ddpX returns its argument and contentWidth is 1000: the outer
            // gutter gives x 10 and w 980, then the inner gutter gives x 25 and w 965, because the
            // inner gutter is taken from the left side only.
            int outerGutterX = Screen.ddpX(m_OuterGutterX);
            x += outerGutterX;
            w = Math.max(w - outerGutterX * 2, 0);

            int innerGutterX = Screen.ddpX(m_InnerGutterX);
            x += innerGutterX;
            w = Math.max(w - innerGutterX, 0);


            // AT_MOST caps the label at w, and a height spec of 0 (UNSPECIFIED) lets it report its
            // full wrapped height.
            m_TitleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
            int titleH = m_TitleView.getMeasuredHeight();
            // The horizontal inner gutter doubles as the title's top margin.
            m_TitleView.layout(x, y + innerGutterX, x + w, y + innerGutterX + titleH);



            // The description starts directly under the title, with no gap between them.
            y += innerGutterX + titleH;
            m_DescriptionView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
            int descriptionH = m_DescriptionView.getMeasuredHeight();
            m_DescriptionView.layout(x, y, x + w, y + descriptionH);
        }
    }

    /**
     * Header row that shows the stored profile picture, center-cropped to fill a box three
     * quarters as tall as it is wide.
     */
    public static class ProfileHeaderListItemView extends BaseView
    {
        protected ImageView m_BackImageView;

        protected float m_ContentHeightRatio = 0.75f;
        protected int m_TitleLayerH = 60;
        protected int m_OuterGutterX = 20;
        protected int m_InnerGutterX = 10;
        protected int m_OuterGutterY = 40;

        public ProfileHeaderListItemView(Context context, int tag, View.OnClickListener listner)
        {
            super(context);

            // m_BackImageView is assigned on every path: a plain icon is used both when no path is
            // stored and when the file cannot be decoded.
            String s = Settings.getInstance().getProfilePic();
            if(s == null){

                m_BackImageView = Utils.Icon.create(this, ImageView.ScaleType.CENTER_CROP);
            }else {

                // The 800 by 800 target keeps a large photo from being decoded at full resolution.
                Bitmap b = getScaledBitmap(s, 800, 800);
                if (b != null) {

                    m_BackImageView = Utils.Icon.create(this, b, ImageView.ScaleType.CENTER_CROP);
                } else {
                    m_BackImageView = Utils.Icon.create(this, ImageView.ScaleType.CENTER_CROP);
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 1080 gives a height of round(810.0) = 810.
            int contentHeight = Math.round(contentWidth * m_ContentHeightRatio);

            setMeasuredDimension(contentWidth, contentHeight);
        }

        @Override
        protected void doLayout(int contentWidth, int contentHeight)
        {
            int x = 0;
            int y = 0;
            int w = contentWidth;
            int h = contentHeight;

            m_BackImageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            m_BackImageView.layout(x, y, x + w, y + h);
        }

        private Bitmap getScaledBitmap(String picturePath, int width, int height)
        {
            // The first pass only fills outWidth and outHeight without allocating pixels. Because
            // the same Options object is reused, inJustDecodeBounds must be set back to false, or
            // the second decode would return no bitmap.
            BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
            sizeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, sizeOptions);

            int inSampleSize = calculateInSampleSize(sizeOptions, width, height);

            sizeOptions.inJustDecodeBounds = false;
            sizeOptions.inSampleSize = inSampleSize;

            return BitmapFactory.decodeFile(picturePath, sizeOptions);
        }

        /**
         * The sample size is 1 when the image fits both limits; otherwise it is the smaller of the
         * rounded height and width ratios. For example, 3200x2400 against 800x800 gives widthRatio
         * 4 and heightRatio 3, so the result is 3. For 1000x600, the ratios are round(0.75) = 1
         * and round(1.25) = 1, so the result is 1.
         */
        private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
        {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                final int heightRatio = Math.round((float)height / (float)reqHeight);
                final int widthRatio = Math.round((float)width / (float)reqWidth);

                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }

            return inSampleSize;
        }
    }

}
