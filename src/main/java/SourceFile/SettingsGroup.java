/*
 * Holds setting items in one scrollable panel and runs validate, load and save over them in list
 * order. build must be called first; otherwise every public method throws IllegalStateException.
 */
package SourceFile;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

/**
 * One or more setting items grouped in a panel.
 * <p>
 * To use this class, call {@link #build(java.util.List)} and use the other abstracted methods.
 */
public class SettingsGroup
{
	private JPanel panel;
	private List<SettingItem> items;


	protected SettingsGroup()
	{
	}


	protected void build(List<SettingItem> settings)
	{
		items = settings;
		// Three columns per row: the middle column grows and the right column is right-aligned.
		// Hide mode 3 removes hidden components from the layout entirely.
		LC panelLayout = new LC().wrapAfter(3).hideMode(3);
		AC colLayout = new AC().grow(0F).gap("rel").grow(1.0F).gap("rel").grow(0F).align("right");
		panel = new ScrollablePanel(panelLayout, colLayout);
		for (SettingItem item : settings)
		{
			item.addToPanel(panel);
		}
	}


	private void checkInitialized()
	{
		if (items == null)
		{
			throw new IllegalStateException("not initialized yet");
		}
	}


	public JComponent getPanel()
	{
		checkInitialized();
		return panel;
	}


	public String validate()
	{
		checkInitialized();
		for (SettingItem item : items)
		{
			// The first non-null message is returned, so later items are not validated.
			String message = item.validateItem();
			if (message != null)
			{
				return message;
			}
		}

		return null;
	}


	public void load()
	{
		checkInitialized();
		for (SettingItem item : items)
		{
			item.load();
		}
	}


	public void save()
	{
		checkInitialized();
		for (SettingItem item : items)
		{
			item.save();
		}
	}
}
