/*
 * Wraps a font combo box that lists the text size options. Each factory method picks one of three
 * setups: the inherit entry is relabelled for its source, or it is removed. Values go in as codes
 * through setValue and come out as options through getValue.
 */
package SourceFile;

import javax.swing.JLabel;

public class InheritSelector
{
	FontComboBox comboBox;

	public static InheritSelector forParentInherit()
	{
		return new InheritSelector("Vom übergeordnetem Element übernehmen");
	}

	public static InheritSelector forPaperInherit()
	{
		return new InheritSelector("Von Papierfragebogen-Einstellungen übernehmen");
	}
	
	public static InheritSelector withoutInherit()
	{
		return new InheritSelector();
	}

	private InheritSelector()
	{
		comboBox = new FontComboBox();
		comboBox.setItemArray(TextSizeOption.values());
		// With no inherit source the INHERIT entry is removed, so it cannot be selected.
		comboBox.removeItem(TextSizeOption.INHERIT);
	}
	
	private InheritSelector(final String inheritLabel)
	{
		comboBox = new FontComboBox();
		comboBox.setItemArray(TextSizeOption.values());
		comboBox.setItemFormatter(t -> {
			if (t == TextSizeOption.INHERIT)
				return inheritLabel;
			
			return t.toString();
		});
	}

	public void setEnabled(boolean b)
	{
		comboBox.setEnabled(b);
	}

	public void setValue(String value)
	{
		comboBox.setSelectedItem(TextSizeOption.fromCode(value));
	}

	public FontComboBox getComboBox()
	{
		return comboBox;
	}

	public JLabel createSizeLabel()
	{
		return ComponentFactory.createLabel3(Messages.getString("questioneditor.boeppelsize"));
	}
	
	public TextSizeOption getValue()
	{
		return (TextSizeOption) comboBox.getSelectedItem();
	}
}
