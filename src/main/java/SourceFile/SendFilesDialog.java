/*
 * Collects a set of files plus optional notes, a ticket number and a reply email address, and
 * builds a task that sends them. setData supplies the files, category, source directory and send
 * type, doAction fills the summary and the email field, and getAction stores the email in Config
 * and configures the single ReportSendTask with everything gathered. Which optional fields exist
 * is fixed at construction by hasNotes and hasTicket.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;

public class SendFilesDialog extends ActionDialog implements MailSettingHolder
{

	private MigPanel form;
	private TextArea summaryArea;
	private TextArea notesArea;
	/**
	 * Stays null unless hasTicket was set, which is why getAction checks it before reading a
	 * ticket.
	 */
	private NumberField ticketField;
	private HtmlPane infoLabel;
	private ActionButton openDirButton;

	private List<File> files;
	private File directory;
	private String category;

	private ReportSendTask sender;
	private GenericTextField emailField;
	private String sendType;
	private boolean hasNotes;
	private boolean hasTicket;

	public SendFilesDialog(boolean hasNotes, boolean hasTicket)
	{
		super(Messages.getString("reco.sendfiles.ti"));
		this.hasNotes = hasNotes;
		this.hasTicket = hasTicket;
		sender = new ReportSendTask();
		build();
	}

	public void setData(@NonNls String category, File directory, Collection<File> files, @NonNls String sendType,
		String info)
	{
		this.sendType = sendType;
		this.category = category;
		this.directory = directory;

		// The directory path is kept in the button's tooltip, which the button's listener reads
		// back as the path to open; without a directory the button is hidden.
		if (directory != null) {
			openDirButton.setToolTipText(directory.getAbsolutePath());
		}
		else {
			openDirButton.setToolTipText(null);
		}
		openDirButton.setVisible(directory != null);

		// A sorted copy is kept, so later changes to the caller's collection do not reach the
		// dialog, and files are listed in File's natural path order.
		this.files = new ArrayList<>(files);
		Collections.sort(this.files);

		infoLabel.setText(info);
		infoLabel.setVisible(info != null);

		// Notes are cleared for each new data set so text from a previous report is not sent
		// again.
		notesArea.setText(null);
		pack();
	}

	@Override
	public String getErrorMessage()
	{
		return null;
	}

	@Override
	public ActionTask getAction()
	{
		String mail = emailField.getText().trim();
		if (mail.isEmpty()) {
			mail = null;
		}
		Config.setString("bugreport.mailaddress", mail);

		// Parameters are flat key-value pairs: "notes" followed by its text, then "rtno" followed
		// by the ticket, each added only when non-blank.
		List<String> parameter = new ArrayList<>(4);
		String notes = notesArea.getText();
		if (hasNotes && !Stuff.isEmpty(notes, true)) {
			parameter.add("notes");
			parameter.add(notes.trim());
		}
		if (ticketField != null) {
			String ticket = ticketField.getText();
			if (!Stuff.isEmpty(ticket, true)) {
				parameter.add("rtno");
				parameter.add(ticket.trim());
			}
		}

		sender.configure(category, files, directory, sendType, mail, Initializer.getAppIdentifier(), parameter);
		return sender;
	}

	@Override
	public String getName()
	{
		return Messages.getString("reco.sendfiles.ti");
	}

	@Override
	public void doAction()
	{
		StringBuilder s = new StringBuilder();
		for (File file : files) {
			String info = file.getAbsolutePath();
			if (directory != null) {
				// Strips the directory path plus the single separator character after it, so
				// /data/out/a.txt under /data/out shows as a.txt; Pattern.quote keeps characters
				// in the path from acting as regex syntax.
				info = info.replaceFirst(Pattern.quote(directory.getAbsolutePath()) + ".", "");
			}
			s.append(info);
			s.append("\n");
		}
		summaryArea.setText(s.toString());
		String mail = Config.getString("bugreport.mailaddress");
		// A stored address that is not a valid email falls back to the sender address from the
		// user's mail settings.
		if (!Stuff.isValidEmail(mail)) {
			mail = getMailSetting().getConfig("uz.betreuer.senderaddress");
		}
		emailField.setText(mail);
	}

	@Override
	public MailSetting getMailSetting()
	{
		return Application.getUser().getMailSettings();
	}

	@Override
	public String getActionText()
	{
		return Messages.getString("reco.sendfiles.ti");
	}

	@Override
	public JComponent createContent()
	{
		// Built only once, so later calls return the same form; hideMode 3 lets hidden parts such
		// as the open-directory button or the info label take no space.
		if (form == null) {
			form = new MigPanel(new LC().hideMode(3));

			infoLabel = new HtmlPane("");
			form.add(infoLabel, new CC().spanX().gapY("", "unrel").wrap());

			emailField = GuiFactory.createSizedField(40);
			notesArea = GuiFactory.createTextArea((ValueChangeListener) null);

			if (hasTicket) {
				ticketField = GuiFactory.createIntegerField(6);
				form.add(GuiFactory.createLabel2(Messages.getString("reco.support.ticket.no") + ":"),
					new CC().split(2).spanX());
				form.add(ticketField, new CC().wrap());
			}

			if (hasNotes) {
				form.add(GuiFactory.createLabel2(Messages.getString("reco.sendfile.it.notes") + ":"), new CC().spanX().growX().gapY("unrel", "").wrap());
				JScrollPane scroll = GuiFactory.createScrollPane(notesArea);
				form.add(scroll, new CC().spanX().grow().push().wrap());
			}

			form.add(GuiFactory.createLabel2(Messages.getString("reco.senfile.it.email") + ":"), new CC().spanX().gapY("unrel", "").growX().wrap());
			form.add(emailField, new CC().spanX().growX().gapY("", "unrel"));

			form.add(GuiFactory.createLabel2(Messages.getString("reco.sendfile.it.summary") + ":"), new CC().spanX().wrap());
			summaryArea = GuiFactory.createTextArea((ValueChangeListener) null);
			summaryArea.setEditable(false);
			JScrollPane summaryScroll = GuiFactory.createScrollPane(summaryArea);
			form.add(summaryScroll, new CC().spanX().grow().push().wrap());

			openDirButton = GuiFactory.createButton(Messages.getString("reco.sendfile.it.open.directory"));
			openDirButton.addActionListener(e -> {
				String path = openDirButton.getToolTipText();
				// Nothing happens when there is no path; an error is shown only when opening the
				// directory fails.
				if (path != null && !Stuff.openPath(path)) {
					GuiFactory.showErrorDialog(Messages.getString("reco.sendfile.err.could.not.open.dir"));
				}
			});

			form.add(openDirButton, new CC().spanX().hideMode(3).wrap());
		}
		return form;
	}
}
