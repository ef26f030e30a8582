/*
 * Shows a labelled combo box of enum values and keeps the selection in step with a stored enum
 * setting. The combo ends its row, so the next component added to the panel starts a new line.
 */
package SourceFile;

import de.talvano.zensus.gui.Main;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

@SuppressWarnings("serial")
class EnumSetting<T extends Enum<T> & DbEnum> extends Setting
{
	private AutoSizeComboBox combo;
	private EnumSetting2<T> setting;
	private String label;
	public EnumSetting(String label, EnumSetting2<T> setting, T[] values) {
		this.combo = new AutoSizeComboBox(values);
		this.setting = setting;
		this.label = label;
	}
	@Override
	public void addTo(JPanel controlPanel)
	{
		controlPanel.add(GuiFactory.createLabel2(label));
		controlPanel.add(combo, new CC().wrap());
	}

	@Override
	public void load()
	{
		combo.setSelectedItem(setting.getEnum(Application.getDatabase()));
	}

	@Override
	public void save()
	{
		T value = getSelectedValue();

		// Writes the value and marks the document modified only when the choice differs from the
		// stored value, so saving an unchanged dialog leaves the document unmodified.
		if (!setting.getEnum(Application.getDatabase()).equals(value))
		{
			setting.setEnum(Application.getDatabase(), value);
			Main.markDocumentModified();
		}
	}

	public T getSelectedValue()
	{
		return (T) combo.getSelectedItem();
	}

	@Override
	public void setEnabledState(boolean vb)
	{
		combo.setEnabled(vb);
	}

	@Override
	public Object getValue()
	{
		return getSelectedValue();
	}
}
