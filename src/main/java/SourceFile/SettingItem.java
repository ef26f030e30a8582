/*
 * Contract for setting sections: lay out, validate, load, save, label.
 */
package SourceFile;

import javax.swing.JLabel;
import javax.swing.JPanel;

public interface SettingItem 
{
	public void addToPanel(JPanel panel);
	public String validateItem();
	public void load();
	public void save();
	public JLabel getLabel();
}
