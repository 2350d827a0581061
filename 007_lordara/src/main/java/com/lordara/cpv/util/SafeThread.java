/*
 * A thread that records when it was created and when it was started, and registers itself with
 * SafeThreadManager so the manager can later stop or prune it.
 */
package com.lordara.cpv.util;

public class SafeThread extends Thread
{
	private long creationTime = -1;
	
	private long startTime = -1;
	
	public SafeThread()
	{
		super();
		// The no-argument constructor skips registration, so threads built through it, including
		// SafeThreadManager itself, are not in the manager's list.
		creationTime = System.currentTimeMillis();
	}

	public SafeThread(Runnable target)
	{
		super(target);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public SafeThread(Runnable target, String name)
	{
		super(target, name);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public SafeThread(String name)
	{
		super(name);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public SafeThread(ThreadGroup group, Runnable target)
	{
		super(group, target);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public SafeThread(ThreadGroup group, Runnable target, String name)
	{
		super(group, target, name);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public SafeThread(ThreadGroup group, String name)
	{
		super(group, name);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public void start()
	{
		// Set before super.start(), so startTime stays -1 only for a thread that was never
		// started.
		startTime = System.currentTimeMillis();
		super.start();
	}
	
	public long getCreationTime() { return creationTime; }
	
	public long getStartTime() { return startTime; }
}
