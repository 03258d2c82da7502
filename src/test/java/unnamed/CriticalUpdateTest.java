package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's latest version (1.2.0) is newer than the MIDlet's and the server sets critical-update: the start
 * stops at the question 420 (no welcome screen, no login); "Yes" opens the download and closes the program.
 */
public class CriticalUpdateTest {
	private static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("standin.latestVersion", "1.2.0");
		System.setProperty("standin.criticalUpdate", "true");
		phone = Phone.start();
	}

	@AfterClass
	public static void stop() {
		if (phone != null)
			phone.stop();
	}

	@Test
	public void startStopsAtTheUpdate() throws Exception {
		phone.waitFor("the language list", () -> phone.displayable() instanceof javax.microedition.lcdui.List);
		phone.command("Ok");
		final String question = phone.controller().getFormattedString(420, new String[] { "1.2.0" });
		phone.waitFor("the update question", () -> Phone.texts(phone.popup()).contains(question));
		phone.waitFor("startApp's return", () -> phone.startReturned()); // the start would have shown the welcome screen by now
		phone.settle();
		assertNull("no welcome screen", phone.screen());

		phone.display().keyPressed(Phone.SOFT_LEFT); // Yes
		phone.display().keyReleased(Phone.SOFT_LEFT);
		phone.waitFor("the program ends", () -> phone.controller().midlet.isExiting());
		assertEquals("program.jar", phone.url);
	}
}
