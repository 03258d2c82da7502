package unnamed;

public final class TokenSequence {
	public Object[] ordered;
	protected int[] ids;
	private final boolean ordered2;
	private final boolean shared;	
	private Keyed listener;

	public TokenSequence(Object[] items) {
		this(items, true);
	}

	public TokenSequence(Object[] items, Keyed listener) {
		this(items, false, true, listener);
	}

	public TokenSequence(Object[] items, boolean shared, byte tag) {
		this(items,shared,(char)0);
	}

	private TokenSequence(Object[] items, boolean shared, char tag) {
		this(items,shared,true,null);
	}

    public TokenSequence(Object[] items, boolean ordered) {
        this(items,false,ordered,null);
    }
    
    private TokenSequence(Object[] items, boolean shared, boolean ordered, Keyed listener) {
    	this.shared = shared;
        this.ordered2 = ordered;
        this.listener = listener;
        if (items.length == 0) {
        	ids = new int[0];
        }
        else {
        	setValues(items);
        }
    }	

    // strings are weighted by their rendered width, other items by their own weight
    private void setValues(Object[] values) {
    	ordered = values;
        Style style = ThemeDefaults.rootStyle;
        ids = new int[values.length];
        for (int i=0; i<ids.length;i++) {
        	if (values[i].getClass() == String.class) {
        		String s = (String)values[i];
        		if (!MenuScreen.isFlipped()) {
        			MenuScreen.setFlipped(MessageFormatter.isSupported(s));
        		}
            	ids[i] = style.getFont().stringWidth(s);
        	}
        	else {
        		ids[i] = ((Image2)values[i]).getWeight();
        	}
    	}
	}    

    public final int totalWeight() {
        int total = 0;
        for (int i = 0; i<ids.length;i++) {
            total += ids[i];
        }
        return total;
    }	
    
    protected final void notifyChanged() {
        if (listener != null) {
            listener.update(new ItemHolder(this));
        }
    }	

    static boolean isOrdered(TokenSequence ts) {
    	return ts.ordered2;
    }

    static boolean isShared(TokenSequence ts) {
    	return ts.shared;
    }

    static void resetValues(TokenSequence ts,Object[] values) {
    	ts.setValues(values);
    }
}
