/*
 * Reacts to the string typed into a text editor box. An empty result is dropped; otherwise the
 * source's groupId counter is advanced and request 75 is sent.
 */
package unnamed;

/**
 * Handles the result of a text box.
 */
final class TextEntryListener

    implements StringResultListener
{
    private final SyncSource device;

    TextEntryListener(SyncSource source)
    {
        this.device = source;
    }

    public final void onStringResult(TextEditorBox textBox, String result)
    {
        if(MessageFormatter.isEmpty(result)) {

            return;
        }

        try {

            // A null groupId starts the counter at 1; otherwise it goes up by one, so 4 becomes 5.
            device.groupId = new Long(device.groupId == null ? 1 : device.groupId.longValue() + 1);

            // request 75 carries the device's name and the entered text

            MainController.getInstance()
                .network.sendRequest(

                new Long(75),

                new Object[] {

                    new String[] {device.name, result}
                });
        }

        catch(Throwable throwable) {

            // Any failure is only printed, and the incremented groupId stays.
            throwable.printStackTrace();
        }
    }
}
