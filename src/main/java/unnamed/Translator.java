/*
 * Turns a text into its translated form.
 */
package unnamed;

public interface Translator {
	public String translate(final String text);
}
