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
				container.removeEventSink((EventSink)widget);
		}
		
		Platform.getInstance().getCanvas().setContent(widget);
		
		// Cells are kept in a small pool for reuse.
		if (widget instanceof ScheduledAction) {
			((ScheduledAction)widget).target = null;
			
			if (recycled.size() < poolLimit)
				recycled.addElement(widget);
		}
		
		widget.setPreferredSize((Point)null);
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
	
	public static Object isNestedIn(final Widget w) {
		if (w instanceof ScheduledAction) {
			return ((ScheduledAction)w).target;
		} else {
			return null;
		}
	}

	/** Same as isNestedIn: the item shown by the cell. */
	public static Object getParentOf(final Widget w) {
		return isNestedIn(w);
	}

	/** The number of items in the list. */
	public final int size() {
		return adapter.size();
	}

	/** The list position of the first cell in the viewport (0 if there is none). */
	public final int getLoadedCount() {
		for (int ctr = 0; ctr < getChildCount(); ctr++) {
			final ScheduledAction cell = (ScheduledAction)getChild(ctr);
			if (removeChildInternal(cell)) {
				return cell.index;
			}
		}
		return 0;
	}

	/** The number of cells in the viewport. */
	public final int getSkippedCount() {
		int count = 0;
		for (int ctr = 0; ctr < getChildCount(); ctr++) {
			if (removeChildInternal(getChild(ctr))) {
				count++;
			}
		}
		return count;
	}

	/** The list items as the view holds them; its threshold is their number. */
	public final SelectionModel getConfig() {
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
	
	public final ItemList activateSubtree() {
		return model;
	}
	
	public final void focusFirstChild(final boolean state) {
		forward = state;
	}

	/** Same as focusFirstChild(state): false lists the model from its end. */
	public final void setWrapAround(final boolean state) {
		focusFirstChild(state);
	}

	/** True when the screen point (x, y) lies inside the view. */
	public final boolean containsCell(final int x, final int y) {
		return containsPoint(x, y);
	}

	/** The cell (or the view itself) under the screen point (x, y). */
	public final Widget cellAt(final int x, final int y) {
		return findComponentAt(x, y);
	}

	/** Same as focusFirstChild: false shows the list from its end (the chat). */
	public final void setBusy(final boolean forward) {
		focusFirstChild(forward);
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
				super.scrollTo(yPos);
				createChildPeers();
				
				notifyListeners();
				return;
			}
			
			if (delta > 0) {
				final ScheduledAction lstTmp;
				if ((lstTmp = (ScheduledAction)children.lastElement()) != null)
					fillAfter(lstTmp, yPos);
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
		if (getWidth() > 0) {
			return getWidth() - Application.getInstance().getPainter().getScrollbarWidth();
		}
		return Platform.getInstance().getWidth();
	}
	
	public final void paint(final Widget2 gfx) {
		gfx.translate(getX(), getY());
		
		int cCtr = 0;
		while (cCtr < getChildCount()) {
			final Widget childTmp = getChild(cCtr);
			
			// Only cells within the viewport are painted.
			if (removeChildInternal(childTmp)) {
				childTmp.paint(gfx);
			}
			
			cCtr++;
		}
		
		gfx.translate(-getX(), -getY());
	}
	
	// ProgressListener
	public final void onProgress(final int x, final int y) {}
	
	// ListChangeListener
	public final void onChanged(
		final int changeType,
		final int index,
		final Object element) {
		
		// Type 2: a single item was replaced
		if (changeType == 2) {
			final int refIndex = forward ? index : (adapter.size() - index - 1);
			for (int ctr = 0; ctr < getChildCount(); ctr++) {
				ScheduledAction cellTmp = (ScheduledAction)getChild(ctr);
				
				if (refIndex == cellTmp.index) {
					cellTmp.target = element;
					// measured again: the cells below move by the change of its height
					final int oldHeight = cellTmp.getHeight();
					cellTmp.setPreferredSize(cellTmp.calcPreferredSize());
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
					refIndex += width;
				}
				
				boolean removedAny = false;
				int scrolledHeight = 0;
				int focusY = 0;
				Widget localFocus = masterFocus;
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
				
				for (int ctr = refIndex; ctr < refIndex + width && ctr < firstIndex; ctr++) {
					final Object tmpObj;
					if (element instanceof Object[]) {
						tmpObj = ((Object[])element)[ctr - refIndex];
					} else {
						tmpObj = element;
					}
					
					final Widget schedTmp = binder.createComponent(tmpObj, forward ? ctr : (adapter.size() - ctr), false);
					scrolledHeight += schedTmp.getHeight();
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
						ctr--;
					} else if (cellTmp.index >= refIndex + width) {
						cellTmp.index -= width;
						if (gridMode) {
							placeInGrid(cellTmp, cellTmp.index);
						} else {
							cellTmp.setY(cellTmp.getY() - scrolledHeight);
						}
					}
				}
				 
				// Keep the focused cell at its place in the viewport.
				if (localFocus != null && needsVerticalScroll() && children.contains(localFocus)) {
					final int scrolledPos = localFocus.getY() - focusY;
					scrollOffset += scrolledPos;
					scrollOffset = Math.max(0, scrollOffset);
				}
				
				ScheduledAction cellTmp = null;
				if (getChildCount() > 0) {
					cellTmp = (ScheduledAction)children.lastElement();
				} else if (adapter.size() > 0) {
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
				
				adjustOffsetToEnd();
				fillBefore(scrollOffset);
				
				// Reclaim the focus if necessary
				int newFocusIndex = 0;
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
						final Widget wTmp = getChild(ctr);
						
						if (wTmp.isSelectable()) {
							focusTmp = wTmp;
							break;
						}
					}
					
					// Then leading children
					if (focusTmp == null) {
						for (int ctr = Math.min(getChildCount() - 1, newFocusIndex - 1); ctr >= 0; ctr--) {
							final Widget wTmp = getChild(ctr);
							
							if (wTmp.isSelectable()) {
								focusTmp = wTmp;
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
						final boolean atEnd = index == 0 && tmp.index == adapter.size() - 2;
						edgeFocused = atEnd && tmp.isFocused();
						
						if (Platform.getInstance().isTouchScreen() && !Platform.isLegacyDevice()
								&& (stickToEnd = atEnd && removeChildInternal(tmp))) {
							// Scroll to end
							scrollOffset = Math.max(getContentSize().getY() - getHeight(), 0);
						}
					}
				}
				
				// Pick a reference cell to keep the scroll position stable.
				if (masterFocus == null && needsVerticalScroll()) {
					if (index == 0) {
						if (getChildCount() > 0) {
							final ScheduledAction cell = (ScheduledAction)children.firstElement();
							
							if (forward && (cell.index > 0 || !removeChildInternal(cell))) {
								masterFocus = cell;
							}
						}
					} else if (index > 0 && getChildCount() > 0) {
						final ScheduledAction cellBuf = (ScheduledAction)children.lastElement();
						
						if (forward ? refIndex < cellBuf.index && scrollOffset > 0 : refIndex <= cellBuf.index) {
							masterFocus = cellBuf;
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
						
						if (cell.index >= refIndex) {
							cell.index += width;
						}
					}
				}
				
				if (entryCtr == -1) {
					// Append directly after the last cell if it is visible
					final ScheduledAction lastScheduled = (ScheduledAction)children.lastElement();
					
					if (refIndex == lastScheduled.index + 1 && lastScheduled.getY() + lastScheduled.getHeight() - scrollOffset <= getHeight()) {
						entryCtr = getChildCount();
						if (!gridMode) {
							scrolledHeight = lastScheduled.getY() + lastScheduled.getHeight();
						}
					}
				}
				
				int ofs = 0;
				 
				// Insert new children for the new elements
				if (entryCtr > -1 || getChildCount() > 0 && ((ScheduledAction)getChild(0)).index > refIndex) {
					for (int ctr = 0; ctr < width; ctr++) {
						final int refIndexForward = refIndex + ctr;
						final int refIndexTrailing = forward ? refIndexForward : (adapter.size() - refIndexForward);
						
						final Object tmpObj;
						if (element instanceof Object[]) {
							tmpObj = ((Object[])element)[forward ? ctr : (width - ctr - 1)];
						} else {
							tmpObj = element;
						}
						
						// Items above the first cell only add their height.
						if (entryCtr == -1) {
							final Widget tmpWidget = binder.createComponent(tmpObj, refIndexTrailing, false);
							ofs += tmpWidget.getHeight();
						} else {
							final ScheduledAction cell = obtainCell(tmpObj, refIndexForward);
							changed = true;
							addChildAt(entryCtr + ctr, cell);
							
							ofs += cell.getHeight();
							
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
				
				int ofs2 = 0;
				if (masterFocus != null && !edgeFocused) {
					ofs2 = masterFocus.getY();
				}
				
				// Move remainders (all cells when the items went above the first one)
				for (int ctr = entryCtr == -1 ? 0 : entryCtr + width; ctr < getChildCount(); ctr++) {
					if (gridMode) {
						final ScheduledAction cell = (ScheduledAction)getChild(ctr);
						placeInGrid(cell, cell.index);
					} else {
						final Widget child = getChild(ctr);
						child.setY(child.getY() + ofs);
					}
				}
				
				// Add the movement of the reference cell to the offset.
				if (masterFocus != null && !edgeFocused && needsVerticalScroll()) {
					ofs2 = masterFocus.getY() - ofs2;
					
					scrollOffset += ofs2;
					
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
					
					if (!forward && getContentSize().getY() > getHeight()) {
						final Widget lastTmp = (Widget)children.lastElement();
						scrollOffset = Math.min(getContentSize().getY() - getHeight(), lastTmp.getY());
					}
					 
					final int elemID = forward ? 0 : getChildCount() - 1;
					
					final ScheduledAction cell;
					if (container2 != null && (cell = (ScheduledAction)getChild(elemID)).isSelectable()) {
						container2.setFocused(cell, false);
						
						ScheduledAction.adjustIndex(cell);
					}
				}
				
				if (stickToEnd && getContentSize().getY() > getHeight()) {
					final Widget lastTmp = (Widget)children.lastElement();
					scrollOffset = Math.min(getContentSize().getY() - getHeight(), lastTmp.getY());
				}
				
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
	
	private void recycleLeading(final int ys) {
		if (getChildCount() == 0) {
			return;
		}
		
		Widget tailer = (Widget)children.lastElement();
		int gcCtr = getChildCount() - 2;
		
		while (gcCtr >= 0 && tailer.getY() + tailer.getHeight() > ys) {
			tailer = getChild(gcCtr);
			gcCtr--;
		}
		
		while (getChild(0).getY() < tailer.getY()) {
			removeChild(getChild(0));
		}
	}
	
	private void recycleTrailing(final int ys) {
		if(getChildCount() == 0) {
			return;
		}
		
		Widget scShort = getChild(0);
		final int maxHeight = ys + getHeight();
		
		int gcCtr = 1;
		while (gcCtr < getChildCount() && scShort.getY() < maxHeight) {
			scShort = getChild(gcCtr);
			gcCtr++;
		}
		
		Widget scBuf;
		while ((scBuf = (Widget)children.lastElement()).getY() > scShort.getY()) {
			removeChild(scBuf);
		}
	}
	
	/**
	 * Tells whether the widget overlaps the viewport.
	 */
	private boolean removeChildInternal(final Widget scBuf) {
		final int ys = scrollOffset;
		final int ys2 = ys + getHeight();
		
		return scBuf.getY() < ys2 && scBuf.getY() + scBuf.getHeight() > ys;
	}
	
	private void adjustOffsetToEnd() {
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
	
	private void fillBefore(final int ys) {
		if (getChildCount() > 0) {
			// Prepend cells until the space above the first cell is filled.
			ScheduledAction cnTmp = (ScheduledAction)children.firstElement();
			
			while (cnTmp.getY() + cnTmp.getHeight() > ys && cnTmp.index > 0) {
				int newIndex = cnTmp.index - 1;
				final int gfxIndex = forward ? newIndex : (adapter.size() - newIndex - 1);
				
				if (gridMode) {
					final int cols = Platform.getInstance().getWidth() / cellWidth;
					
					// Fill the whole row
					do {
						final ScheduledAction cell = obtainCell(adapter.getItem(newIndex), newIndex);
						placeInGrid(cell, newIndex);
						addChildAt(0, cell);
						cnTmp = cell;
						newIndex--;
					} while (newIndex >= 0 && (newIndex + 1) % cols != 0);
				} else {
					final ScheduledAction cell = obtainCell(adapter.getItem(gfxIndex), cnTmp.index - 1);
					cell.setX(0);
					cell.setY(cnTmp.getY() - cell.getHeight());
					addChildAt(0, cell);
					
					cnTmp = cell;
				}
			}
		}
	}
	
	private void fillAfter(ScheduledAction cell, final int ys) {
		final int maxHeight = ys + getHeight();
		
		while (cell.index < adapter.size() - 1 && cell.getY() < maxHeight) {
			ScheduledAction newWid;
			int trailEdge = cell.index + 1;
			final int gfxIndex = forward ? trailEdge : (adapter.size() - trailEdge - 1);
			
			if (gridMode) {
				final int cols = Platform.getInstance().getWidth() / cellWidth;
				
				// Fill the whole row
				do {
					newWid = obtainCell(adapter.getItem(trailEdge), trailEdge);
					placeInGrid(newWid, trailEdge);
					addChild(newWid);
					trailEdge++;
				} while (trailEdge % cols != 0 && trailEdge < adapter.size());
				
				cell = newWid;
			} else {
				newWid = obtainCell(adapter.getItem(gfxIndex), trailEdge);
				newWid.setX(0);
				newWid.setY(cell.getY() + cell.getHeight());
				addChild(newWid);
				
				cell = newWid;
			}
			
			// The content size must be recomputed at the end or beyond the estimate.
			if (trailEdge == adapter.size() - 1 || newWid.getY() + newWid.getHeight() > getContentSize().getY()) {
				needsLayout = true;
			}
		}
	}
	
	/**
	 * Rebuilds the cells for the current scroll position, starting at the
	 * selected item if there is one.
	 */
	final void createChildPeers() {
		removeAllChildren();
		
		if (model != null) {
			int defaultSelectionIndex;
			Container rootTmp;
			
			// Preselect the first selectable item if nothing has the focus.
			if (
				(defaultSelectionIndex = adapter.getSelected()) == -1 &&
				(!Platform.getInstance().isTouchScreen() || Platform.isLegacyDevice()) &&
				(rootTmp = getContainer()) != null &&
				rootTmp.getFocused() == null
			) {
				Object tmp;
				for (int ctr = 0; ctr < adapter.size(); ctr++) {
					tmp = adapter.getItem(ctr);
					
					if (!(tmp instanceof Widget) || ((Widget)tmp).isSelectable()) {
						defaultSelectionIndex = ctr;
						adapter.select(defaultSelectionIndex);
						break;
					}
				}
			}
			
			final int ys0 = scrollOffset;
			final int viewHeight = getHeight();
			final int ys2 = ys0 + viewHeight;
			
			int localHeight = 0;
			ScheduledAction anchorCell = null;
			
			for (int ctr = 0; ctr < adapter.size() && anchorCell == null; ctr++) {
				final int itemIndex = forward ? ctr : (adapter.size() - ctr - 1);
				final Object trkr = adapter.getItem(itemIndex);
				
				if (itemIndex == defaultSelectionIndex) {
					final ScheduledAction ct = obtainCell(trkr, ctr);
					if (gridMode) {
						placeInGrid(ct, ctr);
					} else {
						ct.setX(0);
						ct.setY(localHeight);
						
						// Bring the selected cell into view, centered if it fits.
						if (ct.getHeight() > viewHeight) {
							if (!removeChildInternal(ct)) {
								scrollOffset = ct.getY();
							}
						} else if (ct.getY() < ys0 || ct.getY() + ct.getHeight() > ys2) {
							scrollOffset = Math.max(0, localHeight - (viewHeight - ct.getHeight()) / 2);
						}
					}
					
					anchorCell = ct;
				} else if (gridMode) {
					final int cols = Platform.getInstance().getWidth() / cellWidth;
					
					if (ctr % cols == 0) {
						localHeight += cellHeight;
					}
					
					if (defaultSelectionIndex == -1 && localHeight > scrollOffset) {
						final ScheduledAction ct = obtainCell(trkr, ctr);
						placeInGrid(ct, ctr);
						
						anchorCell = ct;
					}
				} else {
					final int rowHeight = binder.createComponent(trkr, itemIndex, false).getHeight();
					localHeight += rowHeight;
					
					if (defaultSelectionIndex == -1) {
						final boolean suitecCond;
						
						if ((!forward) && scrollOffset == 0) {
							// Reversed lists start at their end, at the top of the last row if it is taller than the view.
							suitecCond = itemIndex == 0;
							
							if (suitecCond) {
								scrollOffset = Math.max(localHeight - Math.max(getHeight(), rowHeight), 0);
							}
						} else {
							suitecCond = localHeight > scrollOffset;
						}
						
						if (suitecCond) {
							final ScheduledAction ct = obtainCell(trkr, ctr);
							ct.setX(0);
							ct.setY(localHeight - ct.getHeight());
							
							anchorCell = ct;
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
				final Widget rw = container.getFocused();
				
				if (rw == null) {
					container.setFocused(anchorCell, false);
					anchorCell.setFocus(true);
				} else if (containsDescendant(rw)) {
					rw.setFocus(true);
				}
			}
			
			fillAfter(anchorCell, scrollOffset);
			adjustOffsetToEnd();
			
			fillBefore(scrollOffset);
		}
	}
	
	private void placeInGrid(final ScheduledAction cell, final int cnt) {
		final int cols = Platform.getInstance().getWidth() / cellWidth;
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
		
		if (!recycled.isEmpty()) {
			ret = (ScheduledAction)recycled.firstElement();
			recycled.removeElement(ret);
			
			ret.target = data;
			ret.index = gridPos;
		} else {
			ret = new ScheduledAction(this, data, gridPos);
		}
		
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
