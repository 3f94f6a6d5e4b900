/*
 * Declares an empty public class with no fields or methods.
 */
package com.cynetor.vngamecenter;

public class GameCenterService {
}
