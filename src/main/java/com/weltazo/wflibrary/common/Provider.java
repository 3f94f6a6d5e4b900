/*
 * Base class for publishers that fan elements out to a set of registered consumers. Every access
 * to the consumer set goes through one lock, and publishing iterates a snapshot so that consumers
 * run outside that lock. Subclasses supply getLastResult, and dispose drops every registration.
 */
package com.weltazo.wflibrary.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public abstract class Provider<T, C extends Consumer<T>> implements Disposable {
    private final static String LOG_TAG = Provider.class.getSimpleName();

    /**
     * Because this is a HashSet, registering the same consumer twice keeps one entry, and each
     * publish reaches it once.
     */
    Collection<C> consumers = new HashSet<>();
    Object consumerListLock = new Object();

    public void register(C consumer) {
        synchronized (consumerListLock) {
            consumers.add(consumer);
        }
    }

    public void registerAll(Collection<C> c) {
        synchronized (consumerListLock) {
            consumers.addAll(c);
        }
    }

    public void unregister(C consumer) {
        synchronized (consumerListLock) {
            consumers.remove(consumer);
        }
    }

    public void unregisterAll() {
        synchronized (consumerListLock) {
            consumers.clear();
        }
    }

    public void publishToAll(T element) {
        List<C> consumerListSnapshot;
        synchronized (consumerListLock) {
            // Copying under the lock lets a consumer register or unregister from inside consume
            // without a ConcurrentModificationException; such changes take effect on the next
            // publish.
            consumerListSnapshot = new ArrayList<>(consumers);
        }

        for (C consumer : consumerListSnapshot) {
            consumer.consume(element);
        }
    }

    /**
     * This delivers to the given consumer whether or not it is registered.
     */
    public void publishTo(C consumer, T element) {
        consumer.consume(element);
    }

    public abstract T getLastResult();

    public Collection<C> getConsumers() {
        synchronized (consumerListLock) {
            return new ArrayList<>(consumers);
        }
    }

    public int size(){
        synchronized (consumerListLock) {
            return consumers.size();
        }
    }

    public boolean noConsumers(){
        synchronized (consumerListLock) {
            return consumers.isEmpty();
        }
    }

    @Override
    public void dispose() {
        unregisterAll();
    }

}
