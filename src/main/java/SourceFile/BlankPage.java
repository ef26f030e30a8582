/*
 * A view with no content: its content factory and its text and icon hooks return null, and its
 * refresh and reload hooks do nothing, so showing it loads no data.
 */
package SourceFile;

import javax.swing.JComponent;

/**
 * Page without content.
 */
public class BlankPage extends AbstractView {

    private String title;

    @Override
    protected String isShowErrorDialog() {
        return null;
    }

    @Override
    protected JComponent createContent() {
        return null;
    }

    @Override
    public String getFinishError() {
        return title;
    }

    @Override
    public String getTitleKey() {
        return null;
    }

    @Override
    public String getIconName() {
        return null;
    }

    @Override
    public String getAction() {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void reload() {

    }

    /**
     * Only sets the initialized flag, because there is no content to build.
     */
    @Override
    protected synchronized void initView() {
        initialized = true;
    }
}
