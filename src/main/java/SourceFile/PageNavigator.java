/*
 * Page selection bar with previous and next buttons around a numeric page field and a total label.
 * Field edits and button clicks all pass through a PageClampListener, which clamps the page and
 * updates the buttons before the caller's listener runs. The next button is enabled only below
 * pageCount and the previous button only above page 1.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class PageNavigator extends JPanel {
    private static final Logger logger = Logger.getLogger(PageNavigator.class
            .getName());
    /**
     * Upper bound for the page field, read by the clamp and button listeners.
     */
    int pageCount;
    NumberField pageSpinner;
    private JButton previousButton;
    private JButton nextButton;
    private JLabel totalLabel;

    public PageNavigator(int pageCount, ValueChangeListener listener) {
        this.pageCount = pageCount;

        // Wrapping first means the field and both buttons report through the clamp.
        listener = new PageClampListener(this, listener);
        pageSpinner = new NumberField(3, listener);

        // Starting on page 1 is why the previous button begins disabled.
        pageSpinner.setInt(1);
        pageSpinner.addKeyListener(new PageFieldKeyListener(this));
        previousButton = ComponentFactory.createButton("<");

        nextButton = ComponentFactory.createButton(">");

        previousButton.addActionListener(new PreviousPageListener(this, listener));

        previousButton.setEnabled(false);
        nextButton.addActionListener(new NextPageListener(this, listener));

        // A single page leaves next disabled from the start.
        nextButton.setEnabled(pageCount > 1);

        this.add(previousButton, new CC().growX().pushX().alignX("right"));
        this.add(ComponentFactory.createLabel2("Seite "));
        this.add(pageSpinner);

        totalLabel = ComponentFactory.createLabel2("/" + pageCount);

        this.add(totalLabel);

        this.add(nextButton, new CC().growX().pushX());
    }

    protected void updateButtons() {
        nextButton.setEnabled(pageSpinner.getInt() < pageCount);
        previousButton.setEnabled(pageSpinner.getInt() > 1);
    }

    /**
     * Refreshes the button states directly after setting the field.
     */
    public void setCurrentPage(int pageWanted) {
        pageSpinner.setInt(pageWanted);
        updateButtons();
    }

    public int getCurrentPage() {
        return pageSpinner.getInt();
    }

    /**
     * Disabling turns off both buttons; enabling restores each button only where the current page
     * allows a step.
     */
    @Override
    public void setEnabled(boolean enabled) {
        nextButton.setEnabled(enabled && pageSpinner.getInt() < pageCount);
        previousButton.setEnabled(enabled && pageSpinner.getInt() > 1);
        pageSpinner.setEnabled(enabled);
    }

    /**
     * Re-enables the whole navigator, even one disabled by the combined view.
     */
    public void setPageCount(int newPageCount) {
        pageCount = newPageCount;
        totalLabel.setText("/" + newPageCount);
        setEnabled(true);
    }
}
