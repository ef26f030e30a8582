/*
 * A parameter-settings dialog fixed to DetailLevel.SIMPLE_ONLY_INSPECTOR and shown without a
 * header, since createHeader returns null; the short constructor passes no title, subtitle or
 * settings.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dialog;
import java.util.Collection;

import javax.swing.JComponent;

public class ContentDialog extends ParamSettingsView
{
	public ContentDialog(Dialog dialog, Evaluation evaluation, ParamGroup2... paramGroups)
	{
		this(dialog, evaluation, null, null, null, paramGroups);
	}

	public ContentDialog(Dialog dialog, Evaluation evaluation, String title, String subTitle, Collection<Setting2> settings, ParamGroup2... paramGroups)
	{
		super(dialog, evaluation, title, subTitle, settings, DetailLevel.SIMPLE_ONLY_INSPECTOR, paramGroups);
	}

	@Override
	protected JComponent createHeader(Color headerColor)
	{
		return null;
	}
}
