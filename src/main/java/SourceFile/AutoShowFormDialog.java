/*
 * Form dialog that never opens a window: making it visible submits at once, and its selection
 * check reuses the form's entry hint.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Das ist ein Dialog, der nicht den Dialog anzeigt, sondern auf Basis der Auswahl einen Submit triggert.
 */
public class AutoShowFormDialog<T> extends FormDialog<T>
{
	public AutoShowFormDialog(ExportSpec<T> d)
	{
		super(d);
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Hiding does nothing, and showing never reaches the superclass, so submit runs in place
		// of display.
		if (visible) this.submit();
	}

	@Override
	public @Nullable String check(List<T> selection)
	{
		return super.checkEntries(selection);
	}


}
