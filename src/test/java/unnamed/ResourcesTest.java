package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The resources the program reads at its start: theme.res (icons, fonts) and the bundled l10n files. */
public class ResourcesTest {
	/** Only a device (images and fonts); no MIDlet, so no RecordStore: Localizer reads the bundled files. */
	@BeforeClass
	public static void device() throws Exception {
		Phone.device();
	}

	@Test
	public void themeHasTheIconsAndFontsTheAppLoads() throws Exception {
		ResourceLoader theme = ResourceLoader.open("/theme.res");

		IconRegistry.loadProgressIcons(theme);
		IconRegistry.loadMainIcons(theme);

		for (int i = 0; i < 66; i++) {
			if (i == 7 || i == 8 || i == 14 || i == 34) // slots IconRegistry does not fill
				continue;
			EncodedImage icon = (EncodedImage) IconRegistry.getIcon(i);
			assertNotNull("icon " + i, icon);
			byte[] png = icon.getData();
			assertTrue("icon " + i + " decodes", Image2.createImage(png, 0, png.length).getWidth() > 1);
		}
		String[] names = { "small", "medium", "small-bold", "medium-bold" };
		Font[] fonts = new Font[names.length];
		for (int i = 0; i < names.length; i++) {
			Font2 font = theme.loadFont(names[i]);
			assertNotNull(names[i], font);
			fonts[i] = (Font) font.getNativeFont();
			assertEquals(names[i], names[i].endsWith("-bold"), fonts[i].isBold());
		}
		assertTrue("medium is not smaller than small", fonts[1].getHeight() >= fonts[0].getHeight());
		assertEquals(fonts[0].getSize(), fonts[2].getSize());
		assertEquals(fonts[1].getSize(), fonts[3].getSize());
	}

	@Test
	public void localizerResolvesStringsGiftsAndRegions() {
		Localizer l10n = new Localizer("en");

		l10n.loadLocal();

		assertEquals("the Login page's heading", "Welcome back", l10n.getText(75));
		assertEquals("Rose", l10n.lookupGift("100"));
		assertEquals("Russia", l10n.lookupRegion("RU"));
		assertEquals("an unknown region stays its code", "XX", l10n.lookupRegion("XX"));
	}

	@Test
	public void emptyResourceIsSavedAndLoadedBack() throws Exception {
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		new PropertyMap().save(new DataOutputStream(saved));

		PropertyMap loaded = new PropertyMap();
		loaded.load(6, new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
		assertTrue(loaded.isEmpty());
	}

	@Test
	public void smileTextPutAgainIsListedOnce() {
		StringTable smiles = new StringTable();
		smiles.put(":)", new Long(1));
		smiles.put(":)", new Long(2));

		assertArrayEquals(new String[] { ":)" }, smiles.getKeys());
	}
}
