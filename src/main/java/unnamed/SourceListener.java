/*
 * Receives a chosen ContactInfo; SettingsScreen uses it to update its custom-region text.
 */
package unnamed;

public interface SourceListener
{
  void setSource(ContactInfo source);
}
