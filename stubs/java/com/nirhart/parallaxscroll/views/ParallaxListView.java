// Stand-in for com.nirhart:parallaxscroll's ParallaxListView (not served by any registry): a ListView
// whose parallaxed header moves at half the scroll speed.
package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ParallaxListView extends ListView {
    private View parallaxed;

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addParallaxedHeaderView(View header) {
        addHeaderView(header);
        parallaxed = header;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxed != null && parallaxed.getParent() == this) {
            parallaxed.setTranslationY(-parallaxed.getTop() / 2f);
        }
    }
}
