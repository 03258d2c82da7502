package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A scrollable list or grid view that only creates cells for the part of its
 * model that lies in or near the viewport. Removed cells are kept in a small
 * pool and reused.
 */
public class GridListView
extends WidgetContainer
implements ProgressListener, ListChangeListener {
	// Secondary properties
	private final SelectionModel adapter;
	private ItemList model;
	private ComponentFactory binder;
	
	// Flags
	private boolean forward = true;
	private boolean gridMode = false;
	
	// Other properties
	private int cellWidth = 0;
	private int cellHeight = 0; // only used when gridMode == true
	private Vector listeners = new Vector();
	private Vector recycled = new Vector();
	private int poolLimit = 7;
	
	public GridListView() {
		super();
		setExpandY(true);
		adapter = new SelectionModel(this);
	}
	
	/**
	 * Switches the view to a grid layout. Arguments are interpreted as pixel
	 * values.
	 * 
	 * @param w Grid cell width
	 * @param h Grid cell height
	 */
	public final void setGridSize(final int w, final int h) {
		// Nothing in this class sets grid mode back to false.
		cellWidth = w;
		cellHeight = h;
		gridMode = true;
	}
	
	/**
	 * Sets the list data model and removes all current children.
	 * <b>The argument is allowed to be null.</b>
	 * 
	 * @param m Data model
	 */
	public final void setModel(final ItemList m) {
		// The old model is detached before the cells are dropped; a null model leaves the view
		// empty and not attached.
		if (model != null) {
			adapter.detach(model);
		}
		removeAllChildren();
		model = m;
		if (model != null) {
			adapter.attachTo(model);
			propagateValidity(true);
		}
	}
	
	/**
	 * @see WidgetContainer#addChild
	 */
	public final void addChild(final Widget widget) {
		addChildAt(getChildCount(), widget);
	}
	
	/**
	 * Add a Widget to the children tree at the index.
	 * 
	 * @param childIndex Index to put the Widget to.
	 * @param widget Widget child to put
	 */
	public final void addChildAt(final int childIndex, final Widget widget) {
		children.insertElementAt(widget, childIndex);
		widget.setParentContainer(this);
	}
	
	/**
	 * @see WidgetContainer#removeChild
	 */
	public final void removeChild(final Widget widget) {
		// The cell is released, unlinked and loses the focus and its event sink before the canvas
		// hears of the removal.
		widget.release();
		
		children.removeElement(widget);
		
		final Container container = getContainer();
		widget.setParentContainer(null);
		widget.setFocus(false);
		
		if (container != null) {
			if (container.getFocused() != null)
				if (container.getFocused() == widget)
					container.setFocused(null, false);
			
			if (widget.isEventSink())
				container.removeEventSink(widget);
		}
		
		Platform.getInstance().getCanvas().widgetRemoved(widget);
		
		// Cells are kept in a small pool for reuse.
		if (widget instanceof ScheduledAction) {
			((ScheduledAction)widget).target = null;
			
			// Pooled cells no longer hold an item, so getItemOf returns null for them; at most
			// poolLimit (7) are kept and the rest are left to the garbage collector.
			if (recycled.size() < poolLimit)
				recycled.addElement(widget);
		}
		
		// A reused cell measures itself again in obtainCell.
		widget.setPreferredSize(null);
	}
	
	/**
	 * Removes all children of this view.
	 */
	public final void removeAllChildren() {
		while (getChildCount() > 0) {
			removeChild(getChild(0));
		}
	}
	
	/**
	 * Sets the factory that creates the components for the model items.
	 * 
	 * @param b Binder
	 */
	public final void setBinder(final ComponentFactory b) {
		binder = b;
		if (b instanceof ItemSlot) {
			((ItemSlot)b).list = this;
		}
	}

	/** The slot that draws the cells, sized like them (see setGridSize). */
	public final void setPrototype(final ComponentFactory b) {
		setBinder(b);
	}
	
	public static Object getItemOf(final Widget w) {
		if (w instanceof ScheduledAction) {
			return ((ScheduledAction)w).target;
		} else {
			return null;
		}
	}

	/** The number of items in the list. */
	public final int size() {
		return adapter.size();
	}

	/** The list position of the first cell in the viewport (0 if there is none). */
	public final int getLoadedCount() {
		for (int ctr = 0; ctr < getChildCount(); ctr++) {
			final ScheduledAction cell = (ScheduledAction)getChild(ctr);
			if (isInViewport(cell)) {
				return cell.index;
			}
		}
		return 0;
	}

	/** The number of cells in the viewport. */
	public final int getSkippedCount() {
		int count = 0;
		for (int ctr = 0; ctr < getChildCount(); ctr++) {
			if (isInViewport(getChild(ctr))) {
				count++;
			}
		}
		return count;
	}

	/** The list items as the view holds them; its threshold is their number. */
	public final SelectionModel getSelectionModel() {
		return adapter;
	}
	
	/**
	 * Returns the cell that shows the given item, or null if there is none.
	 */
	public final Widget findByData(final Object d) {
		for (int ctr = 0; ctr < getChildCount(); ctr++) {
			final ScheduledAction cell = (ScheduledAction)getChild(ctr);
			if (d == cell.target)
				return cell;
		}
		return null;
	}
	
	public final ItemList getModel() {
		return model;
	}
	
	public final void setForward(final boolean state) {
		forward = state;
	}

	/** True when the screen point (x, y) lies inside the view. */
	public final boolean containsCell(final int x, final int y) {
		return containsPoint(x, y);
	}

	/** The cell (or the view itself) under the screen point (x, y). */
	public final Widget cellAt(final int x, final int y) {
		return findComponentAt(x, y);
	}

	public final void addListener(final Refreshable refresher) {
		if (!listeners.contains(refresher)) {
			listeners.addElement(refresher);
		}
	}
	
	public final void removeListener(final Refreshable refresher) {
		listeners.removeElement(refresher);
	}
	
	private void notifyListeners() {
		final Enumeration enumeration = listeners.elements();
		while (enumeration.hasMoreElements()) {
			((Refreshable)enumeration.nextElement()).refresh();
		}
	}
	
	public final void scrollTo(final int yPos) {
		if (model != null) {
			// Interpret delta
			final int delta;
			// A zero delta changes nothing, and then the listeners are not notified either.
			if ((delta = yPos - scrollOffset) == 0) {
				return;
			}
			if (delta > 0) {
				recycleLeading(yPos);
			} else {
				recycleTrailing(yPos);
			}
			
			// All cells were dropped, rebuild them for the new position.
			if (getChildCount() == 0) {
				// The base scroll runs first because doLayout places the cells from scrollOffset.
				super.scrollTo(yPos);
				doLayout();
				
				notifyListeners();
				return;
			}
			
			// Scrolling down drops cells above the view and appends below it; scrolling up does
			// the reverse.
			if (delta > 0) {
				final ScheduledAction last;
				if ((last = (ScheduledAction)children.lastElement()) != null)
					fillAfter(last, yPos);
			} else /* Case delta < 0 */ {
				fillBefore(yPos);
			}
		}
		
		super.scrollTo(yPos);
		notifyListeners();
	}
	
	protected final Point calcPreferredSize() {
		final int specWidth = Platform.getInstance().getWidth();
		final int specHeight;
		
		if (gridMode) {
			// With a screen 240 wide and cells 80 wide there are 3 columns, so 10 items take
			// ceil(10 / 3) = 4 rows.
			final int cols = specWidth / cellWidth;
			final int rows = (int)Math.ceil((double)adapter.size() / cols);
			specHeight = rows * cellHeight;
		} else if (getChildCount() > 0) {
			/*
			 * Estimate the total height from the position of the last cell
			 * and the average height of the present cells.
			 */
			int sum = 0;
			for (int ctr = 0; ctr < getChildCount(); ctr++) {
				sum += ((ScheduledAction)getChild(ctr)).getHeight();
			}
			final ScheduledAction last = (ScheduledAction)children.lastElement();
			// With 5 cells summing 200, the last at index 9 ending at 400, and 50 items: 400 + 200
			// * 40 / 5 = 2000. Multiplying before dividing keeps the average exact.
			specHeight = last.getY() + last.getHeight() + sum * (adapter.size() - 1 - last.index) / getChildCount();
		} else {
			specHeight = Platform.getInstance().getHeight();
		}
		
		// Add the vertical margins
		final Style styleTmp = getStyle();
		final int resultHeight = specHeight + (styleTmp.getMarginForScreen(0) + styleTmp.getMarginForScreen(1));
		return new Point(specWidth, resultHeight);
	}
	
	/** The top of the first row that begins between y and limit, or -1: the view starts at it to show it whole. */
	final int rowTop(final int y, final int limit) {
		// The smallest child y in [y, limit]; grid cells of one row share a y.
		int top = -1;
		for (int ctr = 0; ctr < getChildCount(); ctr++) {
			final int rowY = getChild(ctr).getY();
			if (rowY >= y && rowY <= limit && (top < 0 || rowY < top)) {
				top = rowY;
			}
		}
		return top;
	}

	/** Width of the rows: the list's less its scroll strip (the screen's until the list is laid out). */
	public final int getViewportWidth() {
		// The width is 0 until the list is laid out, so the screen width stands in.
		if (getWidth() > 0) {
			return getWidth() - Application.getInstance().getPainter().getScrollbarWidth();
		}
		return Platform.getInstance().getWidth();
	}
	
	public final void paint(final Widget2 g) {
		g.translate(getX(), getY());
		
		int i = 0;
		while (i < getChildCount()) {
			final Widget child = getChild(i);
			
			// Only cells within the viewport are painted.
			if (isInViewport(child)) {
				child.paint(g);
			}
			
			i++;
		}
		
		g.translate(-getX(), -getY());
	}
	
	// ProgressListener
	public final void selectionChanged(final int oldSelected, final int newSelected) {}
	
	// ListChangeListener
	public final void onChanged(
		final int changeType,
		final int index,
		final Object element) {
		
		// Type 2: a single item was replaced
		if (changeType == 2) {
			// In reversed order the position counts from the end: with 10 items, index 2 is
			// position 7.
			final int refIndex = forward ? index : (adapter.size() - index - 1);
			for (int ctr = 0; ctr < getChildCount(); ctr++) {
				ScheduledAction cellTmp = (ScheduledAction)getChild(ctr);
				
				if (refIndex == cellTmp.index) {
					cellTmp.target = element;
					// measured again: the cells below move by the change of its height
					final int oldHeight = cellTmp.getHeight();
					cellTmp.setPreferredSize(cellTmp.calcPreferredSize());
					// Grid cells have a fixed height, so only list cells below are moved.
					for (int below = ctr + 1; !gridMode && below < getChildCount(); below++) {
						getChild(below).setY(getChild(below).getY() + cellTmp.getHeight() - oldHeight);
					}
					cellTmp.setValid(true);
					repaint();
					return;
				}
			}
			return;
		}
		 
		final int width;
		if (element instanceof Object[]) {
			width = ((Object[])element).length;
		} else {
			width = 1;
		}
		
		// A block of width items in reversed order starts at size - index - width: size 10, index
		// 0, width 3 gives position 7.
		int refIndex = forward ? index : (adapter.size() - index - width);
		
		// Remember the focused cell to keep it in place.
		Widget masterFocus = null;
		if (!Platform.getInstance().isTouchScreen() || Platform.isLegacyDevice()) {
			for (int cCtr = 0; cCtr < getChildCount(); cCtr++) {
				Widget childTmp = getChild(cCtr);
				
				if (childTmp.isFocused()) {
					masterFocus = childTmp;
					break;
				}
			}
		}
		
		switch (changeType) {
			case 0: {
				// Items removed
				if (!forward) {
					// Removals in reversed order start width later, at size - index: size 10,
					// index 2 gives 8.
					refIndex += width;
				}
				
				boolean removedAny = false;
				int scrolledHeight = 0;
				int focusY = 0;
				Widget localFocus = masterFocus;
				// Without a focused cell, a removal at or next to the first cell would shift the
				// view, so the last cell is used as the anchor.
				if (
					localFocus == null &&
					needsVerticalScroll() &&
					getChildCount() > 1 &&
					refIndex <= ((ScheduledAction)children.firstElement()).index + 1
				) {
					localFocus = (Widget)children.lastElement();
				}
				 
				if (localFocus != null) {
					focusY = localFocus.getY();
				}
				 
				// Heights of removed items that lie above the first cell
				final int firstIndex = getChildCount() > 0 ? ((ScheduledAction)children.firstElement()).index : 0;
				
				// Removed items above the first cell have no cell; they are built only to measure
				// how far the remaining cells move up.
				for (int ctr = refIndex; ctr < refIndex + width && ctr < firstIndex; ctr++) {
					final Object item;
					if (element instanceof Object[]) {
						item = ((Object[])element)[ctr - refIndex];
					} else {
						item = element;
					}
					
					final Widget measured = binder.createComponent(item, forward ? ctr : (adapter.size() - ctr), false);
					scrolledHeight += measured.getHeight();
				}
				
				// Drop the cells of removed items and move the following ones up.
				for (int ctr = 0; ctr < getChildCount(); ctr++) {
					final ScheduledAction cellTmp = (ScheduledAction)children.elementAt(ctr);
					
					if (cellTmp.index >= refIndex && cellTmp.index < refIndex + width) {
						scrolledHeight += cellTmp.getHeight();
						removedAny = true;
						
						if (cellTmp == localFocus) {
							localFocus = null;
						}
						
						removeChild(cellTmp);
						// removeChild shifts the later cells down by one, so the same position is
						// checked again.
						ctr--;
					} else if (cellTmp.index >= refIndex + width) {
						cellTmp.index -= width;
						if (gridMode) {
							placeInGrid(cellTmp, cellTmp.index);
						} else {
							// scrolledHeight holds the heights removed so far, so each cell moves
							// up by everything removed above it.
							cellTmp.setY(cellTmp.getY() - scrolledHeight);
						}
					}
				}
				 
				// Keep the focused cell at its place in the viewport.
				if (localFocus != null && needsVerticalScroll() && children.contains(localFocus)) {
					// The offset follows the anchor so it keeps its screen position; it never goes
					// below 0.
					final int scrolledPos = localFocus.getY() - focusY;
					scrollOffset += scrolledPos;
					scrollOffset = Math.max(0, scrollOffset);
				}
				
				ScheduledAction cellTmp = null;
				if (getChildCount() > 0) {
					cellTmp = (ScheduledAction)children.lastElement();
				} else if (adapter.size() > 0) {
					// With no cell left, the view restarts at the first item in display order (the
					// last item when reversed) at y 0.
					cellTmp = obtainCell(adapter.getItem(forward ? 0 : (adapter.size() - 1)), 0);
					addChild(cellTmp);
					
					if (gridMode) {
						placeInGrid(cellTmp, cellTmp.index);
					} else {
						cellTmp.setX(0);
						cellTmp.setY(0);
					}
				}
				
				if (cellTmp != null) {
					fillAfter(cellTmp, scrollOffset);
				}
				
				needsLayout = true;
				
				// The offset is fitted to the end before fillBefore, so the cells above are filled
				// for the final offset.
				adjustOffsetToEnd();
				fillBefore(scrollOffset);
				
				// Reclaim the focus if necessary
				int newFocusIndex = 0;
				// Child position of the selected item, or 0 when it has no cell.
				for (int ctr = 0; adapter.getSelected() > -1 && ctr < getChildCount(); ctr++) {
					if (adapter.getSelected() == ((ScheduledAction)getChild(ctr)).index) {
						newFocusIndex = ctr;
						break;
					}
				}
				
				if (
					getChildCount() > 0 &&
					masterFocus != null &&
					(localFocus == null || !children.contains(masterFocus))
				) {
					// Prefer following children
					Widget focusTmp = null;
					for (int ctr = newFocusIndex; ctr < getChildCount(); ctr++) {
						final Widget candidate = getChild(ctr);
						
						if (candidate.isSelectable()) {
							focusTmp = candidate;
							break;
						}
					}
					
					// Then leading children
					if (focusTmp == null) {
						// When newFocusIndex is 0 this starts at -1 and checks nothing.
						for (int ctr = Math.min(getChildCount() - 1, newFocusIndex - 1); ctr >= 0; ctr--) {
							final Widget candidate = getChild(ctr);
							
							if (candidate.isSelectable()) {
								focusTmp = candidate;
								break;
							}
						}
					}
					
					if (focusTmp != null && getContainer() != null) {
						focusTmp.requestFocus();
					}
				}
				
				if (removedAny) {
					revalidate();
					repaint(); // a push changed the rows on screen
				}
				break;
			}
			case 1: {
				// Items inserted
				boolean edgeFocused = false;
				boolean stickToEnd = false;
				
				if (getChildCount() > 0) {
					if (forward) {
						final ScheduledAction tmp = (ScheduledAction)children.firstElement();
						edgeFocused = tmp.index == 0 && tmp.isFocused();
					} else {
						final ScheduledAction tmp = (ScheduledAction)children.lastElement();
						// True when an item is inserted at index 0 and the last cell sits at
						// position size - 2.
						final boolean atEnd = index == 0 && tmp.index == adapter.size() - 2;
						edgeFocused = atEnd && tmp.isFocused();
						
						if (Platform.getInstance().isTouchScreen() && !Platform.isLegacyDevice()
								&& (stickToEnd = atEnd && isInViewport(tmp))) {
							// Scroll to end
							scrollOffset = Math.max(getContentSize().getY() - getHeight(), 0);
						}
					}
				}
				
				// Pick a reference cell to keep the scroll position stable.
				if (masterFocus == null && needsVerticalScroll()) {
					// A reference cell whose movement is later added to the offset keeps the
					// visible rows still.
					if (index == 0) {
						if (getChildCount() > 0) {
							final ScheduledAction cell = (ScheduledAction)children.firstElement();
							
							if (forward && (cell.index > 0 || !isInViewport(cell))) {
								masterFocus = cell;
							}
						}
					} else if (index > 0 && getChildCount() > 0) {
						final ScheduledAction last = (ScheduledAction)children.lastElement();
						
						if (forward ? refIndex < last.index && scrollOffset > 0 : refIndex <= last.index) {
							masterFocus = last;
						}
					}
				}
				
				boolean changed = false;
				int entryCtr = -1;
				int scrolledHeight = 0;
				if (getChildCount() == 0) {
					entryCtr = 0;
				} else {
					// Find the insertion position and shift the indices
					for (int ctr = 0; ctr < getChildCount(); ctr++) {
						final ScheduledAction cell = (ScheduledAction)children.elementAt(ctr);
						
						if (cell.index == refIndex) {
							entryCtr = ctr;
							scrolledHeight = cell.getY();
						}
						
						// Cells at or after the insertion point move on by width positions;
						// entryCtr marks where the new cells go.
						if (cell.index >= refIndex) {
							cell.index += width;
						}
					}
				}
				
				if (entryCtr == -1) {
					// Append directly after the last cell if it is visible
					final ScheduledAction lastScheduled = (ScheduledAction)children.lastElement();
					
					// Appending after the last cell happens only if its bottom lies within the
					// view.
					if (refIndex == lastScheduled.index + 1 && lastScheduled.getY() + lastScheduled.getHeight() - scrollOffset <= getHeight()) {
						entryCtr = getChildCount();
						if (!gridMode) {
							scrolledHeight = lastScheduled.getY() + lastScheduled.getHeight();
						}
					}
				}
				
				int insertedHeight = 0;
				 
				// Insert new children for the new elements
				if (entryCtr > -1 || getChildCount() > 0 && ((ScheduledAction)getChild(0)).index > refIndex) {
					for (int ctr = 0; ctr < width; ctr++) {
						final int refIndexForward = refIndex + ctr;
						final int refIndexTrailing = forward ? refIndexForward : (adapter.size() - refIndexForward);
						
						final Object item;
						if (element instanceof Object[]) {
							// In reversed order the array is read back to front, so higher
							// positions get earlier elements.
							item = ((Object[])element)[forward ? ctr : (width - ctr - 1)];
						} else {
							item = element;
						}
						
						// Items above the first cell only add their height.
						if (entryCtr == -1) {
							final Widget measured = binder.createComponent(item, refIndexTrailing, false);
							insertedHeight += measured.getHeight();
						} else {
							final ScheduledAction cell = obtainCell(item, refIndexForward);
							changed = true;
							addChildAt(entryCtr + ctr, cell);
							
							insertedHeight += cell.getHeight();
							
							if (gridMode) {
								placeInGrid(cell, refIndexForward);
							} else {
								cell.setX(0);
								cell.setY(scrolledHeight);
								
								scrolledHeight += cell.getHeight();
							}
						}
					}
				}
				 
				needsLayout = true;
				
				Container container;
				if ((!Platform.getInstance().isTouchScreen() || Platform.isLegacyDevice()) && (container = getContainer()) != null) {
					if (container.getFocused() == null) {
						// Without a focused widget, the first selectable cell from the start of
						// the display order takes the focus.
						final int startIndex = forward ? 0 : getChildCount() - 1;
						
						for (int ctr = startIndex; forward ? ctr < getChildCount() : ctr >= 0; ctr = forward ? ctr + 1 : ctr - 1) {
							final ScheduledAction cell = (ScheduledAction)getChild(ctr);
							
							if (cell.isSelectable()) {
								container.setFocused(cell, false);
								
								cell.setFocus(true);
								ScheduledAction.adjustIndex(cell);
								changed = true;
								break;
							}
						}
					}
				}
				
				int anchorY = 0;
				if (masterFocus != null && !edgeFocused) {
					anchorY = masterFocus.getY();
				}
				
				// Move remainders (all cells when the items went above the first one)
				for (int ctr = entryCtr == -1 ? 0 : entryCtr + width; ctr < getChildCount(); ctr++) {
					if (gridMode) {
						final ScheduledAction cell = (ScheduledAction)getChild(ctr);
						placeInGrid(cell, cell.index);
					} else {
						final Widget child = getChild(ctr);
						child.setY(child.getY() + insertedHeight);
					}
				}
				
				// Add the movement of the reference cell to the offset.
				if (masterFocus != null && !edgeFocused && needsVerticalScroll()) {
					anchorY = masterFocus.getY() - anchorY;
					
					scrollOffset += anchorY;
					
					if (!forward) {
						// Stay in scrollable space.
						scrollOffset = Math.min(getContentSize().getY() - getHeight(), scrollOffset);
						
						if (scrollOffset < 0) {
							scrollOffset = 0;
						}
					}
				}
				
				// The focused edge cell stays at the very top or end.
				if (edgeFocused) {
					changed = true;
					
					final Container container2 = getContainer();
					
					// A reversed list keeps its last cell in view, but not past the end of the
					// content.
					if (!forward && getContentSize().getY() > getHeight()) {
						final Widget lastTmp = (Widget)children.lastElement();
						scrollOffset = Math.min(getContentSize().getY() - getHeight(), lastTmp.getY());
					}
					 
					final int edgeIndex = forward ? 0 : getChildCount() - 1;
					
					final ScheduledAction cell;
					if (container2 != null && (cell = (ScheduledAction)getChild(edgeIndex)).isSelectable()) {
						container2.setFocused(cell, false);
						
						ScheduledAction.adjustIndex(cell);
					}
				}
				
				if (stickToEnd && getContentSize().getY() > getHeight()) {
					final Widget lastTmp = (Widget)children.lastElement();
					scrollOffset = Math.min(getContentSize().getY() - getHeight(), lastTmp.getY());
				}
				
				// Trimming runs after the final offset is set, so each side keeps one cell beyond
				// the view.
				recycleTrailing(scrollOffset);
				recycleLeading(scrollOffset);
				
				needsLayout = true;
				
				if (changed) {
					revalidate();
					repaint(); // a push changed the rows on screen
				}
				return;
			}
			default:
				break;
		}
	}
	
	private void recycleLeading(final int offset) {
		if (getChildCount() == 0) {
			return;
		}
		
		// Walks back from the last cell to the last one ending at or above offset; cells before it
		// are removed. With cells at 0, 40, 80, 120 (height 40) and offset 90, it stops at y 40
		// and removes only the cell at 0.
		Widget tailer = (Widget)children.lastElement();
		int index = getChildCount() - 2;
		
		while (index >= 0 && tailer.getY() + tailer.getHeight() > offset) {
			tailer = getChild(index);
			index--;
		}
		
		// Comparing y, not position, keeps whole grid rows together.
		while (getChild(0).getY() < tailer.getY()) {
			removeChild(getChild(0));
		}
	}
	
	private void recycleTrailing(final int offset) {
		if(getChildCount() == 0) {
			return;
		}
		
		// Finds the first cell starting at or below the view bottom; later cells are removed. With
		// height 100, offset 0 and cells at 0, 40, 80, 120, 160, the cell at 120 is kept and 160
		// removed.
		Widget firstBelow = getChild(0);
		final int maxHeight = offset + getHeight();
		
		int index = 1;
		while (index < getChildCount() && firstBelow.getY() < maxHeight) {
			firstBelow = getChild(index);
			index++;
		}
		
		Widget last;
		while ((last = (Widget)children.lastElement()).getY() > firstBelow.getY()) {
			removeChild(last);
		}
	}
	
	/**
	 * Tells whether the widget overlaps the viewport.
	 */
	private boolean isInViewport(final Widget cell) {
		final int top = scrollOffset;
		final int bottom = top + getHeight();
		
		// A cell ending exactly at the top or starting exactly at the bottom does not count.
		return cell.getY() < bottom && cell.getY() + cell.getHeight() > top;
	}
	
	private void adjustOffsetToEnd() {
		// When the last item has a cell and the view would reach past the content, the content end
		// is aligned with the view bottom; content shorter than the view is left alone.
		if (
			getChildCount() > 0 &&
			((ScheduledAction)children.lastElement()).index == adapter.size() - 1 &&
			scrollOffset + getHeight() > getContentSize().getY() &&
			getHeight() < getContentSize().getY()
		) {
			// a reversed list shows the top of its last row when that row is taller than the view
			scrollOffset = getContentSize().getY() - Math.max(getHeight(), forward ? 0 : ((Widget)children.lastElement()).getHeight());
		}
	}
	
	private void fillBefore(final int offset) {
		if (getChildCount() > 0) {
			// Prepend cells until the space above the first cell is filled.
			ScheduledAction first = (ScheduledAction)children.firstElement();
			
			// Prepending continues while the first cell still reaches into the view, so one cell
			// lies above it.
			while (first.getY() + first.getHeight() > offset && first.index > 0) {
				int newIndex = first.index - 1;
				final int gfxIndex = forward ? newIndex : (adapter.size() - newIndex - 1);
				
				// Grid rows are filled back to their first column: with 3 columns, starting at 5
				// this adds 5, 4 and 3.
				if (gridMode) {
					final int cols = Platform.getInstance().getWidth() / cellWidth;
					
					// Fill the whole row
					do {
						final ScheduledAction cell = obtainCell(adapter.getItem(newIndex), newIndex);
						placeInGrid(cell, newIndex);
						addChildAt(0, cell);
						first = cell;
						newIndex--;
					} while (newIndex >= 0 && (newIndex + 1) % cols != 0);
				} else {
					final ScheduledAction cell = obtainCell(adapter.getItem(gfxIndex), first.index - 1);
					cell.setX(0);
					cell.setY(first.getY() - cell.getHeight());
					addChildAt(0, cell);
					
					first = cell;
				}
			}
		}
	}
	
	private void fillAfter(ScheduledAction cell, final int offset) {
		final int maxHeight = offset + getHeight();
		
		// Stops at the last item or once a cell starts at or below the view bottom.
		while (cell.index < adapter.size() - 1 && cell.getY() < maxHeight) {
			ScheduledAction next;
			int trailEdge = cell.index + 1;
			final int gfxIndex = forward ? trailEdge : (adapter.size() - trailEdge - 1);
			
			// The row is filled up to the next multiple of cols or to the end of the list.
			if (gridMode) {
				final int cols = Platform.getInstance().getWidth() / cellWidth;
				
				// Fill the whole row
				do {
					next = obtainCell(adapter.getItem(trailEdge), trailEdge);
					placeInGrid(next, trailEdge);
					addChild(next);
					trailEdge++;
				} while (trailEdge % cols != 0 && trailEdge < adapter.size());
				
				cell = next;
			} else {
				next = obtainCell(adapter.getItem(gfxIndex), trailEdge);
				next.setX(0);
				next.setY(cell.getY() + cell.getHeight());
				addChild(next);
				
				cell = next;
			}
			
			// The content size must be recomputed at the end or beyond the estimate.
			if (trailEdge == adapter.size() - 1 || next.getY() + next.getHeight() > getContentSize().getY()) {
				needsLayout = true;
			}
		}
	}
	
	/**
	 * Rebuilds the cells for the current scroll position, starting at the
	 * selected item if there is one.
	 */
	final void doLayout() {
		removeAllChildren();
		
		if (model != null) {
			int defaultSelectionIndex;
			Container form;
			
			// Preselect the first selectable item if nothing has the focus.
			if (
				(defaultSelectionIndex = adapter.getSelected()) == -1 &&
				(!Platform.getInstance().isTouchScreen() || Platform.isLegacyDevice()) &&
				(form = getContainer()) != null &&
				form.getFocused() == null
			) {
				Object candidate;
				for (int ctr = 0; ctr < adapter.size(); ctr++) {
					candidate = adapter.getItem(ctr);
					
					// Items that are not widgets always count as selectable.
					if (!(candidate instanceof Widget) || ((Widget)candidate).isSelectable()) {
						defaultSelectionIndex = ctr;
						adapter.select(defaultSelectionIndex);
						break;
					}
				}
			}
			
			final int viewTop = scrollOffset;
			final int viewHeight = getHeight();
			final int viewBottom = viewTop + viewHeight;
			
			int localHeight = 0;
			ScheduledAction anchorCell = null;
			
			// The scan stops at the first anchor cell; the rest are added by fillAfter and
			// fillBefore.
			for (int ctr = 0; ctr < adapter.size() && anchorCell == null; ctr++) {
				final int itemIndex = forward ? ctr : (adapter.size() - ctr - 1);
				final Object item = adapter.getItem(itemIndex);
				
				if (itemIndex == defaultSelectionIndex) {
					final ScheduledAction cell = obtainCell(item, ctr);
					if (gridMode) {
						placeInGrid(cell, ctr);
					} else {
						cell.setX(0);
						cell.setY(localHeight);
						
						// Bring the selected cell into view, centered if it fits.
						if (cell.getHeight() > viewHeight) {
							if (!isInViewport(cell)) {
								scrollOffset = cell.getY();
							}
						} else if (cell.getY() < viewTop || cell.getY() + cell.getHeight() > viewBottom) {
							// A selected cell that fits is centered: view 300, a cell 100 high at
							// y 1000 gives offset 900.
							scrollOffset = Math.max(0, localHeight - (viewHeight - cell.getHeight()) / 2);
						}
					}
					
					anchorCell = cell;
				} else if (gridMode) {
					final int cols = Platform.getInstance().getWidth() / cellWidth;
					
					if (ctr % cols == 0) {
						localHeight += cellHeight;
					}
					
					if (defaultSelectionIndex == -1 && localHeight > scrollOffset) {
						final ScheduledAction cell = obtainCell(item, ctr);
						placeInGrid(cell, ctr);
						
						anchorCell = cell;
					}
				} else {
					final int rowHeight = binder.createComponent(item, itemIndex, false).getHeight();
					localHeight += rowHeight;
					
					if (defaultSelectionIndex == -1) {
						final boolean startsHere;
						
						if ((!forward) && scrollOffset == 0) {
							// Reversed lists start at their end, at the top of the last row if it is taller than the view.
							startsHere = itemIndex == 0;
							
							if (startsHere) {
								// With 1000 pixels of content and a view 300 high the offset
								// becomes 700; a last row taller than the view shows its top.
								scrollOffset = Math.max(localHeight - Math.max(getHeight(), rowHeight), 0);
							}
						} else {
							startsHere = localHeight > scrollOffset;
						}
						
						if (startsHere) {
							final ScheduledAction cell = obtainCell(item, ctr);
							cell.setX(0);
							cell.setY(localHeight - cell.getHeight());
							
							anchorCell = cell;
						}
					}
				}
			}
			
			if (anchorCell == null) {
				return;
			}
			addChild(anchorCell);
			
			final Container container;
			if (defaultSelectionIndex > -1 && (container = getContainer()) != null) {
				final Widget focused = container.getFocused();
				
				if (focused == null) {
					container.setFocused(anchorCell, false);
					anchorCell.setFocus(true);
				} else if (containsDescendant(focused)) {
					focused.setFocus(true);
				}
			}
			
			// Same order as after a removal: fill below, fit the offset to the end, then fill
			// above.
			fillAfter(anchorCell, scrollOffset);
			adjustOffsetToEnd();
			
			fillBefore(scrollOffset);
		}
	}
	
	private void placeInGrid(final ScheduledAction cell, final int cnt) {
		final int cols = Platform.getInstance().getWidth() / cellWidth;
		// With 3 columns of 80 by 60, position 7 goes to x 80, y 120.
		final int x = cnt % cols * cellWidth;
		final int y = cnt / cols * cellHeight;
		
		cell.setX(x);
		cell.setY(y);
	}
	
	/**
	 * Takes a cell from the pool or creates a new one.
	 * 
	 * @param data The item shown by the cell
	 * @param gridPos The position of the cell in the list
	 * @return The ScheduledAction wrapper object
	 */
	private ScheduledAction obtainCell(final Object data, final int gridPos) {
		ScheduledAction ret;
		
		// Reused cells get the new item and position before they are measured.
		if (!recycled.isEmpty()) {
			ret = (ScheduledAction)recycled.firstElement();
			recycled.removeElement(ret);
			
			ret.target = data;
			ret.index = gridPos;
		} else {
			ret = new ScheduledAction(this, data, gridPos);
		}
		
		// Measured again because the item may differ from the one it last showed.
		ret.setPreferredSize(ret.calcPreferredSize());
		
		if (data instanceof Widget) {
			ret.setFocusable(((Widget)data).isSelectable());
		} else {
			ret.setFocusable(true);
		}
		
		return ret;
	}
	
	static boolean isGridMode(final GridListView view) {
		return view.gridMode;
	}
	
	static int getCellWidth(final GridListView view) {
		return view.cellWidth;
	}
	
	static int getCellHeight(final GridListView view) {
		return view.cellHeight;
	}
	
	static ItemList getModel(final GridListView view) {
		return view.model;
	}
	
	static ComponentFactory getBinder(final GridListView view) {
		return view.binder;
	}
	
	static boolean isForward(final GridListView view) {
		return view.forward;
	}
	
	static SelectionModel getAdapter(final GridListView view) {
		return view.adapter;
	}
}
