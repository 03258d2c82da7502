// Stand-in for a phone device API: JSR-135 (MMAPI) VideoControl, which MicroEmulator does not provide.
// Only the members the MIDlet calls. The stand-in Manager's "capture://" player (CapturePlayer) hands one out.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	/** Display mode: the control returns an lcdui Item showing the video. */
	int USE_GUI_PRIMITIVE = 0;
	/** Display mode: the video is drawn on a Canvas given as the argument. */
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
