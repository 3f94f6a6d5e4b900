/*
 * Receives each change that SharedData relays from core data, events, UI configs, venues and
 * personas.
 */
package com.cynetor.vnshared.data;

public interface SharedDataListener {
    void onConnectivityChanged();

    void onEnvironmentsChanged();

    void onUsersChanged();

    void onEventsFilterChanged();

    void onEventsChanged();

    void onUIConfigsChanged();

    void onVenuesChanged();

    void onPersonasChanged();
}
