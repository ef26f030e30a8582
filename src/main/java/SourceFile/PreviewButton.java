package SourceFile;

class PreviewButton extends Button {

    /**
     * The outer class instance.
     */
    private final CssLayoutToggle outer;

    /**
     * Initializes the button with the outer class instance and creates the preview button.
     * @param outer An instance of {@code CssLayoutToggle}
     * @param label The label for the button
     */
    PreviewButton(CssLayoutToggle outer, String label) {
        super(label);
        this.outer = outer;
    }

    @Override
    protected boolean isAvailable() {
        // Each availability check first saves the layout, so the portal page shows it.
        outer.execute();
        return true;
    }

    @Override
    protected String getUrl() {
        // The address of the portal's home page, without language and arguments.
        return PortalUrls.HOME.build(null, new Object[0]);
    }
}
