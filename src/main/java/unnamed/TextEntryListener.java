package unnamed;

/**
 * Handles the result of a text box.
 */
final class TextEntryListener

    implements StringResultListener
{
    private final SyncSource owner;

    TextEntryListener(SyncSource source)
    {
        this.owner = source;
    }

    public final void onStringResult(TextEditorBox textBox, String result)
    {
        if(MessageFormatter.isEmpty(result)) {

            return;
        }

        try {

            owner.groupId = new Long(owner.groupId == null ? 1 : owner.groupId.longValue() + 1);

            // request 75 carries the owner's name and the entered text

            MainController.getInstance()
                .network.sendRequest(

                new Long(75),

                new Object[] {

                    new String[] {owner.name, result}
                });
        }

        catch(Throwable throwable) {

            throwable.printStackTrace();
        }
    }
}
