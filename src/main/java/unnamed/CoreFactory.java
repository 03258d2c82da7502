package unnamed;

public final class CoreFactory {
    static {
        new CoreFactory();
    }

    protected CoreFactory() {
    }

    public static BaseCanvas create() {
        return new CanvasHost();
    }
}
