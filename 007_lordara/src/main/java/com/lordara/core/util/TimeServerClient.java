package com.lordara.core.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * 타임서버(NTP, UDP)에서 현재 시간을 가져오는 SNTP 클라이언트.
 */
public class TimeServerClient {

	/** 1900-01-01 (NTP 기준) 에서 1970-01-01 까지의 초 */
	private static final long NTP_EPOCH_OFFSET = 2208988800L;

	private static final int TIMEOUT = 5000;

	private String host;
	private int port;
	private DatagramSocket socket;

	/**
	 * @param host 타임서버 주소
	 * @param port 타임서버 포트 (NTP 는 123)
	 * @throws SocketException UDP 소켓을 만들 수 없을 때
	 */
	public TimeServerClient(String host, int port) throws SocketException {
		this.host = host;
		this.port = port;
		this.socket = new DatagramSocket();
		this.socket.setSoTimeout(TIMEOUT);
	}

	/**
	 * 타임서버에 요청하여 받은 시간을 돌려준다.
	 * @return 타임서버의 시간 (1970-01-01 이후 milliseconds). 실패하면 시스템 시간 (시간차 0).
	 */
	public long getTimefromTimeServer() {
		byte[] buf = new byte[48];
		buf[0] = (3 << 3) | 3; // LI 0, version 3, mode 3 (client)
		try {
			InetAddress address = InetAddress.getByName(host);
			socket.send(new DatagramPacket(buf, buf.length, address, port));
			DatagramPacket reply = new DatagramPacket(new byte[48], 48);
			socket.receive(reply);
			if (reply.getLength() < 48) {
				return System.currentTimeMillis();
			}
			byte[] b = reply.getData();
			long seconds = readUnsigned32(b, 40);
			long fraction = readUnsigned32(b, 44);
			return (seconds - NTP_EPOCH_OFFSET) * 1000 + (fraction * 1000 >>> 32);
		} catch (IOException e) {
			e.printStackTrace();
			return System.currentTimeMillis();
		} finally {
			socket.close();
		}
	}

	private static long readUnsigned32(byte[] b, int off) {
		return ((long) (b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
				| ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}
}
