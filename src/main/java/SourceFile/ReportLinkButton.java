/*
 * Link button that reads the dialog's current reportUrl whenever its URL is requested.
 */
package SourceFile;

class ReportLinkButton
		extends Button
{
	final MonitoringReportDialog dialog;

	ReportLinkButton(MonitoringReportDialog dialog, String text)
	{
		super(text);
		this.dialog = dialog;
	}

	@Override protected String getUrl()
	{
		return dialog.reportUrl;
	}
}
