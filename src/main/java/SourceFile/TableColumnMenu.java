/*
 * Builds a popup menu for choosing table columns. The menu starts with optional save, export and
 * extra items. After a separator comes one checkbox per offered column, and items beyond every 25
 * go into nested "weitere Spalten…" submenus. Because this object is an ActionListener, it can be
 * attached to a button, and the menu opens at the button's origin. Subclasses supply
 * createColumns. Registered ColumnSelectionListeners are told of changes only through
 * notifyColumnSelectionChanged.
 */
package SourceFile;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

/**
 * Ein Auswahl-Menü für die Spalten einer Tabelle. Das Menü enthält alle verfügbaren
 * Spalten zum Auswählen, was angezeigt werden soll.
 */
public abstract class TableColumnMenu<T> implements ActionListener {

	private static final Logger LOGGER = Logger.getLogger( TableColumnMenu.class.getName() );
	/** Name der Tabelle */
	protected String tableName;
	/** Menu mit den Spaltenauswahlelementen */
	private JPopupMenu popupMenu;
	/** Aktuelles TableModel */
	protected ColumnTableModel<T> tableModel;
	/** Das Aktuelle Spaltenmodel */
	protected TableColumnModel columnModel;
	/** Diese Menu items werden nach den Standardeinträgen ins Menü gehängt */
	private List<JMenuItem> extraItems;
	private boolean exportable;
	private boolean saveSelectionHidden;
	private ArrayList<ColumnSelectionListener> listeners = new ArrayList<>();

	private boolean hasItems;

	/**
	 * Erstelle ein neues Auswahlmenü für Spalten aus dem Tablemodel.
	 *
	 * @param tableName Name der Tabelle.
	 */
	protected TableColumnMenu( String tableName, ColumnTableModel<T> tableModel, TableColumnModel columnModel,
	                           boolean exportable, boolean saveSelectionHidden, List<JMenuItem> extraItems ) {
		this.tableModel = tableModel;
		this.columnModel = columnModel;
		this.tableName = tableName;
		this.extraItems = extraItems;
		if ( exportable ) {
			// Der Tabellenname wird als Schlüssel für die Dateiablage benutzt und darf nicht zu lang sein.
			if ( tableName.length() > 72 ) {
				LOGGER.log( Level.SEVERE, "Table name too long for file locator user pref key: " + tableName );
				if ( SwingHelpers.getSuppressDialogs() ) {
					SwingHelpers.showErrorMessage( "Table name too long for file locator user pref key: " + tableName );
				}
			}
		}

		this.exportable = exportable;
		this.saveSelectionHidden = saveSelectionHidden;
		this.popupMenu = new JPopupMenu( Messages.getString( "generic.mt.select.columns" ) );
		// The menu is built once here from the current model. Call rebuildMenu again after the
		// columns change.
		rebuildMenu( );
	}

	protected abstract TableExportDialog createColumns();

	/**
	 * Clears and refills the same popup, so repeated calls do not duplicate entries. It is
	 * synchronized so two rebuilds cannot interleave their adds.
	 */
	public synchronized void rebuildMenu() {
		boolean firstVisibleColumn = true;
		boolean[] visibleColumns;
		int visibleCount = 0;
		int visibleWithoutExisting = 0;     // Anzahl der bereits eingefügten Spalten
		JMenu newColumnContainer = null;
		TableColumn2[] tableColumns;
		JCheckBoxMenuItem ComboMenuItem;

		this.popupMenu.removeAll( );
		// Tracks whether anything was added, for hasMenuItems and for deciding whether a separator
		// is needed.
		hasItems = false;

		if ( !this.saveSelectionHidden ) {
			JMenuItem menu = new JMenuItem( Messages.getString( "generic.mi.save.column.selection" ) );
			menu.addActionListener( new ProxyActionListener( this ) );
			this.popupMenu.add( menu );
			hasItems = true;
		}

		if ( this.exportable ) {
			JMenuItem menuExportTable = new JMenuItem( Messages.getString( "generic.mi.export.table" ) );
			menuExportTable.addActionListener( new RunActionListener( this ) );
			this.popupMenu.add( menuExportTable );
			hasItems = true;
		}

		if(this.extraItems != null ) {
			for ( JMenuItem item : this.extraItems ) {
				this.popupMenu.add( item );
				hasItems = true;
			}
		}

		tableColumns = tableModel.getColumns( );
		visibleColumns = tableModel.getColumnVisibility( );

		for ( TableColumn2 column : tableColumns ) {
			if ( column.isVisible( ) )
				visibleCount++;
		}
		// Holds the offered count minus one, so a submenu is opened only if at least two more
		// columns follow. With 26 columns, all 26 stay in the main menu. With 27 columns, 25 stay
		// in the main menu and 2 go into a submenu.
		visibleCount--;
		for ( int i = 0; i < tableColumns.length; i++ ) {
			TableColumn2 toCheck = tableColumns[i];

			// Only columns whose isVisible is true appear in the menu. Whether each one is checked
			// comes from the separate visibility array.
			if ( toCheck.isVisible( ) ) {
				if ( firstVisibleColumn ) {
					// The separator goes only before the first column item, and only when items
					// were added above it.
					if ( hasItems )
						this.popupMenu.add( new JSeparator( SwingConstants.HORIZONTAL ) );
					firstVisibleColumn = false;
				}

				ComboMenuItem = new JCheckBoxMenuItem( toCheck.getName3( ) );
				// The visibility array is indexed in parallel with getColumns, so both must have
				// the same length and order.
				ComboMenuItem.setSelected( visibleColumns[i] );
				ComboMenuItem.addActionListener( new ColumnToggleListener2( this, toCheck, ComboMenuItem ) );

				hasItems = true;

				// Each item goes into the most recently created submenu, so later columns sink
				// deeper into the chain.
				if ( newColumnContainer == null ) {
					this.popupMenu.add( ComboMenuItem );
				}
				else {
					newColumnContainer.add( ComboMenuItem );
				}

				visibleWithoutExisting++;

				// Counts only the offered columns. For example, with 60 columns, 25 are at the
				// top, 25 are in the first submenu, and 10 are in a second submenu nested inside
				// the first.
				if ( visibleWithoutExisting % 25 == 0 && visibleWithoutExisting < visibleCount ) {
					JMenu newMenu = new JMenu( "weitere Spalten…" );
					newMenu.setFont( newMenu.getFont( ).deriveFont( Font.ITALIC ) );

					if ( newColumnContainer == null ) {
						this.popupMenu.add( newMenu );
					}
					else {
						newColumnContainer.add( newMenu );
					}

					// Each new submenu is nested inside the previous one, not beside it.
					newColumnContainer = newMenu;
				}
			}
		}
	}

	/**
	 * @return true, wenn das Menü Einträge enthält.
	 */
	public boolean hasMenuItems() {
		return hasItems;
	}

	protected void notifyColumnSelectionChanged() {
		for ( ColumnSelectionListener listener : this.listeners ) {
			// Listeners are called in the order they were added; there is no way to remove them.
			listener.columSelectionChanged();
		}
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		// The event source must be a Component. The menu opens at its top-left corner.
		this.showMenu((Component)e.getSource(), 0 , 0);
	}

	public void showMenu(Component source, int x , int y) {
		this.popupMenu.show(source, x , y);
	}

	public void addListener( ColumnSelectionListener l ) {
		this.listeners.add( l );
	}
}
