/*
 * Titled panel holding a PageNavigator and a combined-view check box, both reporting to the
 * caller's listener. getSelectedPage returns -1 while the check box is selected and the
 * navigator's page otherwise; selecting the box also disables the navigator.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.BorderFactory;

import net.miginfocom.layout.CC;

public class PageSettingsPanel extends ScrollablePanel {
    private static final Logger logger = Logger.getLogger(PageSettingsPanel.class.getName());
    PageNavigator navigator;
    ListenedCheckBox combinedCheckBox;

    public PageSettingsPanel(int pageCount, ValueChangeListener listener) {
        this(pageCount, listener, false);
    }

    public PageSettingsPanel(int pageCount, ValueChangeListener listener, boolean closeable) {
        this.setBorder(BorderFactory.createTitledBorder("Seite"));

        navigator = new PageNavigator(pageCount, listener);
        this.add(navigator, new CC().growX().pushX().wrap());

        combinedCheckBox = ComponentFactory.createOptionBox("Seiten vereint anzeigen", listener);
        combinedCheckBox.addActionListener(new CombinedViewListener(this));

        // Without closeable, the check box is created but never added to the panel.
        if (closeable)
            this.add(combinedCheckBox);
    }

    /**
     * This sets the current page.
     */
    public void setCurrentPage(int page) {
        navigator.setCurrentPage(page);
    }

    public int getSelectedPage() {
        // -1 stands for all pages shown together.
        if (combinedCheckBox.isSelected())
            return -1;
        else
            return navigator.getCurrentPage();
    }

    /**
     * This sets the page count.
     */
    public void setPageCount(int pageNo) {
        navigator.setPageCount(pageNo);
    }
}
