/*
 * Implements MutexMethod with ReentrantLock objects. createMutex makes the lock, lock and unlock
 * cast the object back and call it, and destroyMutex does nothing.
 */
package com.lordara.pkcs.pkcs11;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Mutexes for the PKCS#11 module made of Java locks.
 */
public class DefaultMutexMethod implements MutexMethod
{
    public Object createMutex()
    {
        return new ReentrantLock();
    }

    public void destroyMutex(Object mutex)
    {
    }

    public void lockMutex(Object mutex)
    {
        ((ReentrantLock) mutex).lock();
    }

    /**
     * ReentrantLock throws IllegalMonitorStateException if the thread calling unlock does not hold
     * the lock.
     */
    public void unlockMutex(Object mutex)
    {
        ((ReentrantLock) mutex).unlock();
    }
}
