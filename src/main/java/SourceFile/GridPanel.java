/*
 * Places added components in a GridBagLayout, filling one to four columns from left to right and
 * starting again at column 0 after the last one. The constructor copies the integer weights into
 * doubles and sets up one shared GridBagConstraints with horizontal fill, padding and 3-pixel
 * insets. Each add call sets that shared object's column, weight and anchor before handing the
 * component to the layout.
 */
package SourceFile;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel placing added components in a grid of one to four weighted columns.
 */
public class GridPanel extends JPanel {


    private static final Insets defaultInsets=new Insets(3, 3, 3, 3);
    private int columnCount;
    private double[] columnWeights;
    /**
     * This array has four entries, which is why the constructor accepts at most four columns; each
     * column is left-aligned.
     */
    private int[] columnAnchors={GridBagConstraints.WEST, GridBagConstraints.WEST, GridBagConstraints.WEST, GridBagConstraints.WEST};
    private boolean fillLastColumn;

    private GridBagConstraints constraints;
    /**
     * Holds the column the next added component goes into, always from 0 to columnCount - 1.
     */
    private int nextColumn;

    public GridPanel(int[] columnWeights) {
        if (columnWeights.length<1 || columnWeights.length>4) {
            throw new UnsupportedOperationException();
        }
        columnCount =columnWeights.length;
        setLayout(new GridBagLayout());
        constraints=new GridBagConstraints();
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.ipadx=4;
        constraints.ipady= 2;
        constraints.insets=defaultInsets;
        this.columnWeights=new double[this.columnCount];
        for (int i = 0; i<columnWeights.length; i++) {
            this.columnWeights[i]=columnWeights[i];
        }
        setOpaque(false);
    }

    public GridPanel(int weight1, int weight2) {
        this(new int[] {weight1, weight2});
    }

    @Override
    public Component add(Component c) {
        // GridBagLayout keeps its own copy of the constraints, so changing the shared object for
        // the next cell leaves earlier cells where they were placed.
        constraints.gridx= nextColumn;
        constraints.weightx= columnWeights[nextColumn];
        constraints.anchor= columnAnchors[nextColumn];
        nextColumn++;
        // For example, with three columns the fourth add goes back to column 0.
        if (nextColumn== columnCount) {
            nextColumn=0;
        }
        // When set, the preferred width is cut to 1, so the cell's width comes from the column
        // weight and the horizontal fill instead of the component's own width.
        if (fillLastColumn) {
            Dimension pref=c.getPreferredSize();
            c.setPreferredSize(new Dimension(1, pref.height));
        }
        super.add(c, constraints);
        return c;
    }

    public void addEmptyCell() {
        add(new JLabel());
    }

    public void skipCell() {
        addEmptyCell();
    }
}
