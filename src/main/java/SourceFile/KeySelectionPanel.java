/*
 * An answer row with a combo box of existing keys; picking one copies it into the row's value. The
 * key list is reloaded at construction and whenever the row's visibility changes, and the combo
 * box exists only after addTo.
 */
package SourceFile;

import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class KeySelectionPanel
		extends AnswerRow
{
	private AutoSizeComboBox keyCombo;

	private boolean refreshing = false;

	public KeySelectionPanel( int rowNumber, int scaleSize, ValueChangeListener context, DataDialog<Course> dialog )
	{
		super( rowNumber, scaleSize, context, dialog );
		reloadKeys();
	}

	@Override
	public void setRowVisible( boolean b )
	{
		super.setRowVisible( b );
		reloadKeys();
	}

	@Override
	public void addTo( JPanel panel )
	{
		super.addTo( panel );
		keyCombo = new AutoSizeComboBox( () -> {
			// While refreshing is false, during a reload, selection changes from clearing and
			// refilling do not overwrite the value; the placeholder entry never does.
			if ( refreshing )
			{
				String selected = keyCombo.getSelectedItem().toString();
				if ( !KEY_HEADER.equals( selected ) )
				{
					setValue( keyCombo.getSelectedItem().toString() );
				}
			}
		});
		panel.add( keyCombo, new CC().skip( 1 ).spanX().wrap() );
	}

	private static final String KEY_HEADER = "aus vorhandenen Schl\u00fcsseln w\u00e4hlen....";

	private void reloadKeys()
	{
		refreshing = false;
		if ( keyCombo != null )
		{
			keyCombo.removeAllItems();
			List<String> categories = ParticipantEditor.getCategories( Application.getDatabase() );
			keyCombo.addItem( KEY_HEADER );
			if ( categories != null )
			{
				categories.sort( ComparatorUtil.DEFAULT_ORDER );
				keyCombo.setItems( categories );
			}
			keyCombo.setSelectedItem( KEY_HEADER );
		}
		refreshing = true;
	}

}
