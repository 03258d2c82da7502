/*
 * Lays out and paints styled text that mixes words with inline icons. Each appended string becomes
 * a segment of tokens (words, one-character space or newline strings, icons), after optional
 * expansion of <f:...>...</f> font tags. Icons are found through two tries built at class load,
 * one over tokenIds and one over the smile names. layoutText wraps the tokens into lines and cuts
 * with an ellipsis at maxLines or in non-wrapping segments; drawLines caches those lines and
 * paints them with alignment and RTL mirroring. Appending, clearing or a new wrap width drops the
 * cache.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RichText extends Widget {
	/**
	 * Minimum row height in pixels: 15 when the platform size class is below 30, else 22; a taller
	 * font is used as is.
	 */
	private static final int defaultLineHeight = (Platform.getInstance().getSizeClass() < 30 ? 15 : 22);
	/**
	 * breakChars and breakStrings are parallel, so the index found for a character selects the
	 * one-character string tokenize emits for it.
	 */
	private static final char[] breakChars = new char[] {' ', '\n'};
	private static final String[] breakStrings = new String[] {" ", "\n"};
	/**
	 * Maps each starred token to the IconRegistry id of the icon that replaces it in tokenize.
	 */
	private static final Hashtable tokenIds;
	/**
	 * Trie over the smile names, keyed by first character; shortcodeFirstChars lists those keys so
	 * matchToken can test a character before any lookup.
	 */
	private static Hashtable shortcodeTrie;
	private static char[] shortcodeFirstChars;
	private static final Hashtable tokenTrie;
	private static final char[] tokenFirstChars;
	
	static {
		Hashtable hashtable;
		(hashtable = new Hashtable()).put("*coin*", new Integer(20));
		hashtable.put("*gift*", new Integer(12));
		hashtable.put("*sticker*", new Integer(54));
		hashtable.put("*thup*", new Integer(17));
		hashtable.put("*thdown*", new Integer(16));
		hashtable.put("*near*", new Integer(4));
		hashtable.put("*meet*", new Integer(26));
		hashtable.put("*add*", new Integer(10));
		hashtable.put("*image*", new Integer(56));
		hashtable.put("*online*", new Integer(2));
		hashtable.put("*offline*", new Integer(3));
		// tokenIds must be complete before buildTrie(true) reads its keys; every key starts with
		// '*', so tokenTrie has a single root.
		tokenIds = hashtable;
		shortcodeTrie = buildTrie(false);
		shortcodeFirstChars = keyChars(shortcodeTrie);
		tokenTrie = buildTrie(true);
		tokenFirstChars = keyChars(tokenTrie);
	}
	
	/**
	 * Set by setLineHeight; zero or less means the font height, raised to defaultLineHeight.
	 */
	private int fixedLineHeight;
	/**
	 * Zero means no limit; otherwise layout stops at this many lines, ending with an ellipsis.
	 */
	private int maxLines;
	/**
	 * Upper bound for the wrap width, starting at the screen width.
	 */
	private int width;
	/**
	 * Each element is an Object[] of {Vector of tokens, CachedFlags}, one per appended string or
	 * font-tag section.
	 */
	private Vector segments;
	/**
	 * Lines from the last layout, or null when they must be rebuilt.
	 */
	private Vector layoutLines;
	/** The width layoutLines were laid out in. */
	private int linesWidth;
	/**
	 * Set once the first text that does not start with a digit has fixed the direction; clear does
	 * not reset it.
	 */
	private boolean started;
	
	public RichText() {
		this("TextComponent", new Style(ThemeDefaults.rootStyle), new Style(ThemeDefaults.rootStyle), new Style(ThemeDefaults.rootStyle));
	}
	
	public RichText(String name, Style style, Style secondaryStyle, Style tertiaryStyle) {
		setStyleClass(name);
		setStyle(style);
		setFocusStyle(secondaryStyle);
		setPressedStyle(tertiaryStyle);
		segments = new Vector(1);
		width = Platform.getInstance().getWidth();
	}
	
	public RichText(int maxLines, int width) {
		this();
		setMaxLines(maxLines);
		setWrapWidth(width);
	}
	
	public final void setWrapWidth(int width) {
		if(width < 0) {
			throw new IllegalArgumentException();
		} else {
			this.width = width;
		}
	}
	
	public final void setMaxLines(int maxLines) {
		if(maxLines < 0) {
			throw new IllegalArgumentException();
		} else {
			this.maxLines = maxLines;
		}
	}
	
	public final void clear() {
		segments.removeAllElements();
		// Dropping the cache makes the next layout rebuild from the now empty segment list.
		layoutLines = null;
	}
	
	public final void appendText(String text) {
		appendWithStyle(text, (byte)0);
	}
	
	public final void appendWithStyle(String text, byte mode) {
		appendWithAttributes(text, CachedFlags.of(mode));
	}
	
	public final void appendWithFont(String label, Style font) {
		CachedFlags attr;
		(attr = new CachedFlags()).styles[0] = font;
		appendWithAttributes(label, attr);
	}
	
	public final void appendWithAttributes(String label, CachedFlags attr) {
		// Font tags are parsed only in modes 2 and 3.
		layoutLines = null;
		appendSegments(label, attr, (attr.mode == 2 || attr.mode == 3));
	}
	
	private void appendSegments(String label, CachedFlags attr, boolean checkMarkup) {
		// The loop runs a second time, with markup off, on the text left after the last closed
		// tag, so that text is appended as plain segments.
		appendSegmentsLoop:
			for(;;) {
				if(!started) {
					// Until some text has fixed the direction, the widget follows the app-wide RTL
					// setting.
					setRtl(MainController.rtlLayout);
				}
				
				// Handle special font markup tags.
				if(checkMarkup) {
					final String beginTag = "<f:";
					int start = 0;
					int i;
					// Example: for "a<f:bold#ff0000>b</f>c", "a" is appended plain, "b" with font
					// bold and color 0xff0000, and start moves past </f> so "c" is handled after
					// the loop.
					while((i = label.indexOf(beginTag, start)) >= 0) {
						appendSegments(label.substring(start, i), attr, false);
						// The base font is copied so the tag changes only its own section.
						Style font = (attr.styles[0] != null ? new Style(attr.styles[0]) : new Style());
						int index = i + beginTag.length();
						int tagEnd = label.indexOf('>', index);
						if(tagEnd < 0 || label.indexOf("</f>", tagEnd) < 0) {
							// a tag without its end is shown as text
							start = i;
							break;
						}
						String name;
						int hashPos = (name = label.substring(index, tagEnd)).indexOf('#');
						// A '#' in the first position keeps the copied font and changes only the
						// color.
						if(hashPos < 0) {
							// tag points to an existing font.
							font.setFont(FontManager.getFontByName(name));
						} else if(hashPos > 0) {
							// upon the colon there is a font name.
							font.setFont(FontManager.getFontByName(name.substring(0, hashPos)));
						}
						if(hashPos >= 0) {
							// there is a color value.
							font.setFgColor(Integer.valueOf(name.substring(hashPos + 1), 16).intValue());
						}
						CachedFlags sub = attr.copy();
						sub.styles[0] = font;
						// tagEnd moves from '>' to the closing tag; name.length() + 1 skips the
						// name and '>' so section is exactly the tagged text.
						tagEnd = label.indexOf("</f>", tagEnd);
						String section = label.substring(index + name.length() + 1, tagEnd);
						appendWithAttributes(section, sub);
						start = tagEnd + "</f>".length();
						// Nothing follows the closing tag, so nothing remains to append.
						if(start >= label.length()) {
							return;
						}
					}
					// Text remains after the last tag or at a broken one, so it goes round once
					// more as plain text.
					if(start != 0) {
						label = label.substring(start);
						checkMarkup = false;
						continue appendSegmentsLoop;
					}
				}
				
				boolean rtl = MessageFormatter.isRtl(label);
				// The direction is fixed only once, by the first non-empty text that does not
				// start with a digit.
				if(!started && label.length() > 0 && !Character.isDigit(label.charAt(0))) {
					setRtl(rtl);
					started = true;
				}
				String trimmed;
				// A label whose trimmed form starts with '(' and ends with ')' is kept as one
				// token, spaces included, so nothing in it is replaced by icons.
				if((trimmed = label.trim()).length() > 0 && trimmed.charAt(0) == 40 && trimmed.charAt(trimmed.length() - 1) == 41) {
					Vector v;
					(v = new Vector()).addElement(label);
					segments.addElement(new Object[] {v, attr});
				} else {
					segments.addElement(new Object[] {tokenize(label, attr.mode), attr});
				}
				// Common exit point.
				return;
			}
	}
	
	protected final Point calcPreferredSize() {
		// Layout with no graphics only measures, and it fills the line cache as well.
		return layoutText(null, 0, 0, getStyle());
	}

	/** Measured again when the width it wraps in has changed since (its container was laid out). */
	public final int getPreferredHeight() {
		if(wrapWidth() != linesWidth) {
			needsLayout = true;
		}
		return super.getPreferredHeight();
	}

	/** The wrap width, at most the room the container lays the text out in (right of the widgets before it in a row, less its padding and a scroll strip it may show). */
	private int wrapWidth() {
		WidgetContainer parent = getParent();
		if(parent == null || parent.getWidth() <= 0) {
			// a row of a list wraps in the width the list gives its rows
			return parent == null && getWidth() > 0 ? Math.min(width, getWidth()) : width;
		}
		// start collects the left offset: the parent's left padding plus this widget's left
		// margin.
		int start = parent.getStyle().getPaddingForScreen(2) + getStyle().getMarginForScreen(2);
		if(parent.getLayout() instanceof BoxLayoutManager && ((BoxLayoutManager)parent.getLayout()).isRow()) {
			// the widgets before it in the row take their room first
			for(int i = 0; i < parent.getChildCount() && parent.getChild(i) != this; i++) {
				Widget w = parent.getChild(i);
				start += w.getPreferredWidth() + w.getStyle().getMarginForScreen(2) + w.getStyle().getMarginForScreen(3);
			}
		}
		// Example: a parent 240 wide with padding 4 on each side, no margins, a 50-wide widget
		// before it and a 6-wide scroll strip gives start 54 and room 240-54-4-0-6 = 176, then
		// capped by width.
		int room = parent.getWidth() - start - parent.getStyle().getPaddingForScreen(3)
				- getStyle().getMarginForScreen(3) - Application.getInstance().getPainter().getScrollbarWidth();
		// Never negative, so a crowded row yields a zero wrap width rather than a negative one.
		return Math.max(0, Math.min(width, room));
	}
	
	public final void paint(Widget2 g) {
		layoutText(g, getX(), getY(), getStyle());
	}
	
	// Breaks the segments into lines. Each line holds styles, words followed by their widths and icons,
	// and ends with its remaining width. The lines are drawn when g is not null.
	private Point layoutText(Widget2 g, int x, int y, Style style) {
		final int width = wrapWidth();
		// Lines cached for another width are stale; linesWidth records the width the new lines
		// will be built for.
		if(width != linesWidth) {
			layoutLines = null;
			linesWidth = width;
		}
		int rowStart;
		int tmp = fixedLineHeight;
		// Row height is computed on every call, so setLineHeight also affects the cached path.
		if(tmp <= 0) {
			tmp = style.getFont().getHeight();
			tmp = (tmp > defaultLineHeight ? tmp : defaultLineHeight);
		}
		int rowHeight = tmp;
		int paddingTop = style.getPaddingForScreen(0);
		int paddingBottom = style.getPaddingForScreen(1);
		int paddingLeft = style.getPaddingForScreen(2);
		int paddingRight = style.getPaddingForScreen(3);
		// rightX is the right edge of the content; availableWidth is the width inside the padding.
		int rightX = x + width - paddingRight;
		tmp = width;
		tmp -= paddingRight;
		tmp -= paddingLeft;
		int availableWidth = tmp;
		final int leftX = x + paddingLeft;
		// rowStart is the x where the next token goes on the current line.
		int originX = rowStart = leftX;
		int originY = y + paddingTop;
		
		if(layoutLines == null) {
			// Collection of lines.
			Vector lines;
			(lines = new Vector(1)).addElement(new Vector());
			
			// Iterate over all logical block of text. Could be a single string in some cases.
			for(int index = 0; index < segments.size(); index++) {
				Object[] segment;
				Vector words = (Vector)(segment = (Object[])segments.elementAt(index))[0];
				CachedFlags attr;
				Style attributeStyle = (attr = (CachedFlags)segment[1]).styles[0];
				if(isFocused() && attr.styles[1] != null) {
					attributeStyle = attr.styles[1];
				}
				final Font2 font;
				// Each segment first pushes its style into the current line so drawLines switches
				// font and color before its words.
				if(attributeStyle != null) {
					((Vector)lines.lastElement()).addElement(attributeStyle);
					font = attributeStyle.getFont();
				} else {
					((Vector)lines.lastElement()).addElement(style);
					font = style.getFont();
				}
				
				final int ellipsisWidth = font.stringWidth("\u2026");
				
				// Iterate over all components that make up the logical block.
				for(int token = 0; token < words.size(); token++) {
					Object component;
					if((component = words.elementAt(token)) instanceof Image2) {
						// Layout an icon inline.
						Image2 icon;
						final int compWidth = (icon = (Image2)component).getWidth();
						// An icon that would reach rightX moves to a new line; if the line limit
						// has already been reached, an ellipsis is added instead and layout stops.
						if(rowStart + compWidth >= rightX) {
							// Attemp to split this line into a new line.
							if(maxLines != 0 && lines.size() >= maxLines) {
								((Vector)lines.lastElement()).addElement("\u2026");
								((Vector)lines.lastElement()).addElement(new Integer(ellipsisWidth));
								((Vector)lines.lastElement()).addElement(new Integer(width));
								// Stopping early still caches the truncated lines and reports
								// lines.size() rows plus padding as height.
								drawLines(g, originX, originY, rightX, lines, rowHeight);
								return new Point(width, paddingTop + lines.size() * rowHeight + paddingBottom);
							}
							((Vector)lines.lastElement()).addElement(new Integer(rightX - rowStart));
							rowStart = originX;
							lines.addElement(new Vector(1));
						}
						((Vector)lines.lastElement()).addElement(icon);
						rowStart += compWidth;
					} else {
						String text;
						int wordWidth = font.stringWidth(text = (String)component);
						final boolean newline;
						final boolean space;
						// tokenize emits spaces and newlines as one-character strings, so only
						// those are classified here.
						if(text.length() == 1) {
							final char ch;
							if((ch = text.charAt(0)) == '\n') {
								newline = true;
								space = false;
							} else if(ch == ' ') {
								newline = false;
								space = true;
							} else {
								newline = false;
								space = false;
							}
						} else {
							newline = false;
							space = false;
						}
						
						// Build these pieces before rendering just in case there is a need to truncate this section.
						Vector pieces;
						// Example: with 10-pixel characters and availableWidth 25, "abcdef"
						// becomes "ab", "cd", "ef".
						if(wordWidth > availableWidth && attr.wrap) {
							pieces = new Vector(1);
							for(;;) {
								String sub = null;
splitWord:
								for(int start = 0; start < text.length(); start++) {
									String test = text.substring(0, start + 1);
									if(font.stringWidth(test) <= availableWidth) {
										sub = test;
									} else {
										if(sub == null) {
											// narrower than one character: the piece takes one
											sub = test;
										}
										break splitWord;
									}
								}
								pieces.addElement(sub);
								// Each piece takes at least one character of a non-empty text, so
								// the text shrinks every pass.
								if((text = text.substring(sub.length())).length() <= 0) {
									break;
								}
							}
						} else {
							(pieces = new Vector(1)).addElement(text);
						}
						
						// After break into pieces, iterate over each piece and render individually.
						piecesLoop:
							for(int pieceIndex = 0; pieceIndex < pieces.size(); pieceIndex++) {
								String word = (String)pieces.elementAt(pieceIndex);
								wordWidth = font.stringWidth(word);
								final boolean lastLine = (maxLines != 0 && lines.size() >= maxLines);
								// A word that merely touches rightX also counts as overflowing.
								final boolean overflows = (rowStart + wordWidth >= rightX);
								
								// Check if a line should be started.
								if(!space && (overflows || newline)) {
									// Check if line overflow should be handled.
									if(lastLine || !attr.wrap) {
										Vector line = (Vector)lines.lastElement();
										String prefix = fitPrefix(word, font, rightX - rowStart - ellipsisWidth);
										int prefixLen = 0;
										if(!newline) {
											prefixLen = font.stringWidth(prefix);
											line.addElement(prefix);
											line.addElement(new Integer(prefixLen));
										}
										line.addElement("\u2026");
										line.addElement(new Integer(ellipsisWidth));
										rowStart += prefixLen + ellipsisWidth;
										if(lastLine) {
											// Line overflow not permitted.
											drawLines(g, originX, originY, rightX, lines, rowHeight);
											return new Point(width, paddingTop + lines.size() * rowHeight + paddingBottom);
										}
									}
									if(attr.wrap) {
										// Line overflow permitted - close this line and insert new line.
										((Vector)lines.lastElement()).addElement(new Integer(rightX - rowStart));
										rowStart = originX;
										lines.addElement(new Vector(1));
									}
									// A non-wrapping segment does not place the overflowing word
									// after its ellipsis.
									if(overflows && !attr.wrap) break piecesLoop;
								}
								// Newline tokens only end lines and are never drawn.
								if(!newline) {
									// Insert the next piece of word.
									Vector line;
									(line = (Vector)lines.lastElement()).addElement(word);
									line.addElement(new Integer(wordWidth));
									rowStart += wordWidth;
								}
							}
					}
				}
			}
			// The last line is closed here with its remaining width, as every line must end with
			// one.
			tmp = rightX - rowStart;
			((Vector)lines.lastElement()).addElement(new Integer(tmp));
			drawLines(g, originX, originY, rightX, lines, rowHeight);
			return new Point(width, paddingTop + lines.size() * rowHeight + paddingBottom);
		} else {
			// Draw all of the lines immediately.
			drawLines(g, originX, originY, rightX, layoutLines, rowHeight);
			return new Point(width, paddingTop + layoutLines.size() * rowHeight + paddingBottom);
		}
	}
	/**
	 * Grows the prefix one character at a time and returns the longest one no wider than maxWidth,
	 * or "" when even the first character does not fit.
	 */
	private static String fitPrefix(String word, Font2 font, int maxWidth) {
		String wordPrefix = "";
splitWord:
			for(int index = 0; index < word.length(); index++) {
				String test = word.substring(0, index + 1);
				if(font.stringWidth(test) <= maxWidth) {
					wordPrefix = test;
				} else {
					break splitWord;
				}
			}
		return wordPrefix;
	}
	
	private void drawLines(Widget2 graphics, int x, int y, int rightEnd, Vector lines, int lineHeight) {
		// Storing the lines even when graphics is null lets a measuring pass fill the cache for
		// the next paint.
		this.layoutLines = lines;
		
		if(graphics == null) {
			return;
		}
		
		int lineStart = x;
		// Complex processing to support left, center, right text alignment.
		int alignment = getStyle().getTextAlignment();
		for(Enumeration e = lines.elements(); e.hasMoreElements();) {
			final Vector line;
			// Example: with 40 pixels left, alignment 3 starts the line at x+40 and alignment 4 at
			// x+20; any other value starts at x.
			int remaining = ((Integer)(line = (Vector)e.nextElement()).lastElement()).intValue();
			switch(alignment) {
				case 3:
					// Right aligned.
					lineStart = x + remaining;
					break;
				case 4:
					// Centered.
					lineStart = x + remaining / 2;
					break;
				default:
					break;
			}
			// The final element is the remaining width and is skipped; the width after each String
			// is consumed by ++index.
			for(int index = 0; index < line.size() - 1; index++) {
				Object word;
				if((word = line.elementAt(index)) instanceof String) {
					// Draw the whole word at once.
					int wordX = isRtl() ? x + rightEnd - lineStart - graphics.getFont().stringWidth((String)word) : lineStart;
					graphics.drawText((String)word, wordX, y + (lineHeight - graphics.getFont().getHeight()) / 2);
					lineStart += ((Integer)line.elementAt(++index)).intValue();
				} else if(word instanceof Image2) {
					// Paint and advance to next possible position.
					Image2 icon;
					graphics.paintIcon(icon = (Image2)word, isRtl() ? x + rightEnd - lineStart - icon.getWidth() : lineStart, y + (lineHeight - icon.getHeight()) / 2);
					lineStart += icon.getWidth();
				} else if(word instanceof Style) {
					// A Style entry sets color and font for the words after it on this and later
					// lines.
					graphics.setColor(((Style)word).getFgColor());
					graphics.setFont(((Style)word).getFont());
				}
			}
			// Advance to next line.
			y += lineHeight;
			lineStart = x;
		}
	}
	
	// Mode 1 matches smiles, mode 2 the tokens of tokenIds, mode 3 both.
	public static Vector tokenize(String label, byte mode) {
		// Example: "hi *thup* x" in mode 2 yields "hi", " ", the thup icon, " ", "x".
		Vector tokens = new Vector();
		if(label != null) {
			// A one-character label is returned as is, so a lone space or newline still forms its
			// own token; mode 0 matches no icons.
			if(label.length() == 1) {
				tokens.addElement(label);
			} else {
				int segmentStart = 0;
				int i = 0;
				for(; i < label.length(); i++) {
					final char ch = label.charAt(i);
					String token = null;
					if(mode != 0) {
						boolean matchShortcodes = (mode == 1 || mode == 3);
						boolean matchTokens = (mode == 2 || mode == 3);
						// In mode 3 the tokenIds entries are tried before the smile names.
						if(matchTokens) {
							token = matchToken(label, ch, i, true);
						}
						if(token == null && matchShortcodes) {
							token = matchToken(label, ch, i, false);
						}
					}
					if(token != null) {
						if(i - segmentStart > 0) {
							tokens.addElement(label.substring(segmentStart, i));
						}
						Integer imageId;
						Image2 image;
						// A tokenIds match becomes its registry icon and any other match the smile
						// image; with no image the matched text stays a string.
						if((image = ((imageId = (Integer)tokenIds.get(token)) != null ? IconRegistry.getIcon(imageId.intValue()) : DataManager.getInstance().getSmile(token))) != null) {
							tokens.addElement(image);
						} else {
							tokens.addElement(token);
						}
						// Skips the rest of the match; the loop's i++ then lands on the character
						// after it.
						i += token.length() - 1;
						segmentStart = i + 1;
					} else {
						int ix = -1;
findBreak:
							for(int breakIndex = 0; breakIndex < breakChars.length; breakIndex++) {
								if(breakChars[breakIndex] == ch) {
									ix = breakIndex;
									break findBreak;
								}
							}
						// A space or newline closes the pending word and is emitted as its own
						// one-character string.
						if(ix >= 0) {
							if(segmentStart != i) {
								tokens.addElement(label.substring(segmentStart, i));
							}
							tokens.addElement(breakStrings[ix]);
							segmentStart = i + 1;
						}
					}
				}
				// Text after the last break or match becomes the final token.
				if(i - segmentStart > 0 && segmentStart < label.length()) {
					tokens.addElement(label.substring(segmentStart));
				}
			}
		}
		return tokens;
	}
	/**
	 * Walks the trie from the root for first along the following characters and returns the text
	 * read once a leaf is reached; it returns null on a mismatch or at the end of label.
	 */
	private static String matchToken(String label, char first, int pos, boolean modern) {
		char[] keys = (modern ? tokenFirstChars : shortcodeFirstChars);
		Hashtable trie = (modern ? tokenTrie : shortcodeTrie);
findRoot:
			for(int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
				if(keys[keyIndex] == first) {
					CharTreeNode node = (CharTreeNode)trie.get(new Character(first));
					StringBuffer buf;
					(buf = new StringBuffer()).append(first);
process:
						for(int offset = 1; node != null && pos + offset < label.length(); offset++) {
							char ch = label.charAt(pos + offset);
							node = node.getChild(ch);
							buf.append(ch);
							if(node != null) {
								Vector v;
								if((v = node.children).isEmpty()) {
									return buf.toString();
								}
								// Where the text read is "*pg" and the node has one child, "*pg*"
								// is returned if label holds it at pos, else "*pg".
								if(v.size() == 1) {
									final String token1 = "*pg";
									final String token2 = "*pg*";
									if(buf.toString().equals(token1)) {
										return (label.indexOf(token2, pos) != pos ? token1 : token2);
									}
								}
							} else
								break process;
						}
					// First characters are unique keys, so once one matched no other key is tried.
					break findRoot;
				}
			}
		return null;
	}
	
	/**
	 * One root per first character, with shared prefixes merged; "*near*" and "*meet*" share only
	 * the root '*'.
	 */
	private static Hashtable buildTrie(boolean modern) {
		Hashtable trie = new Hashtable(5);
		String[] tokens = getTokens(modern);
		for(int tokenIndex = 0; tokenIndex < tokens.length; tokenIndex++) {
			String token;
			// Each token must be non-empty, or charAt(0) throws.
			final char root = (token = tokens[tokenIndex]).charAt(0);
			Character rootKey = new Character(root);
			CharTreeNode node;
			if((node = (CharTreeNode)trie.get(rootKey)) == null) {
				trie.put(rootKey, node = new CharTreeNode(root));
			}
			for(int pos = 1; pos < token.length(); pos++) {
				CharTreeNode child;
				if((child = node.getChild(token.charAt(pos))) == null) {
					node.children.addElement(child = new CharTreeNode(token.charAt(pos)));
				}
				node = child;
			}
		}
		return trie;
	}
	
	/**
	 * modern selects the tokenIds keys; otherwise the smile names come from DataManager.
	 */
	private static String[] getTokens(boolean modern) {
		if(modern) {
			String[] keys = new String[tokenIds.size()];
			Enumeration enumerator = tokenIds.keys();
			int index = 0;
			while(enumerator.hasMoreElements()) {
				keys[index++] = (String)enumerator.nextElement();
			}
			return keys;
		} else {
			return DataManager.getInstance().getSmileNames();
		}
	}
	
	/**
	 * Returns the trie's root characters in the Hashtable's enumeration order.
	 */
	private static char[] keyChars(Hashtable table) {
		char[] ch = new char[table.size()];
		Enumeration enumerator = table.keys();
		int index = 0;
		while(enumerator.hasMoreElements()) {
			Character key = (Character)enumerator.nextElement();
			ch[index++] = key.charValue();
		}
		return ch;
	}
	
	/**
	 * Takes effect at the next layout or paint.
	 */
	public final void setLineHeight(int height) {
		fixedLineHeight = height;
	}
}
