/*
 * Switches one container between section views, keeping the shown view as its first child: a
 * shared grid panel bound to the section's item list, or a shared notice for sections 7 to 9 when
 * no region matches. Each section id has its own ItemList, made once; the shown section's list is
 * registered with the DataManager under keys 18 and 20, plus 19 for section 4, and setSection,
 * refresh and stop add and remove those in pairs. start must run first, since currentView reads
 * the first child. Time on a section is traced from beginTimer and reported with its title by
 * flushRecord.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SectionController {

    /**
     * highlightRows binds sections 1 and 4, accentRows section 3, plainRows the rest;
     * highlightRows' preferred height also sets the grid cell height.
     */
    private static final ItemSlot plainRows = new ItemSlot(1);
    private static final ItemSlot accentRows = new ItemSlot(2);
    private static final ItemSlot highlightRows = new ItemSlot(3);

    private final Tracer tracer = MainController.getInstance().network.getTracer();
    private final Hashtable itemsByState;
    private final WidgetContainer host;
    /**
     * panels[1] serves sections 1 and 4 with fixed cells; panels[0] serves every other section.
     */
    private final GridListView[] panels = new GridListView[2];

    /**
     * One notice widget, shared by all instances, shown in place of a panel for an empty section 7
     * to 9.
     */
    private static final Widget emptyNotice;

    static {
        BaseItem item = DialogHelper.createTextBox(MainController.getInstance().getString(405));
        item.disableInput();
        item.setStyle(ThemeDefaults.indentedBorderlessStyle);
        emptyNotice = item;
    }

    private int currentSection = 7;
    /**
     * Section whose list is registered and shown; -1 before start or the first setSection.
     */
    private int lastSection = -1;
    private ActionHandle pendingRecord;
    private static final String[] sectionTitles = {
            "Messages" + "Preview", "Friends" + "Preview", "Events" + "Preview",
            "Rating" + "Preview", "Meetings" + "Preview", "LiveChat" + "Preview",
            "Advertisement" + "Preview"};

    public SectionController(WidgetContainer host) {
        this.host = host;
        itemsByState = new Hashtable();
        // Section 5 gets no list: setSection always turns it into 7, 8 or 9 first.
        int[] states = new int[]{0, 1, 2, 3, 4, 6, 7, 8, 9};

        for (int i = 0; i < states.length; ++i) {
            ItemList list;
            switch (states[i]) {
                case 0:
                    list = new ItemList(11);
                    break;
                case 1:
                    list = new ItemList(13);
                    list.add(14);
                    list.add(0);
                    list.add(1);
                    break;
                case 2:
                    list = new ItemList(2);
                    list.add(17);
                    break;
                case 3:
                    list = new ItemList(7);
                    break;
                case 4:
                    list = new ItemList(4);
                    list.put(1, 3);
                    list.put(2, 6);
                    list.put(3, 5);
                    break;
                case 6:
                    list = new ItemList(12);
                    break;
                case 7:
                    list = new ItemList(8);
                    break;
                case 8:
                    list = new ItemList(9);
                    break;
                case 9:
                    list = new ItemList(10);
                    break;
                default:
                    // Reached only if states gains an id without a case here.
                    throw new IllegalStateException();
            }

            Integer key = new Integer(states[i]);
            itemsByState.put(key, list);
        }

        panels[0] = new GridListView();
        panels[0].setForward(false);
        panels[1] = new GridListView();
        panels[1].setForward(false);

        // Cell width is half the screen width.
        int cellWidth = Platform.getInstance().getWidth() / 2;
        int cellHeight = highlightRows.getPreferredHeight();

        panels[1].setGridSize(cellWidth, cellHeight);
    }

    public final void setSection(int section) {
        // The outgoing section is reported before lastSection changes, so currentTitle still names
        // it.
        flushRecord();
        // A listed last broadcast code chooses by its room queue (8 gives 7, 9 gives 8, 10 gives
        // 9); otherwise the first of 7, 8, 9 with a matching region wins, else 7. Example: a
        // listed code with queue 9 selects section 8.
        if (section == 5) {
            int chosen;
            selection:
            {
                String code = BroadcastSelector.getLastBroadcastCode();
                if (!MessageFormatter.isEmpty(code) && RegionManager.getInstance().isRegionListed(code)) {
                    switch (RegionManager.getRoomQueue(code)) {
                        case 8:
                            chosen = 7;
                            break selection;
                        case 9:
                            chosen = 8;
                            break selection;
                        case 10:
                            chosen = 9;
                            break selection;
                        default:
                            break;
                    }
                }
                // first of the sections 7..9 that has a matching region, else 7
                int[] candidates = {7, 8, 9};
                chosen = 7;
                for (int i = 0; i < candidates.length; i++) {
                    if (!isSectionEmpty(candidates[i])) {
                        chosen = candidates[i];
                        break;
                    }
                }
            }
            currentSection = chosen;
            section = currentSection;
        } else if (section >= 7) {
            currentSection = section;
        }
        Integer oldKey = new Integer(lastSection);
        Integer newKey = new Integer(section);
        ItemList list = (ItemList) itemsByState.get(oldKey);
        DataManager manager = DataManager.getInstance();
        Widget currentView;
        Widget prepared;
        // Before start, lastSection is -1, so only the new registrations are made and no view is
        // swapped.
        if (lastSection >= 0) {
            currentView = currentView();
            // The grid's model is cleared before the outgoing list's registrations are removed.
            if (currentView.getClass() == GridListView.class) {
                ((GridListView) currentView).setModel(null);
            }
            manager.removeListener(18, list);
            manager.removeListener(20, list);
            if (lastSection == 4) {
                manager.removeListener(19, list);
            }
            int sectionId = section;
            // A section 7 to 9 with a region shows panels[0] with plainRows; without one, the
            // notice.
            if (sectionId >= 7 && isSectionEmpty(sectionId)) {
                prepared = emptyNotice;
            } else {
                GridListView panel;
                if (sectionId == 1 || sectionId == 4) {
                    panel = panels[1];
                } else {
                    panel = panels[0];
                }
                switch (sectionId) {
                    case 1:
                    case 4:
                        panel.setBinder(highlightRows);
                        break;
                    case 3:
                        panel.setBinder(accentRows);
                        break;
                    default:
                        panel.setBinder(plainRows);
                }
                Integer base = new Integer(sectionId);
                // the rows of the section show from their start (the end of a reversed list), not at the last one's scroll
                panel.scrollTo(0);
                panel.setModel((ItemList) itemsByState.get(base));
                prepared = panel;
            }
            // Consecutive sections can share a panel, so replaceChild runs only when the view
            // object changes; layout and repaint happen either way.
            if (currentView != prepared) {
                host.replaceChild(currentView, prepared);
            }
            host.layoutAndRepaint();
        }
        lastSection = section;
        list = (ItemList) itemsByState.get(newKey);
        manager.addListener(18, list);
        manager.addListener(20, list);
        if (section == 4) {
            manager.addListener(19, list);
        }
        beginTimer();
    }

    /**
     * Empty when there are no regions, or when no available region has the room queue the section
     * needs: 8 for section 7, 9 for section 8, 10 for any other id.
     */
    private static boolean isSectionEmpty(int sectionId) {
        if (!RegionManager.getInstance().hasRegions()) {
            return true;
        }
        Vector regions = RegionManager.getInstance().getAvailableRegions();
        int required;
        switch (sectionId) {
            case 7:
                required = 8;
                break;
            case 8:
                required = 9;
                break;
            default:
                required = 10;
                break;
        }
        for (int i = 0; i < regions.size(); i++) {
            int priority = RegionManager.getRoomQueue(((ContactInfo) regions.elementAt(i)).name);
            if (required == priority) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows panels[1] with highlightRows as section 1 but binds no model or registrations; refresh
     * or setSection adds them.
     */
    public final void start() {
        lastSection = 1;
        GridListView view = panels[1];
        view.setBinder(highlightRows);
        host.addChild(view);
    }

    public final void refresh() {
        beginTimer();
        // For sections 7 to 9 the choice is redone, so a region change can move the view to
        // another of them; lower sections get their model and registrations back, undoing stop.
        if (lastSection >= 7) {
            setSection(5);
            return;
        }
        Widget current = currentView();
        if (current.getClass() == GridListView.class) {
            GridListView view = (GridListView) current;
            Integer key = new Integer(lastSection);
            ItemList list = (ItemList) itemsByState.get(key);
            view.setModel(list);
            DataManager.getInstance().addListener(18, list);
            DataManager.getInstance().addListener(20, list);
            if (lastSection == 4) {
                DataManager.getInstance().addListener(19, list);
            }
        }
    }

    /**
     * Undoes refresh: removes the shown list's registrations and clears the grid's model, keeping
     * lastSection so refresh can restore them.
     */
    public final void stop() {
        Integer key = new Integer(lastSection);
        ItemList list = (ItemList) itemsByState.get(key);
        DataManager.getInstance().removeListener(18, list);
        DataManager.getInstance().removeListener(20, list);
        if (lastSection == 4) {
            DataManager.getInstance().removeListener(19, list);
        }
        Widget current = currentView();
        if (current.getClass() == GridListView.class) {
            ((GridListView) current).setModel(null);
        }
    }

    private Widget currentView() {
        return host.getChild(0);
    }

    /**
     * Reports any running visit, then empties every section's list; registrations and the shown
     * view stay.
     */
    public final void reset() {
        flushRecord();
        Enumeration keys = itemsByState.keys();
        while (keys.hasMoreElements()) {
            ItemList list = (ItemList) itemsByState.get(keys.nextElement());
            list.clear();
        }
    }

    private void beginTimer() {
        pendingRecord = tracer.begin(MainController.VISIT_STAT);
    }

    private void flushRecord() {
        // A visit shorter than focus-duration.min, 1000 by default, stays pending until beginTimer
        // replaces it, as does one whose title cannot be read.
        if (pendingRecord != null &&
                pendingRecord.getElapsed() >= Config.getInt("focus-duration.min", 1000)) {
            String title;
            try {
                title = currentTitle();
            } catch (Exception e) {
                title = null;
            }
            if (title != null) {
                tracer.end(pendingRecord, title);
                pendingRecord = null;
            }
        }
    }

    public final String currentTitle() {
        if (lastSection >= 0) {
            // sectionTitles covers ids 0 to 6; ids 7 to 9 all use index 5. Example: lastSection 8
            // gives the title at index 5.
            int idx = lastSection < sectionTitles.length ? lastSection : 5;
            return sectionTitles[idx];
        }
        return null;
    }
}
