/*
 * Form item wrapping a TextEditorBox: startEditing copies the item's text into the box and shows
 * it full screen.
 */
package unnamed;

public final class TextEditorItem extends BaseItem {

	private final TextEditorBox editor;

	public TextEditorItem(final TextEditorBox editorUi) {
		editor = editorUi;
	}

	public final void startEditing() {
		refreshText();
	}

	protected final void refreshText() {
		editor.setString(getText());
		editor.show();
	}

	public final TextEditorBox getEditor() {
		return editor;
	}
}
