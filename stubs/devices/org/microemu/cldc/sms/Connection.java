// Stand-in for a phone device API: the "sms://" protocol of JSR-120 (WMA), which MicroEmulator does not provide.
// MicroEmulator's Connector.open looks up org.microemu.cldc.<protocol>.Connection; this one returns a
// MessageConnection that sends nothing: each text message it is given is appended, one line each, to the file named
// by the system property "sms.log.file" (UTF-8), or printed to the standard output without it:
//   <ISO time> SMS to <number>: <text>
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {
	/** The system property that names the SMS log file. */
	public static final String LOG_FILE_PROPERTY = "sms.log.file";

	public javax.microedition.io.Connection open(String name) throws IOException {
		// name is "sms://<number>[:<port>]"
		String address = name.startsWith("sms://") ? name.substring("sms://".length()) : name;
		return new LoggingConnection(address);
	}

	static synchronized void log(String address, String text) throws IOException {
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		String line = time + " SMS to " + address + ": " + (text == null ? "" : text.replace('\n', ' '));
		String file = System.getProperty(LOG_FILE_PROPERTY);
		if (file == null || file.length() == 0) {
			System.out.println(line);
			return;
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
		try {
			out.write(line);
			out.write('\n');
		} finally {
			out.close();
		}
	}

	private static final class LoggingConnection implements MessageConnection {
		private final String address;
		private boolean closed;

		LoggingConnection(String address) {
			this.address = address;
		}

		public Message newMessage(String type) {
			if (!TEXT_MESSAGE.equals(type)) {
				throw new IllegalArgumentException("only text messages are logged");
			}
			return new Text(address);
		}

		public void send(Message message) throws IOException {
			if (closed) {
				throw new IOException("the connection is closed");
			}
			if (!(message instanceof TextMessage)) {
				throw new IllegalArgumentException("only text messages are logged");
			}
			String to = message.getAddress() != null ? message.getAddress() : address;
			log(to, ((TextMessage) message).getPayloadText());
		}

		public void close() {
			closed = true;
		}
	}

	private static final class Text implements TextMessage {
		private String address;
		private String text;

		Text(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
