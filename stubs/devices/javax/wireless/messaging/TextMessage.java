// Stand-in for a phone device API: JSR-120 (WMA) TextMessage, which MicroEmulator does not provide.
package javax.wireless.messaging;

public interface TextMessage extends Message {
	String getPayloadText();

	void setPayloadText(String text);
}
