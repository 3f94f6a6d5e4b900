/*
 * Routes a view's touch events to pluggable map handlers. Each event goes first to the
 * ZoomDetector, and the GestureDetector sees it only when the zoom detector does not consume it.
 * The detectors' callbacks are forwarded to the click, scroll, fling and zoom handlers, with
 * scroll and zoom also given the view's size. The view field is set only while onTouch runs, so
 * any callback that reads the view's size must fire synchronously inside that call. After onStop,
 * events are not consumed until onStart.
 */
package com.weltazo.wflibrary.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.weltazo.wflibrary.common.PointHelper;

public class MultiTouchHandler implements View.OnTouchListener, GestureDetector.OnGestureListener, OnZoomListenerWF {

	private static final String LOG_TAG = MultiTouchHandler.class.getSimpleName();

	private boolean active = true;
	private GestureDetector gd;
	private ZoomDetector zd;
	private View view;
	private ClickHandler ch;
	private ScrollHandler sh;
	private FlingHandler fh;
	private ZoomHandler zh;

	private CoordinateTransformer ct;

	public MultiTouchHandler(Context context, ClickHandler ch, ScrollHandler sh, FlingHandler fh, ZoomHandler zh,
			CoordinateTransformer ct) {
		gd = new GestureDetector(context, this);
		zd = new ZoomDetector(this);
		this.ch = ch;
		this.sh = sh;
		this.fh = fh;
		this.zh = zh;
		this.ct = ct;
	}

	public void onStart() {
		active = true;
	}

	public void onStop() {
		active = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!active) {
			return false;
		}
		// Saved only for the duration of the detector calls below so that onScroll and onZoom can
		// read the view's width and height; it is reset to null afterwards.
		view = v;
		if (!zd.onTouchEvent(event)) {
			gd.onTouchEvent(event);
		}
		view = null;
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		fh.setVelocity(velocityX, velocityY);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// GestureDetector reports distance as previous minus current position, so negating gives
		// the finger's movement direction.
		sh.scroll(-distanceX, -distanceY, view.getWidth(), view.getHeight());
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps are converted from view pixels to map coordinates, then rounded to an integer Point
		// for the click handler.
		PointF touchLocation = ct.viewToMap(new PointF(e.getX(), e.getY()));
		return ch.onClick(PointHelper.round(touchLocation));
	}

	@Override
	public void onZoom(float factor, float centerX, float centerY) {
		zh.zoom(factor, centerX, centerY, view.getWidth(), view.getHeight());
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
		gd.setOnDoubleTapListener(onDoubleTapListener);
	}

	public interface ClickHandler {
		public boolean onClick(Point location);
	}

	public interface ScrollHandler {
		public void scroll(float x, float y, int viewWidth, int viewHeight);
	}

	public interface FlingHandler {
		public void setVelocity(float x, float y);
	}

	public interface ZoomHandler {
		public boolean zoom(float factor, float centerX, float centerY, int viewWidth, int viewHeight);
	}
}
