/*
 * Describes an entry by code, dialing prefix, length bound, region level and folder and room
 * flags, and works out the allowed phone-number length from it and the phone.constraint.enable
 * setting.
 */
package unnamed;

import java.util.Vector;

public final class ContactInfo {
	private static final int defaultLength;

	static {
		// Read once at class load; used whenever maxLength is 0 or constraints are off.
		defaultLength = PhoneValidator.maxLength(0);
	}

	public final String name;
	public final String prefix;
	private String label;
	private int maxLength;
	public final int level;
	public final boolean isFolder;
	public final boolean hasRoom;
	public final String[] dialingPrefixes;
	public Vector children;

	public ContactInfo(final String code) {
		// A folder with no prefix; with constraints on, getLengthLimit needs a non-null prefix.
		this(code, null, 0, 0, true, false, null);
	}

	public ContactInfo(final String code, final String dialingPrefix, final int length, final int regionLevel, final boolean folder, final boolean room, final String[] prefixes) {
		name = code;
		prefix = dialingPrefix;
		maxLength = length;
		level = regionLevel;
		isFolder = folder;
		hasRoom = room;
		dialingPrefixes = prefixes;
	}

	public final boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		// Two entries are equal when their codes match, whatever else differs.
		return name.equals(((ContactInfo) obj).name);
	}

	public final String toString() {
		return MainController.getInstance().lookupRegion(name);
	}

	public final void setLabel(final String text) {
		label = text;
	}

	public final String getLabel() {
		return label;
	}

	public final int getMaxLength() {
		return maxLength;
	}

	public final void setMaxLength(final int length) {
		maxLength = length;
	}

	public final int getLengthLimit() {
		if (!Config.getBoolean("phone.constraint.enable", true)) {
			return ContactInfo.defaultLength;
		}
		// The prefix counts against the limit: maxLength 12 with prefix +44 leaves 9.
		return (maxLength == 0 ? ContactInfo.defaultLength : maxLength) - prefix.length();
	}

	public final int getMinLength() {
		if (!Config.getBoolean("phone.constraint.enable", true)) {
			return 0;
		}
		// A set maxLength makes the minimum equal the limit, so the length is exact.
		if (maxLength > 0) {
			return getLengthLimit();
		}
		return PhoneValidator.minLength(0);
	}
}
