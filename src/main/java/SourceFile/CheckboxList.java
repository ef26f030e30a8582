package SourceFile;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Pane that may be used for lists of arbitrary items that can be marked with a checkbox.
 * The text for each item ist generated with a specific {@link Formatter}.
 *
 * @param <T> type of the items
 */
public class CheckboxList<T> {
  /**
   * Items and checkboxes are parallel lists matched by index; checkBoxes may hold more entries
   * than items, and the extra ones are reused later.
   */
  private static final Logger LOG = Logger.getLogger( CheckboxList.class.getName() );

  private static final CC CELL_CONSTRAINTS = new CC().gapX( "0", "0" ).gapY( "0", "0" ).growX().pushX();

  /**
   * Rows alternate between these two colors by index, starting with the first.
   */
  private static final Color[] ROW_COLORS = { new Color( 0xEE, 0xEC, 0xE8 ), Color.WHITE };

  /**
   * Main panel
   */
  private JPanel panel;

  /**
   * List of items
   */
  List<T> items;

  /**
   * List of the corresp. item's checkbox
   */
  List<ListenedCheckBox> checkBoxes;

  private boolean initialized;

  /**
   * Formatter to get the text for an item
   */
  private Formatter formatter;

  /**
   * Button on top to select/unselect all entries
   */
  private JButton toggleButton;

  /**
   * Marks state of toggleButton
   */
  boolean allSelected;

  /**
   * Text of the toggle button while all items are selected
   */
  private String selectAllText;

  /**
   * Text of the toggle button while not all items are selected
   */
  private String deselectAllText;

  /**
   * Uses the default formatter and no toggle button.
   */
  public CheckboxList() {
    this( null, null, null, null );
  }

  public CheckboxList( final Formatter formatter, final JButton toggleButton,
                       final String selectAllText, final String deselectAllText ) {
    super();

    if ( formatter != null ) {
      this.formatter = formatter;
    } else {
      this.formatter = Formatter.DEFAULT;
    }

    this.toggleButton = toggleButton;
    this.selectAllText = selectAllText;
    this.deselectAllText = deselectAllText;

    this.items = new ArrayList<>();
    this.checkBoxes = new ArrayList<>();

    if ( toggleButton != null ) {
      toggleButton.addActionListener( new SelectAllListener( this ) );
    }
  }

  /**
   * Sets the content of the list and marks the items that have to be selected.
   *
   * @param newItems items to show
   * @param selected items to mark as selected
   */
  public void setItems( List<T> newItems, Set<T> selected ) {
    // Existing checkboxes are reused by position and only missing ones are created, so the
    // checkbox list never shrinks.
    items.clear();
    items.addAll( newItems );

    allSelected = true;
    for ( int i = 0; i < items.size(); i++ ) {
      // Membership uses the items' equals and hashCode; a null selected set throws.
      boolean isSelected = selected.contains( items.get( i ) );
      if ( i < checkBoxes.size() ) {
        ListenedCheckBox checkBox = checkBoxes.get( i );
        checkBox.setSelected( isSelected );
      } else {
        ListenedCheckBox checkBox = new ListenedCheckBox( null, isSelected );
        checkBoxes.add( checkBox );
      }
    }
    // Until setItems has run once, getComponent returns an empty panel without building rows.
    this.initialized = true;
    getComponent();
  }

  /**
   * Returns the main panel, rebuilding its rows once items have been set.
   *
   * @return the main panel
   */
  public JComponent getComponent() {
    if ( panel == null ) {
      panel = new MigPanel( new LC().wrapAfter( 1 ), new AC(), new AC().gap( "0" ) );
      panel.setMaximumSize( UiConstants.MAX_SIZE );
      panel.setBackground( Color.WHITE );
    }

    // Rows are rebuilt only for the current item count; surplus checkboxes stay in the list but
    // are not added to the panel.
    if ( initialized ) {
      panel.removeAll();

      updateButtonText();

      for ( int i = 0; i < items.size(); i++ ) {
        // The toggle text comes before the rows, so it also counts surplus checkboxes, hidden ones
        // included.
        ListenedCheckBox checkBox = checkBoxes.get( i );
        checkBox.setBackground( ROW_COLORS[ i % 2 ] );
        String text = formatter.format( items.get( i ) );
        checkBox.setText( text );
        panel.add( checkBox, CELL_CONSTRAINTS );
      }
    }

    return panel;
  }

  /**
   * updates label of toggle button according to state of checkboxes
   */
  void updateButtonText() {
    // Without a toggle button, allSelected is left unchanged here.
    if ( toggleButton == null ) {
      return;
    }
    allSelected = true;
    // A single unselected box makes allSelected false; with no boxes it stays true.
    for ( ListenedCheckBox checkBox : checkBoxes ) {
      if ( !checkBox.isSelected() ) {
        allSelected = false;
        break;
      }
    }

    if ( allSelected ) {
      toggleButton.setText( selectAllText );
    } else {
      toggleButton.setText( deselectAllText );
    }
  }

  public List<T> getSelectedItems() {
    List<T> selected = new ArrayList<>();
    for ( int i = 0; i < items.size(); i++ ) {
      // Only the first items.size() checkboxes are read, so hidden surplus boxes never count.
      if ( checkBoxes.get( i ).isSelected() ) {
        selected.add( items.get( i ) );
      }
    }
    return selected;
  }

  public int getItemCount() {
    return items.size();
  }

  /**
   * Same as {@link #getItemCount()}.
   */
  public int getCount() {
    return getItemCount();
  }

}
