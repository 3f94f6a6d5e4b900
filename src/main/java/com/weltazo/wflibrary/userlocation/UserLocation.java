package com.weltazo.wflibrary.userlocation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

import com.weltazo.android.locate.LocationConsumer;
import com.weltazo.android.locate.LocationEntity;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.main.WFDrawables;
import com.weltazo.wflibrary.map.DrawableWF;

/**
 * Draws the user icon on the map, eases it toward the latest reported position and publishes each
 * changed position to registered consumers.
 */
public class UserLocation extends UserLocationProvider implements DrawableWF, LocationConsumer {

    private static final String LOG_TAG = UserLocation.class.getSimpleName();

	private UserEntity lastLocation;		// last known user location
	
	private final Rect end = new Rect(0, 0, 1, 1);		// target user position
	private final Rect user = new Rect();				// current user position

	private long lastUpdate = SystemClock.uptimeMillis();
	private boolean isInitialized = false;

	// listener stuff
	private long  mapId = -1, cellId = -1;
	private float probability = 0;
	
	private boolean visible = true;

	private final float[] drawMartixValues = new float[9];
	
	private final BitmapDrawable userIcon;
	private final int iconWidth;
	private final int iconHeight;

	public UserLocation(Context context) {

		userIcon = (BitmapDrawable) context.getApplicationContext().getResources().getDrawable(WFDrawables.userIcon);
		userIcon.setBounds(new Rect(0, 0, 0, 0));

		iconWidth = userIcon.getIntrinsicWidth();
		iconHeight = userIcon.getIntrinsicHeight();

		ServiceProvider.getLocationProvider().register(UserLocation.this);
	}

	public void setMartix(Matrix drawMatrix) {
		// Guards the array because draw reads the same values and may run at the same time as this
		// call.
		synchronized (drawMartixValues) {
			drawMatrix.getValues(drawMartixValues);
		}
	}

	@Override
	public Rect getBounds() {

		return userIcon.getBounds();
	}

	@Override
	public void draw(Canvas canvas) {

		// Nothing is drawn until consume has accepted at least one location with a positive mapId.
		if (isInitialized && visible && mapId > 0) {

			final long timeNow = SystemClock.uptimeMillis();
			// Elapsed time in seconds, capped at one. updatePosition moves the icon by this
			// fraction of the remaining gap.
			updatePosition(Math.min((timeNow - lastUpdate) / 1000f, 1f));
			lastUpdate = timeNow;

			int saveCount = canvas.save();

			synchronized (drawMartixValues) {

				// Elements 0 and 4 are the matrix x and y scale. Dividing them out around the icon
				// centre keeps the icon the same size on screen at any zoom.
				canvas.scale(1f / drawMartixValues[0], 1f / drawMartixValues[4],
						user.exactCenterX(), user.exactCenterY());
			}

			userIcon.draw(canvas);

			canvas.restoreToCount(saveCount);
		}
	}

	public void setVisible(boolean visible) {

		this.visible = visible;
	}

	public boolean isVisible() {

		return visible;
	}

	// update real position
	private void updatePosition(float dt) {

		if (isInitialized) {

			// The speed is the remaining distance, so the motion slows as the icon nears its
			// target. A 100 px gap over 0.016 s gives 1.6, which is rounded up to 2 px. Any
			// nonzero step moves at least 1 px.
			final float xSpeed = end.centerX() - user.centerX();
			final float ySpeed = end.centerY() - user.centerY();

			final float xDiff = xSpeed * dt;
			final float yDiff = ySpeed * dt;

			user.offset((int) Math.signum(xDiff) * (int) Math.ceil(Math.abs(xDiff)),
					(int) Math.signum(yDiff) * (int) Math.ceil(Math.abs(yDiff)));
			userIcon.setBounds(user);

			// While a cell is known, this runs on every frame. updateLocation keeps an unmoved
			// position from being republished.
			if (cellId > 0) {

				publishToAll();
			}
		}
	}

	@Override
	public void consume(LocationEntity data) {

		// Null data and data with cellId <= 0 are ignored and leave the state untouched.
		if (data != null && data.cellId > 0) {

			// Centres the icon on the reported point. A 32 px wide icon at x = 200 spans 184 to
			// 216.
			int left = data.xCoordinate - (this.iconWidth >> 1);
			int top  = data.yCoordinate - (this.iconHeight >> 1);
			int right = left + this.iconWidth;
			int bottom = top + this.iconHeight;

			boolean mapChanged = this.mapId != data.mapId;

			this.mapId = data.mapId;
			this.cellId = data.cellId;
			this.probability = data.probability;

			end.set(left, top, right, bottom);

			// On a map change the icon jumps straight to the target instead of sliding across from
			// the old map.
			if (mapChanged) {
				skipAnimationOnce();
			}

			if (updateLocation()) {

				publishToAll();
			}
			
			isInitialized = true;
		}
	}
	
	@Override
	public void register(UserLocationConsumer observer) {
		
		super.register(observer);
		
		// A new observer is sent the position only once a cell is known.
		if (cellId > 0) {
			
			publishTo(observer);
		}
	}
	
	public void skipAnimationOnce() {
		
		this.user.set(this.end);
		this.userIcon.setBounds(this.user);
	}


	/**
		Working with publishing location data
		
	*/
	
	@Override
	public UserEntity getLastResult() {
		
		return this.lastLocation;
	}

	private void publishTo(UserLocationConsumer observer) {

		updateLocation();
		publishTo(observer, lastLocation);
	}

	private void publishToAll() {

		if (updateLocation()) {

			publishToAll(lastLocation);
		}
	}
	
	// returns true if data was changed
	// data is the same if proposed params are same as in lastLocation
	private boolean updateLocation() {
		
		// lastLocation is one object that is updated in place. Consumers that keep it see every
		// later change. The probability is compared exactly as a float.
		boolean changed = true;
		
 		if (lastLocation == null) {
			
			lastLocation = new UserEntity(mapId, cellId, user.centerX(), user.centerY(), probability);

		} else if (lastLocation.mapId == mapId
				&& lastLocation.cellId == cellId
				&& lastLocation.probability == probability
				&& lastLocation.coordinates.x == user.centerX()
				&& lastLocation.coordinates.y == user.centerY()) {
			
			changed = false;

		} else {
			
			lastLocation.mapId = mapId;
			lastLocation.cellId = cellId;
			lastLocation.probability = probability;
			lastLocation.coordinates.set(user.centerX(), user.centerY());
		}
 		
 		return changed;
	}	
}
