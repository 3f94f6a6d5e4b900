/*
 * Shows a Widget2 tree built from JSON inside an AlertDialog and routes its events to a
 * Widget2Controller. The constructor stores the stack and dialog, registers itself with the
 * controller, builds the root widget with itself as both container and click listener, attaches it
 * and then activates the controller. Queries, actions and most clicks go to the controller; a
 * click whose action is named "back" closes the dialog instead. The view's size follows the root
 * widget measured within the space offered.
 */
package com.cynetor.vncoreui.ui.core;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetAction;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetHelper2;
import com.cynetor.vncoreui.ui.source.DataSource;

import java.util.Map;

import org.json.JSONObject;

public class ModalWidget2 extends BaseView implements Widget2Container, Widget2.OnWidgetClickListener {

    public Widget2 rootWidget;
    ContentPanelStack stack;
    private Widget2Controller controller;
    protected AlertDialog alertDialog;


    /**
     * controller must be non-null because setController calls it; activateWidget runs only after
     * the root widget exists and is attached.
     */
    public ModalWidget2(Context context, JSONObject widgetData, ContentPanelStack stack, AlertDialog alertDialog, Widget2Controller controller) {
        super(context);

        this.stack = stack;
        this.alertDialog = alertDialog;

        setController(controller);

        rootWidget = WidgetHelper2.createWidget(context, widgetData, this, "", this);
        this.addView(rootWidget);
        if(this.controller != null){
            this.controller.activateWidget();
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);

		rootWidget.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));

		setMeasuredDimension(rootWidget.getMeasuredWidth(),rootWidget.getMeasuredHeight());
	}

    /**
     * Re-measures against the final size and places the root at the top-left at its measured size,
     * which may be smaller than this view.
     */
    @Override
    protected void doLayout(int width, int height) {
		rootWidget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));

		rootWidget.layout(0, 0, rootWidget.getMeasuredWidth(),rootWidget.getMeasuredHeight());
    }

	/**
	 * Also points the controller back at this view as its panel.
	 */
	public void setController(Widget2Controller controller) {
		this.controller = controller;
		this.controller.setPanel(this);
	}
	
	// closes the modal dialog
	public void hide() {
		if (alertDialog != null) {
			alertDialog.cancel();
			alertDialog = null;
		}
	}

	@Override
	public String getPanelName() {
		return null;
	}

	@Override
	public void prepareQueryInputMetaData(DataSource.Query query) {
	}

	@Override
	public void performQuery(DataSource.Query userQuery) {
		controller.performQuery(userQuery);
	}

	@Override
	public Widget2 getWidget() {
		return rootWidget;
	}

	@Override
	public ContentPanelStack getStack() {
		return stack;
	}

	@Override
	public void onAction(WidgetAction action) {
		if (controller != null) {
			controller.onAction(action);
		}
	}

	@Override
	public void applyWidgetMetaData(Map<String, Object> metaData) {
		// Null or empty metadata is skipped rather than passed to the root widget.
		if (metaData != null && !metaData.isEmpty()){
			rootWidget.applyMetaData(metaData);
		}
	}

	@Override
	public void setProgressControl(boolean display) {
	}
	
	@Override
	public void setUIEnableTouch(boolean enabled) {
	}

	/**
	 * Every clicked widget must return an action, as its name is read directly; "back" closes the
	 * dialog without reaching the controller.
	 */
	@Override
	public void onClick(Widget2 widget) {
		WidgetAction wAction = widget.getAction();
		if(wAction.getName().equals("back")){
			hide();
		}else{
			controller.onClick(widget);
		}
	}
	
}
