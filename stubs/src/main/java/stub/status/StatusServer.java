/*
 * Base of the certificate status server stand-ins (VFSVR, OCSPGD, OCSPCD: vendor servers that can't be had).
 * It listens on 127.0.0.1, serves each connection in its own thread and answers from a StatusTable.
 * A connection that closes or stays idle (the clients' SocketManager connects ahead of time and drops unused
 * connections) is let go quietly.
 *
 * main starts all three on one status table:
 *   StatusServer <VFSVR port> <OCSPGD port> <OCSPCD port> <CRL or data file>...
 */
package stub.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public abstract class StatusServer implements Runnable {

	protected final StatusTable table;
	private final ServerSocket server;

	protected StatusServer(int port, StatusTable table) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.table = table;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(this, getClass().getName());
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			final Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				if (!server.isClosed())
					System.err.println(getClass().getName() + ": " + e);
				continue;
			}
			Thread t = new Thread() {
				public void run() {
					try {
						s.setSoTimeout(120000);
						serve(s);
					} catch (IOException e) {
						// the client went away or stayed idle
					} catch (Exception e) {
						System.err.println(StatusServer.this.getClass().getName() + ": " + e);
					} finally {
						try {
							s.close();
						} catch (IOException e) {
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	/** Reads one request from the connection and writes the answer. */
	protected abstract void serve(Socket s) throws Exception;

	/** Reads a binary message: int length, then that many bytes. */
	protected static DataInputStream receive(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		int total = in.readInt();
		if (total < 0 || total > (1 << 20))
			throw new IOException("bad message length " + total);
		byte[] body = new byte[total];
		in.readFully(body);
		return new DataInputStream(new ByteArrayInputStream(body));
	}

	/** Writes a binary message: int length, then the bytes. */
	protected static void send(Socket s, ByteArrayOutputStream body) throws IOException {
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		out.writeInt(body.size());
		body.writeTo(out);
		out.flush();
	}

	protected static X509Certificate certificate(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(der));
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: StatusServer <VFSVR port> <OCSPGD port> <OCSPCD port> <CRL or data file>...");
			System.exit(2);
		}
		StatusTable table = new StatusTable();
		for (int i = 3; i < args.length; i++)
			table.load(new File(args[i]));
		StatusServer[] s = { new VfsvrServer(Integer.parseInt(args[0]), table),
				new OcspgdServer(Integer.parseInt(args[1]), table), new OcspcdServer(Integer.parseInt(args[2]), table) };
		for (int i = 0; i < s.length; i++) {
			System.out.println(s[i].getClass().getName() + " on 127.0.0.1:" + s[i].getPort());
			s[i].start();
		}
		Thread.currentThread().join();
	}
}
