package com.lordara.pkcs.pkcs11;

/**
 * The mutex functions handed to the PKCS#11 module in C_Initialize
 * (CreateMutex, DestroyMutex, LockMutex and UnlockMutex of CK_C_INITIALIZE_ARGS).
 * Set it with <code>Device.setMutexMethod</code>; the module then calls these methods
 * from the thread that calls into it.
 */
public interface MutexMethod
{
    /**
     * Creates a new mutex, unlocked.
     */
    public Object createMutex();

    /**
     * Destroys a mutex made by createMutex.
     */
    public void destroyMutex(Object mutex);

    /**
     * Locks the mutex, waiting until it is free.
     */
    public void lockMutex(Object mutex);

    /**
     * Unlocks a mutex the calling thread holds.
     * @throws IllegalMonitorStateException if the calling thread does not hold it
     */
    public void unlockMutex(Object mutex);
}
