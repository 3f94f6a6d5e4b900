package com.dallemex.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallemex.lib.R;
import com.dallemex.lib.activity.SnitchForm;

/**
 * Pager indicator widget based on small circles.
 */
public class PagerIndicator extends LinearLayout {

    private int activeIndex = 0;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerIndicator(Context context) {
        this(context, null);
    }

    /**
     * This rebuilds one circle per page. An activeIndex outside 0..numPages-1 marks every circle
     * inactive, but getActivePage still returns it.
     */
    public void setPagination(int numPages, int activeIndex) {
        this.activeIndex = activeIndex;

        removeAllViews();

        for (int i = 0; i < numPages; i++) {
            if (i == activeIndex) {
                buildCircle(R.drawable.dallemex_page_circle_active);
            } else {
                buildCircle(R.drawable.dallemex_page_circle_inactive);
            }
        }
    }

    /**
     * Convenience method to setup the pagination based off the flow state.
     */
    public void setPagination(SnitchForm flowState) {
        this.setPagination(flowState.getPageCount(), flowState.getCurrentPage());
    }

    /**
     * @return the number of pages controlled by this paginator.
     */
    public int getNumPages() {
        // The page count is the number of circles, so it reflects the last setPagination call.
        return getChildCount();
    }

    /**
     * @return the index of the active page in the pagination.
     */
    public int getActivePage() {
        return activeIndex;
    }

    private void buildCircle(int resource) {
        // Padding is horizontal only, so two neighbouring circles sit twice this dimension apart.
        int padding = getResources().getDimensionPixelSize(
                R.dimen.dallemex_pager_circle_padding);

        ImageView circle = new ImageView(getContext());
        circle.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        circle.setPadding(padding, 0, padding, 0);
        circle.setImageResource(resource);
        addView(circle);
    }
}
