// Stand-in for the application's server (not part of the MIDlet): checks the password proof that the
// MIDlet sends at login, re-login and password change. The server holds the plain password
// it generated; the proof is what the MIDlet's own Config.hashPassword(login, password) gives for it.
package server;

import unnamed.Config;

final class Passwords {
	private Passwords() {
	}

	static boolean proves(World.Account a, String login, String sent) {
		if (sent == null || a.password == null || a.password.length() == 0)
			return false;
		return sent.equals(Config.hashPassword(login == null ? "" : login, a.password));
	}
}
