/*
 * Question rule for the online preview: it accepts no page-break scope, is not the default and
 * reports the online channel.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

class OnlinePreviewSettings extends QuestionnaireRule
{
	OnlinePreviewSettings(OnlinePreviewPdf onlinePreviewPdf, boolean hasTutorialRooms)
	{
		super(hasTutorialRooms);
	}

	@Override
	public boolean acceptsType(PageBreakScope question)
	{
		return false;
	}

	@Override
	public boolean isDefault()
	{
		return false;
	}

	@Override
	@Nullable
	protected QuestionnaireChannel getMode()
	{
		return QuestionnaireChannel.ONLINE;
	}
}
