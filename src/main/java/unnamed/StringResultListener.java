package unnamed;

/**
 * Callback that receives a {@link String} result, for example text box input.
 */
public interface StringResultListener {
    void onStringResult(TextEditorBox textEditor, String value);
}
