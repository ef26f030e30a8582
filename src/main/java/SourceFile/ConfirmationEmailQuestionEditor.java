/*
 * Edits free-text questions in the online catalog and can add a checkbox that marks the answer as
 * the address for the confirmation e-mail. The checkbox exists only if the feature is allowed when
 * createFields runs. Every later use checks it for null, so without the feature the editor only
 * adds the answer summary to its superclass. An EmailAddressChangeListener on the checkbox calls
 * updateConfirmEmailState, which enables the box only while a valid sender address is configured
 * or the box is already ticked. Load and save run the superclass first and then handle the
 * checkbox.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import javax.swing.ImageIcon;

import net.miginfocom.layout.CC;

/**
 * Editor for free text questions whose answer can be used as address for the
 * confirmation e-mail.
 */
public class ConfirmationEmailQuestionEditor extends OnlineCatalogEditor
{

	private ListenedCheckBox confirmEmailCheckBox;

	public ConfirmationEmailQuestionEditor(boolean flag)
	{
		super(flag);
	}


	@Override
	protected void addFields(MigPanel b)
	{
		super.addFields(b);
		// The checkbox is null unless the feature was allowed in createFields, so the row is
		// skipped entirely in that case.
		if (confirmEmailCheckBox != null)
		{
			GuiFactory.addRow(b, "Als Adresse für Bestätigungs-E-Mail verwenden");
			b.add(confirmEmailCheckBox, new CC().split(2));
			b.add(GuiFactory.createButton("Adresse für Bestätigungs-E-Mail", HtmlTags.wrapParagraph(
				"Wenn diese Option aktiv ist, wird bei der Eingabe im Onlinefragebogen sichergestellt, dass eine syntaktisch " +
					"korrekte E-Mail-Adresse eingegeben wird.") + HtmlTags.wrapParagraph(
				"Außerdem wird, sobald der ausgefüllte Fragebogen erfolgreich in der Datenbank " +
					"gespeichert wurde, an diese Adresse eine E-Mail zur Bestätigung der Teilnahme an der Befragung " +
					"gesendet.") + HtmlTags.wrapParagraph(HtmlTags.wrapBold("Hinweis:") +
					"<br/>Damit die Bestätigungsmail versendet werden kann, muss in der Perspektive " +
					HtmlTags.wrapItalic("Online-Einstellungen") + " in der Sicht " +
					HtmlTags.wrapItalic("Fragebogen") + " eine Absender-E-Mail-Adresse hinterlegt sein. " +
					"Außerdem kann dort auch  der Betreff und der Text der E-Mail festgelegt werden.")),
				new CC().tag("right"));
		}
	}


	@Override
	public void createFields()
	{
		super.createFields();
		// Feature gate decided once, at field creation; all other methods follow from whether the
		// field is null.
		if (Initializer.isFeatureAllowed(Feature.CONFIRM_EMAIL_ADDRESS_QUESTIONS))
		{
			confirmEmailCheckBox = GuiFactory.createOptionBox(listener);
			// Re-evaluates the enabled state on each value change, so unticking the box with no
			// valid sender address disables it again.
			confirmEmailCheckBox.setChangeListener(new EmailAddressChangeListener(this));
		}
	}

	protected StringBuilder buildEmailSummary(FreeTextQuestion q){
		// Superclass info first; appendAnswerInfo then adds the published line only if
		// isEmailSummaryEnabled, and always adds the answer-line count.
		StringBuilder b = super.buildInfo(q);
		FreeTextQuestionEditor.appendAnswerInfo(isEmailSummaryEnabled(), b, q);
		return b;
	}

	/**
	 * Returns <code>true</code> if the summary text shall contain information about
	 * whether the question is published. Default: Shows information on Unizensus edition
	 * only.
	 *
	 * @return see above
	 */
	protected boolean isEmailSummaryEnabled(){
		return Initializer.isUnizensusMode();
	}

	public void loadEmailQuestion(FreeTextQuestion q)
	{
		super.setItem(q);
		if (confirmEmailCheckBox != null)
		{
			// Selection is set between disableChanges and enableChanges, the same bracket the
			// other editors use while filling fields from the question.
			disableChanges();
			confirmEmailCheckBox.setSelected(q.isConfirmationAddress());
			enableChanges();
			// Runs after the selection is set, because the enabled state depends on whether the
			// box is ticked.
			updateConfirmEmailState();
		}
	}


	public void saveEmailQuestion(FreeTextQuestion q)
	{
		// The superclass fields are saved first; the checkbox value is then written only when the
		// feature created the box.
		super.onItemChanged(q);
		if (confirmEmailCheckBox != null)
		{
			q.setConfirmationAddress(confirmEmailCheckBox.isSelected());
		}
		bindValue(q, q.getCatalog());
	}


	@Override
	public void setReadOnly(boolean enabled)
	{
		super.setReadOnly(enabled);
		if (confirmEmailCheckBox != null)
		{
			// The box stays enabled if canEdit() allows it, even when the editor is otherwise
			// read-only.
			confirmEmailCheckBox.setEnabled(enabled || canEdit());
		}
	}


	/**
	 * The option can only be switched on once a valid sender address is configured.
	 */
	void updateConfirmEmailState()
	{
		// Example: an invalid sender address with the box unticked disables it and shows the
		// tooltip; with the box ticked it stays enabled so it can still be cleared.
		boolean enabled = Stuff.isValidEmail(PortalSettings.confirmSenderAddress.getValue(Application.getDatabase())) ||
			confirmEmailCheckBox.isSelected();
		confirmEmailCheckBox.setEnabled(enabled);
		confirmEmailCheckBox.setToolTipText(enabled ? null : "Zuerst muss eine gültige Absender-Adresse festgelegt werden.");
	}


	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.FREETEXT.getIcon();
	}


	@Override
	public String getTypeName()
	{
		return QuestionType2.FREETEXT.getLabel();
	}


	public FreeTextQuestion createEmailQuestion()
	{
		throw new UnsupportedOperationException("Cannot create a free-text question.");
	}


	@Override
	public void onItemChanged(AbstractQuestion question)
	{
		saveEmailQuestion((FreeTextQuestion) question);
	}


	@Override
	public void setItem(AbstractQuestion question)
	{
		loadEmailQuestion((FreeTextQuestion) question);
	}

	@Override
	protected StringBuilder buildInfo(AbstractQuestion question)
	{
		return buildEmailSummary((FreeTextQuestion) question);
	}

	@Override
	public void saveItem(Item element)
	{
		saveEmailQuestion((FreeTextQuestion) element);
	}


	@Override
	public void loadItem(Item element)
	{
		loadEmailQuestion((FreeTextQuestion) element);
	}


	@Override
	public Item getDefaultItem()
	{
		// Always throws UnsupportedOperationException through createEmailQuestion.
		return createEmailQuestion();
	}

}
