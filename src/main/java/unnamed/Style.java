/*
 * Visual attributes of a widget: colours, font, background image, painter, background type and
 * gradient, border, alignment, visibility, padding and margin. Padding and margin arrays can be
 * shared between styles, because the copy constructor takes the source's arrays by reference and
 * every style starts from the shared defaults. For that reason the setters go through
 * ensureWritable, which copies an array once before its first change and tracks this in dirtyMask.
 * Side getters can mirror indices for right-to-left layouts, taking the painter's direction when
 * none is given.
 */
package unnamed;

public final class Style {
	
	private int fgColor;

	private int backgroundColor;

	private Font2 font;
	
	private Image2 bgImage;
	
	private short[] padding;

	private short[] margin;
	
	private byte transparency;
	
	private Handler bgPainter;
	
	private byte bgType;
	
	private Object[] bgGradient;

	private BorderBase border;
	
	private int textAlignment;
	
	private boolean visible;
	
	/**
	 * Bit 0x02 marks the padding array and bit 0x04 the margin array as owned by this style. A
	 * clear bit means the array may be shared.
	 */
	private byte dirtyMask;
	
	/**
	 * Shared by every style built with the no-argument constructor, so they are only copied, never
	 * written.
	 */
	private static final short[] defaultPadding = new short[] { 3, 3, 3, 3 };
	private static final short[] defaultMargin = new short[] { 0, 0, 0, 0 };

	Object owner;

	/**
	 * Defaults are black text on white, transparency -1, background type 1, alignment 2, no
	 * border, padding 3 on each side and no margin; visible is left false.
	 */
	public Style() {
		this.fgColor = 0;
		this.transparency = -1;
		this.backgroundColor = 0xffffff;
		this.font = Font2.getDefault();
		this.bgType = 1;
		this.border = null;
		this.textAlignment = 2;
		this.dirtyMask = (byte)0;
		this.padding = defaultPadding;
		this.margin = defaultMargin;
	}
	
	/**
	 * Transparency is read through getTransparency, so a source whose image forces -1 gives the
	 * copy a stored -1. dirtyMask is cleared so that the copy's first padding or margin change
	 * copies the shared array instead of writing into the source's.
	 */
	public Style(Style styleToCopy){
		this(styleToCopy.fgColor, styleToCopy.backgroundColor, styleToCopy.font, styleToCopy.getTransparency(), styleToCopy.bgImage);
		
		// Don't clone padding or margin, instead set a reference to them
		this.padding = styleToCopy.padding;
		this.margin = styleToCopy.margin;
		this.setBorder(styleToCopy.border);
		this.textAlignment = styleToCopy.textAlignment;
		this.bgType = styleToCopy.bgType;
		this.visible = styleToCopy.visible;
		if (styleToCopy.bgGradient != null) {
			this.bgGradient = styleToCopy.bgGradient;
		}
		this.dirtyMask = (byte)0;
	}

	private Style(final int fgColor, final int backgroundColor,
			final Font2 font, final byte transparency, final Image2 bgImage) {

		this();

		this.fgColor = fgColor;
		this.backgroundColor = backgroundColor;
		this.font = font;
		this.transparency = transparency;
		this.bgImage = bgImage;

	}

	public final int getBackgroundColor() {
		return this.backgroundColor;
	}

	public final Image2 getBgImage() {
		return this.bgImage;
	}
	
	public final byte getBgType() {
		return this.bgType;
	}

	/**
	 * A gradient needs at least two Integer entries. Otherwise the start falls back to 0xffffff
	 * and the end to 0.
	 */
	public final int getGradientStart(){
		if (this.bgGradient != null && this.bgGradient.length > 1){
			return ((Integer)this.bgGradient[0]).intValue();
		}
		return 0xffffff;
	}
	
	public final int getGradientEnd(){
		if (this.bgGradient != null && this.bgGradient.length > 1){
			return ((Integer)this.bgGradient[1]).intValue();
		}
		return 0;
	}
	
	public final int getFgColor(){
		return this.fgColor;
	}

	public final Font2 getFont() {
		return this.font;
	}

	public final void setBackgroundColor(final int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public final void setTextAlignment(final int textAlignment) {
		if (this.textAlignment != textAlignment) {
			this.textAlignment = textAlignment;
		}
	}

	public final int getTextAlignment(){
		return this.textAlignment;
	}
	
	public final void setBgImage(final Image2 bgImage) {
		this.bgImage = bgImage;
	}
	
	public final void setBgType(final byte bgType) {
		this.bgType = bgType;
	}

	public final void setFgColor(final int fgColor) {
		this.fgColor = fgColor;
	}

	public final void setFont(final Font2 font) {
		this.font = font;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(final boolean show) {
		this.visible = show;
	}

	/**
	 * An animated or opaque background image with a background type up to 2 reports -1, whatever
	 * transparency was set.
	 */
	public final byte getTransparency() {
		if (this.bgImage != null && this.bgType <= 2 &&
				(this.bgImage.isAnimated() || this.bgImage.isOpaque())) {
			return -1;
		}
		return this.transparency;
	}

	public final void setTransparency(final byte transparency) {
		this.transparency = transparency;
	}
	
	// Copies a possibly shared array once before it is first changed.
	private short[] ensureWritable(byte mask, short[] arraySrc)
	{
		if((this.dirtyMask & mask) > 0)
			return arraySrc;
		
		this.dirtyMask |= mask;
		short[] returnArr = new short[arraySrc.length];
		System.arraycopy(arraySrc, 0, returnArr, 0, arraySrc.length);
		return returnArr;
	}

	/**
	 * Negative values are rejected. When all four values already match, nothing is copied or
	 * written. The order is north, east, south, west, at indices 0 to 3.
	 */
	public final void setPadding(final int north, final int east, final int south,
			final int west) {

		if(north < 0 || south < 0 || west < 0 || east < 0){
			throw new IllegalArgumentException("padding cannot be negative");
		}
		
		if(this.padding[0] != north || this.padding[1] != east || this.padding[2] != south || this.padding[3] != west) {
			this.padding = ensureWritable((byte)0x02, this.padding);
			this.padding[0] = (short)north;
			this.padding[1] = (short)east;
			this.padding[2] = (short)south;
			this.padding[3] = (short)west;
		}
	}

	/**
	 * Unlike setPadding, this has no negative check; side is an index into the same four-entry
	 * array.
	 */
	public final void setPaddingSide(final int side, final int value) {

		if (this.padding[side] != value) {
			this.padding = ensureWritable((byte)0x02, this.padding);
			this.padding[side] = (short)value;
		}
	}

	public final void setMargin(final int north, final int east, final int south, final int west) {

		if(north < 0 || south < 0 || west < 0 || east < 0){
			throw new IllegalArgumentException("margin cannot be negative");
		}
		
		if(this.margin[0] != north || this.margin[1] != east || this.margin[2] != south || this.margin[3] != west) {
			this.margin = ensureWritable((byte)0x04, this.margin);
			this.margin[0] = (short)north;
			this.margin[1] = (short)east;
			this.margin[2] = (short)south;
			this.margin[3] = (short)west;
		}
	}

	public final void setMarginSide(final int side, final int value) {

		if (this.margin[side] != value) {
			this.margin = ensureWritable((byte)0x04, this.margin);
			this.margin[side] = (short)value;
		}
	}

	/**
	 * Any index outside 0 to 3 throws, mirrored or not. Example: with mirror true, index 3 reads
	 * padding[2].
	 */
	public final int getPaddingFor(final boolean mirror, int index) {
		if (index >=0 && index <=3){
		if(mirror) {
			// Mirroring swaps sides 2 and 3.
			switch (index) {
			
			case 2:
				index = 3;
				break;
			case 3:
				index = 2;
				break;
 
			}
		}
		return this.padding[index];
		} else throw new IllegalArgumentException("wrong orientation " + index);
	}

	public final int getPaddingForOrientation(final boolean mirror, final int index) {
		return getPaddingFor(mirror, index);
	}

	/**
	 * Mirroring follows the current painter's isRightToLeft.
	 */
	public final int getPaddingForScreen(final int index) {

		final ScrollBarPainter curScreen = Application.getInstance().getPainter();
		return getPaddingFor(curScreen.isRightToLeft(), index);
	}

	/** Same as getPaddingForScreen(index). */
	public final int getPadding(final int index) {
		return getPaddingForScreen(index);
	}

	public final int getMarginForScreen(final int index) {

		final ScrollBarPainter curScreen = Application.getInstance().getPainter();
		return getMarginFor(curScreen.isRightToLeft(), index);
	}

	/** Same as getMarginForScreen(index). */
	public final int getMargin(final int index) {
		return getMarginForScreen(index);
	}

	/**
	 * Uses the same index mapping and range check as getPaddingFor, applied to the margin.
	 */
	public final int getMarginFor(final boolean mirror, int index) {
		if (index >=0 && index <=3){
		if(mirror) {
			switch (index) {

			
			case 2:
				index = 3;
				break;
			case 3:
				index = 2;
				break;
			}
		}
		return this.margin[index];
		} else throw new IllegalArgumentException("wrong orientation " + index);
	}

	public final void setBgGradient(final Object[] bgGradient) {
		this.bgGradient = bgGradient;
	}

	/**
	 * The border is replaced only when it differs by equals; passing the same border again changes
	 * nothing.
	 */
	public final void setBorder(final BorderBase border){
		if(this.border == null && border != null || (this.border != null && !this.border.equals(border))){
			this.border = border;
		}
	}

	public final BorderBase getBorder(){
		return this.border;
	}

	public final Handler getBgPainter() {
		return this.bgPainter;
	}

	public final void setBgPainter(final Handler painter) {
		this.bgPainter = painter;
	}

	/** Same as getTransparency(): the background transparency. */
	public final byte getAlpha() {
		return getTransparency();
	}

	/** Same as getGradientStart(): the colour the background gradient starts with. */
	public final int getGradientTop() {
		return getGradientStart();
	}

	/** Same as getGradientEnd(): the colour the background gradient ends with. */
	public final int getGradientBottom() {
		return getGradientEnd();
	}

	/** Same as setFgColor(color): the text colour. */
	public final void setColor(final int color) {
		setFgColor(color);
	}

	/** Same as setMarginSide(side, value). */
	public final void setSpacing(final int side, final int value) {
		setMarginSide(side, value);
	}
}
