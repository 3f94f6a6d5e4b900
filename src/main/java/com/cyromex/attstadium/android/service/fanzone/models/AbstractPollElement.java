/*
 * Common supertype for the trigger, result and end payloads a poll message carries.
 */
package com.cyromex.attstadium.android.service.fanzone.models;

public abstract class AbstractPollElement {

}
