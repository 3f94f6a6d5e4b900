package com.weltazo.wflibrary.userlocation;

import com.weltazo.wflibrary.common.Provider;

/**
 * Publishes user locations to {@link UserLocationConsumer}s.
 * <br> User location consists of - coordinates, map id, cell id, probability.
 */
// package local 
abstract class UserLocationProvider extends Provider<UserEntity, UserLocationConsumer>{


}
