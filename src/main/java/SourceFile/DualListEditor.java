/*
 * A two-table selection editor over a map from keys to lists of values. The left table shows the
 * map's keys and the right table shows every value from all the lists; the user marks keys or
 * values as selected. Selecting or deselecting a key adds or removes all of its mapped values at
 * once, and up and down buttons reorder the right table. The listener classes work directly on the
 * shared keys, values, selectedKeys and selectedValues collections and repaint the tables
 * afterwards.
 */
package SourceFile;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class DualListEditor<L, R> {

    /**
     * The values currently chosen; because this is a set, a value mapped under two keys is stored
     * once and is removed by deselecting either key.
     */
    Set<R> selectedValues = new HashSet<R>();
    Set<L> selectedKeys = new HashSet<L>();

    /**
     * Row order of the left and right tables. values is the concatenation of every mapped list, so
     * a value present under several keys appears several times.
     */
    protected List<L> keys;
    protected List<R> values;

    /**
     * Holds which values belong to which key; selectKey and deselectKey look keys up here.
     */
    Map<L,List<R>> map;

    String leftTitle;
    String rightTitle;
    private MigPanel panel;
    private JLabel emptyLabel;
    ValueTableModel valueModel;
    private MigPanel contentPanel;
    private boolean empty;

    public DualListEditor( String leftTitle, String rightTitle, Map<L,List<R>> map ) {
        this.leftTitle = leftTitle;
        this.rightTitle = rightTitle;

        keys = new ArrayList<L>();
        values = new ArrayList<R>();

        // A null map becomes an empty map and leaves both lists empty; a given map is used as it
        // is, not copied.
        if ( map == null ) {
            this.map = new HashMap<L, List<R>>();
        }
        else {
            this.map = map;
            keys.addAll(this.map.keySet());

            for ( List<R> rs : this.map.values() ) {
                values.addAll(rs);
            }
        }
    }

    /**
     * Replaces the data and rebuilds both lists. The map must not be null here, unlike in the
     * constructor. The selection sets are left untouched, so values selected earlier stay selected
     * if they appear again.
     */
    public void setData( Map<L,List<R>> map ) {
        this.map = map;
        keys = new ArrayList<L>();
        keys.addAll(this.map.keySet());
        values = new ArrayList<R>();

        for ( List<R> rs : this.map.values() ) {
            values.addAll(rs);
        }

        // Visibility is switched only after createComponent has built the panel; before that,
        // createComponent sets it itself.
        if ( panel != null ) {
            emptyLabel.setVisible( values.isEmpty() );
            empty = values.isEmpty();
            contentPanel.setVisible( !values.isEmpty() );
        }
    }

    public String getEmptyText() {
        return "Keine Daten gefunden";
    }

    /**
     * Builds the UI lazily and only once; later calls return the same panel. Buttons are placed in
     * pairs within rows of four cells, with empty growing labels on both sides centring each pair.
     */
    public Component createComponent() {
        if ( panel == null ) {
            JTable keyTable = new JTable( new KeyTableModel(this));
            JScrollPane leftScroll = ComponentFactory.createScrollPane((Component) keyTable);

            valueModel = new ValueTableModel(this);
            TooltipTable rightTable = new TooltipTable(this, valueModel );
            JScrollPane rightScroll = ComponentFactory.createScrollPane((Component) rightTable);

            JButton upButton = ComponentFactory.createButton( "", new ImageIcon( ImageLoader.loadImageSized("tb_up", SwingHelpers.TINY_ICON_SIZE)));
            upButton.addActionListener( new MoveUpListener( this, rightTable));

            JButton downButton = ComponentFactory.createButton( "", new ImageIcon( ImageLoader.loadImageSized("tb_down", SwingHelpers.TINY_ICON_SIZE)));
            downButton.addActionListener( new MoveDownListener( this, rightTable ));

            JButton selectAllRightButton = ComponentFactory.createButton("Alle wählen");
            selectAllRightButton.addActionListener( new SelectAllValuesListener( this, rightTable ));

            JButton deselectAllRightButton = ComponentFactory.createButton("Alle abwählen");
            deselectAllRightButton.addActionListener( new DeselectAllValuesListener( this, rightTable ));

            JButton selectRightButton = ComponentFactory.createButton("Markierte wählen");
            selectRightButton.addActionListener( new SelectMarkedValuesListener( this, rightTable ));

            JButton deselectRightButton = ComponentFactory.createButton("Markierte abwählen");
            deselectRightButton.addActionListener( new DeselectMarkedValuesListener( this, rightTable ));

            JButton selectAllLeftButton = ComponentFactory.createButton("Alle wählen");
            selectAllLeftButton.addActionListener( new SelectAllKeysListener( this, keyTable, rightTable ));

            JButton dSelectAllLeftButton = ComponentFactory.createButton("Alle abwählen");
            dSelectAllLeftButton.addActionListener( new SelectAllListener2( this, keyTable, rightTable ));

            JButton selectLeftButton = ComponentFactory.createButton("Markierte wählen");
            selectLeftButton.addActionListener( new DeselectSelectedListener( this, keyTable, rightTable ));

            JButton dSelectLeftButton = ComponentFactory.createButton("Markierte abwählen");
            dSelectLeftButton.addActionListener( new SelectSelectedListener( this, keyTable, rightTable ));

            contentPanel = new MigPanel( new LC().fill().insetsAll("0"));
            contentPanel.setBorder( ComponentFactory.createEmptyBorder());
            contentPanel.add( ComponentFactory.createLabel3( HtmlUtils.wrapBold( "Nach " + leftTitle )), new CC().gapRight("unrel").alignX("center"));
            contentPanel.add( ComponentFactory.createLabel3( HtmlUtils.wrapBold( "Nach " + rightTitle )), new CC().alignX("center").wrap());

            contentPanel.add(ComponentFactory.createLabel(), new CC().growX().pushX().split(4));
            contentPanel.add( selectAllLeftButton );
            contentPanel.add( dSelectAllLeftButton );
            contentPanel.add(ComponentFactory.createLabel(), new CC().growX().pushX() );

            contentPanel.add(ComponentFactory.createLabel(), new CC().growX().pushX().split(4));
            contentPanel.add( selectAllRightButton );
            contentPanel.add( deselectAllRightButton );
            contentPanel.add(ComponentFactory.createLabel(), new CC().growX().pushX().wrap() );

            contentPanel.add(ComponentFactory.createLabel(), new CC().growX().pushX().split(4));
            contentPanel.add( selectLeftButton );
            contentPanel.add( dSelectLeftButton );
            contentPanel.add(ComponentFactory.createLabel(), new CC().growX().pushX() );

            contentPanel.add(ComponentFactory.createLabel(), new CC().growX().pushX().split(4));
            contentPanel.add( selectRightButton );
            contentPanel.add( deselectRightButton );
            contentPanel.add(ComponentFactory.createLabel(), new CC().growX().pushX().wrap() );

            // Both tables span two rows so the up and down buttons stack in the third column
            // beside the right table. The right table's grow weight of 2 is four times the left
            // table's 0.5.
            contentPanel.add(leftScroll,   new CC().spanY(2).gapRight("unrel").growX(0.5f).growY().pushY() );
            contentPanel.add(rightScroll,  new CC().spanY(2).growX(2f).growY().pushY() );

            contentPanel.add(upButton,     new CC().alignY("bottom").pushY().wrap() );
            contentPanel.add(downButton,   new CC().alignY("top").pushY() );

            emptyLabel = ComponentFactory.createLabel2(getEmptyText());

            // hideMode 3 makes invisible components take no space, so only the content panel or
            // only the empty label fills the panel.
            panel = new MigPanel(new LC().fill().hideMode(3));
            panel.add(contentPanel, new CC().grow().push());
            panel.add(emptyLabel,   new CC().grow().push());

            if ( values != null ) {
                emptyLabel.setVisible( values.isEmpty() );
                empty = values.isEmpty();
                contentPanel.setVisible( !values.isEmpty() );
            }

        }

        return panel;
    }

    /**
     * Re-marks the given values by looking up their current index in values, so the same items
     * stay marked after a move. indexOf returns the first occurrence, so for a duplicated value
     * the first copy is marked.
     */
    void selectRows(R[] selectedItems, JTable table) {
        table.clearSelection();

        for ( R selectedItem : selectedItems) {
            int index = values.indexOf(selectedItem);
            table.getSelectionModel().addSelectionInterval(index, index);
        }
    }

    /**
     * Maps table rows to values by index. The array's runtime type is Object[], which is how the
     * listeners store it.
     */
    R[] getRightValues(int[] items) {
        R[] selectedItems = (R[]) new Object[items.length];
        int i = 0;
        for ( int item : items ) {
            selectedItems[i++] = values.get(item);
        }
        return selectedItems;
    }

    /**
     * Same mapping as getRightValues, but for the key list and the left table's rows.
     */
    L[] getLeftKeys( int[] rows ) {
        L[] items = (L[]) new Object[rows.length];
        int i = 0;
        for ( int row : rows ) {
            items[i++] = keys.get(row);
        }
        return items;
    }

    /**
     * Adds the key and all of its mapped values. The key must be present in the map, since addAll
     * rejects the null that get returns for a missing key.
     */
    void selectKey(L key) {
        selectedKeys.add(key);

        List<R> srightvalues = map.get(key);
        selectedValues.addAll(srightvalues);
    }


    /**
     * Removes the key and every one of its mapped values, even values that another selected key
     * also maps.
     */
    void deselectKey(L key) {
        selectedKeys.remove(key);

        List<R> srightvalues = map.get(key);
        selectedValues.removeAll(srightvalues);
    }

    /**
     * Returns a new list of the values not in the selected set, in table order; removeAll drops
     * every duplicate copy of a selected value.
     */
    public List<R> getUnselectedValues() {
        List<R> unselectedValues = new LinkedList<R>();
        unselectedValues.addAll(values);
        unselectedValues.removeAll(selectedValues);

        return unselectedValues;
    }

    /**
     * A hook for subclasses. TooltipTable calls it for each right-table cell it renders, and the
     * default returns an empty tooltip.
     */
    protected String getToolTip(TableCellRenderer cellRenderer, int row, int column) {
        return "";
    }

    protected Formatter getLeftFormatter() {
        return Formatter.DEFAULT_FORMATTER;
    }

    protected Formatter getRightFormatter() {
        return Formatter.DEFAULT_FORMATTER;
    }
}
