// Stand-in for the application's server (not part of the MIDlet): checks the password proof that the
// MIDlet sends at login (Config.sign / Config.encryptPassword), re-login and password change
// (Config.hashPassword). The server holds the plain password it generated; the proof is accepted when it is
// the password itself, what the MIDlet's own Config functions give for it (called reflectively when the
// MIDlet's classes are on the class path), or a hex/Base64 MD5 or SHA-1 digest of login and password.
package server;

import java.lang.reflect.Method;
import java.security.MessageDigest;

final class Passwords {
	private static final String[] FUNCTIONS = { "sign", "encryptPassword", "hashPassword" };
	private static final String[] DIGESTS = { "MD5", "SHA-1" };

	private Passwords() {
	}

	static boolean proves(World.Account a, String login, String sent) {
		if (sent == null || a.password == null || a.password.length() == 0)
			return false;
		if (sent.equals(a.password))
			return true;
		String[] logins = { login == null ? "" : login, a.phone, "+" + a.phone, "" };
		for (int i = 0; i < logins.length; i++) {
			if (sent.equals(clientFunction(logins[i], a.password)))
				return true;
			String[] inputs = { logins[i] + a.password, a.password + logins[i] };
			for (int j = 0; j < inputs.length; j++)
				for (int k = 0; k < DIGESTS.length; k++) {
					byte[] d = digest(DIGESTS[k], inputs[j]);
					if (d != null && (sent.equalsIgnoreCase(hex(d)) || sent.equals(base64(d))))
						return true;
				}
		}
		return false;
	}

	private static String clientFunction(String key, String password) {
		for (int i = 0; i < FUNCTIONS.length; i++) {
			try {
				Class c = Class.forName("unnamed.Config");
				Method m = c.getMethod(FUNCTIONS[i], new Class[] { String.class, String.class });
				m.setAccessible(true);
				Object r = m.invoke(null, new Object[] { key, password });
				if (r instanceof String)
					return (String) r;
			} catch (Throwable t) {
			}
		}
		return null;
	}

	private static byte[] digest(String alg, String s) {
		try {
			return MessageDigest.getInstance(alg).digest(s.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	static String hex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(Character.forDigit((b[i] >> 4) & 15, 16));
			sb.append(Character.forDigit(b[i] & 15, 16));
		}
		return sb.toString();
	}

	private static String base64(byte[] b) {
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i += 3) {
			int n = (b[i] & 255) << 16;
			if (i + 1 < b.length)
				n |= (b[i + 1] & 255) << 8;
			if (i + 2 < b.length)
				n |= b[i + 2] & 255;
			sb.append(abc.charAt((n >> 18) & 63)).append(abc.charAt((n >> 12) & 63));
			sb.append(i + 1 < b.length ? abc.charAt((n >> 6) & 63) : '=');
			sb.append(i + 2 < b.length ? abc.charAt(n & 63) : '=');
		}
		return sb.toString();
	}
}
