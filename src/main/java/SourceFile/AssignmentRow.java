/*
 * Pairs one mass-change operation with an option box that starts unchecked and marks the operation
 * as active.
 */
package SourceFile;

/**
 * Stellt eine Zeile dar für Mass-Assignment
 */
class AssignmentRow <T>
{
	ListenedCheckBox checkBox;

	MassChangeOperation<T> field;

	AssignmentRow(MassChangeOperation<T> field)
	{
		this.field = field;
		this.checkBox = GuiFactory.createOptionBox(false);
	}
}
