/*
 * Describes an entry built from an id, a title, a text and a url. The constructor tokenizes the
 * title and the text once into line layouts, which getOptions and getChildren then return. The
 * icon is the stored photo for the id, or a fixed registry icon when there is none. The default
 * action is the link-opening handler. Equality needs the same class and an equal id and url.
 */
package unnamed;

public class ItemSpec extends Category
{
    public final String url;

    public final String title;

    public final Long id;

    private final ItemLines[] titleLines;

    private final ItemLines[] textLines;

    public ItemSpec(Long id, String title, String text, String url)
    {
        this.id = id;
        this.url = url;
        this.title = title;

        // The title uses system font 2 and an int pair whose two values are equal only in dark
        // mode on a device without a touch screen.
        this.titleLines =
            new ItemLines[] {

                new ItemLines(

                    Config.toArray(

                        RichText.tokenize(title, (byte) 1)),

                    FontManager.getSystemFont(2),

                    new int[] {

                        46336, Platform.isDarkMode() && !Platform.getInstance().isTouchScreen()

                            ? 46336
                            : 16777215
                    }, (byte)0)
        };

        this.textLines =
            new ItemLines[] {

                new ItemLines(

                    Config.toArray(

                        RichText.tokenize(text, (byte) 1)))
        };
    }


    public final ItemLines[] getOptions()
    {
        return titleLines;
    }


    public final ItemLines[] getChildren()
    {
        return textLines;
    }


    /**
     * DataManager is asked for a kind-6 photo under this id first; only a null result falls back
     * to registry icon 45.
     */
    public final Image2 createIcon()
    {
        Image2 icon;

        if((icon = DataManager.getInstance()

            .getPhoto((byte) 6, this.id)) != null) {

            return icon;
        }
        return IconRegistry.getIcon(45);
    }

    public final String getLabel()
    {
        return null;
    }


    public boolean equals(Object object)
    {
        if (object == null) {
            return false;
        }

        if (this == object) {
            return true;
        }

        if (getClass() != object.getClass()) {
            return false;
        }

        // A null id or url makes this method false for any other instance, even one holding the
        // same values; the same instance still gets true from the check above.
        if(id == null || url == null) {

            return false;
        }

        if(!id.equals(

            ((ItemSpec)object).id) || !url.equals(

            ((ItemSpec)object).url)) {

            return false;
        }
        return true;
    }


    public final MediaEntry getDefaultAction(byte kind)
    {
        return UserActionHandler.openLink;
    }


    public final Point getPictureSize()
    {
        // The picture size is the same slot, 6, that createIcon uses for its photo lookup.
        return DataManager.imageSizes[6];
    }
}
