// Stand-in for a phone's camera (JSR-135 "capture://" player and its VideoControl), made by the stand-in Manager.
// The camera films a picture drawn on the JVM: a small landscape with the shot's number and time; with the system
// property "camera.picture" naming an image file (jpg, png, gif) it films that image instead. getSnapshot encodes the
// picture as asked ("encoding=jpeg" / "png" / "image/jpeg" / "image/png", default png: JSR-135) with javax.imageio;
// the viewfinder shown in GUI mode is an lcdui ImageItem of a small copy.
package javax.microedition.media;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GradientPaint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.control.VideoControl;

final class CapturePlayer implements Player, VideoControl {
	static final String PROTOCOL = "capture://";
	/** The system property that names an image file the camera films instead of its drawn picture. */
	static final String PICTURE_PROPERTY = "camera.picture";

	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;
	private static int shots;

	private final String device;
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private int mode = -1;
	private boolean visible = true;

	CapturePlayer(String device) {
		this.device = device;
	}

	/** The camera answers to the locators "image" and "video" (as many phones do); others are not there. */
	static boolean isCamera(String device) {
		return "image".equals(device) || "video".equals(device);
	}

	// ------------------------------------------------------------------------------------------ Player

	public void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		prefetch();
		if (state != STARTED) {
			state = STARTED;
			notifyListeners(PlayerListener.STARTED, new Long(0));
		}
	}

	public void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			state = PREFETCHED;
			notifyListeners(PlayerListener.STOPPED, new Long(0));
		}
	}

	public void deallocate() {
		if (state == PREFETCHED || state == STARTED) {
			state = REALIZED;
		}
	}

	public void close() {
		if (state != CLOSED) {
			state = CLOSED;
			notifyListeners(PlayerListener.CLOSED, null);
		}
	}

	public long setMediaTime(long now) throws MediaException {
		checkOpen();
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "image/png";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	private void notifyListeners(String event, Object data) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
		}
	}

	public Control[] getControls() {
		return state == UNREALIZED || state == CLOSED ? new Control[0] : new Control[] { this };
	}

	public Control getControl(String type) {
		if (state == UNREALIZED || state == CLOSED) {
			throw new IllegalStateException("the player is not realized");
		}
		return "VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type) ? this : null;
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("the player is closed");
		}
	}

	// ------------------------------------------------------------------------------------------ VideoControl

	public Object initDisplayMode(int displayMode, Object arg) {
		checkOpen();
		if (mode != -1) {
			throw new IllegalStateException("display mode already set");
		}
		if (displayMode == USE_GUI_PRIMITIVE) {
			mode = displayMode;
			byte[] png = encode(scale(picture(), WIDTH / 2, HEIGHT / 2), "png");
			return new ImageItem(null, Image.createImage(png, 0, png.length), Item.LAYOUT_CENTER, "camera " + device);
		}
		if (displayMode == USE_DIRECT_VIDEO) {
			mode = displayMode;
			return null;
		}
		throw new IllegalArgumentException("display mode " + displayMode);
	}

	public void setDisplayFullScreen(boolean fullScreen) throws MediaException {
		if (mode == -1) {
			throw new IllegalStateException("no display mode");
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			throw new IllegalStateException("the player is not realized");
		}
		String format = format(imageType);
		if (format == null) {
			throw new MediaException("unsupported snapshot type " + imageType);
		}
		synchronized (CapturePlayer.class) {
			shots++;
		}
		return encode(picture(), format);
	}

	/** "png" or "jpeg" for an image type as JSR-135 writes it, null for one the camera cannot make. */
	static String format(String imageType) {
		if (imageType == null) {
			return "png";
		}
		String encoding = imageType;
		int at = imageType.indexOf("encoding=");
		if (at >= 0) {
			encoding = imageType.substring(at + "encoding=".length());
			int end = encoding.indexOf('&');
			if (end >= 0) {
				encoding = encoding.substring(0, end);
			}
		}
		encoding = encoding.toLowerCase();
		if (encoding.startsWith("image/")) {
			encoding = encoding.substring("image/".length());
		}
		if ("jpeg".equals(encoding) || "jpg".equals(encoding)) {
			return "jpeg";
		}
		if ("png".equals(encoding)) {
			return "png";
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------ the picture

	private BufferedImage picture() {
		String file = System.getProperty(PICTURE_PROPERTY);
		if (file != null && file.length() > 0) {
			try {
				BufferedImage read = ImageIO.read(new File(file));
				if (read != null) {
					BufferedImage rgb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_RGB);
					Graphics2D g = rgb.createGraphics();
					g.drawImage(read, 0, 0, null);
					g.dispose();
					return rgb;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return drawn();
	}

	/** A landscape: sky, sun, hills, a house, and the shot's number and time in a corner. */
	private static BufferedImage drawn() {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setPaint(new GradientPaint(0, 0, new Color(0x3a7bd5), 0, HEIGHT * 2 / 3, new Color(0xbfe3ff)));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(new Color(0xffd23f));
		g.fillOval(WIDTH - 90, 20, 50, 50);
		g.setColor(new Color(0x4caf50));
		g.fillOval(-60, HEIGHT / 2, WIDTH, HEIGHT);
		g.setColor(new Color(0x2e7d32));
		g.fillOval(WIDTH / 3, HEIGHT * 3 / 5, WIDTH, HEIGHT);
		g.setColor(new Color(0xd84315));
		g.fillRect(60, 120, 70, 50);
		g.setColor(new Color(0x6d4c41));
		g.fillPolygon(new int[] { 50, 95, 140 }, new int[] { 120, 85, 120 }, 3);
		g.setColor(new Color(0xfff59d));
		g.fillRect(75, 135, 15, 15);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
		int shot;
		synchronized (CapturePlayer.class) {
			shot = shots;
		}
		g.drawString("shot " + shot + "  " + new SimpleDateFormat("HH:mm:ss").format(new Date()), 10, HEIGHT - 12);
		g.dispose();
		return image;
	}

	private static BufferedImage scale(BufferedImage source, int width, int height) {
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		return out;
	}

	private static byte[] encode(BufferedImage image, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!ImageIO.write(image, format, out)) {
				throw new IllegalStateException("no " + format + " writer");
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
