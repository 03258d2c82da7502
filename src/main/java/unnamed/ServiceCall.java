/*
 * Loads a list in pages from the server and merges each page into the selection model. When the
 * loader reaches its threshold, onThreshold sends a request with the subclass's code and a page of
 * chunkSize items starting at getArgumentStart. The reply's listings in params[1] are converted by
 * the subclass, and items already present are skipped. New items go after the last real item when
 * appending, or after the leading marker otherwise.
 */
package unnamed;

import java.util.Vector;

abstract class ServiceCall extends ChunkedLoader {
    protected ServiceCall(String title) {
        super(title);
    }

    protected ServiceCall(String title, boolean flag) {
        super(title,flag);
    }

    protected void onThreshold() {
        try {
            MainController.getInstance().network.sendRequest(new Long(getRequestCode()), buildArguments(),this);
        }
        catch (Exception e) {
            // A failure to send is printed and not rethrown.
            e.printStackTrace();
        }
    }

    protected abstract int getRequestCode();

    protected void applyParams(Object[] params) {
        DataList[] listings = (DataList[])params[1];
        Vector vector = new Vector();
        for (int i = 0; i<listings.length;i++) {
            Object item = convertItem(listings[i]);
            if (!selectionModel.contains(item)) {
                vector.addElement(item);
            }
        }
        if (vector.size() > 0) {
            Object[] payload = Config.toArray(vector);
            if (appending) {
                selectionModel.insert(getTrailingIndex()+1, payload, false);
                // Only appending moves limit forward, by the number of items inserted.
                limit += payload.length;
            }
            else {
                selectionModel.insert((getLeadingCount()), payload, false);
            }
        }
        super.applyParams(params);
    }

    protected abstract Object convertItem(DataList item);

    protected Object[] buildArguments() {
        return ServerRequests.buildPayload(chunkSize, getArgumentStart(),null);
    }
    
    protected int getLeadingCount() {
        int i = 0;
        // The lowWater marker, when present, stays first, so prepended items go after it.
        if (selectionModel.contains(lowWater)) {
            i++;
        }
        return i;
    }

    protected final int getTrailingIndex() {
        int i = selectionModel.size()-1;
        // The highWater marker, when present, stays last, so appended items go before it.
        if (selectionModel.contains(highWater)) {
            i--;
        }
        return i;
    }

    protected final int getArgumentStart() {
        if (appending) {
            return limit;
        }
        else {
            int i;

            // Going backwards, the start is limit minus the shown rows and one page, floored at 0,
            // e.g. 50 - 30 - 10 = 10.
            if ((i = limit - countRows()-chunkSize) < 0) {
                i = 0;
            }
            return i;
        }
    }
}
