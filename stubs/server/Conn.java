// Stand-in for the application's server (not part of the MIDlet): one client connection on channel 0
// (commands, pushes) or channel 1 (resources). Packets are a 2-byte big-endian length and the body; the first
// packet is the raw 15-byte handshake, the following bodies are codec frames [cid, reqId|null, args...].
package server;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import unnamed.PacketCodec;

final class Conn implements Runnable {
	final StandInServer server;
	final Socket socket;
	final int channel;
	final PacketCodec codec = StandInServer.codec();
	private OutputStream out;
	long session;
	/** Logged-in account (channel 0 only). */
	volatile Long account;
	/** The sign (password proof) of the successful login, accepted again by re-login 13. */
	String sign;
	/** Request id of the frame being handled. */
	Long currentRequest;
	/** Live-chat rooms this session reads (request 27); their new and removed comments are pushed to it. */
	final java.util.Vector rooms = new java.util.Vector();
	private volatile boolean closed;

	Conn(StandInServer server, Socket socket, int channel) {
		this.server = server;
		this.socket = socket;
		this.channel = channel;
	}

	public void run() {
		try {
			out = socket.getOutputStream();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] hello = readPacket(in);
			handshake(hello);
			while (!closed) {
				byte[] body = readPacket(in);
				if (body.length == 0)
					continue;
				Object[] frame;
				try {
					frame = codec.decode(body);
				} catch (Throwable t) {
					StandInServer.log("ch" + channel + " undecodable frame (" + body.length + " bytes): " + t);
					continue;
				}
				onFrame(frame, body);
			}
		} catch (EOFException e) {
		} catch (IOException e) {
			if (!closed)
				StandInServer.log("ch" + channel + " connection error: " + e);
		} finally {
			close();
			server.closed(this);
		}
	}

	private static byte[] readPacket(DataInputStream in) throws IOException {
		int len = in.readUnsignedShort();
		byte[] body = new byte[len];
		in.readFully(body);
		return body;
	}

	private void handshake(byte[] hello) throws IOException {
		if (hello.length < 15)
			StandInServer.log("ch" + channel + " short handshake (" + hello.length + " bytes)");
		session = server.nextSessionId();
		if (channel == 0) {
			send(server.handshakeReply(session));
			// the detected country (the system user's id, sub-command 8, follows at login)
			send(new Object[] { StandInServer.LOCAL_ID, null, new Long(7), new String[] { server.country } });
			// the client sends the version of the configuration it holds in the handshake's last 4 bytes
			long held = hello.length >= 15 ? ((hello[11] & 255L) << 24) | ((hello[12] & 255) << 16) | ((hello[13] & 255) << 8) | (hello[14] & 255) : -1;
			// the configuration first: the client reads "critical-update" from it when the version arrives
			if (held != StandInServer.CONFIG_VERSION)
				send(new Object[] { StandInServer.LOCAL_ID, null, new Long(2), new Long(StandInServer.CONFIG_VERSION), StandInServer.CONFIG });
			// the latest version of the MIDlet (the client's own one unless standin.latestVersion says otherwise)
			String latest = System.getProperty("standin.latestVersion");
			if (latest == null && hello.length >= 11)
				latest = (hello[8] & 255) + "." + (hello[9] & 255) + "." + (hello[10] & 255);
			if (latest != null)
				send(new Object[] { StandInServer.LOCAL_ID, null, new Long(5), latest });
		} else {
			// channel 1 does not parse the reply; any non-empty packet completes its handshake
			send(new Object[] { new Long(session) });
		}
	}

	private void onFrame(Object[] frame, byte[] body) {
		if (frame.length < 2 || !(frame[0] instanceof Long) || !(frame[1] == null || frame[1] instanceof Long)) {
			StandInServer.log("ch" + channel + " malformed frame ignored");
			return;
		}
		Long cid = (Long) frame[0];
		Long reqId = (Long) frame[1];
		Object[] args = new Object[frame.length - 2];
		System.arraycopy(frame, 2, args, 0, args.length);
		if (cid.equals(StandInServer.LOCAL_ID) || cid.equals(StandInServer.PING_ID)) {
			// keep-alive [ping, reqId, 0, now]: echo the frame unchanged
			if (args.length > 0 && new Long(0).equals(args[0])) {
				writePacket(body);
				return;
			}
			StandInServer.log("ch" + channel + " control frame " + (args.length > 0 ? args[0] : null) + " ignored");
			return;
		}
		if (reqId == null) {
			StandInServer.log("ch" + channel + " frame " + cid + " without request id ignored");
			return;
		}
		try {
			if (channel == 1)
				server.resources.handle(this, cid, reqId, args);
			else
				server.requests.handle(this, cid, reqId, args);
		} catch (Throwable t) {
			StandInServer.log("request " + cid + " failed: " + t);
			t.printStackTrace(System.out);
			error(cid, reqId, 500);
		}
	}

	/** The response [cid, reqId, result...]. */
	void reply(Long cid, Long reqId, Object[] result) {
		Object[] frame = new Object[result.length + 2];
		frame[0] = cid;
		frame[1] = reqId;
		System.arraycopy(result, 0, frame, 2, result.length);
		send(frame);
	}

	/** The error reply [LOCAL_ID, reqId, 238, cid, code]: the client's callback gets onError(code). */
	void error(Long cid, Long reqId, long code) {
		send(new Object[] { StandInServer.LOCAL_ID, reqId, new Long(238), cid, new Long(code) });
	}

	void push(int pushId, Object[] payload) {
		Object[] frame = new Object[payload.length + 2];
		frame[0] = new Long(pushId);
		frame[1] = null;
		System.arraycopy(payload, 0, frame, 2, payload.length);
		send(frame);
	}

	void send(Object[] frame) {
		try {
			writePacket(codec.encode(frame));
		} catch (IOException e) {
			StandInServer.log("encode failed: " + e);
		}
	}

	/** Header and body in one write (a 2-byte body whose header arrives alone is misread by the client). */
	synchronized void writePacket(byte[] body) {
		if (closed || out == null)
			return;
		if (body.length == 0 || body.length > 65534) {
			StandInServer.log("packet of " + body.length + " bytes not sent");
			return;
		}
		byte[] packet = new byte[body.length + 2];
		packet[0] = (byte) (body.length >> 8);
		packet[1] = (byte) body.length;
		System.arraycopy(body, 0, packet, 2, body.length);
		try {
			out.write(packet);
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
