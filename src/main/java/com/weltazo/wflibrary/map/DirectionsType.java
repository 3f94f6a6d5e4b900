package com.weltazo.wflibrary.map;

/**
 * Types of route data (i.e. indoor, outdoor)
 */
public enum DirectionsType {
  /**
   * Reordering these constants changes their ordinal values.
   */
  INDOOR,
  OUTDOOR
}
