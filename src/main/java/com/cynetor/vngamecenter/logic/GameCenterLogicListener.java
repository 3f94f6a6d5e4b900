package com.cynetor.vngamecenter.logic;

/**
 * Declares no methods, so any object can register through addListener.
 */
public interface GameCenterLogicListener
{
    // Notification interface for GameCenterLogic
}
