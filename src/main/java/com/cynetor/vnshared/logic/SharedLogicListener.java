/*
 * Callbacks that SharedLogic relays, one for each SharedData change notification of the same name.
 */
package com.cynetor.vnshared.logic;

public interface SharedLogicListener
{
	//	SharedDataListener
	void onConnectivityChanged();
	void onEnvironmentsChanged();
	void onUsersChanged();
	void onEventsChanged();
	void onEventsFilterChanged();
	void onUIConfigsChanged();
	void onVenuesChanged();
	void onPersonasChanged();
}
