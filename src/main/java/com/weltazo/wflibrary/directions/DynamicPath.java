package com.weltazo.wflibrary.directions;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;
import com.weltazo.android.locate.LocationEntity;
import com.weltazo.wflibrary.content.FacilityEntity;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.map.MapEntity;
import com.weltazo.wflibrary.map.SavedLocation;
import com.weltazo.wflibrary.map.WFMapEntity;
import com.weltazo.wflibrary.map.WFSavedLocation;
import com.weltazo.wflibrary.userlocation.UserEntity;

/**
 * A DynamicPath is rebuilt from the user's latest location to a fixed end
 * point. While the user is indoors only the indoor part of the path is
 * updated, while outdoors only the outdoor part.
 */
public class DynamicPath extends Path {

	/**
	 * In milliseconds, compared with System.currentTimeMillis.
	 */
	private final static int INDOOR_UPDATE_INTERVAL = 500;
	/**
	 * In metres, as returned by Location.distanceTo.
	 */
	private final static int OUTDOOR_UPDATE_DISTANCE = 10;
	private final static int UPDATE_INDOOR = 0x1;
	private final static int UPDATE_OUTDOOR = 0x2;
	/**
	 * Bit flags. Both are set during a full build so the addSegment overrides keep indoor and
	 * outdoor segments alike.
	 */
	private final static int UPDATE_ALL = UPDATE_INDOOR | UPDATE_OUTDOOR;
	private final PathUpdater updater = new PathUpdater();
	/**
	 * Non-null while an update thread runs. The thread clears it at the end of run, which lets the
	 * next updatePath start a new one.
	 */
	private volatile Thread pathUpdater = null;
	private volatile int updateMode = UPDATE_ALL;
	private final UpdateNotifier notifier = new UpdateNotifier();
	/**
	 * Posts to the main looper, so the listener is always called on the UI thread.
	 */
	private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
	private PathUpdateListener pathUpdateListener = PathUpdateListener.NULL;
	private DirectionsPoint endPoint;

	private class UpdateNotifier implements Runnable{

		@Override
		public void run() {
			pathUpdateListener.onPathUpdated(DynamicPath.this);
		}

	}

	private class PathUpdater implements Runnable{

		private UserEntity userLocation;
		private Location lastOutdoorLocation = null;
		private long lastIndoorLocationUpdate = 0;
		private PathBuildStatusListener buildStatusListener = new PathBuildStatusListener() {
			
			@Override
			public void onBuildSuccess(Path path) {
				uiThreadHandler.post(notifier);
			}
			
			@Override
			public void onBuildStarted(Path path) {
			}

			@Override
			public void onBuildError(Path path) {
			}
		};

		/**
		 * The first call always returns true. An unchanged indoor cell, map and point is skipped.
		 * Other changes are throttled to one per 500 ms once indoors or once any outdoor fix has
		 * been seen.
		 */
		public boolean needUpdate(UserEntity userLocation){
			if(this.userLocation != null){
				boolean needUpdate = true;
				if(userLocation.getMapId() > 0 && 
						userLocation.getCellId() == this.userLocation.getCellId() &&
						userLocation.getMapId() == this.userLocation.getMapId() &&
						userLocation.getPoint().x == this.userLocation.getPoint().x &&
						userLocation.getPoint().y == this.userLocation.getPoint().y){
					needUpdate = false;
				}else if(userLocation.getMapId() > 0 || this.lastOutdoorLocation != null){
					long now = System.currentTimeMillis();
					if(now - this.lastIndoorLocationUpdate < INDOOR_UPDATE_INTERVAL){
						needUpdate = false;
					}
				}
				return needUpdate;
			}
			return true;
		}

		public void setUserLocation(UserEntity userLocation) {
			this.userLocation = userLocation;
		}

		@Override
		public void run() {
			if(userLocation.getMapId() > 0){
				synchronized (this) {
				// Set before building so the addSegment overrides keep only the part the user is
				// currently in.
				updateMode = UPDATE_INDOOR;
				long now = System.currentTimeMillis();
				if(now - this.lastIndoorLocationUpdate >= INDOOR_UPDATE_INTERVAL){
					this.lastIndoorLocationUpdate = now;
					IndoorPoint userPoint = new IndoorPoint(userLocation.getPoint(), 
							userLocation.getCellId());
					// The indoor part is reset, then refilled with the user point and the end
					// point.
					resetIndoorPath();
					determinePath(userPoint);
					/*
					 * only the indoor path is updated here, so the path is
					 * built right away.
					 */
					build();
					uiThreadHandler.post(notifier);
				}
				}

			}else{
				// Not under this monitor: onConnected calls the listener while holding the
				// provider's lock. updateLocation locks and sets UPDATE_OUTDOOR itself.
				// A location may arrive through the listener after run has returned and
				// pathUpdater has been cleared.
				Location location = ServiceProvider.getOutdoorLocationProvider().getLastKnownLocation(new LocationListener() {

					@Override
					public void onLocationChanged(Location location) {
						updateLocation(location);
					}
				});
				if(location != null){
					updateLocation(location);
				}
			}
			pathUpdater = null;
			
		}
		
		private synchronized void updateLocation(Location location){
			OutdoorPoint userPoint = new OutdoorPoint(location.getLatitude(),
					location.getLongitude());
			// The first fix always rebuilds; later fixes rebuild only after moving at least 10 m.
			if(this.lastOutdoorLocation == null ||
					location.distanceTo(lastOutdoorLocation) >= OUTDOOR_UPDATE_DISTANCE){
				this.lastOutdoorLocation = location;
				updateMode = UPDATE_OUTDOOR;
				resetOutdoorPath();
				determinePath(userPoint);
				build(this.buildStatusListener);
			}
		}

	}

	public DynamicPath(Context context, String id) {
		super(context, id, IndoorSegment.DirectionsPointType.NOTHING);
	}

	@Override
	public void clearPath() {
		// Restored so the next full build keeps both indoor and outdoor segments.
		updateMode = UPDATE_ALL;
		super.clearPath();
	}

	@Override
	protected boolean addSegment(IndoorPath path, IndoorSegment segment) {
		if((updateMode & UPDATE_INDOOR) == UPDATE_INDOOR){
			return super.addSegment(path, segment);
		}
		return false;
	}

	@Override
	protected boolean addSegment(OutdoorPath path, OutdoorSegment segment) {
		if((updateMode & UPDATE_OUTDOOR) == UPDATE_OUTDOOR){
			return super.addSegment(path, segment);
		}
		return false;
	}

	private void addEndPoint(){
		// A positive map ID requires an IndoorPoint; otherwise an OutdoorPoint is required. Any
		// other type throws ClassCastException.
		if(this.endPoint.getMapId() > 0){
			IndoorPoint indoorEndPoint = (IndoorPoint)this.endPoint;
			addPoint(indoorEndPoint);
		}else{
			OutdoorPoint outdoorEndPoint = (OutdoorPoint)this.endPoint;
			addPoint(outdoorEndPoint);
		}
		setEndOfPathIcon();
		createDrawables();
		uiThreadHandler.post(notifier);
	}

	/**
	 * Adds the user's indoor point followed by the end point.
	 */
	private void determinePath(IndoorPoint userLocation){
		addPoint(userLocation);
		addEndPoint();
	}
	
	private void determinePath(OutdoorPoint userLocation) {
		addPoint(userLocation);
		addEndPoint();
	}

	/**
	 * Starts the path at the user's last known indoor cell, or at the last
	 * known outdoor location when the user is not on an indoor map.
	 */
	private void determinePath(){
		LocationEntity currentPosition = ServiceProvider.getLocationProvider().getLastResult(); 
		// An indoor start uses only the cell ID, not the user's coordinates.
		if(currentPosition.mapId > 0){
			IndoorPoint userPoint = new IndoorPoint(currentPosition.cellId);
			determinePath(userPoint);
		}else{
			Location location = ServiceProvider.getOutdoorLocationProvider().getLastKnownLocation(new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					determinePath(location);
				}
			});
			if(location != null){
				determinePath(location);
			}
		}
		
	}
	
	private void determinePath(Location location){
		OutdoorPoint userPoint = new OutdoorPoint(location.getLatitude(),
				location.getLongitude());
		determinePath(userPoint);
	}

	/**
	 * Set the {@link WFFacility} as the destination.
	 */
	public DynamicPath setEndPoint(WFFacility facility){
		// Only FacilityEntity implementations are accepted; any other type throws
		// ClassCastException.
		FacilityEntity facilityEntity = (FacilityEntity)facility;
		this.endPoint = new IndoorPoint(facilityEntity);
		determinePath();
		return this;
	}

	/**
	 * Add a {@link WFSavedLocation} as destination for the path.
	 */
	public DynamicPath setEndPoint(WFSavedLocation savedLocation){
		SavedLocation entity = (SavedLocation)savedLocation;
		this.endPoint = new IndoorPoint(entity.getX(), entity.getY(),
				entity.getCellId());
		determinePath();
		return this;
	}

	/**
	 * Set a point and a map as the destination of the path.
	 */
	public DynamicPath setEndPoint(int x, int y, long mapId){
		// The destination cell is the cell closest to (x, y) on that map.
		long cellId = Database.getClosestCell(x, y, mapId);
		this.endPoint = new IndoorPoint(x, y, cellId);
		determinePath();
		return this;
	}
	
	/**
	 * Set a point and a map as the destination of the path.
	 */
	public DynamicPath setEndPoint(int x, int y, WFMapEntity map){
		MapEntity mapEntity = (MapEntity)map;
		long cellId = Database.getClosestCell(x, y, mapEntity.getId());
		this.endPoint = new IndoorPoint(x, y, cellId);
		determinePath();
		return this;
	}

	/**
	 * Add a point as the destination of the path.
	 */
	public DynamicPath setEndPoint(double lat, double lng){
		this.endPoint = new OutdoorPoint(lat, lng);
		determinePath();
		return this;
	}
	
	/**
	 * Updates the current path on a different thread. If there isn't enough
	 * movement from the last updated position, or an update is still running,
	 * this call does nothing.
	 * @param userLocation the {@link UserEntity} with new user coordinates.
	 */
	@Override
	public void updatePath(UserEntity userLocation){
		/*
		 * a new request is dropped while a previous update is still running.
		 */
		if(this.pathUpdater == null && updater.needUpdate(userLocation)){
			this.updater.setUserLocation(userLocation);
			// The thread is named after the path ID.
			this.pathUpdater = new Thread(updater, getId());
			this.pathUpdater.start();	
		}
		
	}

	@Override
	public void onOutdoorSwitch() {
		//do nothing
	}

	@Override
	public void onIndoorSwitch() {
		//do nothing
	}

	@Override
	public void setPathUpdateListener(PathUpdateListener listener) {
		this.pathUpdateListener = listener;		
	}

}
