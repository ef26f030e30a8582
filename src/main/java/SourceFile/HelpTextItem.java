package SourceFile;

import javax.swing.AbstractButton;

public abstract class HelpTextItem extends AbstractView {

    private HelpTextPanel helpView;
    protected IconToggleButton2 helpButton;
    protected ViewRegistry owner;

    protected HelpTextItem() {
    }

    protected HelpTextItem(final ViewRegistry owner) {
        this.owner = owner;
    }

    public abstract String[] getLines();

    /**
     * The heading shown on the view's button, see {@link #getFinishError()}.
     */
    public String getHeading() {
        return getFinishError();
    }

    @Override
    public abstract boolean isEnabled();

    @Override
    public void refresh() {
        Application.getActiveView().reload();
        // Passing null builds the panel on first use. Later calls reuse it and only reconfigure
        // it.
        createButtonAction((AbstractButton) null).configure(getFinishError(), getLines(), getToolTipText());
    }

    @Override
    public IconToggleButton2 createButtonAction(final AbstractButton delegate) {
        // Built once. Later delegates are ignored, and a non-null delegate that is not a
        // IconToggleButton2 throws ClassCastException.
        if (helpButton == null) {
            helpButton = new IconToggleButton2(getIconName(), SwingHelpers.TOOLBAR_ICON_SIZE, getFinishError(), getLines(), getAction(), (IconToggleButton2) delegate);
        }
        return helpButton;
    }

    public ActivatableView getView() {
        if (helpView == null) {
            helpView = new HelpTextPanel(this);
        }
        return helpView;
    }
}
