/*
 * Every convenience constructor builds a MigLayout from the given constraints and passes it to the
 * last constructor, so the layout is fixed when the panel is created.
 */
package SourceFile;

import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * A panel laid out by a {@link MigLayout}, built from the layout, row and column constraints.
 */
public class MigPanel extends JPanel {

    public MigPanel() {
        this(new MigLayout());
    }

    public MigPanel(LC layoutConstraints) {
        this(new MigLayout(layoutConstraints));
    }

    public MigPanel(LC layoutConstraints, AC columnConstraints) {
        this(new MigLayout(layoutConstraints, columnConstraints));
    }

    /**
     * Column constraints come before row constraints, in MigLayout's own order.
     */
    public MigPanel(LC layoutConstraints, AC columnConstraints, AC rowConstraints) {
        this(new MigLayout(layoutConstraints, columnConstraints, rowConstraints));
    }

    public MigPanel(MigLayout layout) {
        super(layout);
    }
}
