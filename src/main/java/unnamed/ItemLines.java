package unnamed;

public final class ItemLines {


    private static final Font2 defaultTranslator = FontManager.getSystemFont(0);

    public final Object[] args;
    private int[] argIds;
    private Font2 translator;
    public int[] colors;
    private boolean hasText;

    public ItemLines(Object[] args) {
        this(args, defaultTranslator, null);
    }

    public ItemLines(Object[] args, Font2 translator) {
        this(args, translator, null);
    }

    public ItemLines(Object[] args, Font2 translator, int[] colors, byte flag) {
        this(args, translator, colors);
    }

    private ItemLines(Object[] args, Font2 translator, int[] colors) {
        this.args = args;
        this.translator = (translator != null) ? translator : defaultTranslator;
        this.colors = colors;
        argIds = resolveIds(args, this.translator);
        hasText = detectText(args);
    }

    private static int[] resolveIds(Object[] args, Font2 translator) {
        int[] result = new int[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg;
            if ((arg = args[i]) != null) {
                if (arg.getClass() == String.class)
                    result[i] = translator.stringWidth((String) arg);
                else result[i] = ((Image2) arg).getWidth();
            }
        }
        return result;
    }

    private static boolean detectText(Object[] layout) {
        for (int i = 0; i < layout.length; i++) {
            Object item;
            if ((item = layout[i]) != null) {
                if (item.getClass() == String.class) {
                    String text;
                    if ((text = ((String) item).trim()).length() > 0) {
                        if (!(Character.isDigit(text.charAt(0))))
                            return MessageFormatter.isSupported((String) item);
                    }
                }
            }
        }
        return MainController.ready;
    }

    public final void setTranslator(Font2 translator) {
        if (this.translator != translator) {
            this.translator = translator;
            argIds = null;
        }
    }

    public final Font2 getTranslator() {
        return translator;
    }

    public final int[] getIds() {
        if (argIds == null) argIds = resolveIds(args, translator);
        return argIds;
    }

    public final boolean hasText() {
        return hasText;
    }
}
