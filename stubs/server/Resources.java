// Stand-in for the application's server (not part of the MIDlet): the resource channel (channel 1).
// A request names a resource and a key ([cid, reqId, String name, String key], strings also accepted inside a
// String[]): the l10n files "l10nbase_<lang>", "l10ngifts_<lang>", "l10nregions_<lang>" with the client's cached
// version as key (Localizer), and images by slot name ("photo1", "gift2", "sticker4", "coverF3",
// "messageImage2", ...) with the id as key (RequestPump/DownloadCallback). The answer is a series of blocks
// [cid, reqId, Long total, Long index, data]; for l10n block 1 is DataList{Long version, byte[] chunk}
// (version 0 = no such file, version <= cached = up to date), for images every block is byte[].
// Uploaded photos come from the server's memory; the other images are drawn (placeholder).
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

final class Resources {
	/** Version of the served l10n files: above the bundled ones (base 16, gifts 6, regions 12). */
	static final long L10N_VERSION = 20;
	static final int BLOCK = 16000;

	private final StandInServer server;

	Resources(StandInServer server) {
		this.server = server;
	}

	void handle(Conn c, Long cid, Long reqId, Object[] args) throws IOException {
		Vector strings = new Vector();
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof String)
				strings.addElement(args[i]);
			else if (args[i] instanceof String[]) {
				String[] t = (String[]) args[i];
				for (int j = 0; j < t.length; j++)
					strings.addElement(t[j]);
			}
		}
		if (strings.isEmpty()) {
			StandInServer.log("resource request " + cid + " without a name not answered");
			return;
		}
		String name = (String) strings.elementAt(0);
		String key = strings.size() > 1 ? (String) strings.elementAt(1) : "";
		if (name.startsWith("l10n"))
			l10n(c, cid, reqId, name, key);
		else
			image(c, cid, reqId, name, key);
	}

	private void l10n(Conn c, Long cid, Long reqId, String name, String cached) throws IOException {
		byte[] data = l10nContent(name);
		if (data == null) {
			StandInServer.log("l10n " + name + " not available");
			c.reply(cid, reqId, new Object[] { new Long(1), new Long(1), Rec.of(new Long(0)) });
			return;
		}
		long have = 0;
		try {
			have = Long.parseLong(cached.trim());
		} catch (NumberFormatException e) {
		}
		if (have >= L10N_VERSION) {
			c.reply(cid, reqId, new Object[] { new Long(1), new Long(1), Rec.of(new Long(L10N_VERSION)) });
			return;
		}
		Vector blocks = split(data);
		long total = blocks.size();
		for (int i = 0; i < blocks.size(); i++) {
			Object block = i == 0 ? Rec.of(new Long(L10N_VERSION), blocks.elementAt(0)) : blocks.elementAt(i);
			c.reply(cid, reqId, new Object[] { new Long(total), new Long(i + 1), block });
		}
		StandInServer.log("l10n " + name + " sent (" + data.length + " bytes)");
	}

	/** The file's bytes: the l10n files bundled with the MIDlet (src/main/resources), on this server's classpath. */
	byte[] l10nContent(String name) throws IOException {
		java.io.InputStream in = Resources.class.getResourceAsStream("/" + name);
		if (in == null)
			return null;
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Vector split(byte[] data) {
		Vector v = new Vector();
		for (int off = 0; off < data.length || v.isEmpty(); off += BLOCK) {
			int n = Math.min(BLOCK, data.length - off);
			byte[] b = new byte[Math.max(0, n)];
			if (n > 0)
				System.arraycopy(data, off, b, 0, n);
			v.addElement(b);
		}
		return v;
	}

	// ---------------------------------------------------------------------------------------------
	// images

	private void image(Conn c, Long cid, Long reqId, String slot, String key) throws IOException {
		String kind = slot;
		int level = 0;
		int d = kind.length();
		while (d > 0 && Character.isDigit(kind.charAt(d - 1)))
			d--;
		if (d < kind.length())
			level = Integer.parseInt(kind.substring(d));
		kind = kind.substring(0, d);
		int[] size = slotSize(kind, level);
		Long id;
		try {
			id = new Long(Long.parseLong(key.trim()));
		} catch (NumberFormatException e) {
			c.error(cid, reqId, 404);
			return;
		}
		byte[] source = null;
		if (kind.equals("photo") || kind.equals("messageImage")) {
			synchronized (server.world) {
				source = (byte[]) server.world.photos.get(id);
			}
		}
		byte[] png = null;
		if (source != null)
			png = scale(source, size);
		else if (!kind.equals("photo") && !kind.equals("messageImage"))
			png = placeholder(kind, id.longValue(), size);
		if (png == null) {
			c.error(cid, reqId, 404);
			return;
		}
		Vector blocks = split(png);
		for (int i = 0; i < blocks.size(); i++)
			c.reply(cid, reqId, new Object[] { new Long(blocks.size()), new Long(i + 1), blocks.elementAt(i) });
	}

	/** Width and height (0 = keep the aspect) of each slot, as DataManager sets them per screen class. */
	static int[] slotSize(String kind, int level) {
		int[] photo = { 40, 60, 120, 160, 222, 222, 296, 40, 28 };
		int[] msg = { 60, 176, 240, 360 };
		int[] gift = { 48, 128, 256 };
		int[] cover = { 32, 32, 48, 48, 72 };
		int[] link = { 40, 60 };
		if (kind.equals("photo") && level >= 1 && level <= photo.length)
			return level <= 3 || level >= 8 ? new int[] { photo[level - 1], photo[level - 1] } : new int[] { photo[level - 1], 0 };
		if (kind.equals("messageImage") && level >= 1 && level <= msg.length)
			return new int[] { msg[level - 1], 0 };
		if (kind.equals("gift") && level >= 1 && level <= gift.length)
			return new int[] { gift[level - 1], gift[level - 1] };
		int[] sticker = { 16, 32, 40, 48, 56, 64, 72, 80, 96, 128, 192 }; // sticker2 32, sticker7 72, sticker11 192...
		if (kind.equals("sticker") && level >= 1 && level <= sticker.length)
			return new int[] { sticker[level - 1], sticker[level - 1] };
		if ((kind.equals("coverF") || kind.equals("coverE")) && level >= 1 && level <= cover.length)
			return new int[] { cover[level - 1], cover[level - 1] };
		if (kind.equals("link") && level >= 1 && level <= link.length)
			return new int[] { link[level - 1], link[level - 1] };
		if (kind.equals("smile"))
			return new int[] { 16 * Math.max(1, level), 16 * Math.max(1, level) };
		return new int[] { 48, 48 };
	}

	/** Scales the image to the slot (height 0 keeps the aspect); bytes that ImageIO cannot read go unchanged. */
	static byte[] scale(byte[] source, int[] size) {
		try {
			BufferedImage in = ImageIO.read(new ByteArrayInputStream(source));
			if (in == null)
				return source;
			int w = size[0];
			int h = size[1] > 0 ? size[1] : Math.max(1, in.getHeight() * w / Math.max(1, in.getWidth()));
			if (w >= in.getWidth() && size[1] == 0)
				return png(in);
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(in, 0, 0, w, h, null);
			g.dispose();
			return png(out);
		} catch (Throwable t) {
			return source;
		}
	}

	/** A drawn picture for catalogue items without a file: a coloured badge with the item's id. */
	static byte[] placeholder(String kind, long id, int[] size) {
		try {
			int w = size[0];
			int h = size[1] > 0 ? size[1] : w;
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Color color = Color.getHSBColor((id * 37 % 360) / 360f, 0.6f, 0.9f);
			g.setColor(color);
			if (kind.startsWith("gift"))
				g.fillRoundRect(1, 1, w - 2, h - 2, w / 4, h / 4);
			else
				g.fillOval(1, 1, w - 2, h - 2);
			g.setColor(Color.white);
			g.setFont(new Font("SansSerif", Font.BOLD, Math.max(8, h / 3)));
			String s = String.valueOf(id);
			int tw = g.getFontMetrics().stringWidth(s);
			g.drawString(s, (w - tw) / 2, h / 2 + g.getFontMetrics().getAscent() / 3);
			g.dispose();
			return png(img);
		} catch (Throwable t) {
			return null;
		}
	}

	static int[] imageSize(byte[] bytes) {
		try {
			BufferedImage in = ImageIO.read(new ByteArrayInputStream(bytes));
			if (in != null)
				return new int[] { in.getWidth(), in.getHeight() };
		} catch (Throwable t) {
		}
		return new int[] { 0, 0 };
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
