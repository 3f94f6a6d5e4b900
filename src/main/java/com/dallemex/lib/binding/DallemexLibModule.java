/*
 * Guice module that binds the library's Clock to RealClock and Executor to a thread pool.
 */
package com.dallemex.lib.binding;

import com.dallemex.lib.activity.Clock;
import com.dallemex.lib.activity.RealClock;
import com.google.inject.Binder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Default module for the common classes of the Dallemex library.
 */
public class DallemexLibModule implements com.google.inject.Module {

    @Override
    public void configure(Binder binder) {
        binder.bind(Clock.class).to(RealClock.class);
        // toInstance shares this one four-thread pool, created once per configure call, with every
        // Executor injection.
        binder.bind(Executor.class).toInstance(Executors.newFixedThreadPool(4));
    }
}
