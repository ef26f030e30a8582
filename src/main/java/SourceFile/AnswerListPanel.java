/*
 * Describes a Swing panel that lists items and can be refreshed or reset.
 */
package SourceFile;

import java.util.List;

import javax.swing.JComponent;

public interface AnswerListPanel
{
	public JComponent getComponent();
	public <T extends Item<T>> void setItems(List<T> items);
	public void refresh();
	public void reset();
}
