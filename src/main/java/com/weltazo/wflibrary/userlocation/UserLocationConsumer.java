package com.weltazo.wflibrary.userlocation;

import com.weltazo.wflibrary.common.Consumer;

/**
 * Receives user location updates.
 */
public interface UserLocationConsumer extends Consumer<UserEntity> {
}
