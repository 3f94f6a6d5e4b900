/*
 * Arranges child widgets in one column or row, built from JSON and rebuilt from meta-data values.
 * load turns the "content" array into children and reads direction, alignment and spacing, filling
 * in defaults that depend on the direction. onMeasure then sizes this widget: it measures the
 * children either while deriving an AUTO size or by sharing leftover space among AVAIL children,
 * and doLayout places each visible child one after another. applyMetaData clears the children and
 * recreates them from the "meta-content" templates, as list entries per section or as an empty,
 * progress or error widget. The static construct methods build value structures in the shapes that
 * path reads.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.view.View;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinearListWidget2 extends Widget2 {

    /**
     * Turns one source object into the value map for one list entry, and the static builders drop
     * any entry for which it returns null. The default keeps Map inputs as they are and yields
     * null for everything else, so callers override it to convert their own types.
     */
    public static class LinearListConstructCallback {

        public Map constructEntry(Object data){
            return (data instanceof Map ? (Map) data : null);
        }
        /**
         * constructLinearListData calls this form with the section header. The default ignores
         * param and defers to the one-argument form, so overriding only that form covers both
         * builders.
         */
        public Map constructEntry(Object data,Object param){
            return constructEntry(data);
        }

    }

    /**
     * Layout axis, matched against the lower-case strings held in value.
     */
    public enum Direction {
        VERTICAL("vertical"),
        HORIZONTAL("horizontal");
        private final String value;
        Direction(String value){
            this.value = value;
        }

        /**
         * Linear search by exact, case-sensitive match. A null or unknown string returns null,
         * which load replaces with VERTICAL.
         */
        public static Direction getDirection(String value){
            for(Direction each :values()){
                if(each.value.equals(value)) return each;
            }
            return null;
        }
    }

    /**
     * Main axis for measuring and layout. load never leaves it null, but setDirection accepts
     * null, and then doLayout places nothing and getMeasuredAutoSize returns null.
     */
    private Direction direction;
    /**
     * Position of the whole block of children along the main axis: TOP, CENTER or BOTTOM for a
     * column, LEFT, CENTER or RIGHT for a row. Any other value leaves the block at 0.
     */
    private Alignment2D alignContent;
    /**
     * Position of each child across the main axis: LEFT, CENTER or RIGHT for a column, TOP, CENTER
     * or BOTTOM for a row.
     */
    private Alignment2D alignItems;

    /**
     * Raw gap between neighbouring children. It is converted with Screen.ddpY for columns and
     * Screen.ddpX for rows each time it is used.
     */
    private int spacing;

    public LinearListWidget2(Context context, JSONObject data, OnWidgetClickListener listener, Widget2Container container) {
        super(context, data,listener,container);

    }

    /**
     * Children are created first, in array order, and the layout properties after them. Each
     * property falls back to a default when missing, so data with none of them yields a
     * top-left-aligned column with no spacing.
     */
    protected void load(JSONObject data){
        super.load(data);

        JSONArray contentDataArray = (JSONArray)WidgetHelper2.getWidgetPropertyData(data.opt("content"));
        if(contentDataArray!=null){
            for(int i=0; i<contentDataArray.length(); i++){
                JSONObject currentJsonData = contentDataArray.optJSONObject(i);
                // Entries that WidgetHelper2 cannot turn into a widget come back null and are
                // skipped, so the child order follows the array minus those entries.
                Widget2 widget = WidgetHelper2.createWidget(getContext(), currentJsonData, this.listener, "", container);
                if ( widget!=null ){
                    addWidget(widget);
                }
            }
        }
        String directionStr = (String)WidgetHelper2.getWidgetPropertyData(data.opt("direction"));
        Direction direction = Direction.getDirection(directionStr);
        // The resolved direction is also kept in the local, because the alignment defaults below
        // depend on it.
        setDirection((direction = (direction != null ? direction : Direction.VERTICAL)));
        String alignContentData = (String)WidgetHelper2.getWidgetPropertyData(data.opt("align-content"));
        Alignment2D alignContent = Alignment2D.getAlignment2D(alignContentData);
        if (alignContent==null){//if null, apply default;
            alignContent=getDefaultAlignContent(direction);
        }
        setAlignContent(alignContent);
        String alignItemsData = (String)WidgetHelper2.getWidgetPropertyData(data.opt("align-items"));
        Alignment2D alignItems = Alignment2D.getAlignment2D(alignItemsData);
        if(alignItems==null){// if null, then apply default;
            alignItems=getDefaultAlignItems(direction);
        }
        setAlignItems(alignItems);

        // Spacing may be a plain Integer or an object such as {"h":8} or {"w":8}. "h" wins when
        // both exist, a missing key in that object gives 0 through optInt, and any other type
        // gives 0.
        Object spacingDataObject = WidgetHelper2.getWidgetPropertyData(data.opt("spacing"));
        Integer spacingData =  (spacingDataObject instanceof Integer ? (Integer)spacingDataObject :null);
        if(spacingData==null &&spacingDataObject instanceof JSONObject){
            JSONObject spacingJson = (JSONObject)spacingDataObject;
            spacingData = new Integer( spacingJson.has("h")?spacingJson.optInt("h") : spacingJson.optInt("w") );
        }
        setSpacing(spacingData!=null ?  spacingData.intValue() : 0 );
    }

    /**
     * Default cross-axis alignment: LEFT for a column, CENTER for a row.
     */
    private Alignment2D getDefaultAlignItems(Direction direction) {
        return direction==Direction.VERTICAL ? Alignment2D.LEFT :Alignment2D.CENTER;
    }

    /**
     * Default main-axis alignment: TOP for a column, LEFT for a row, so the block starts at the
     * leading padding edge.
     */
    private Alignment2D getDefaultAlignContent(Direction direction) {
        return direction==Direction.VERTICAL ? Alignment2D.TOP : Alignment2D.LEFT;
    }

    /**
     * Dispatches on direction. With no direction set, nothing is placed.
     */
    @Override
    protected void doLayout(int l,int t) {
        if(direction==Direction.VERTICAL){
            layoutVertical(l,t);
        }
        else if(direction == Direction.HORIZONTAL){
            layoutHorizontal(l,t);
        }

    }
    /**
     * Stacks visible children downward from the starting y, each at its measured size and followed
     * by one spacing. GONE children take no room and do not advance y. l and t are halved for
     * CENTER and serve as the far edge for RIGHT and BOTTOM.
     */
    private void layoutVertical(int l, int t){
        final int defPadding = 0;
        // Padding is resolved against the parent's measured size, or against 0 when there is no
        // parent.
        int paddingLeft  = padding.getLeft( parent!=null?parent.getMeasuredWidth():defPadding);
        int paddingTop   = padding.getTop( parent!=null?parent.getMeasuredHeight():defPadding);
        int paddingRight = padding.getRight( parent!=null?parent.getMeasuredWidth():defPadding);
        int paddingBottom = padding.getBottom( parent!=null?parent.getMeasuredHeight():defPadding);
        int x = 0;
        int y = 0;
        int spacingInDP = Screen.ddpY(spacing);
        // The block height is used only by CENTER and BOTTOM. For example, children 40 and 60 high
        // with spacing 10 give 110.
        int allWidgetsHeight = getAllWidgetsHeight(spacingInDP);
        // CENTER with t 400 and a 110 block gives y 145. BOTTOM with bottom padding 20 gives 400 −
        // 130 = 270. Any alignment other than these three leaves y at 0.
        if (alignContent==Alignment2D.TOP){
            y=paddingTop;
        }
        else if (alignContent==Alignment2D.CENTER){
            //center vertical based on spacing
            y = t/2 - allWidgetsHeight/2;
        }
        else if (alignContent==Alignment2D.BOTTOM){
            //calculate all widgets height then put it in the bottom level
            y = t - ( allWidgetsHeight+paddingBottom);
        }
        // Each child's x is recomputed from alignItems. With any other value x keeps its previous
        // value, which starts at 0.
        for(Widget2 widget: subWidgets){
            if(widget.getVisibility()==View.GONE) continue;
            int wWidth = widget.getMeasuredWidth();
            int wHeight= widget.getMeasuredHeight();
            // CENTER with l 300 and a 100-wide child gives x 100. RIGHT with right padding 10
            // gives 190.
            if(alignItems==Alignment2D.LEFT){
                x= paddingLeft;
            }
            else if(alignItems==Alignment2D.CENTER){
                //center by horizontal
                x = l/2 - wWidth/2 ;
            }
            else if (alignItems==Alignment2D.RIGHT){
                // start on the right side with padding
                x = l - (wWidth + paddingRight);
            }
            // Bounds are the child's measured size and are never clipped to this widget's area.
            widget.layout(x, y, x+wWidth, y+wHeight);
            // Spacing is added after every child, but nothing follows the last one, so that final
            // gap has no effect.
            y = y+wHeight+spacingInDP;
        }
    }

    /**
     * Sums the visible heights plus one spacing after each visible child whose index is not the
     * last in subWidgets. For example, heights 40 and 60 with spacing 10 give 110.
     */
    private int getAllWidgetsHeight( int spacingInDP) {
        int totalHeight = 0;
        for(int i=0;i<subWidgets.size();i++){
            Widget2 widget = subWidgets.get(i);
            if( widget.getVisibility() == View.GONE ) continue;
            int wHeight= widget.getMeasuredHeight();
            totalHeight +=wHeight;
            if(i<subWidgets.size()-1){
                totalHeight +=spacingInDP;
            }
        }
        return totalHeight;
    }


    /**
     * Row counterpart of layoutVertical: visible children run left to right from the starting x,
     * each followed by one spacing. alignContent sets where the row starts, and alignItems sets
     * each child's y.
     */
    private void layoutHorizontal(int l, int t){
        final int defPadding = 0;
        int paddingLeft  = padding.getLeft( parent!=null?parent.getMeasuredWidth():defPadding);
        int paddingTop   = padding.getTop( parent!=null?parent.getMeasuredHeight():defPadding);
        int paddingRight = padding.getRight( parent!=null?parent.getMeasuredWidth():defPadding);
        int paddingBottom = padding.getBottom( parent!=null?parent.getMeasuredHeight():defPadding);
        int x = 0;
        int y = 0;
        int spacingInDP = Screen.ddpX(spacing);
        int allWidgetsWidth = getAllWidgetsWidth(spacingInDP);
        // CENTER with l 300 and a 200-wide block gives x 50. RIGHT with right padding 10 gives 90.
        // Any other value leaves x at 0.
        if (alignContent==Alignment2D.LEFT){
            x=paddingLeft;
        }
        else if (alignContent==Alignment2D.CENTER){
            //center by horizontal
            x = l/2 - allWidgetsWidth/2;
        }
        else if (alignContent==Alignment2D.RIGHT){
            // start on the right side with padding
            x= l - (allWidgetsWidth +paddingRight);
        }

        for(Widget2 widget: subWidgets){
            if(widget.getVisibility()==View.GONE) continue;
            int wWidth = widget.getMeasuredWidth();
            int wHeight= widget.getMeasuredHeight();
            // CENTER with t 100 and a 40-high child gives y 30. BOTTOM with bottom padding 5 gives
            // 55. Any other value keeps y from the previous child.
            if(alignItems==Alignment2D.TOP){
                y=paddingTop;
            }
            else if (alignItems==Alignment2D.CENTER){
                y = t/2 - wHeight/2;
            }
            else if (alignItems==Alignment2D.BOTTOM){
                y = t - ( wHeight + paddingBottom);
            }
            widget.layout(x, y, x+wWidth, y+wHeight);
            x = x + wWidth+spacingInDP;
        }
    }

    /**
     * Width counterpart of getAllWidgetsHeight, used only for CENTER and RIGHT placement of a row.
     */
    private int getAllWidgetsWidth(int spacingInDP) {
        int totalWidth = 0;
        for(int i=0;i<subWidgets.size();i++){
            Widget2 widget = subWidgets.get(i);
            if(widget.getVisibility() == View.GONE) continue;
            int wWidth= widget.getMeasuredWidth();
            totalWidth +=wWidth;
            if(i<subWidgets.size()-1){
                totalWidth +=spacingInDP;
            }
        }
        return totalWidth;
    }

    /**
     * Resolves its own size from the measure specs and this widget's size settings. It then either
     * derives an AUTO size by measuring the children or, for fixed sizes, measures the children
     * into the final area. Aspect adjustment runs on width first, using the height, and then on
     * height, using the already adjusted width, so swapping those two lines changes the result.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int[] calculatedParentSizeWithPadding = calculateParentSizeWithPadding(widthMeasureSpec, heightMeasureSpec);
        int paddingWidthSize = calculatedParentSizeWithPadding[0];
        int paddingHeightSize = calculatedParentSizeWithPadding[1];
        int measuredWidth = getMeasuredSize(widthMeasureSpec, this.size.getWidth(),paddingWidthSize);
        int measuredHeight = getMeasuredSize(heightMeasureSpec, this.size.getHeight(),paddingHeightSize);
        SizeType widthType = size.getWidth().getType();
        SizeType heightType = size.getHeight().getType();
        // AUTO on either axis routes the measuring of children through getMeasuredAutoSize.
        // measureSubWidgets at the end runs only when neither axis is AUTO, so children are
        // measured by one path per pass.
        final boolean isAutoSize = widthType==SizeType.AUTO || heightType==SizeType.AUTO;

        if (isAutoSize) {
            // A provisional size is recorded before the auto-size pass measures the children; the
            // final call below overwrites it.
            setMeasuredDimension(measuredWidth, measuredHeight);
            int[] measuredAutoSizeArray = getMeasuredAutoSize(measuredWidth, measuredHeight);
            measuredWidth = measuredAutoSizeArray[0];
            measuredHeight = measuredAutoSizeArray[1];
        }
        measuredWidth = getMeasuredAspectSize(this.size.getWidth(),measuredWidth,measuredHeight);
        measuredHeight = getMeasuredAspectSize(this.size.getHeight(),measuredHeight,measuredWidth);
        setMeasuredDimension(measuredWidth,measuredHeight);
        if (!isAutoSize){
            measureSubWidgets(measuredWidth, measuredHeight);
        }
    }

    /**
     * Shrinks the final size by the padding on each side before handing it to the pass for the
     * current direction. For example, width 320 with left and right padding 10 leaves 300.
     */
    private void measureSubWidgets(int measuredWidth, int measuredHeight) {
        int paddingWidth = 0;
        paddingWidth+= padding.getLeft(parent!=null?parent.getMeasuredWidth():0);
        paddingWidth+= padding.getRight(parent!=null?parent.getMeasuredWidth():0);

        int paddingHeight = 0;
        paddingHeight+= padding.getTop(parent!=null?parent.getMeasuredHeight():0);
        paddingHeight+= padding.getBottom(parent!=null?parent.getMeasuredHeight():0);
        int paddedWidth = measuredWidth - paddingWidth;
        int paddedHeight = measuredHeight - paddingHeight;
        if(direction==Direction.HORIZONTAL){
            measureSubWidgetsHorizontal(paddedWidth,paddedHeight);
        }
        else if(direction==Direction.VERTICAL){
            measureSubWidgetsVertical(paddedWidth,paddedHeight);
        }
    }

    /**
     * The child count includes GONE children. Example: width 300, 3 children,
     * spacing 10 → 280 without spacing. Non-AVAIL children are measured AT_MOST against that
     * width, and the rest is divided evenly among AVAIL children: 280 − 100 fixed with 2 AVAIL →
     * 90 each.
     */
    private void measureSubWidgetsHorizontal(int measuredWidth, int measuredHeight) {
        int childCount = subWidgets.size();
        int spacingInDP = Screen.ddpX(spacing);
        int totalWidthWithoutSpacing = measuredWidth - (childCount-1)*spacingInDP;
        //calculate size for dimension WRAP_CONTENT and the rel size
        int calculatedWidth = 0;
        int widgetWithAvailWidth = 0;
        for(Widget2 widget : subWidgets){
            if(widget.getVisibility() == View.GONE) continue;
            if(widget.getSize().getWidth().getType()== SizeType.AVAIL){
                ++widgetWithAvailWidth;
            }
            else {

                // Fixed, AUTO and other non-AVAIL children may each use up to the whole
                // spacing-free width. Their resulting widths are summed into calculatedWidth.
                widget.measure(MeasureSpec.makeMeasureSpec(totalWidthWithoutSpacing, MeasureSpec.AT_MOST),
                               MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST));
                int widgetCalculatedWidth = widget.getMeasuredWidth();
                calculatedWidth+=widgetCalculatedWidth;

            }
        }

        int widthSizeBasedOnCalculatedWidth = (totalWidthWithoutSpacing);
        widthSizeBasedOnCalculatedWidth = (calculatedWidth > 0 ? widthSizeBasedOnCalculatedWidth - calculatedWidth: widthSizeBasedOnCalculatedWidth);

        // With no AVAIL children the remainder is left undivided, and the loop below then measures
        // nothing.
        widthSizeBasedOnCalculatedWidth = (widgetWithAvailWidth> 0 ? widthSizeBasedOnCalculatedWidth/widgetWithAvailWidth : widthSizeBasedOnCalculatedWidth);
        // This pass checks only the size type, so AVAIL children that are GONE are measured too,
        // at the same share.
        for(Widget2 widget: subWidgets){
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSizeBasedOnCalculatedWidth, MeasureSpec.AT_MOST);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
                if(widget.getSize().getWidth().getType()== SizeType.AVAIL){
                    widget.measure(widthMeasureSpec, heightMeasureSpec);
                }
        }
    }

    /**
     * Column counterpart of measureSubWidgetsHorizontal, except that the space left after the
     * non-AVAIL children is not divided: every AVAIL child may take all of it. For example, height
     * 500 with 3 children and spacing 10 leaves 480. Fixed children totalling 100 then leave 380,
     * and each AVAIL child is measured AT_MOST 380, or AT_MOST 0 if the remainder is negative.
     */
    private void measureSubWidgetsVertical(int measuredWidth, int measuredHeight) {
        int childCount = subWidgets.size();
        int spacingInDP = Screen.ddpY(spacing);
        // childCount includes GONE children, so each of them still removes one spacing.
        int totalHeightWithoutSpacing = measuredHeight - (childCount-1)*spacingInDP;
        //calculate size for dimension WRAP_CONTENT and the rel size
        int calculatedHeight = 0;

        for(Widget2 widget : subWidgets){
            if ( widget.getVisibility() == View.GONE ) continue;

            if (widget.getSize().getHeight().getType()!= SizeType.AVAIL) {
                // Width is capped at the padded width for every child, and height at the
                // spacing-free total.
                widget.measure(MeasureSpec.makeMeasureSpec(measuredWidth,MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(totalHeightWithoutSpacing,MeasureSpec.AT_MOST));
                int widgetCalculatedHeight = widget.getMeasuredHeight();
                calculatedHeight += widgetCalculatedHeight;
            }
        }
        int heightSizeBasedOnCalculatedHeight = totalHeightWithoutSpacing - calculatedHeight;

        // As in the horizontal pass, AVAIL children that are GONE are not skipped here.
        for(Widget2 widget: subWidgets){
                if (widget.getSize().getHeight().getType()== SizeType.AVAIL) {
                    widget.measure(
                      MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST),
                      MeasureSpec.makeMeasureSpec((heightSizeBasedOnCalculatedHeight>0 ? heightSizeBasedOnCalculatedHeight : 0), MeasureSpec.AT_MOST));
                }
        }
    }

    /**
     * Chooses the column or row auto-size rule. onMeasure reads the result as {width, height}.
     */
    @Override
    protected int[] getMeasuredAutoSize(int measuredWidth, int measuredHeight) {
        if(direction==Direction.VERTICAL){
           return getMeasuredAutoSizeVertical(measuredWidth,measuredHeight);
        }
        else if(direction==Direction.HORIZONTAL){
            return getMeasuredAutoSizeHorizontal(measuredWidth,measuredHeight);
        }

        return null;
    }

    /**
     * Both AUTO: height is the incoming height plus the children's heights plus spacing between
     * them plus padding, and width is the widest child plus padding. Example: incoming 0, children
     * 40 and 60, spacing 10 → 110 plus top and bottom padding. Every branch skips only GONE
     * children.
     */
    private int[] getMeasuredAutoSizeVertical(int measuredWidth, int measuredHeight) {
        SizeType wSizeType = this.size.getWidth().getType();
        SizeType hSizeType = this.size.getHeight().getType();
        int hSpacingDp = Screen.ddpY(spacing);
        if(wSizeType==SizeType.AUTO && hSizeType==SizeType.AUTO){
            int totalWidth= 0;
            int totalHeight = measuredHeight;
            int totalWidgets = 0;
            for(Widget2 widget: subWidgets){
                if (widget.getVisibility() == View.GONE) {
                    continue;
                }
                // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each child reports its
                // natural size.
                widget.measure(0, 0);
                totalHeight += widget.getMeasuredHeight();
                int measuredWidgetWidth = widget.getMeasuredWidth();
                if(measuredWidgetWidth> totalWidth){
                    totalWidth = measuredWidgetWidth;
                }
                totalWidgets++;
            }
            totalHeight += (totalWidgets-1)*hSpacingDp;

            int paddingWidth = 0;
            paddingWidth+= padding.getLeft(parent!=null?parent.getMeasuredWidth():0);
            paddingWidth+= padding.getRight(parent!=null?parent.getMeasuredWidth():0);

            int paddingHeight = 0;
            paddingHeight+= padding.getTop(parent!=null?parent.getMeasuredHeight():0);
            paddingHeight+= padding.getBottom(parent!=null?parent.getMeasuredHeight():0);

            measuredWidth = totalWidth + paddingWidth;
            measuredHeight = totalHeight+ paddingHeight;
        }
        else if(wSizeType==SizeType.AUTO && hSizeType!=SizeType.AUTO){
            //the available height
            int totalWidth = 0;
            // Width-only AUTO: each child is measured with free width and with height capped at
            // the current height. This widget's width becomes the widest child plus left and right
            // padding, and the height stays as measured.
            for(Widget2 widget: subWidgets){
                if (widget.getVisibility() == View.GONE) {
                    continue;
                }
                widget.measure(0,
                               MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST));
                int measuredWidgetWidth = widget.getMeasuredWidth();
                if(measuredWidgetWidth> totalWidth){
                    totalWidth = measuredWidgetWidth;
                }
            }

            int paddingWidth = 0;
            paddingWidth+= padding.getLeft(parent!=null?parent.getMeasuredWidth():0);
            paddingWidth+= padding.getRight(parent!=null?parent.getMeasuredWidth():0);

            measuredWidth = totalWidth + paddingWidth;
        }
        else if(wSizeType!=SizeType.AUTO && hSizeType==SizeType.AUTO){
            //the available width
            int totalHeight = measuredHeight;
            // Height-only AUTO: children are capped at the current width. Starting from the
            // incoming height, the height grows by their heights, the gaps between them, and the
            // top and bottom padding. For example, incoming 0, children 30 and 50 and spacing 8
            // give 88 plus padding.
            int totalWidgets = 0;
            for(Widget2 widget: subWidgets){
                if (widget.getVisibility() == View.GONE) {
                    continue;
                }
                widget.measure(MeasureSpec.makeMeasureSpec(measuredWidth,MeasureSpec.AT_MOST),
                                0);
                totalHeight += widget.getMeasuredHeight();
                totalWidgets++;
            }
            totalHeight += (totalWidgets-1)*hSpacingDp;

            int paddingHeight = 0;
            paddingHeight+= padding.getTop(parent!=null?parent.getMeasuredHeight():0);
            paddingHeight+= padding.getBottom(parent!=null?parent.getMeasuredHeight():0);
            measuredHeight = totalHeight + paddingHeight;

        }

        // When neither axis is AUTO, both values come back unchanged.
        return new int[]{measuredWidth, measuredHeight};
    }

    /**
     * Row counterpart of the column rules: widths add up along the row with spacing between
     * children, and the height comes from the tallest child. Each branch skips GONE children, and
     * padding is added only on the axes that branch computes.
     */
    private int[] getMeasuredAutoSizeHorizontal(int measuredWidth, int measuredHeight) {
        SizeType wSizeType = this.size.getWidth().getType();
        SizeType hSizeType = this.size.getHeight().getType();
        int wSpacingDp = Screen.ddpX(spacing);
        // Both AUTO: the width is the incoming width plus every child's natural width, the gaps
        // between them and the side padding. The height is the tallest child plus top and bottom
        // padding. For example, incoming 0, children 50 and 70 wide and spacing 10 give 130 plus
        // side padding.
        if(wSizeType==SizeType.AUTO && hSizeType==SizeType.AUTO){
            int totalHeight= 0;
            int totalWidth = measuredWidth;
            int totalWidgets = 0;
            for(Widget2 widget: subWidgets){
                if (widget.getVisibility() == View.GONE) {
                    continue;
                }
                widget.measure(0,0);
                totalWidth+=widget.getMeasuredWidth();
                int measuredWidgetHeight = widget.getMeasuredHeight();
                if(measuredWidgetHeight> totalHeight){
                    totalHeight = measuredWidgetHeight;
                }
                totalWidgets++;
            }
            totalWidth+=(totalWidgets-1)*wSpacingDp;
            int paddingWidth = 0;
            paddingWidth+= padding.getLeft(parent!=null?parent.getMeasuredWidth():0);
            paddingWidth+= padding.getRight(parent!=null?parent.getMeasuredWidth():0);

            int paddingHeight = 0;
            paddingHeight+= padding.getTop(parent!=null?parent.getMeasuredHeight():0);
            paddingHeight+= padding.getBottom(parent!=null?parent.getMeasuredHeight():0);

            measuredWidth = totalWidth + paddingWidth;
            measuredHeight = totalHeight + paddingHeight;
        }
        else if(wSizeType==SizeType.AUTO && hSizeType!=SizeType.AUTO){
            //the available height
            int totalWidth = measuredWidth;
            int totalWidgets = 0;
            // Width-only AUTO: MeasureSpec.UNSPECIFIED is passed as the whole width spec, so width
            // is unbounded while height is capped at the current height. The widths and gaps are
            // added to the incoming width.
            for(Widget2 widget: subWidgets){
                if (widget.getVisibility() == View.GONE) {
                    continue;
                }
                widget.measure(MeasureSpec.UNSPECIFIED,
                               MeasureSpec.makeMeasureSpec(measuredHeight,MeasureSpec.AT_MOST));
                totalWidth+=widget.getMeasuredWidth();
                totalWidgets++;
            }
            totalWidth+=(totalWidgets-1)*wSpacingDp;

            int paddingWidth = 0;
            paddingWidth+= padding.getLeft(parent!=null?parent.getMeasuredWidth():0);
            paddingWidth+= padding.getRight(parent!=null?parent.getMeasuredWidth():0);

            measuredWidth = totalWidth + paddingWidth;
        }
        else if(wSizeType!=SizeType.AUTO && hSizeType==SizeType.AUTO){
            //the available width and determine the height by measuring the height of all the children
            int totalHeight = 0;
            // Height-only AUTO with a fixed width: non-AVAIL children are measured first, each
            // capped at the whole width, and their widths plus one spacing apiece are summed.
            // AVAIL children are only counted in this pass.
            int totalWidth = 0;
            int totalWidgetsWithAvailWidth = 0;
            for(Widget2 widget: subWidgets){
                // A child with no size object is treated as NONE, so it is measured along with the
                // non-AVAIL children.
                SizeType widgetWidthType = (widget.getSize()!=null?widget.getSize().getWidth().getType()
                                                                  :SizeType.NONE);
                if (widget.getVisibility() == View.GONE || widgetWidthType ==SizeType.AVAIL) {
                    if(widget.getVisibility() != View.GONE && widgetWidthType ==SizeType.AVAIL){
                        ++totalWidgetsWithAvailWidth;
                    }
                    continue;
                }
                widget.measure(MeasureSpec.makeMeasureSpec(measuredWidth,MeasureSpec.AT_MOST),
                               MeasureSpec.UNSPECIFIED);
                int measuredWidgetHeight = widget.getMeasuredHeight();
                if(measuredWidgetHeight> totalHeight){
                    totalHeight = measuredWidgetHeight;
                }

                totalWidth+=widget.getMeasuredWidth()+wSpacingDp;
            }


            // Share for AVAIL children: when the fixed children fit, it is the width minus their
            // total and the side padding; otherwise it is the whole width. For example, width 300,
            // children 80 and 60 and spacing 10 give 160; with padding 10 on each side that leaves
            // 120, or 60 each for two AVAIL children.
            int widthPerWidget = measuredWidth;
            if (totalWidth > 0 && totalWidth < measuredWidth) {
                int paddingMaxWidth = 0;
                paddingMaxWidth += padding.getLeft(parent!=null?parent.getMeasuredWidth():0);
                paddingMaxWidth += padding.getRight(parent!=null?parent.getMeasuredWidth():0);
                widthPerWidget -= (totalWidth);
                widthPerWidget -= paddingMaxWidth;
            }

            // A single AVAIL child keeps the whole share.
            if(totalWidgetsWithAvailWidth>1){ // so that the div should not result to zero or lower
                widthPerWidget/=totalWidgetsWithAvailWidth;
            }
            for(Widget2 widget: subWidgets){
                SizeType widgetWidthType = (widget.getSize()!=null?widget.getSize().getWidth().getType()
                                                                  :SizeType.NONE);
                if (widget.getVisibility() == View.GONE || widgetWidthType !=SizeType.AVAIL) {
                    continue;
                }

                // AVAIL children get exactly their share when it is positive, otherwise an
                // unbounded width. Height is unbounded in both passes, and the tallest child of
                // either pass sets this widget's height.
                widget.measure(widthPerWidget>0?MeasureSpec.makeMeasureSpec(widthPerWidget,MeasureSpec.EXACTLY):MeasureSpec.UNSPECIFIED,
                        MeasureSpec.UNSPECIFIED);
                int measuredWidgetHeight = widget.getMeasuredHeight();
                if(measuredWidgetHeight> totalHeight){
                    totalHeight = measuredWidgetHeight;
                }
            }
            int paddingHeight = 0;
            paddingHeight+= padding.getTop(parent!=null?parent.getMeasuredHeight():0);
            paddingHeight+= padding.getBottom(parent!=null?parent.getMeasuredHeight():0);
            measuredHeight = totalHeight + paddingHeight;

        }

        return new int[]{measuredWidth, measuredHeight};
    }

    @Override
    public void applyMetaData(Map<String, Object> metaDataValue) {
        // The superclass applies its own values first, and this class then rebuilds its children
        // from meta-content.
        super.applyMetaData(metaDataValue);
        applyMetaContentMetaData(metaDataValue);
    }

    /**
     * Acts only when setMetaData stored meta-content and the values carry its resolved key. Every
     * child is then removed before anything is built, so a value with unusable content leaves the
     * list empty. The value must be a JSONObject. List content builds one list headed by the
     * values' "header" entry and returns before progress and error are read. A non-empty "section"
     * array builds one list per section that has a "list". Any other object content shows the
     * empty widget.
     */
    private void applyMetaContentMetaData(Map<String, Object> metaDataValue) {
        Object metaContentData = (metaData!=null?metaData.get("meta-content"):null);
        if(metaContentData!=null){
            String key = metaData.getMetaDataKey("meta-content");
            if(metaDataValue.containsKey(key)){
                clearWidgets();
                JSONObject jsonValue = (JSONObject)metaDataValue.get(key);
                if (jsonValue!=null){
                    Object content = jsonValue.opt("content");
                    if(content!=null){
                        if(content instanceof List){
                            Object headerData =  metaDataValue.get("header");
                            List<Map<String,Object>> listContentData = (List<Map<String,Object>>)content;
                            applyMetaContentData(headerData, listContentData, (JSONObject) metaContentData);
                            return;
                        }
                        else if(content instanceof JSONObject){
                            if(((JSONObject) content).has("section")){
                                try {
                                    JSONObject sectionObjectData = (JSONObject)content;
                                    JSONArray sectionArrayData = sectionObjectData.optJSONArray("section");
                                    // An empty or non-array "section", as built by
                                    // constructEmptyListValues, falls through to the empty widget.
                                    if(sectionArrayData!=null&&sectionArrayData.length()>0){

                                        for(int i=0;i<sectionArrayData.length();i++){
                                            // getJSONObject throws for an entry that is not an
                                            // object. The catch below then stops the remaining
                                            // sections and keeps those already built.
                                            JSONObject eachSectionJsonData = sectionArrayData.getJSONObject(i);
                                            if(eachSectionJsonData.has("list")){
                                                List<Map<String,Object>> listsData = (List<Map<String,Object>>)eachSectionJsonData.get("list");
                                                // Each section's "params" becomes the header data
                                                // for that section's header and footer widgets.
                                                Object headerData =  eachSectionJsonData.opt("params");
                                                applyMetaContentData(headerData, listsData, (JSONObject) metaContentData);
                                            }
                                        }
                                    }
                                    else{
                                        applyMetaEmptyData(jsonValue.opt("empty"), (JSONObject) metaContentData);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            else{
                                applyMetaEmptyData(jsonValue.opt("empty"), (JSONObject) metaContentData);
                            }
                        }
                    }
                    // Progress is checked after any content and wins over error. Either can appear
                    // alongside content, each adding one more child.
                    Object progressData = jsonValue.opt("progress");
                    if(progressData!=null){
                        applyMetaProgressData((Map<String,Object>)progressData, (JSONObject)metaContentData);
                    }
                    else{
                        Object errorData = jsonValue.opt("error");
                        if(errorData!=null){
                            applyMetaErrorData((Map<String,Object>)errorData, (JSONObject)metaContentData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds children from the content.list template of meta-content, so that template must hold
     * both the content and list objects. With an "entries" array and at least one value map, each
     * entry template becomes one widget filled from the first map only. Otherwise a header, one
     * widget per item, splitters, an empty widget and a footer are added in that order. Every
     * child is activated at the end, including children from earlier sections when this is called
     * once per section.
     */
    private void applyMetaContentData(Object headerData, List<Map<String, Object>> listsData, JSONObject metaContentData) {
        JSONObject metaContentObject = metaContentData.optJSONObject("content");
        JSONObject metaListObject   = metaContentObject.optJSONObject("list");
        JSONArray metaEntries = metaListObject.optJSONArray("entries");

        final boolean hasList = (listsData!=null&&!listsData.isEmpty());
            if(metaEntries!=null && hasList){
            // Only the first map is used, even when the list holds more.
            Map<String, Object> listEntriesValues = listsData.get(0);

            for(int i=0; i<metaEntries.length();i++){
                JSONObject eachEntryJsonData = (metaEntries.optJSONObject(i));
                Widget2 widget = WidgetHelper2.createWidget(getContext(),eachEntryJsonData,listener,"", container);
                if(widget!=null){
                    addWidget(widget);
                }
                // A widget that could not be created is logged together with the values it would
                // have received.
                if(listEntriesValues!=null){
                    if(widget!=null){
                        widget.applyMetaData(listEntriesValues);
                    }
                    else{
                        CyneTorLog.e(this,"Inable to create widget! -"+listEntriesValues.toString());
                    }
                }
            }
        }
        else{
                // The header template is looked up in list first, then in content.
                JSONObject metaHeaderObject = metaListObject.optJSONObject("header");
                if (metaHeaderObject == null ) {
                    if(metaContentObject.has("header")){
                        metaHeaderObject = metaContentObject.optJSONObject("header");
                    }
                }

                JSONObject metaListItemObject = metaListObject.optJSONObject("entry");
                JSONObject metaListMetaData = metaListObject.optJSONObject("meta-entry");
                JSONObject metaListEmptyData = metaListObject.optJSONObject("empty");
                JSONObject metaListSplitterData = metaListObject.optJSONObject("entry-splitter");
                JSONObject metaListFooterData = metaListObject.optJSONObject("footer");
            Map<String, Object> tempHeaderData;
            // Section params arrive as a JSONObject and are converted to a map; any other header
            // value is passed through as a map.
            if(headerData instanceof JSONObject){
                tempHeaderData = Utils.JSON.convertToMap(null,(JSONObject)headerData);
            }
            else{
                tempHeaderData = (Map<String,Object>)headerData;
            }
            // The header and the footer both receive the same header data.
            if (metaHeaderObject != null) {
                    createListWidget(tempHeaderData, metaHeaderObject);
                }

                if ( hasList ) {
                    for ( int i = 0; i < listsData.size(); i++) {
                    try{
                        Object entryValueObj = listsData.get(i);
                        if(entryValueObj instanceof Map){
                            Map<String,Object> listEntriesValues = (Map<String,Object>)entryValueObj;
                            // A fixed entry template wins, and meta-entry is used only when there
                            // is no entry template.
                            if (metaListItemObject != null || ( metaListMetaData == null)) {
                               createListWidget(listEntriesValues, metaListItemObject);
                            } else {
                                // meta-entry picks a template per item: the item's value under
                                // "key" is looked up in "values", falling back to "default". For
                                // example, with key "type", an item whose type is "ad" uses
                                // values.ad when it exists.
                                String key = metaListMetaData.optString("key");
                                JSONObject metaDataContent = metaListMetaData.optJSONObject("values");
                                JSONObject defaultJsonObject = metaListMetaData.optJSONObject("default");
                                if (key == null || metaDataContent == null) {
                                    // This return leaves the whole method, so no splitter, footer
                                    // or activation follows for this call.
                                    return;
                                }
                                String keyData = (String) listEntriesValues.get(key);
                                // An item with no value under the key gets no widget, but the
                                // splitter after it is still added.
                                if (keyData != null) {
                                    JSONObject jsonObject = (metaDataContent.has(keyData) ? metaDataContent.optJSONObject(keyData) : defaultJsonObject);
                                    createListWidget(listEntriesValues, jsonObject);
                                }
                            }
                        }
                        else{
                            CyneTorLog.e(this,"Incorect Type! expected Map found: "+(entryValueObj!=null?entryValueObj.toString():" null"));
                        }
                    }
                    catch(Exception e){
                        // An exception for one item is printed, and the loop goes on with that
                        // item's splitter and then the next item.
                        if (listsData.get(i)!=null){
                            listsData.get(i).toString();
                        }
                        e.printStackTrace();
                    }
                    // Splitters go between items only, so three items give two splitters. They are
                    // added even after items that produced no widget.
                    if(metaListSplitterData != null && i < listsData.size()-1) {
                        createListWidget(null, metaListSplitterData );
                    }
                }
            }
            else {
                // The empty template is used only when there are no items at all.
                if (metaListEmptyData != null) {
                    createListWidget(null, metaListEmptyData);
                }
            }

            if(metaListFooterData!=null){
                createListWidget(tempHeaderData,metaListFooterData);
            }

        }
        // Activation happens only after all children exist.
        for(Widget2 child: subWidgets){
            child.activate();
        }
    }

    /**
     * Creates one child from a template. When values are given, it applies them and stores them as
     * initial data on the child and on its direct sub-widgets, one level deep. With null values,
     * as for splitters and the empty widget, the child is added bare. A template that yields no
     * widget adds nothing.
     */
    private void createListWidget(Map<String, Object> values, JSONObject metaDataContent) {
        Widget2 listItemWidget = WidgetHelper2.createWidget(getContext(), metaDataContent, listener,"",container);
        if(listItemWidget!=null){
            addWidget(listItemWidget);
            if(values!=null){
                listItemWidget.applyMetaData(values);

                listItemWidget.getMetaData().storeInitialData(values);

                if(listItemWidget.getSubWidgets()!=null&&!listItemWidget.getSubWidgets().isEmpty()){
                    for(Widget2 child: listItemWidget.getSubWidgets()){
                        child.getMetaData().storeInitialData(values);
                    }
                }
            }
        }
    }

    /**
     * Adds one widget from the "progress" template, activates it, then applies the values unless
     * the map is empty; valueData must not be null. constructProgressValues always adds "active",
     * so the values it builds are never empty.
     */
    private void applyMetaProgressData(Map<String,Object> valueData, JSONObject metaContentData) {
        JSONObject progressContentData =
                metaContentData.optJSONObject("progress");
        Widget2 widget = WidgetHelper2.createWidget(getContext(), progressContentData, listener,"", container);
        if(widget!=null){
            addWidget(widget);
            widget.activate();
            if(!valueData.isEmpty()){
               widget.applyMetaData(valueData);
            }
        }
    }
    /**
     * Same as applyMetaProgressData but with the "error" template. Values from
     * constructErrorValues may be empty, and then nothing is applied.
     */
    private void applyMetaErrorData(Map<String, Object> valueData, JSONObject metaContentData) {
        JSONObject errorContentData =
                metaContentData.optJSONObject("error");
        Widget2 widget = WidgetHelper2.createWidget(getContext(), errorContentData, listener,"", container);
        if(widget!=null){
            addWidget(widget);
            widget.activate();
            if(!valueData.isEmpty()){
                widget.applyMetaData(valueData);
            }
        }
    }
    /**
     * The empty template is taken from meta-content first and, failing that, from content.list.
     * Values are applied only when they are a non-empty Map, so a missing "empty" entry adds the
     * widget bare.
     */
    private void applyMetaEmptyData(Object valueData, JSONObject metaContentData) {
        JSONObject emptyContentData =
                metaContentData.optJSONObject("empty");
        if(emptyContentData==null){
            JSONObject metaContent = metaContentData.optJSONObject("content");
            JSONObject metaList = (metaContent!=null?metaContent.optJSONObject("list"):null);
            emptyContentData = (metaList!=null?metaList.optJSONObject("empty"):null);
        }
        Widget2 widget = WidgetHelper2.createWidget(getContext(), emptyContentData, listener,"", container);
        if(widget!=null){
            addWidget(widget);
            widget.activate();
            if(valueData instanceof Map && !((Map) valueData).isEmpty()){
                widget.applyMetaData((Map<String,Object>)valueData);
            }
        }
    }

    /**
     * Each child is deactivated before its view is removed, and the list is cleared only after the
     * loop finishes.
     */
    private void clearWidgets() {
        for(Widget2 child: subWidgets){
            child.deactivate();
            removeView(child);
        }
        subWidgets.clear();
    }

    @Override
    public void setMetaData(JSONObject metaData) {
        // After the superclass handles the data, meta-content is copied into this.metaData so
        // applyMetaContentMetaData can find it later; metaData must not be null.
        super.setMetaData(metaData);
        Object metaDataContent = metaData.opt("meta-content");
        if(metaDataContent!=null){
            this.metaData.put("meta-content", metaDataContent);
        }
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setAlignContent(Alignment2D alignContent) {
        this.alignContent = alignContent;
    }

    public void setAlignItems(Alignment2D alignItems) {
        this.alignItems =  alignItems;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Builds {"content":{"section":[{"list":[...],"params":params}]}}, the shape
     * applyMetaContentMetaData reads as sections. Each collection element goes through the
     * one-argument callback, and null results are dropped. A null or empty collection is logged
     * and returns an empty object, which, once applied, clears the list without adding any widget.
     */
    public static JSONObject constructSingleSectionLinearListData(Object params,Collection collection,LinearListConstructCallback callback){
        JSONObject jsonObjectData = new JSONObject();
        if(collection == null || collection.isEmpty()){
            CyneTorLog.e("LinearListWidget2","Invalid Collection for: "+params);
            return jsonObjectData;
        }
        try {
            JSONObject jsonSectionData = new JSONObject();
            JSONArray sections = new JSONArray();
            ArrayList list = new ArrayList();
            JSONObject eachSection = new JSONObject();

            eachSection.put("list",list);
            eachSection.put("params",params);

            for(Object each : collection){
                Map map = callback.constructEntry(each);
                if(map!=null ) {
                    list.add(map);
                }
            }

            sections.put(eachSection);
            jsonSectionData.put("section",sections);
            jsonObjectData.put("content",jsonSectionData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectData;
    }


    /**
     * Builds one section per map entry, in the map's iteration order, and skips any entry with a
     * null list entirely. Each section's params is {key: entry key}, and each element is converted
     * with the two-argument callback, which receives the entry key as param.
     */
    public static JSONObject constructLinearListData(String key,Map<String,ArrayList<Object>> collection,LinearListConstructCallback callback){
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonSectionData = new JSONObject();
        JSONArray sections = new JSONArray();
        try {
            for(Map.Entry<String,ArrayList<Object>> entry : collection.entrySet()){
                ArrayList list = new ArrayList();
                JSONObject eachSection = new JSONObject();
                String sectionHeader = entry.getKey();
                ArrayList<Object> data= entry.getValue();
                if(data!=null){
                    eachSection.put("list",list);
                    eachSection.put("params",new JSONObject().put(key,sectionHeader));
                    for(Object each : data){
                        Map map = callback.constructEntry(each,sectionHeader);
                        if(map!=null ) {
                            list.add(map);
                        }
                    }

                    sections.put(eachSection);
                }
            }
            jsonSectionData.put("section",sections);
            jsonObject.put("content",jsonSectionData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Uses "heading" as the params key.
     */
    public static JSONObject constructLinearListData(Map<String,ArrayList<Object>> collection,LinearListConstructCallback callback){
        return constructLinearListData("heading",collection,callback);
    }
    /**
     * Wraps, under key, a content object whose "section" is an object rather than an array, so
     * applyMetaContentMetaData shows the empty widget. For example, key "items" gives
     * {"items":{"content":{"section":{}}}}.
     */
    public static Map constructEmptyListValues(String key){
        Map result = new HashMap();
        JSONObject contentData = new JSONObject();
        JSONObject sectionData = new JSONObject();
        try {
            sectionData.put("section",new JSONObject());
            contentData.put("content",sectionData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.put(key,contentData);
        return result;
    }

    /**
     * Stores values, or a new map if values is null, under "progress" with "active" set to "1",
     * and wraps the result under key. A map passed in by the caller is changed in place by that
     * put.
     */
    public static Map constructProgressValues(String key,Map values){
        Map result = new HashMap();
        if(values==null){
            values  = new HashMap();
        }
        JSONObject contentData = new JSONObject();
        values.put("active","1");
        try {
            contentData.put("progress",values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.put(key,contentData);
        return result;
    }

    public static Map constructProgressValues(String key){
        return  constructProgressValues(key,null);
    }
    /**
     * Like constructProgressValues, but under "error" and without adding "active", so a null map
     * yields empty values and nothing is applied to the error widget.
     */
    public static Map constructErrorValues(String key,Map values){
        Map result = new HashMap();
        if(values==null){
            values  = new HashMap();
        }
        JSONObject contentData = new JSONObject();
        try {
            contentData.put("error",values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.put(key,contentData);
        return result;
    }

    public static Map constructErrorValues(String key){
        return  constructErrorValues(key,null);
    }


}
