package unnamed;

public class ItemSpec extends Category
{
    public final String label;

    public final String path;

    public final Long recordId;

    private final ItemLines[] frames;

    private final ItemLines[] overlays;

    public ItemSpec(Long id, String source, String var, String text)
    {
        this.recordId = id;
        this.label = text;
        this.path = source;

        this.frames =
            new ItemLines[] {

                new ItemLines(

                    Config.toArray(

                        RichText.tokenize(source, (byte) 1)),

                    FontManager.getSystemFont(2),

                    new int[] {

                        46336, Platform.isDarkMode() && !Platform.getInstance().isTouchScreen()

                            ? 46336
                            : 16777215
                    }, (byte)0)
        };

        this.overlays =
            new ItemLines[] {

                new ItemLines(

                    Config.toArray(

                        RichText.tokenize(var, (byte) 1)))
        };
    }


    public final ItemLines[] getOptions()
    {
        return frames;
    }


    public final ItemLines[] getChildren()
    {
        return overlays;
    }


    public final Image2 createIcon()
    {
        Image2 icon;

        if((icon = DataManager.getInstance()

            .getPhoto((byte) 6, this.recordId)) != null) {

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

        if(recordId == null || label == null) {

            return false;
        }

        if(!recordId.equals(

            ((ItemSpec)object).recordId) || !label.equals(

            ((ItemSpec)object).label)) {

            return false;
        }
        return true;
    }


    public final MediaEntry getDefaultAction(byte kind)
    {
        return UserActionHandler.openLink;
    }


    public final Point getStyle()
    {
        return DataManager.imageSizes[6];
    }
}
