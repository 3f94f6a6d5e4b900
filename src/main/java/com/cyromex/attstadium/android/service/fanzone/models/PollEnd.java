package com.cyromex.attstadium.android.service.fanzone.models;

/**
 * This is just a marker class.
 */
public class PollEnd extends AbstractPollElement {

}
