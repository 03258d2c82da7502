// Stand-in for a phone device API: JSR-120 (WMA) Message, which MicroEmulator does not provide.
package javax.wireless.messaging;

public interface Message {
	String getAddress();

	void setAddress(String address);
}
