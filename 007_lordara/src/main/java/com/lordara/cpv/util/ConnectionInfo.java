/*
 * Opens one TCP socket on its own thread and hands it out once while it is younger than
 * SocketManager's alive time. creationTime encodes the state: -1 while the connect is pending, a
 * timestamp once connected, and 0 after failure, hand-out or destory.
 */
package com.lordara.cpv.util;

import java.net.Socket;

public class ConnectionInfo extends Thread 
{
	/** Socket Connection에 대한 Object 이다*/
	private Socket socket = null;

	/** Creation time*/
	private long creationTime = -1;

	private long trialTime = 0;
	
	private String ipAddr = null;

	private int port = 0;

	public ConnectionInfo(String ipAddr, int port) 
	{
		this.ipAddr = ipAddr;
		this.port = port;
	}
	
	public void init()
	{
		trialTime = System.currentTimeMillis();
		this.start();
	}

	public void run()
	{
		try
		{
			socket = new Socket(ipAddr, port);
			// Linger on with a zero timeout makes close drop the connection at once instead of
			// waiting for unsent data.
			socket.setSoLinger(true, 0);
			creationTime = System.currentTimeMillis();
		}
		catch(Exception ex)
		{
			socket = null;
			creationTime = 0;
			ipAddr = null;
			port = 0;
		}
	}
	
	/**  파라미터로 정의된 시간에 대해 설정된 소켓을 반환한다.*/
	public Socket getSocket() 
	{
		if (socket == null) return null;
		if (isValid() == true)
		{
			// The socket is returned once and the fields are cleared, so a second call returns
			// null.
			Socket ret = socket;
			socket = null;
			creationTime = 0;
			ipAddr = null;
			port = 0;
			return ret;
		}
		else
		{
			destory();
			return null;
		}
	}

	public long getTrialTime()
	{
		return trialTime;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public boolean isReady()
	{
		if (creationTime < 0) return true;
		return false;
	}
	
	/**  파라미터로 정의된 시간에 대해 socket 의 효율성을 검사한다.*/
	public boolean isValid()
	{
		if (creationTime <= 0) return false;
		if (getValidTime() <= 0) return false;
		return true;
	}
	
	/** 소켓의 유효시간을 리턴한다*/
	public long getValidTime()
	{
		// Remaining milliseconds, clamped at 0: a socket created at t with an alive time of 30
		// seconds and checked at t+10000 gives 20000.
		long value = creationTime + SocketManager.getSocketAliveTime()*1000 - System.currentTimeMillis();
		if (value < 0) return 0;
		return value;
	}
	
	/** 해당 소켓 연결을 해제하고 모든 Property 를 초기화 한다.*/
	public void destory() 
	{		
		try {
			if (socket != null) 
				socket.close();
		} catch (Exception e) {}

		socket = null;
		creationTime = 0;
		ipAddr = null;
		port = 0;
	}

	public String getHostInfo()
	{
		return new StringBuffer().append(ipAddr).append(":").append(port).toString();
	}

	public String getIPAddr() { return ipAddr; }

	public int getPort() { return port; }
}
