package com.cynetor.vngamecenter.data;

/**
 * listener for game center data events
 */
public interface GameCenterDataListener {
}
