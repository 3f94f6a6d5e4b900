package com.weltazo.wflibrary.common.pool;

import java.util.ArrayList;

/**
 * Pool of reusable instances. Each one is wrapped with a lock flag, and get, release and clear all
 * synchronize on the pool, so one instance is never out twice.
 */
public abstract class ObjectPool<T>
{
    /**
     * The class wrapper used for keeping track of locked instances.
     * 
     *
     * @param <T> type of object stored in instance of this class.
     */
    private static class ObjectWrapper<T>
    {
        final T o;
        boolean isLocked = false;

        ObjectWrapper(T o)
        {
            this.o = o;
        }
    }

    //// ////////////////////// logging
    private final String TAG = this.getClass().getSimpleName();
    private static final boolean DEBUG = false;

    //// ////////////////////// single instance members
    private ArrayList<ObjectWrapper<T>> objects;

    //// ////////////////////// constructors
    public ObjectPool(int initialCapacity)
    {
        // Zero is allowed and gives an empty pool that grows on demand.
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);

        objects = new ArrayList<ObjectWrapper<T>>(initialCapacity);
        // create() runs here, inside the superclass constructor, so it must not rely on subclass
        // instance fields, which are not yet initialized.
        for (int i = 0; i < initialCapacity; i++) {
            ObjectWrapper<T> w = new ObjectWrapper<T>(create());
            objects.add(w);
        }
    }

    public ObjectPool()
    {
        // The default pool pre-creates 10 instances.
        this(10);
    }

    /**
     * Should implement object creation given an instance of this class.
     * 
     * @return a new instance of the object that needs to be maintained by
     *         this pool.
     */
    protected abstract T create();

    /**
     * Should reset the paramter such that it can be reused.
     * These methods are required to guaruntee that the same object will never fall in
     * two hands at the same time.
     * 
     * @param t an instance obtained from calling the get method of this object pool.
     */
    public abstract void reset(T t);

    /**
     * An object wrapper will always be wrapping an instance of a recycled resource.
     * This method can optionally be extended to perform some cleanups on the wrapped
     * resources before clearing the pool.
     * @param t an object previously obtained from the pool
     */
    protected void recycle(T t)
    {

    }

    /**
     * Linear scan that returns the first free instance, so each call costs O(n) in pool size.
     */
    public synchronized T get()
    {
        int size = objects.size();
        T t;
        for (int i = 0; i < size; i++) {
            ObjectWrapper<T> w = objects.get(i);
            if (!w.isLocked) {
                w.isLocked = true;
                t = w.o;
                // Reset happens on hand-out, not on release, so a released object keeps its state
                // until it is reused.
                reset(t);
                return t;
            }
        }
        // When every instance is locked the pool grows by one. It never shrinks except through
        // clear. A newly created object is returned without reset.
        ObjectWrapper<T> w = new ObjectWrapper<T>(create());
        w.isLocked = true;
        objects.add(w);

        t = w.o;
        return t;
    }

    /**
     * Matches by identity (==), not equals. Releasing an already free instance just leaves it
     * free.
     */
    public synchronized void release(T t)
    {
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            ObjectWrapper<T> w = objects.get(i);
            if (w.o == t) {
                w.isLocked = false;
                return;
            }
        }
        // objects not created by this pool are taken in as well
        ObjectWrapper<T> w = new ObjectWrapper<T>(t);
        objects.add(w);
    }

    /**
     * Calls recycle on every entry, including ones still checked out, then forgets them all. A
     * later get creates fresh instances.
     */
    public synchronized void clear()
    {
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            ObjectWrapper<T> w = objects.get(i);
            recycle(w.o);
        }
        objects.clear();
    }
}
