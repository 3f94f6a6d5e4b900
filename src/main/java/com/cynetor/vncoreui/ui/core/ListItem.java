/*
 * Builds list and column rows in code. Spacing is a full-width blank row whose height comes from
 * design units. DirectionListItemView lays out an icon, a title and an arrow over a back view that
 * receives taps. ExploreMapEntryListItemView is an adapter row showing an image at half its width
 * in height; its Item creates it and update fills it with the picture and the tag.
 */
package com.cynetor.vncoreui.ui.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.utils.Utils;

/**
 * Reusable rows and spacers for the panels' columns and lists. Sizes are design units.
 */
public class ListItem {

    /**
     * Empty row of a fixed height, optionally coloured.
     */
    public static class Spacing extends View {

        private int m_Height;

        public Spacing(Context context, int height) {
            super(context);
            m_Height = height;
        }

        public static Spacing create(ViewGroup parent, int height) {
            Spacing spacing = new Spacing(parent.getContext(), height);
            parent.addView(spacing);
            return spacing;
        }

        public static Spacing create(ViewGroup parent, int height, int color) {
            Spacing spacing = create(parent, height);
            spacing.setBackgroundColor(color);
            return spacing;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the full width offered and ignores the height spec, so the row is always the
            // design height converted to pixels.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Screen.ddpY(m_Height));
        }
    }

    /**
     * Row with an icon, a title and a trailing arrow over a tappable back view.
     */
    public static class DirectionListItemView extends BaseView {

        protected int m_ContentHeight = 60;
        protected int m_Gutter = 15;

        protected View m_BackView;
        protected ImageView m_DirectionIcon;
        protected TextView m_TitleView;
        protected TextView m_ArrowView;

        public DirectionListItemView(Context context, View.OnClickListener listener, int titleSize, int titleColor, int arrowSize, int arrowColor) {
            super(context);

            // Added first, so it lies under the other children and catches taps across the whole
            // row.
            m_BackView = Utils.Layer.create(this);
            m_BackView.setOnClickListener(listener);
            m_DirectionIcon = Utils.Icon.create(this);
            m_TitleView = Utils.Label.create(this, "", titleSize, titleColor, 6, Gravity.CENTER_VERTICAL | Gravity.LEFT, false);
            m_ArrowView = Utils.Label.create(this, ">", arrowSize, arrowColor, 6, Gravity.CENTER);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is the 60-unit design height, grown with the user's font scale, then
            // converted to pixels. The parent's height spec is ignored.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Screen.ddpY(Utils.AppView.getViewHeight(m_ContentHeight)));
        }

        @Override
        protected void doLayout(int width, int height) {
            m_BackView.layout(0, 0, width, height);

            int gutter = Screen.ddpX(m_Gutter);
            // The square icon is half the row height, vertically centred and one gutter from the
            // left edge. Example: width 400, height 60, gutter 15 place the icon at 15..45, and
            // the title starts at x = 60.
            int iconSize = height / 2;
            int x = gutter;
            m_DirectionIcon.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
            m_DirectionIcon.layout(x, (height - iconSize) / 2, x + iconSize, (height + iconSize) / 2);
            x += iconSize + gutter;

            // Specs of 0 are UNSPECIFIED, so the arrow keeps its natural size and is right-aligned
            // one gutter from the edge.
            m_ArrowView.measure(0, 0);
            int aW = m_ArrowView.getMeasuredWidth();
            int aH = m_ArrowView.getMeasuredHeight();
            int aX = width - gutter - aW;
            m_ArrowView.layout(aX, (height - aH) / 2, aX + aW, (height + aH) / 2);

            // The title fills the space between the icon and the arrow, less one gutter. It is
            // clamped at 0 for very narrow rows. Example: an arrow at aX 375 gives 375 - 15 - 60 =
            // 300.
            int tW = Math.max(aX - gutter - x, 0);
            m_TitleView.measure(MeasureSpec.makeMeasureSpec(tW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            int tH = m_TitleView.getMeasuredHeight();
            m_TitleView.layout(x, (height - tH) / 2, x + tW, (height + tH) / 2);
        }
    }

    /**
     * Full-width picture row of a list; a tap reports the row's tag.
     */
    public static class ExploreMapEntryListItemView extends ListViewAdapter.ListItemView {

        public static class Item extends ListViewAdapter.BaseDataType {
            public int m_Tag;
            public int m_IconId;

            public Item(int tag, int iconId) {
                m_Tag = tag;
                m_IconId = iconId;
            }

            public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listener) {
                return new ExploreMapEntryListItemView(context, listener);
            }

            /**
             * The view type number this kind of row reports to the adapter.
             */
            public int getType() {
                return 2;
            }
        }

        protected float m_ContentHeightRatio = 0.5f;
        protected ImageView m_ImageView;

        public ExploreMapEntryListItemView(Context context, View.OnClickListener listener) {
            super(context, listener);
            m_ImageView = Utils.Icon.create(this, ImageView.ScaleType.CENTER_CROP);
            // The whole row is clickable, so the listener can read the tag set in update.
            setOnClickListener(listener);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height is half the width, rounded. Example: 721 gives 361.
            setMeasuredDimension(width, Math.round(width * m_ContentHeightRatio));
        }

        @Override
        protected void doLayout(int width, int height) {
            m_ImageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            m_ImageView.layout(0, 0, width, height);
        }

        public void update(ListViewAdapter.BaseDataType data) {
            // An unchecked cast: data of any other type throws ClassCastException.
            Item item = (Item) data;
            m_ImageView.setImageResource(item.m_IconId);
            setTag(item.m_Tag);
        }
    }
}
