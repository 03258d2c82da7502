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
    private ItemLines[] rows;
    
    /**
     * Text lines, built once.
     */
    private final ItemLines[] actions;
    
    private boolean done = false;
    
    public ClassicEntry(ContactData option) {

        info = option;

        // build the name row:
        StringBuffer name = new StringBuffer();
        if (!MessageFormatter.isBlank(info.firstName)) {
            name.append(option.firstName);
            name.append(" ");
        }
        if (!MessageFormatter.isBlank(info.lastName)) {
            name.append(option.lastName);
        }

        this.rows = new ItemLines[] {
            new ItemLines((new Object[] { name.toString() }), FontManager.getSystemFont(2),
                        colors(), (byte) 0),
        };
        this.actions = new ItemLines[] {
            new ItemLines(Config.toArray(
                    RichText.tokenize(option.phone, (byte) 0))),
        };
    }
    
    public final Image2 createIcon() {
        return null;
    }
    
    public final ItemLines[] getOptions() {
        // refresh colors:
        this.rows[0].colors = colors();
        return rows;
    }
    
    public final ItemLines[] getChildren() {
        return this.actions;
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
        ClassicEntry sd;
        
        if(o instanceof ClassicEntry) {
            sd = (ClassicEntry)o;
            return this.info.equals(sd.info);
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
