// Stand-in for a phone device API: JSR-120 (WMA) MessageConnection, which MicroEmulator does not provide.
// Only the members the MIDlet calls. Connector.open("sms://<number>") returns one through
// org.microemu.cldc.sms.Connection; every message sent on it is written to the SMS log (see that class).
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";
	String BINARY_MESSAGE = "binary";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
