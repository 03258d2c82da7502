/*
 * Host that attaches categories, loads media entries by class, and reports key support and a
 * value.
 */
package unnamed;

public interface ViewHost {

    void attach(Category category);

    void load(Class cls, MediaEntry[][] mediaEntries);

    boolean supports(int keyCode);

    Object getValue();
}
