package unnamed;

/**
 * Settings for a mode; modes 0 to 3 have shared instances.
 */
public final class CachedFlags {
	private static final CachedFlags[] cache = new CachedFlags[4];
	
	public byte mode = 0;
	public boolean wrap = true;
	
	public Style[] styles = new Style[2];
	
	public CachedFlags() {}
	
	/**
	 * Mode and wrap are copied, and each non-null style gets a new Style built from it, so the
	 * copy's style slots are separate objects; null slots stay null.
	 */
	public final CachedFlags copy() {
		final CachedFlags result = new CachedFlags();
		
		result.mode = mode;
		result.wrap = wrap;
		
		for (int i = 0; i < 2; i++) {
			if (styles[i] != null) {
				result.styles[i] = new Style(styles[i]);
			}
		}
		return result;
	}
	
	/**
	 * Returns the shared CachedFlags object of the mode, creating it on first
	 * use. This is <b>not</b> a copy.
	 * 
	 * @param mode Mode ID, 0 to 3
	 * @return The shared object
	 * @throws IllegalArgumentException if the mode is out of range
	 */
	public static CachedFlags of(byte mode) {
		if (mode < 0 || mode > 3) {
			throw new IllegalArgumentException();
		}
		
		// Made on first use and then shared, so a change to it is seen by every caller asking for
		// that mode.
		if (cache[mode] == null) {
			cache[mode] = new CachedFlags();
			cache[mode].mode = mode;
		}
		return cache[mode];
	}
}
