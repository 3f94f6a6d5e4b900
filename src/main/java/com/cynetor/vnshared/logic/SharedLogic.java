/*
 * Process-wide entry point for shared data and activity lifecycle handling. initInstance must run
 * before getInstance is used; it builds the AppActivityLogic, initialises ProfileLogic and
 * subscribes to SharedData. Data queries go straight to SharedData, while lifecycle callbacks,
 * foreground state, push messages and restarts pass through AppActivityLogic to the core logic.
 * Change notifications from SharedData are relayed by name to every registered
 * SharedLogicListener.
 */
package com.cynetor.vnshared.logic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnprofile.logic.ProfileLogic;
import com.cynetor.vnshared.data.DataCallback;
import com.cynetor.vnshared.data.RequestExecutor;
import com.cynetor.vnshared.data.SharedData;
import com.cynetor.vnshared.data.SharedDataListener;
import com.cynetor.vnshared.data.events.Events;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SharedLogic
{
	private Application appContext;
	private List<SharedLogicListener> listeners;
	private AppActivityLogic appActivityLogic;
	/**
	 * Null until initInstance runs; calling initInstance again replaces it with a new object that
	 * has its own AppActivityLogic and another SharedData subscription.
	 */
	public static SharedLogic instance = null;
	
	private SharedLogic(Application aContext, AppActivityLogic appActivtyLogic)
	{
		appContext = aContext;
		listeners = new ArrayList<>();
		appActivityLogic = appActivtyLogic;

        ProfileLogic.initInstance(appContext);
        // The listener field is initialised before this constructor body runs, so the object
        // registered here is never null.
        SharedData.getInstance().addListener(dataNotificationsListener);
	}

	/**
	 * Must run before getInstance; the Application is needed because the core logic registers its
	 * listeners as it is built.
	 */
	public static void initInstance (Application context)
    {
        AppActivityLogic appActivityLogic;

        appActivityLogic = new AppActivityLogic(context);

        instance = new SharedLogic(context, appActivityLogic);
    }
	
	public static SharedLogic getInstance()
	{
		return instance;
	}
	
	public void activate()
    {
        ProfileLogic.getInstance().activate();
    }

    /**
     * Does nothing; ProfileLogic is not deactivated here.
     */
    public void deactivate()
    {

    }

	public void canopyAuthenticate(String email, String pass, final LogicCallback callback)
	{
		// Adapts SharedData's DataCallback to the caller's LogicCallback, relaying results and
		// failures unchanged.
		SharedData.getInstance().canopyAuthenticate(email, pass, new DataCallback()
		{
			@Override
			public void onResult(Object result)
			{
				callback.onResult(result);
			}

			@Override
			public void onFail(Object errorMessage)
			{
				callback.onFail(errorMessage);
			}
		});
	}

	public void setSelectedConfig(String config)
	{
		SharedData.getInstance().setSelectedConfig(config);
	}

	public String getSelectedConfig()
	{
	    return SharedData.getInstance().getSelectedConfig();
	}

    public Seat getSeat()
    {
        return SharedData.getInstance().getSeat();
    }

	public void loadSections(final LogicCallback callback)
	{
		// Only onResult is relayed, so the caller's onFail is never called from this path.
		SharedData.getInstance().loadSections(new DataCallback() {
			@Override
			public void onResult(Object result) {
				callback.onResult(result);
			}
		});
	}

	public void loadSeats(String sectionName, final LogicCallback callback)
	{
		// Same adapter as loadSections, for the seats of one section.
		SharedData.getInstance().loadSeats(sectionName, new DataCallback() {
			@Override
			public void onResult(Object result) {
				callback.onResult(result);
			}
		});
	}

    public Events.GameEvent getEvent(String eventUuid)
    {
        return SharedData.getInstance().getEvent(eventUuid);
    }

    public Events.List getEvents(String venueUuid)
    {
        return SharedData.getInstance().getEvents(venueUuid);
    }

    public Events.GameEvent getNextEvent()
    {
        return SharedData.getInstance().getNextEvent();
    }

    public boolean isChildEventUuid(String childEventUuid, String parentEventUuid)
	{
		return SharedData.getInstance().isChildEventUuid(childEventUuid, parentEventUuid);
	}

    public List getList()
    {
        return SharedData.getInstance().getList();
    }

	public void getEventsFilterList(LogicCallback callback)
	{
		// The list is cast to Events.List, so a list of any other type throws ClassCastException
		// here.
		Events.List events = (Events.List) getList();

		Set<String> filterList = new HashSet<>();

		for (Events.GameEvent event : events)
		{
		    String filterName = event.getFilterName();
			// Names of length zero are skipped, and the rest are upper-cased before going into a
			// set; e.g. Gold and GOLD give a single GOLD. The result follows HashSet order, not
			// event order.
			if (Utils.Str.lenght(filterName) > 0)
            {
                filterName = filterName.toUpperCase();
                filterList.add(filterName);
            }
        }

		List<String> result =  new ArrayList<>(filterList);
		// The callback runs synchronously, before this method returns.
		callback.onResult(result);
	}

	public void getEvents(String filterName, LogicCallback callback)
	{
        boolean filterResultList = false;

		// An empty filter name returns every event; otherwise matching ignores case, e.g. a filter
		// of gold keeps events whose filter name is GOLD.
		if (!Utils.Str.isEmpty(filterName))
        {
            filterResultList = true;
        }

        Events.List events = (Events.List) getList();
        Events.List result = new Events.List();
        for (Events.GameEvent event : events)
        {
            if (filterResultList)
            {
                String eventFilterName = event.getFilterName();
                // equalsIgnoreCase returns false for null, so an event with no filter name is left
                // out.
                if (filterName.equalsIgnoreCase(eventFilterName))
                {
                    result.add(event);
                }
            }
            else
            {
                result.add(event);
            }
        }

		callback.onResult(result);
	}

	public void getNextEventTickets(final LogicCallback logicCallback)
	{
		Events.GameEvent nexEvent = getNextEvent();
		RequestExecutor requestExecutor = RequestExecutor.getInstance();
		// The next event is passed on without a null check, and RequestExecutor reports to the
		// caller's callback.
		requestExecutor.getEventTickets(nexEvent, logicCallback);
	}

	/**
	 * True while the core logic holds a foreground activity.
	 */
	public boolean getIsForeground()
	{
		return appActivityLogic.getCoreAppActivityLogic().getIsForeground();
	}
	
	public void onGCMMessageReceived(Bundle dataBundle)
    {  
		appActivityLogic.getCoreAppActivityLogic().onGCMMessageReceived(dataBundle);
    }
	
	public void restartCore()
	{
		appActivityLogic.getCoreAppActivityLogic().restart();
	}
	
	/**
	 * Each lifecycle method below passes the call unchanged to AppActivityLogic, which sends it on
	 * to its receivers.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		appActivityLogic.onCreate(activity, savedInstanceState);
	}
	
	public void onDestroy(Activity activity)
	{
		appActivityLogic.onDestroy(activity);
	}

	public void onStart(Activity activity)
	{
		appActivityLogic.onStart(activity);
	}
	
	public void onStop(Activity activity)
	{
		appActivityLogic.onStop(activity);
	}
	
	public void onPause(Activity activity)
	{
		appActivityLogic.onPause(activity);
	}
	
	public void onResume(Activity activity)
	{
		appActivityLogic.onResume(activity);
	}

	public void onLowMemory(Activity activity)
	{
		appActivityLogic.onLowMemory(activity);
	}

	public void onSaveInstanceState(Activity activity, Bundle outState)
	{
		appActivityLogic.onSaveInstanceState(activity, outState);
	}
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
	{
		appActivityLogic.onActivityResult(activity, requestCode, resultCode, intent);
	}

	//	listener
	public void addListener(SharedLogicListener listener)
	{
		// Duplicates are allowed, so a listener added twice is notified twice; removeListener
		// drops one occurrence per call.
		listeners.add(listener);
	}

	public void removeListener (SharedLogicListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * The name is matched against fixed strings for each listener, and an unknown name notifies
	 * nobody. Adding or removing a listener from inside a callback changes the list while it is
	 * iterated and can throw ConcurrentModificationException.
	 */
	private void notifyListeners (String notificationName)
	{
		for (SharedLogicListener listener : listeners)
		{
			if (notificationName.equals("onConnectivityChanged"))
				listener.onConnectivityChanged();
			else if (notificationName.equals("onEnvironmentsChanged"))
				listener.onEnvironmentsChanged();
			else if (notificationName.equals("onUsersChanged"))
				listener.onUsersChanged();
			else if (notificationName.equals("onEventsChanged"))
				listener.onEventsChanged();
			else if (notificationName.equals("onEventsFilterChanged"))
				listener.onEventsFilterChanged();
			else if (notificationName.equals("onUIConfigsChanged"))
				listener.onUIConfigsChanged();
			else if (notificationName.equals("onVenuesChanged"))
				listener.onVenuesChanged();
			else if (notificationName.equals("onPersonasChanged"))
				listener.onPersonasChanged();
		}
	}

	//	SharedDataListener
	private SharedDataListener dataNotificationsListener = new SharedDataListener()
    {
        // Each SharedData callback is sent under its own method name, which notifyListeners maps
        // back to the SharedLogicListener method of the same name.
        @Override
        public void onConnectivityChanged() {
            notifyListeners("onConnectivityChanged");
        }

        @Override
        public void onEnvironmentsChanged() {
            notifyListeners("onEnvironmentsChanged");
        }

        @Override
        public void onUsersChanged() {
            notifyListeners("onUsersChanged");
        }

        @Override
        public void onEventsChanged() {
            notifyListeners("onEventsChanged");
        }

        @Override
        public void onEventsFilterChanged() {
            notifyListeners("onEventsFilterChanged");
        }

        @Override
        public void onUIConfigsChanged() {
            notifyListeners("onUIConfigsChanged");
        }

        @Override
        public void onVenuesChanged() {
            notifyListeners("onVenuesChanged");
        }

        @Override
        public void onPersonasChanged() {
            notifyListeners("onPersonasChanged");
        }
    };
}
