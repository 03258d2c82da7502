/*
 * Static text helpers: empty and blank tests, positional {n} substitution, splitting and
 * replacing. Date and time text is built from Config.getDateField values and localized
 * MainController strings. An evaluator handles {n,choice,...} patterns, which selectChoice uses
 * for a gender form and selectPluralForm for a plural form. selectPluralForm first evaluates the
 * rule table in string 496 to get a form index, then evaluates the target pattern with it. Parsed
 * choice tables stay in the static cache, and splitCached reuses the static tokenBuffer, so both
 * keep state across calls.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class MessageFormatter {
	/**
	 * Delimiters used by parenthesize.
	 */
	private static final String[] parens = {"(", ")"};
	// Parsed choice patterns, keyed by the normalized pattern text.
	private static Hashtable cache = new Hashtable();
	// Size of the argument array used when picking a plural form.
	private static int choiceCount = 6;

	private MessageFormatter() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Unlike isEmpty, trims first, so a whitespace-only string also counts as blank.
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Replaces each {n} or {n,...} with args[n] and copies the text between them. Example: "Hi
	 * {0}, {1,x}!" with args {"A","B"} gives "Hi A, B!".
	 */
	public static String substituteArgs(String pattern, String[] args) {
		StringBuffer result = new StringBuffer();
		int position = 0;

		while (true) {
			while (position < pattern.length()) {
				int open;
				if ((open = pattern.indexOf(123, position)) >= 0) {
					int comma = pattern.indexOf(44, open);
					int close = pattern.indexOf(125, open);
					int end;
					if (comma == -1) {
						end = close;
					} else if (close == -1) {
						end = comma;
					} else {
						end = Math.min(comma, close);
					}

					// When neither ',' nor '}' follows a '{', the rest is copied as is.
					if (end >= 0) {
						// The index must be a decimal number and a valid position in args, or
						// parsing or indexing throws.
						int argIndex = Integer.parseInt(pattern.substring(open + 1, end));
						result.append(pattern.substring(position, open));
						result.append(args[argIndex]);
						// After a comma the scan resumes past the first '}' from the brace, so
						// everything after the index is dropped and only args[n] replaces the
						// spec.
						if (end == comma) {
							position = close + 1;
						} else {
							position = end + 1;
						}
						continue;
					}
				}

				result.append(pattern.substring(position));
				break;
			}

			return result.toString();
		}
	}

	/**
	 * The current user gets an empty string; others get a gender-dependent string (43 or 44),
	 * wrapped with the age by string 53.
	 */
	public static String describeState(User user) {
		if (user.isCurrentUser()) {
			return "";
		} else {
			MainController controller;
			String state = (controller = MainController.getInstance()).getString(user.isMale() ? 43 : 44);
			// Age is shown only from 14 to 100 inclusive; otherwise the gender-dependent string is
			// returned alone.
			if (user.getAge() >= 14 && user.getAge() <= 100) {
				String[] args = {state, String.valueOf(user.getAge())};
				return controller.getFormattedString(53, args);
			} else {
				return state;
			}
		}
	}

	public static String parenthesize(String text) {
		return text != null && text.length() != 0 ? parens[0].concat(text).concat(parens[1]) : "";
	}

	public static String formatDateTime(long time) {
		Date date;
		int year = Config.getDateField(date = new Date(time), 1);
		int month = Config.getDateField(date, 2);
		int day = Config.getDateField(date, 5);
		int hour = Config.getDateField(date, 11);
		int minute = Config.getDateField(date, 12);
		String hourText = padTwoDigits(hour);
		String minuteText = padTwoDigits(minute);
		String[] timeArgs = new String[]{hourText, minuteText};
		String timeText = MainController.getInstance().getFormattedString(48, timeArgs);
		// Only a date in the current year and month can get the today (46) or yesterday (47) form;
		// everything else uses string 45 with day and month.
		if (year == Config.currentYear && month == Config.currentMonth) {
			int today = Config.currentDay;
			if (day == today) {
				String[] todayArgs = new String[]{timeText};
				return MainController.getInstance().getFormattedString(46, todayArgs);
			}

			// On the first of a month, the previous month's last day does not match here and falls
			// through to the full form.
			if (day == today - 1) {
				String[] yesterdayArgs = new String[]{timeText};
				return MainController.getInstance().getFormattedString(47, yesterdayArgs);
			}
		}

		return MainController.getInstance().getFormattedString(45, new String[]{formatDayMonth(date), timeText});
	}

	/** Same as formatDateTime(time): when a met device was seen (StatusPanel). */
	public static String formatDate(long time) {
		return formatDateTime(time);
	}

	public static String formatShortDate(long time) {
		return formatDayMonth(new Date(time));
	}

	private static String formatDayMonth(Date date) {
		int day = Config.getDateField(date, 5);
		// Field 2 is shifted by one here for display, while formatFullDateTime uses it unshifted
		// as an offset from string 147.
		int month = Config.getDateField(date, 2) + 1;
		String dayText = padTwoDigits(day);
		String monthText = padTwoDigits(month);
		String[] args = new String[]{dayText, monthText};
		return MainController.getInstance().getFormattedString(49, args);
	}

	/**
	 * The text from string 50 is appended directly to the short date, so any separator must come
	 * from string 50 itself.
	 */
	public static String formatDateWithYear(long time) {
		String dateText = formatShortDate(time);
		String[] args = new String[1];
		int year = Config.getDateField(new Date(time), 1);
		args[0] = String.valueOf(year);
		String yearText = MainController.getInstance().getFormattedString(50, args);
		return dateText.concat(yearText);
	}

	public static String formatIntervalParts(int[] parts) {
		// parts[1] selects the unit string (168 plus unit), and parts[2] is the count; parts[0] is
		// not read.
		int unit = parts[1];
		MainController controller;
		return (controller = MainController.getInstance()).getFormattedString(166, new String[]{String.valueOf(parts[2]), controller.getString(unit + 168)});
	}

	public static String formatFullDateTime(long time) {
		Date date = new Date(time);
		StringBuffer result = new StringBuffer();
		MainController controller;
		// Weekday strings start at 159; a field-7 value of 2 maps to (2+5)%7 = 0, string 159, and
		// 3 maps to 160.
		String weekday = (controller = MainController.getInstance()).getString(159 + ((Config.getDateField(date, 7) + 5) % 7));
		result.append(weekday).append(" ");
		result.append(Config.getDateField(date, 5)).append(" ");
		String monthName = controller.getString(147 + Config.getDateField(date, 2));
		result.append(monthName).append(" ");
		String hourText = padTwoDigits(Config.getDateField(date, 11));
		String minuteText = padTwoDigits(Config.getDateField(date, 12));
		result.append(hourText).append(":").append(minuteText);
		return result.toString();
	}

	/**
	 * Joins fields 11, 12 and 13, each padded to two digits, with '-'.
	 */
	public static String formatIsoDate(long time) {
		Date date = new Date(time);
		StringBuffer result;
		(result = new StringBuffer()).append(padTwoDigits(Config.getDateField(date, 11))).append("-").append(padTwoDigits(Config.getDateField(date, 12))).append("-").append(padTwoDigits(Config.getDateField(date, 13)));
		return result.toString();
	}

	private static String padTwoDigits(int value) {
		String text = String.valueOf(value);
		return value < 10 ? "0".concat(text) : text;
	}

	/**
	 * Reads the byte as unsigned: -1 gives "255" and 127 gives "127".
	 */
	public static String unsignedToString(byte value) {
		int signed = value;
		return String.valueOf(value < 0 ? value + 256 : signed);
	}

	/**
	 * The trailing piece is always added, so "a,b," gives ["a","b",""], "a,,b" gives ["a","","b"]
	 * and an empty text gives [""].
	 */
	public static String[] splitToArray(String text, String separator) {
		Vector parts = new Vector();
		int length = text.length();
		int separatorLength = separator.length();
		int found = 0;
		int start = 0;

		while (found != -1 && start != length) {
			if ((found = text.indexOf(separator, start)) != -1) {
				String part = text.substring(start, found);
				parts.addElement(part);
				start = found + separatorLength;
			}
		}

		String rest = text.substring(start);
		parts.addElement(rest);
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Scratch array shared by all splitCached calls; it only grows, by doubling.
	 */
	private static String[] tokenBuffer = new String[0];

	public static String[] splitCached(String text, String separator, int expectedCount) {
		// At least 8 slots before use; entries from earlier calls are overwritten, not cleared.
		if (tokenBuffer.length < 8) {
			tokenBuffer = new String[8];
		}

		int length = text.length();
		int separatorLength = separator.length();
		int found = 0;
		int start = 0;
		int count = 0;

		while (found != -1 && start != length) {
			if ((found = text.indexOf(separator, start)) != -1) {
				if (count + 1 == tokenBuffer.length) {
					// room for this token and the last one
					String[] grown = new String[tokenBuffer.length * 2];
					System.arraycopy(tokenBuffer, 0, grown, 0, count);
					tokenBuffer = grown;
				}
				tokenBuffer[count] = text.substring(start, found);
				++count;
				start = found + separatorLength;
			}
		}

		// The final piece takes the slot the growth check kept free.
		tokenBuffer[count] = text.substring(start);
		++count;
		// Callers get a fresh array of exact length, never tokenBuffer itself.
		String[] result = new String[count];
		System.arraycopy(tokenBuffer, 0, result, 0, count);
		return result;
	}

	/**
	 * Keeps digits and a '+' only in first position: "+1 (23) 4-5" gives "+12345"; null is
	 * returned unchanged.
	 */
	public static String keepDigits(String text) {
		if (text == null) {
			return text;
		} else {
			StringBuffer result = new StringBuffer();

			for (int index = 0; index < text.length(); ++index) {
				char ch;
				if (Character.isDigit(ch = text.charAt(index)) || index == 0 && ch == '+') {
					result.append(ch);
				}
			}

			return result.toString();
		}
	}

	public static String unescapeNewlines(String text) {
		return replaceAllOccurrences(text, "\\n", "\n");
	}

	/**
	 * Null text or target gives null, and text without the target is returned as the same object.
	 * Example: "a--b" with "--" and "+" gives "a+b".
	 */
	public static String replaceAllOccurrences(String text, String target, String replacement) {
		if (text != null && target != null) {
			if (text.indexOf(target) == -1) {
				return text;
			} else {
				String[] parts = splitToArray(text, target);
				StringBuffer result = new StringBuffer();
				int lastIndex = parts.length - 1;

				for (int index = 0; index < parts.length; ++index) {
					result.append(parts[index]);
					// A null or empty replacement deletes every occurrence.
					if (index < lastIndex && replacement != null && replacement.length() > 0) {
						result.append(replacement);
					}
				}

				return result.toString();
			}
		} else {
			return null;
		}
	}

	/**
	 * Evaluates the {argIndex,choice,...} part of string stringId with 0 for male and 1 for female
	 * at that slot.
	 */
	public static String selectChoice(User user, int stringId, int argIndex) {
		String pattern;
		String choicePart = (pattern = MainController.getInstance().getString(stringId)).substring(pattern.indexOf("{" + argIndex + ",choice,"));
		Object[] choices = parseChoices(choicePart);
		int[] args;
		(args = new int[argIndex + 1])[argIndex] = user.isMale() ? 0 : 1;
		return chooseChoice(args, choices);
	}

	public static String joinWithSpaces(Vector words) {
		if (words == null) {
			return null;
		} else {
			StringBuffer result = new StringBuffer();

			for (int index = 0; index < words.size(); ++index) {
				result.append(words.elementAt(index));
				if (index < words.size() - 1) {
					result.append(" ");
				}
			}

			return result.toString();
		}
	}

	/**
	 * Gets the form for argument 1 of string 181, then substituteArgs puts the number at {0} and
	 * the form where the {1,...} spec stood.
	 */
	public static String formatOrdinal(int number) {
		String numberText = String.valueOf(number);
		String form = selectPluralForm(number, 181, 1);
		String[] args = new String[]{numberText, form};
		String pattern = MainController.getInstance().getString(181);
		return substituteArgs(pattern, args);
	}

	/**
	 * Same steps as formatOrdinal, with string 180.
	 */
	public static String formatCount(int number) {
		String numberText = String.valueOf(number);
		String form = selectPluralForm(number, 180, 1);
		String[] args = new String[]{numberText, form};
		String pattern = MainController.getInstance().getString(180);
		return substituteArgs(pattern, args);
	}

	/**
	 * Same steps as formatOrdinal, with string 486.
	 */
	public static String formatPlural(int number) {
		String numberText = String.valueOf(number);
		String form = selectPluralForm(number, 486, 1);
		String[] args = new String[]{numberText, form};
		String pattern = MainController.getInstance().getString(486);
		return substituteArgs(pattern, args);
	}

	/**
	 * The absolute number and its last one, two and three digits feed the rules in string 496,
	 * whose result text is parsed as a form index. Example: -21 gives rule args [21, 1, 21, 21],
	 * and the resulting index is stored at args[argIndex] before the target pattern is evaluated.
	 */
	public static String selectPluralForm(int number, int stringId, int argIndex) {
		String pattern = MainController.getInstance().getString(stringId);
		pattern = pattern.substring(pattern.indexOf("{" + argIndex));
		Object[] choices = parseChoices(pattern);
		Object[] pluralRules = parseChoices(MainController.getInstance().getString(496));
		int absolute = number;
		// For Integer.MIN_VALUE the negation overflows and the value stays negative.
		if (number < 0) {
			absolute = -absolute;
		}

		int[] ruleArgs = new int[]{absolute, absolute % 10, absolute % 100, absolute % 1000};
		int formIndex = Integer.parseInt(chooseChoice(ruleArgs, pluralRules));
		int[] args;
		(args = new int[choiceCount])[argIndex] = formIndex;
		return chooseChoice(args, choices);
	}

	/**
	 * Returns how many leading characters fit in maxWidth, or 0 for an empty text or a
	 * non-positive width.
	 */
	public static int truncateToWidth(String text, Font2 font, int fullWidth, int maxWidth) {
		if (maxWidth <= 0) {
			return 0;
		} else if (text.length() == 0) {
			return 0;
		} else {
			int count;
			// Starts from a proportional guess and only steps down. Example: 20 characters,
			// fullWidth 200, maxWidth 50 start at 5, and drop to 4 if the first 5 measure wider
			// than 50. fullWidth must not be 0.
			for (count = Math.min(maxWidth * text.length() / fullWidth, text.length()); count > 0 && font.stringWidth(text.substring(0, count)) > maxWidth; --count) {
				;
			}

			return count;
		}
	}

	public static boolean isRtl(String text) {
		return Platform.getInstance().isRtl(text);
	}

	// Each parsed entry holds: argument index, limit, '#' or '<', text, and whether the text is a nested pattern.
	private static Object[] parseChoices(String pattern) {
		int open;
		// With '{' at the start, patterns shorter than 11 characters are rejected.
		if ((open = pattern.indexOf(123)) != -1 && pattern.length() + open < 11) {
			throw new IllegalArgumentException();
		}

		int end = findChoiceEnd(pattern);
		// Inserting '|' after the brace group lets the last alternative end with a separator like
		// the others. "{1,choice,0#a|1#b}" becomes "{1,choice,0#a|1#b|}" and parses to 0#a and
		// 1#b.
		String key = new StringBuffer().append(pattern.substring(open, end)).append('|').append(pattern.substring(end)).toString();
		Object[] cached;
		if ((cached = (Object[]) cache.get(key)) != null) {
			return cached;
		}

		Vector entries = new Vector();
		// The argument slot is the number between the opening brace and the first comma; all
		// entries of one table share it.
		int argIndex = Integer.parseInt(key.substring(1, key.indexOf(44)));
		int position = key.indexOf(",choice,") + ",choice,".length();

		while (position < end) {
			int separator = key.indexOf(124, position);
			int nestedOpen = key.indexOf(123, position);
			boolean nested = false;
			// An alternative containing '{' before its separator is nested, so its separator is
			// sought after the next '}', and its text from that '{' is parsed again in
			// chooseChoice.
			if (nestedOpen > 0 && nestedOpen < separator) {
				separator = key.indexOf(124, key.indexOf(125, position));
				nested = true;
			}

			Object[] entry;
			(entry = new Object[5])[0] = new Integer(argIndex);
			if (separator == -1) {
				break;
			}

			String part = key.substring(position, separator);
			int textEnd = nested ? part.indexOf(123) : part.length();
			if (!nested) {
				if (part.charAt(0) == '\'') {
					part = part.substring(1);
				}

				int quote;
				if ((quote = part.lastIndexOf(39, textEnd)) != -1) {
					part = part.substring(0, quote);
				}
			}

			entry[4] = new Boolean(nested);
			int operatorIndex = -1;
			int hash = part.indexOf(35);
			int less = part.indexOf(60);
			if (hash != -1 && hash < textEnd) {
				operatorIndex = hash;
				entry[2] = new Character('#');
			}

			// When both '#' and '<' occur before the text, '<' wins, since it is checked last.
			if (less != -1 && less < textEnd) {
				operatorIndex = less;
				entry[2] = new Character('<');
			}

			if (nested) {
				entry[3] = part.substring(textEnd);
			} else {
				entry[3] = part.substring(operatorIndex + 1);
			}

			// The limit is the integer before the operator.
			int limit = Integer.parseInt(part.substring(0, operatorIndex));
			entry[1] = new Integer(limit);
			position = separator + 1;
			entries.addElement(entry);
		}

		Object[] result = Config.toArray(entries);
		cache.put(key, result);
		return result;
	}

	/**
	 * Returns the index of the '}' that balances the first '{'; for "{0,choice,1#{x}|2#y}" it is
	 * the final character. Without balance it returns the text length.
	 */
	private static int findChoiceEnd(String text) {
		int depth = 0;
		boolean opened = false;

		for (int index = 0; index < text.length(); ++index) {
			if (text.charAt(index) == '{') {
				depth++;
				opened = true;
			}

			if (text.charAt(index) == '}') {
				depth--;
			}

			if (depth == 0 && opened) {
				return index;
			}
		}

		return text.length();
	}

	/**
	 * Entries are tried in order. '#' matches equality, and '<' matches values above its limit up
	 * to and including the next entry's limit. With 0#a, 0<b and 5<c, value 3 and value 5 both
	 * give b, and value 7 gives c.
	 */
	private static String chooseChoice(int[] args, Object[] choices) {
		Object[] fallback = null;

		for (int index = 0; index < choices.length; ++index) {
			String nestedResult = null;
			Object[] entry;
			int argIndex = ((Integer) (entry = (Object[]) choices[index])[0]).intValue();
			int limit = ((Integer) ((Integer) entry[1])).intValue();
			char operator = ((Character) entry[2]).charValue();
			String text = (String) entry[3];
			boolean nested = ((Boolean) ((Boolean) entry[4])).booleanValue();
			if (fallback == null && !nested) {
				fallback = entry;
			}

			int nextLimit;
			if (index == choices.length - 1) {
				// The last entry has no upper bound.
				nextLimit = Integer.MAX_VALUE;
			} else {
				entry = (Object[]) choices[index + 1];
				nextLimit = ((Integer) entry[1]).intValue();
			}

			if (operator == '#' && limit == args[argIndex] || operator == '<' && args[argIndex] > limit && args[argIndex] <= nextLimit) {
				if (!nested) {
					return text;
				}

				// A nested table without a match yields null, and the loop moves on to the next
				// entry.
				if ((nestedResult = chooseChoice(args, parseChoices(text))) != null) {
					return nestedResult;
				}
			}
		}

		// Without any match, the first non-nested entry's text is used, or null if every entry is
		// nested.
		return fallback != null ? (String) fallback[3] : null;
	}
}
