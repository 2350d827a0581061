/*
 * Keeps a static list of registered SafeThreads. A single background manager thread, started by
 * startManager, removes finished threads from the list every 1.5 seconds until its stop flag is
 * set. allStop stops every listed thread and empties the list.
 */
package com.lordara.cpv.util;

import java.util.Vector;

/** Thread 에 대한 관리 클래스.*/
public class SafeThreadManager extends SafeThread
{
	/** Thread 에 대한 리스트를 담고있는 변수이다.*/
	private static Vector threadList = new Vector();
	
	/** Thread Manager 클래스이다.*/
	private static SafeThreadManager manager = null;

	/** Thread 를 관리하는 Thread 로부터 중지하기 위해서 사용되는 변수*/
	protected boolean stop = false;

	public static void addThread(SafeThread thread)
	{
		threadList.add(thread);
	}

	public static void allStop()
	{
		for(int i=0;i<threadList.size();i++) {
			Thread thread = (Thread)threadList.elementAt(i);
			if (thread != null) {
				try {
					thread.stop();
				} catch (Exception ex) {}
			}
		}
		threadList.clear();
	}

	public static void startManager()
	{
		// A running manager is told to stop and given one sleep interval to leave its loop before
		// a new one replaces it.
		if (manager != null && !manager.stop) {
			try {
				
				manager.stop = true;
				Thread.sleep(1500);
				manager.interrupt();
				manager = null;
			}
			catch (Exception ex) {}
		}
		manager = new SafeThreadManager();
		manager.setName("Safe Thread Manager");
		manager.stop = false;
		manager.start();
	}

	public static void stopManager() 
	{
		if (manager != null) { manager.stop = true; }
		manager = null;
	}

	public void run() 
	{
		while(stop == false) {
			
			synchronized(threadList) {
				// Walks from the end so that removing an element does not shift the indexes still
				// to be visited.
				for (int i=threadList.size()-1;i>=0;i--) {
					
					Thread thread = (Thread)threadList.elementAt(i);
					if (thread != null && thread.isAlive() == false) {
						
						threadList.removeElementAt(i);
					}
				}
			}
			try {
				
				Thread.sleep(1500);
			} catch (Exception ex) {}
		}
	}
}
