/*
 * Connects tick callbacks to the owning MainMidlet. Messages are ignored, but an error of any code
 * or a timeout destroys the application through MainMidlet.destroyApplication.
 */
package unnamed;

final class CallbackAdapter implements TickListener {
    private final MainMidlet owner;

    CallbackAdapter(final MainMidlet owner) {
        this.owner = owner;
    }

    public final void onMessage(final Long command, final Object[] payload) {
    }

    public final void onError(final long code) {
        MainMidlet.destroyApplication(this.owner);
    }

    public final void onTimeout() {
        MainMidlet.destroyApplication(this.owner);
    }
}
