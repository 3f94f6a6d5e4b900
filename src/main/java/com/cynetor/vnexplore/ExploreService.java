/*
 * Empty class whose instance Explore keeps as its session object.
 */
package com.cynetor.vnexplore;

public class ExploreService {
}
