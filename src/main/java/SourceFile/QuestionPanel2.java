/*
 * Base class for content panels. Both constructors share one setup that makes the panel opaque
 * with the "main.content.bg" style colour and stores the owning window. Subclasses must supply a
 * title; the subtitle defaults to empty and a panel is not collapsible unless overridden.
 */
package SourceFile;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public abstract class QuestionPanel2 extends JPanel {

    protected MainWindow2 owner;

    protected QuestionPanel2(MainWindow2 owner, LayoutManager layout) {
        super(layout);
        setup(owner);
    }

    protected QuestionPanel2(MainWindow2 owner) {
        setup(owner);
    }

    private void setup(MainWindow2 owner) {
        setBackground(ChartStyles.colorOf("main.content.bg"));
        setOpaque(true);
        this.owner = owner;
    }

    public abstract String getTitle();

    public String getSubtitle() {
        return "";
    }

    public boolean isCollapsible() {
        return false;
    }

}
