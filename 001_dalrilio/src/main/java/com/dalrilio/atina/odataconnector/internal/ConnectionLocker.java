/*
 * Holds a single process-wide ReentrantReadWriteLock behind a lazily created singleton; only its
 * write half is exposed, so holders exclude one another.
 */
package com.dalrilio.atina.odataconnector.internal;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One write lock for the whole process, taken around a login.
 */
public class ConnectionLocker {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private ConnectionLocker() {
    }

    public static ConnectionLocker getInstance() {
        return ConnectionLockerHolder.INSTANCE;
    }

    private static class ConnectionLockerHolder {
        private static final ConnectionLocker INSTANCE = new ConnectionLocker();
    }

    public void getWriteLock() {
        lock.writeLock().lock();
    }

    /**
     * Must be called once per getWriteLock by the thread that took the lock, or unlock throws
     * IllegalMonitorStateException.
     */
    public void releaseWriteLock() {
        lock.writeLock().unlock();
    }
}
