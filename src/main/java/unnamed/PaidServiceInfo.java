/*
 * Describes a paid service with immutable fields and keeps a static registry of services keyed by
 * string, plus one static "current" string. register and lookup share the same Hashtable.
 * findAtLeast searches that registry by limit. isAvailable compares the numeric price with a
 * threshold read from configuration once, when the class loads (default 1000000).
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PaidServiceInfo {

    public final String kind;
    public final String baseKey;
    public final String priceText;
    public final String title;
    public final int limit;
    public final String detail;
    public final String extra;
    private final static int unavailableCode;
    private final static Hashtable registry;
    /**
     * Stored and returned as given; nothing in this class reads it.
     */
    private static String current;

    static {
        unavailableCode = Config.getInt("paid-service.unavailable-code", 1000000);
        registry = new Hashtable();
    }

    public PaidServiceInfo(final String kind, final String baseKey, final String priceText, final String title, final int limit, final String detail, final String extra) {
        this.kind = kind;
        this.baseKey = baseKey;
        this.priceText = priceText;
        this.title = title;
        this.limit = limit;
        this.detail = detail;
        this.extra = extra;
    }

    public static String getCurrent() {
        return current;
    }

    public static void setCurrent(final String current) {
        PaidServiceInfo.current = current;
    }

    /**
     * Returns the registered service with the smallest limit that is not below minimum. For limits
     * 5, 10 and 20 and minimum 8, the answer is 10. It returns null if the registry is empty or no
     * limit is high enough. With equal limits, the strict comparison keeps whichever the Hashtable
     * enumerates first.
     */
    public static PaidServiceInfo findAtLeast(int minimum) {
        PaidServiceInfo best = null;
        final Enumeration elements = PaidServiceInfo.registry.elements();
        while (elements.hasMoreElements()) {
            final PaidServiceInfo candidate;
            if ((candidate = (PaidServiceInfo) elements.nextElement()).limit >= minimum) {
                if (best == null || best.limit > candidate.limit) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    /**
     * A second registration under the same key replaces the first.
     */
    public static void register(final String key, final PaidServiceInfo service) {
        PaidServiceInfo.registry.put(key, service);
    }

    public static PaidServiceInfo lookup(final String key) {
        return (PaidServiceInfo) PaidServiceInfo.registry.get(key);
    }

    /**
     * priceText must be a decimal integer, otherwise parseInt throws NumberFormatException; a
     * price equal to the threshold still counts as available.
     */
    public final boolean isAvailable() {
        return Integer.parseInt(this.priceText) <= PaidServiceInfo.unavailableCode;
    }
}
