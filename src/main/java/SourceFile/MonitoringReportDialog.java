/*
 * Dialog that builds a signed report URL when shown and offers to open it in the browser or copy
 * it to the clipboard. Both actions read reportUrl, which is null until onShow has run.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

class MonitoringReportDialog
		extends ZensusDialog
{
	String reportUrl;

	@Override public String createTitle()
	{
		return "Überwachungsbericht ansehen";
	}

	@Override public boolean validateInput()
	{
		return true;
	}

	@Override public void onShow()
	{
		Evaluation d = Application.getDatabase();
		// This is the same absolute id that LoadExamStatusTask sends.
		Integer id = Math.abs(ExamSettings.evalId.getValue((TextStore) d));

		String id1 = OnlineServerSettingsPage.getApiKey();
		String id2 = ProctorioSettings.getSettingsString(d);
		// The URL carries the encoded UTF-8 bytes, while the signature below is computed over the
		// raw strings.
		String paramA = ByteEncoder.encode(id1.getBytes(StandardCharsets.UTF_8));
		String paramB = ByteEncoder.encode(id2.getBytes(StandardCharsets.UTF_8));

		long timestamp = Instant.now()
		                                   .toEpochMilli();

		// The same millisecond timestamp goes into both the signature and the URL.
		String digest = TokenParam.signedToken(timestamp, id.toString(), id1, id2);

		reportUrl = PortalUrls.PROCTORIO_REVIEW.build(null, id, paramA, paramB, timestamp, digest);
	}

	@Override public String getOkText()
	{
		return "Schließen";
	}

	@Override
	public boolean hasCancelButton()
	{
		return false;
	}

	@Override public JComponent createContent()
	{
		ScrollablePanel panel = new ScrollablePanel();

		panel.add(new ReportLinkButton(this, "Im Browser öffnen"), new CC().wrap());

		panel.add(GuiFactory.createButton("URL in Zwischenablage kopieren", e -> {
			Clipboard pClipboard = Toolkit.getDefaultToolkit()
			                              .getSystemClipboard();
			// reportUrl is read at click time, so this copies the URL from the latest onShow.
			StringSelection clipString = new StringSelection(reportUrl);
			pClipboard.setContents(clipString, clipString);
		}));

		return panel;
	}
}
