/*
 * Builds a container widget whose children come from a JSON "content" entry, and can replace those
 * children at runtime from meta values. setMetaData keeps the "meta-content" template, and
 * applyMetaData later picks its content, progress or error part by the values it is given. The
 * picked part is rebuilt as this frame's child, so setMetaData must run before applyMetaData for
 * the swap to happen. When a dimension is AUTO, the frame sizes itself from its children.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.view.View;

import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrameWidget2 extends Widget2 {

	public FrameWidget2(Context context, JSONObject data, Widget2.OnWidgetClickListener listener, Widget2Container container) {
		super(context, data, listener, container);
	}

	
	@Override
	protected void load(JSONObject data){
		super.load(data);
		
		// The resolved content may be an array, giving one child per element, or a single object,
		// giving one child; any other type adds nothing.
		Object content = WidgetHelper2.getWidgetPropertyData(data.opt("content"));
		
		if(content!=null){
			if(content instanceof JSONArray){
				JSONArray items = (JSONArray)content;
				
				for(int i=0;i<items.length();i++) {
					JSONObject	itemData = items.optJSONObject(i);
					
					// Every child gets the same listener and container and an empty string
					// argument, and a null result from createWidget is skipped.
					Widget2 widget = WidgetHelper2.createWidget(getContext(), itemData, listener, "", container);
					
					if(widget!=null){
						addWidget(widget);
					}
				}
			}
			else if(content instanceof JSONObject){
				JSONObject	item = (JSONObject)content;
				Widget2 widget = WidgetHelper2.createWidget(getContext(), item, listener, "", container);
				
				if(widget!=null){
					addWidget(widget);
					
				}
			}
		}
	}
	
	// For AUTO sizes, grows to fit the largest child (its fixed offset, padding and measured size).
	@Override
	protected int[] getMeasuredAutoSize(int width, int height) {
		final SizeType typeH = size.getHeight().getType();
		final SizeType typeW = size.getWidth().getType();
		
		// The passed sizes are the starting minimum, so the frame only grows. Example: a FIXED y
		// of 10, top and bottom padding of 4 each, and a measured child height of 50 give 68. With
		// a passed height of 60, the result is 68.
		int	nMinHeight = height;
		int	nMinWidth = width;
		
		boolean	bHeight = typeH == SizeType.AUTO;
		boolean	bWidth = typeW == SizeType.AUTO;

		if(bHeight || bWidth) {
			for(Widget2 child : getSubWidgets()) {
				Position pos = child.getPos();
				// The padding is this frame's own, resolved against the parent's measured size. It
				// is added once per child and skipped when there is no parent.
				Padding padding = this.getPadding();
				Size childSize = child.getSize();
				
				int childHeight = bHeight && pos.getY()!=null && pos.getY().getType() == PositionType.FIXED
						? (int)pos.getY().getValue() : 0;
				int childWidth = bWidth && pos.getX()!=null && pos.getX().getType() == PositionType.FIXED
						? (int)pos.getX().getValue() : 0;
				
				if(padding!=null && parent!=null) {
	            	childHeight += padding.getBottom(parent.getMeasuredHeight()) + padding.getTop(parent.getMeasuredHeight());
	            	childWidth += padding.getRight(parent.getMeasuredWidth()) + padding.getLeft(parent.getMeasuredWidth());
	            }
					
				// A GONE child still counts its fixed offset and the padding, but not its measured
				// size.
				childHeight += (bHeight && child.getVisibility()!=View.GONE?child.getMeasuredHeight():0);
				childWidth += (bWidth && child.getVisibility()!=View.GONE?child.getMeasuredWidth():0);
				
				// This comparison also runs when only the width is AUTO; childHeight then holds
				// only the padding.
				if(nMinHeight < childHeight) {
					nMinHeight = childHeight;
				}
				
				if(bWidth) {
					// A PARENT_RATIO child takes the full parent width, or 0 without a parent.
					// This drops the offset and padding added above.
					if(childSize.getWidth().getType() == SizeType.PARENT_RATIO) {
						if(parent!=null) {
							childWidth = parent.getMeasuredWidth();
						}
						else {
							childWidth = 0;
						}
					}
				}
				
				if(nMinWidth < childWidth) {
					nMinWidth = childWidth;
				}
			}
		}
		
		return super.getMeasuredAutoSize(nMinWidth, nMinHeight);
	}
	
	@Override
	public void applyMetaData(Map<String, Object> metaData) {
		super.applyMetaData(metaData);
		
		applyMetaContentMetaData(metaData);
	}
	
	private void applyMetaContentMetaData(Map<String, Object> metaValues){
		// Reads the template saved by setMetaData in the field, not the values passed in.
		Object metaContent = metaData!=null?metaData.get("meta-content"):null;
		
		if(metaContent!=null){
			String key = metaData.getMetaDataKey("meta-content");
			
			// Children are cleared only when the values hold the template's key; otherwise the
			// current children stay.
			if(metaValues.containsKey(key)){
				clearWidgets();
				
				JSONObject entry = (JSONObject)metaValues.get(key);
				
				Object content = entry.opt("content");
				// Priority is content, then progress, then error. The entry is cast to JSONObject,
				// and the chosen part is cast to a Map.
				Object progress = (content==null) ? entry.opt("progress") : null;
				Object error = (content==null && progress==null) ? entry.opt("error") : null;
				
				if(content!=null){
					applyMetaContentData((Map<String, Object>)content, (JSONObject)metaContent);
				}
				else if(progress!=null){
					applyMetaProgressData((Map<String, Object>)progress, (JSONObject)metaContent);
				}
				else if(error!=null){
					applyMetaErrorData((Map<String, Object>)error, (JSONObject)metaContent);
				}
			}
		}
	}
	
	private void applyMetaContentData(Map<String, Object> contentValues, JSONObject metaContent){
		JSONObject item = metaContent.optJSONObject("content");
		
		if(item!=null){
			createItemWidget(contentValues, item);
			
			// clearWidgets ran first, so this activates only the newly built child.
			for(Widget2 widget : subWidgets){
				widget.activate();
			}
		}
	}
	
	private void createItemWidget(Map<String, Object> contentValues, JSONObject json){
		Widget2 widget = WidgetHelper2.createWidget(getContext(), json, listener, "", container);
		
		if(widget!=null){
			addWidget(widget);
		}
		
		if(contentValues!=null && widget!=null){
			widget.applyMetaData(contentValues);
		}
	}
	
	private void applyMetaProgressData(Map<String, Object> progressValues, JSONObject metaContent){
		JSONObject item = metaContent.optJSONObject("progress");
		Widget2 widget = WidgetHelper2.createWidget(getContext(), item, listener, "", container);
		
		if(widget!=null){
			addWidget(widget);
			
			// The child is activated before its values are applied, and an empty map applies
			// nothing.
			widget.activate();
			
			if(!progressValues.isEmpty()){
				widget.applyMetaData(progressValues);
			}
		}
	}
	
	private void applyMetaErrorData(Map<String, Object> errorValues, JSONObject metaContent){
		JSONObject item = metaContent.optJSONObject("error");
		Widget2 widget = WidgetHelper2.createWidget(getContext(), item, listener, "", container);
		
		if(widget!=null){
			addWidget(widget);
			
			widget.activate();
			
			if(!errorValues.isEmpty()){
				widget.applyMetaData(errorValues);
			}
		}
	}
	
	private void clearWidgets(){
		// Each child is deactivated and detached from the view before the list is emptied.
		for(Widget2 widget : subWidgets){
			widget.deactivate();
			removeView(widget);
		}
		
		subWidgets.clear();
	}
	
	@Override
    public void setMetaData(JSONObject meta) {
    	super.setMetaData(meta);
    	
    	Object metaContent = meta.opt("meta-content");
    	
    	// The template is copied only when present.
    	if (metaContent!=null) {
    		metaData.put("meta-content", metaContent);
		}
    }
}
