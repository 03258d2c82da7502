package unnamed;

/**
 * List item showing a person's name and a text.
 */
public final class ClassicEntry extends Category {
    /**
     * Displayed record.
     */
    public final ContactData info;
    
    /**
     * Name row.
     */ 
    private ItemLines[] nameLines;
    
    /**
     * Text lines, built once.
     */
    private final ItemLines[] textLines;
    
    private boolean done = false;
    
    public ClassicEntry(ContactData contact) {

        info = contact;

        // build the name row:
        StringBuffer name = new StringBuffer();
        if (!MessageFormatter.isBlank(info.firstName)) {
            name.append(contact.firstName);
            name.append(" ");
        }
        if (!MessageFormatter.isBlank(info.lastName)) {
            name.append(contact.lastName);
        }

        this.nameLines = new ItemLines[] {
            new ItemLines((new Object[] { name.toString() }), FontManager.getSystemFont(2),
                        colors(), (byte) 0),
        };
        this.textLines = new ItemLines[] {
            new ItemLines(Config.toArray(
                    RichText.tokenize(contact.phone, (byte) 0))),
        };
    }
    
    public final Image2 createIcon() {
        return null;
    }
    
    public final ItemLines[] getOptions() {
        // refresh colors:
        this.nameLines[0].colors = colors();
        return nameLines;
    }
    
    public final ItemLines[] getChildren() {
        return this.textLines;
    }
        
    public final String getLabel() {
        return null;
    }
    
    public final void markDone() {
        done = true;
    }
    
    public final boolean isDone() {
        return done;
    }

    public final boolean equals(Object o) {
        if(o == null) {
            return false;
        }
        ClassicEntry other;
        
        if(o instanceof ClassicEntry) {
            other = (ClassicEntry)o;
            return this.info.equals(other.info);
        }
        return super.equals(o);
    }

    private static int[] colors() {
        return new int[] {
            0x5E5E5E,
            !Platform.isDarkMode() 
                    ? 0x5E5E5E : 0xffffff,
        };
    }
}
