// Stand-in for com.hb.views' PinnedSectionListView (not served by any registry): a ListView that keeps
// the current section's header drawn at the top, pushed up by the next one.
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinned;
    private int pinnedType = -1;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private PinnedSectionListAdapter sections() {
        ListAdapter a = getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) a : null;
    }

    private boolean isSection(PinnedSectionListAdapter a, int position) {
        return position >= 0 && position < a.getCount() && a.isItemViewTypePinned(a.getItemViewType(position));
    }

    /**
     * The pinned header is only drawn in this stub, with no shadow and no touch handling, unlike
     * the library's view, which draws a shadow under it by default and passes taps on it to the
     * pinned section's row.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        PinnedSectionListAdapter a = sections();
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (a == null || getChildCount() == 0 || first < 0) {
            return;
        }
        int section = first;
        while (section >= 0 && !isSection(a, section)) {
            section--;
        }
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        int type = a.getItemViewType(section);
        pinned = a.getView(section, type == pinnedType ? pinned : null, this);
        pinnedType = type;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        pinned.layout(0, 0, width, pinned.getMeasuredHeight());
        int offset = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isSection(a, first + i)) {
                offset = Math.min(offset, child.getTop() - pinned.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        pinned.draw(canvas);
        canvas.restore();
    }
}
