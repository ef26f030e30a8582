/*
 * Assembles the body of an about dialog from top to bottom: icon with highlighted message, release
 * version, licence details or demo text, contact line, an optional audit-log notice and a
 * scrollable list of external libraries. Subclasses supply title, message, icon and contact text
 * through the abstract methods. The dialog is neither scrollable nor cancelable, onShow does
 * nothing and validateInput accepts everything. Double-clicking the version label opens further
 * details through AboutDialogMouseListener.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class AboutDialog extends ZensusDialog
{
	/**
	 * Erzeuge einen neuen Dialog.
	 *
	 */
	protected AboutDialog()
	{
		// createTitle is abstract and is called here, before any subclass field initializers have
		// run, so an implementation must not rely on its own instance fields.
		this.setTitle(createTitle());
	}

	@Override
	public boolean isScrollable()
	{
		return false;
	}

	@Override
	public abstract String createTitle();

	abstract String getContactText();

	/**
	 * Liefert den hervorgehobenen Text neben dem Symbol.
	 *
	 * @return String
	 */
	public abstract String getMessage();

	abstract ImageIcon getIcon();

	@Override
	public boolean isCancelable()
	{
		return false;
	}

	@Override
	public JComponent createContent()
	{
		// With wrapAfter(1) each component starts a new row unless a constraint splits its cell,
		// and the panel is limited to 900 by 600.
		MigPanel ret = new MigPanel(new LC().wrapAfter(1).maxWidth("900").maxHeight("600"));
		ret.setOpaque(false);
		// split(2) keeps the icon and the following message label in one row, separated by an
		// unrelated gap.
		ret.add(new JLabel(this.getIcon()), new CC().split(2).gapRight("unrel"));
		ret.add(GuiFactory.createLabel(getMessage(), UiConstants.TITLE_BOLD_FONT));
		JLabel labVersion = GuiFactory.createLabel(
				Messages.getString("aboutdia.in.version", Initializer.getReleaseVersion()),
				UiConstants.PLAIN_FONT_12);
		labVersion.addMouseListener(new AboutDialogMouseListener(this));
		ret.add(labVersion, new CC().gapBottom("unrel"));

		// Licence rows appear only for an active licence. A full licence shows its type (skipped
		// when there is no display name), the licensee and the expiry, and a demo licence shows
		// the configured demo text instead.
		if (Initializer.isLicenceActive())
		{
			if (!Initializer.isDemoLicence())
			{
				Licence l = Initializer.getLicence();
				String type = Initializer.getLicenceDisplayName(l);
				if (type != null)
				{
					ret.add(GuiFactory.createLabel(Messages.getString("aboutdia.licence.type", type),
							UiConstants.PLAIN_FONT_12), new CC());
				}
				ret.add(GuiFactory.createLabel(Messages.getString("aboutdia.licenced.for", l.getLicensee()),
						UiConstants.PLAIN_FONT_12), new CC());
				ret.add(GuiFactory.createLabel(Messages.getString("aboutdia.valid.until", l.getExpiryText()),
						UiConstants.PLAIN_FONT_12), new CC().gapBottom("unrel"));
			}
			else
			{
				ret.add(GuiFactory.createLabel(Application.getConfig().getDemoText(), UiConstants.BODY_BOLD_FONT),
						new CC().gapBottom("unrel"));
			}
		}

		ret.add(GuiFactory.createLabel(Messages.getString("aboutdia.send.questions.to"),
				UiConstants.PLAIN_FONT_12));
		ret.add(GuiFactory.createLabel(getContactText(), UiConstants.PLAIN_FONT_12), new CC().gapBottom("unrel"));

		if (Initializer.isFeatureAllowed(Feature.AUDIT_LOG))
		{
			JButton more = GuiFactory.createButton("Details");
			ret.add(GuiFactory.createLabel("Aktionenprotokollierung aktiv. ", UiConstants.PLAIN_FONT_12), new CC().split(2));
			ret.add(more);
			// The HTML text is built anew on each click. It lists only the event types AuditLog
			// reports as logged at that moment, followed by the retention period in months read
			// from the current evaluation.
			more.addActionListener(e -> {
				StringBuilder sb = new StringBuilder();
				sb.append("<html>");
				sb.append("Folgende Aktionen werden protokolliert, wenn Sie diese ausführen:");
				sb.append("<ul>");
				for (AuditEventType eventType : AuditEventType.values())
				{
					if (AuditLog.isLogged(eventType))
					{
						sb.append("<li>");
						sb.append(eventType.getLabel());
						sb.append("</li>");
					}
				}
				sb.append("</ul>");
				sb.append(
						"Dabei wird gespeichert, um welche Konten/Veranstaltungen/Personen es jeweils ging.");
				sb.append("<br/>");
				sb.append("Die Protokolle werden ");
				sb.append(AuditLogSettings.retentionSetting.getValue((TextStore) Evaluation.getCurrent()));
				sb.append(" Monat(e) aufbewahrt und können nur von speziell autorisierten Konten eingesehen werden.");
				SwingHelpers.showDialogOwned("Aktionenprotokoll", sb.toString(), true,
						this);

			});
		}

		ret.add(GuiFactory.createLabel(Messages.getString("aboutdia.foreign.components"),
				UiConstants.PLAIN_FONT_12));
		ExternalLibrariesPanel libPanel = new ExternalLibrariesPanel(LibraryInfo.getUsedLibraries());
		// The scroll pane gets a fixed width of 880 (minimum and preferred) and grows into the
		// remaining space.
		ret.add(GuiFactory.createScrollPane((Component) libPanel.getPanel()),
				new CC().grow().push().width("880:880"));

		return ret;
	}

	@Override
	public void onShow()
	{
		// nothing to be done here
	}

	@Override
	public boolean validateInput()
	{
		return true;
	}
}
