package com.lordara.cpv.util;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 상태 확인 서버(VFSVR, OPPRA, OCSPGD)로의 소켓 연결을 관리하는 클래스.
 * 등록된 호스트마다 미리 연결해 둔 소켓({@link ConnectionInfo})을 하나씩 두고,
 * 요청이 오면 그 소켓을 넘긴 뒤 다음 연결을 미리 맺어 둔다.
 */
public class SocketManager
{
	/** 미리 맺어 둔 소켓의 유효 시간(초). 서버가 쉬는 연결을 끊기 전에 쓰이도록 짧게 둔다. */
	private static long socketAliveTime = 5;

	/** 등록 이름 -> 호스트 목록(Object[] { ip, port, ConnectionInfo }) */
	private static Hashtable hosts = new Hashtable();

	/** 호스트를 이름으로 등록하고 첫 연결을 미리 맺는다. 같은 이름으로 여러 호스트를 등록할 수 있다.*/
	public static synchronized void addHost(String ipAddr, int port, String name)
	{
		Vector list = (Vector) hosts.get(name);
		if (list == null) {
			list = new Vector();
			hosts.put(name, list);
		}
		list.addElement(new Object[] { ipAddr, new Integer(port), preConnect(ipAddr, port) });
	}

	/** 이름으로 등록된 호스트들을 지우고 미리 맺어 둔 연결을 닫는다.*/
	public static synchronized void removeHost(String name)
	{
		Vector list = (Vector) hosts.remove(name);
		if (list == null) return;
		for (int i = 0; i < list.size(); i++) {
			ConnectionInfo info = (ConnectionInfo) ((Object[]) list.elementAt(i))[2];
			waitFor(info);
			info.destory();
		}
	}

	/**
	 * ip:port 로의 소켓을 반환한다. 등록된 호스트이면 미리 맺어 둔 소켓이 유효할 때 그것을 넘기고
	 * 다음 연결을 다시 맺어 두며, 그 밖에는 새로 연결한다.
	 */
	public static Socket getSocket(String ipAddr, int port) throws IOException
	{
		synchronized (SocketManager.class) {
			for (Enumeration e = hosts.elements(); e.hasMoreElements();) {
				Vector list = (Vector) e.nextElement();
				for (int i = 0; i < list.size(); i++) {
					Object[] host = (Object[]) list.elementAt(i);
					if (host[0].equals(ipAddr) && ((Integer) host[1]).intValue() == port) {
						ConnectionInfo info = (ConnectionInfo) host[2];
						waitFor(info);
						Socket socket = info.getSocket();
						try {
							if (socket == null) socket = new Socket(ipAddr, port);
						}
						finally {
							host[2] = preConnect(ipAddr, port);
						}
						return socket;
					}
				}
			}
		}
		return new Socket(ipAddr, port);
	}

	/** 미리 맺어 둔 소켓의 유효 시간(초)을 반환한다.*/
	public static long getSocketAliveTime()
	{
		return socketAliveTime;
	}

	/** 미리 연결 중인 소켓의 연결 시도가 끝나기를 기다린다.*/
	private static void waitFor(ConnectionInfo info)
	{
		try {
			info.join();
		}
		catch (InterruptedException ex) {}
	}

	private static ConnectionInfo preConnect(String ipAddr, int port)
	{
		ConnectionInfo info = new ConnectionInfo(ipAddr, port);
		info.setDaemon(true);
		info.init();
		return info;
	}
}
