/*
 * Abstract dialog for creating one scheduled job per selected event. The send time comes from a
 * formula relative to each event's start or end. createContent builds an "E-Mail" tab, an
 * "Ausführung" tab holding the formula and repetition, and an "Erweitert" tab for event selection
 * and subclass fields. getErrorMessage checks the mail settings, the log address and the formula.
 * It then evaluates the formula through calculateSendDate for every selected event. The
 * RelativeDateJobRunner returned by getAction repeats that calculation and asks createJob for each
 * job. Most widget fields stay null until createContent has run.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import ognl.Ognl;
import ognl.OgnlException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Erlaubt es, relative Veranstaltungstermine im Dialog anzugeben.
 */
public abstract class RelativeDateJobEditor extends DataDialog
{
	/**
	 * Auswahl der Veranstaltungen.
	 */
	SetSelectionDialog eventSelection;

	/**
	 * Widgets zum Email-Versand.
	 */
	private EmailPanel emailPanel;

	/**
	 * Formel, aus der der Versandzeitpunkt relativ zum Start- oder Endzeitpunkt
	 * einer Veranstaltung berechnet wird.
	 */
	JTextField dateRuleField;
	/**
	 * Erklärt die aktuelle Auswahl mit einem Satz der Form:
	 * <p>
	 * Anzahl der ausgewählten Veranstaltungen: 13
	 */
	private JLabel selectionLabel;
	/** In diese Adresse werden Eintraege für den Log verschickt,
	 * wann der Job ausgeführt wurde */
	private TextField2 logAddressField;
	/** Nutzerdefinierte Beschreibung */
	private TextArea descriptionArea;
	/**
	 * Created only by the default addRepetitionFields; stays null when a subclass overrides that
	 * method without creating it.
	 */
	private ValueComboBox3 repetitionPanel;

	public RelativeDateJobEditor(String title)
	{
		super(title);
	}

	/**
	 * Used both as the field label and in the empty-field error message, so the two always match.
	 */
	private final String relativeDateLabel = "Relatives Versanddatum";
	/**
	 * Field initializers run after the super constructor but before a subclass constructor body,
	 * so getJobDescription must not rely on subclass fields.
	 */
	private final JLabel scheduleLabel = ComponentFactory.createLabel2(HtmlUtils.wrapHtml(HtmlUtils.wrapBold(getJobDescription())));

	/**
	 * Builds the header label, the description and log fields, then the three tabs. This fills
	 * emailPanel, logAddressField, descriptionArea and eventSelection, which getErrorMessage and
	 * the getters read.
	 */
	@Override
	public JComponent createContent()
	{
		MigPanel p = new MigPanel(createLayout());

		// Panel for the "Erweitert" tab; it gets the same wrap-after-3 layout as the outer panel.
		MigPanel p3 = new MigPanel(createLayout());
		JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

		// Beschreibungs-Label
		p.add(scheduleLabel, new CC().spanX());

		addLogFields(p);

		// 1. Tab - Template füllen
		tabs.addTab("E-Mail", buildEmailTab(new MigPanel()));

		// 2. Tab - Versendezeitpunkt
		tabs.addTab("Ausführung", buildExecutionTab(new MigPanel(createLayout())));

		// 3. Tab - Veranstaltungen
		tabs.addTab("Erweitert", buildAdvancedTab(p3));

		// The tabs are added after the log fields, so they appear below them and span the full
		// row.
		p.add(tabs, new CC().spanX());

		return p;
	}

	/**
	 * Creates descriptionArea and logAddressField; the getters return null for them until this has
	 * run.
	 */
	protected void addLogFields(MigPanel p)
	{
		descriptionArea = new TextArea(3, 1, null);
		var descArea2 = new JScrollPane(descriptionArea);
		logAddressField = ComponentFactory.createSizedField(60, -1);

		p.add(ComponentFactory.createLabel2("Beschreibung"), labelConstraints());
		p.add(descArea2, new CC().growX().wrap());

		p.add(ComponentFactory.createLabel2("E-Mail-Adresse für Logbuch-Einträge"), labelConstraints());
		p.add(logAddressField, new CC().growX().pushX());

		// Help button explaining that log entries are mailed to this address only if a mail
		// configuration has log sending enabled.
		p.add(ComponentFactory.createUsageButton("E-Mail-Adresse für Logbuch-Einträge", event -> "An diese E-Mail-Adresse wird der Logbucheintrag verschickt, wenn die Aufgabe ausgeführt wird. Damit können Sie im Blick behalten, ob Aufgaben erfolgreich ausgeführt wurden oder Fehler auftraten.<br/><br/>"
				+ HtmlUtils.wrapBold("Hinweis:<br/>")
				+ "Um Logbucheinträge versenden zu können, muss im Reiter \"E-Mail\" bei einer E-Mail-Konfiguration \"Log-Versand\" aktiviert sein."));
	}

	/**
	 * Creates the event selection dialog and its count label; both must exist before
	 * getErrorMessage, getEvents or the runner read the selection.
	 */
	private void addEventSelection(MigPanel p)
	{
		// The dialog selects all events on construction, so the label starts with the full count.
		eventSelection = new EventSelectionDialog(getEventNamePlural() + " auswählen", getVaTableName());
		selectionLabel = ComponentFactory.createLabel2(buildSelectionText());
		// The label is recomputed whenever a selection is confirmed.
		eventSelection.setSubmitListener(() -> selectionLabel.setText(buildSelectionText()));

		p.add(ComponentFactory.createDialogButton(eventSelection.getTitle(), eventSelection.getTitle(), null, eventSelection));
		p.add(selectionLabel, labelConstraints().wrap());
	}

	/**
	 * The formula field starts with a default of one hour after start and is later read by
	 * getErrorMessage and the runner.
	 */
	private void addSendRuleFields(MigPanel p)
	{
		// Versanddatum
		dateRuleField = ComponentFactory.createSizedField(20, 150);
		dateRuleField.setText("START + 1*STUNDE");

		p.add(ComponentFactory.createLabel2(relativeDateLabel), labelConstraints());
		p.add(dateRuleField, new CC().pushX());
		p.add(ComponentFactory.createButton("Hilfe zur Spezifikation des relativen Versanddatums", HtmlUtils.wrapHtml(buildRuleHelp())), new CC().wrap());
	}

	/**
	 * Default repetition selector; subclasses without repetition override this with an empty body.
	 */
	protected void addRepetitionFields(MigPanel p)
	{
		repetitionPanel = new ValueComboBox3();
		p.add(ComponentFactory.createLabel2("Wiederholung"), labelConstraints());
		p.add(repetitionPanel, new CC().grow().wrap());
	}

	/**
	 * Send rule comes first, then repetition, each starting on its own row through wrap().
	 */
	private MigPanel buildExecutionTab(MigPanel p)
	{
		addSendRuleFields(p);
		addRepetitionFields(p);
		return p;
	}

	/**
	 * Global fields are added only when the project is in global mode; access and extra fields
	 * always follow the event selection.
	 */
	protected MigPanel buildAdvancedTab(MigPanel p)
	{
		addEventSelection(p);
		if (Application.getProject().isGlobalMode()) addGlobalFields(p);
		addAccessFields(p);
		addExtraFields(p);
		return p;
	}

	/**
	 * Baut den Tab "E-Mail" auf.
	 */
	private MigPanel buildEmailTab(MigPanel p)
	{
		// The same profile configures the email panel's subject template, body template and
		// editor.
		var profile = getProfile();
		// Template aussuchen
		emailPanel = new EmailPanel().addConfiguration();
		// Subclass configuration runs after the mail configuration is added but before the CC,
		// template and editor parts.
		configureEmailTab(emailPanel);
		// getRecipients feeds the subject template and getCopyRecipients the body template.
		emailPanel.addCcRecipients()
				.setSubjectTemplate(profile, getRecipients())
				.setBodyTemplate(profile, getCopyRecipients())
				.addEditorPanel(profile);
		p.add(emailPanel, new CC().growX().spanX());
		return p;
	}

	/**
	 * Baut die Aktualisierungsnachricht, die angibt, wie viele Veranstaltungen
	 * selektiert wurden.
	 */
	private String buildSelectionText()
	{
		// With 13 selected events this yields "...: 13"; with none, "- keine -" replaces the
		// number.
		var selectedCount = eventSelection.getSelectedItems().size();
		return "Anzahl der ausgewählten " + getEventNamePlural() + ": " +
				(selectedCount == 0 ? "- keine -" : selectedCount);
	}

	/**
	 * Three columns per row, 20-pixel vertical gaps and a width limit of 700.
	 */
	protected LC createLayout()
	{
		return new LC()
				.wrapAfter(3)
				.gridGapY("20")
				.maxWidth("700");
	}

	protected CC labelConstraints()
	{
		// All labels share the size group "labels", so they line up at one width of at most 300
		// pixels.
		return new CC().maxWidth("300px").sizeGroupX("labels");
	}

	/**
	 * Hole zum Versand markierte Veranstaltungen.
	 */
	protected List<Course> getEvents()
	{
		// Returns the current selection as a list; it stays in step with later selection changes
		// only if called again.
		return eventSelection.getSelectedItems().stream().toList();
	}

	/**
	 * Hilfe dazu, welche Ausdrücke verwendet werden können, um über eine
	 * Formel das Datum für den Versand relativ zum Start bzw. Endzeitpunkt
	 * einer Veranstaltung darzustellen.
	 */
	private String buildRuleHelp()
	{
		// The examples take their names from RelativeTimeUnit constants, so they match the names
		// bound in calculateSendDate.
		return HtmlUtils.wrapHtml("<p>Bitte tragen Sie hier einen Ausdruck ein," +
				" welcher bestimmt, wann die Zugangskennworte verschickt werden sollen.<br><br>" +
				"Folgende Variablen und Konstanten stehen zur Verfügung:<br>" +
				"<b>START</b> - Das Startdatum für die jeweilige " + getEventNameSingular() + "<br>" +
				"<b>END</b> - Das Enddatum für die jeweilige " + getEventNameSingular() + "<br>" +
				"<b>STUNDE, TAG</b> - Konstanten für den entsprechenden Zeitraum<br><br>" +
				"Beispiele:<br>" +
				"Versand zwei Stunden nach Beginn der " + getEventNameSingular() + ": " + RelativeTimeUnit.START.name() + " + 2*" + RelativeTimeUnit.STUNDE.name() + "<br>" +
				"Versand einen Tag nach Beginn der " + getEventNameSingular() + ": " + RelativeTimeUnit.START.name() + " + 1*" + RelativeTimeUnit.TAG.name() + "<br>" +
				"Versand eine Woche vor Ende der " + getEventNameSingular() + ": " + RelativeTimeUnit.END.name() + " - 1*" + RelativeTimeUnit.WOCHE.name() + "</p>");
	}

	@Override
	public ActionTask getAction()
	{
		// The runner reads the editor's current selection and formula when it executes.
		return new RelativeDateJobRunner(this);
	}

	/**
	 * Berechne Versandzeitpunkt für eine Veranstaltung.
	 */
	Date calculateSendDate(String rule, @NotNull Course course) throws OgnlException
	{
		// Only one anchor is bound: START when the rule mentions it, otherwise END. Returns null
		// when that anchor date is missing. Example: "START + 1*STUNDE" with a start of 10:00
		// binds START to its epoch milliseconds and STUNDE to 3600000. The result is 11:00, cut at
		// minute precision.
		Map<String, Long> context = new HashMap<>();
		// The test ignores case, and START wins when a rule names both anchors.
		if (RelativeTimeUnit.containsStart(rule))
		{
			Date start = course.getStartDate();
			if (start == null) return null;
			context.put(RelativeTimeUnit.START.name(), start.getTime());
		}
		else if (RelativeTimeUnit.containsEnd(rule))
		{
			var ende = course.getEndDate();
			if (ende == null) return null;
			context.put(RelativeTimeUnit.END.name(), ende.getTime());
		}
		// The duration constants are bound for every rule, whether or not the rule uses them.
		context.put(RelativeTimeUnit.STUNDE.name(), RelativeTimeUnit.STUNDE.getDurationMillis());
		context.put(RelativeTimeUnit.TAG.name(), RelativeTimeUnit.TAG.getDurationMillis());
		context.put(RelativeTimeUnit.WOCHE.name(), RelativeTimeUnit.WOCHE.getDurationMillis());
		// Only numbers, arithmetic operators, parentheses and the bound names may reach OGNL.
		if (!rule.matches("(?i)(?:\\s|\\d|[-+*/()]|\\b(?:START|END|STUNDE|TAG|WOCHE)\\b)*"))
			throw new OgnlException("Cannot calculate this rule");
		Object result;
		try
		{
			// The variables are looked up in the context map of uppercase names to millisecond
			// values.
			result = Ognl.getValue(rule, context);
		}
		catch (NullPointerException e)
		{
			// A NullPointerException during evaluation is reported as the same rule error as a
			// rejected rule.
			throw new OgnlException("Cannot calculate this rule");
		}
		if (result == null) throw new OgnlException("Ognl calculated null");

		// Only a Long result is turned into a date; any other result type is rejected as a rule
		// error.
		if (result instanceof Long)
		{
			// The calendar is set to the computed milliseconds and truncated at the minute field
			// before the date is returned.
			var calendar = Stuff.createCalendar(Calendar.MILLISECOND);
			calendar.setTimeInMillis((Long) result);
			Stuff.truncate(calendar, Calendar.MINUTE);
			return calendar.getTime();
		}
		else throw new OgnlException("Ognl calculated null");
	}

	/**
	 * Es muss eine E-Mail-Konfiguration vorhanden sein, sonst
	 * kann kein Job angelegt werden.
	 */
	@Nullable
	public String checkEmailConfig(List<ServerJob> items)
	{
		// Returns the message text when no mail setting exists at all; the items argument plays no
		// part.
		if (MailSetting.getAll().isEmpty()) return Messages.getString("emaildialog.no.config");

		return null;
	}

	@Override
	@Nullable
	public String getErrorMessage()
	{
		// Checks run in a fixed order and the first failure is returned: email panel,
		// placeholders, log address, empty formula, formula per event, then file-name pattern.
		String error;
		if ((error = emailPanel.getValidationError()) != null) return error;
		if ((error = emailPanel.getPlaceholderError()) != null) return error;
		var logAddress = logAddressField.getText();
		// A log address is only allowed when the project has a mail configuration; an empty
		// address skips both log checks.
		if (!logAddress.isEmpty() && !Application.getProject().hasMailConfig())
			return "Es wurde keine E-Mail-Konfiguration für den Log-Versand gesetzt.";
		if (!logAddress.isEmpty() && !Stuff.isValidEmail(logAddress))
			return "Die E-Mail-Adresse für Logbuch-Einträge ist ungültig.";

		var formula = dateRuleField.getText();
		if (formula.isEmpty()) return "Das Feld \"" + relativeDateLabel + "\" ist leer.";

		try
		{
			// The character check runs first so that @ and backslash produce their own message.
			validateExpression(formula);
			// The formula is evaluated for every selected event. The first event that lacks the
			// needed anchor date stops validation with a message naming that event.
			for (Course course : eventSelection.getSelectedItems())
			{
				// Wenn für eine Veranstaltung kein Versanddatum berechnet werden kann, da z.B. das Endzeitdatum fehlt,
				// kann das Formular erst einmal nicht führen.
				if (calculateSendDate(formula, course) == null)
				{
					// START is chosen the same way as in calculateSendDate, so the message names
					// the anchor that was actually missing.
					var variableName = (RelativeTimeUnit.containsStart(formula) ? "Start" : "End");
					return "Die Veranstaltung \"" + course.getName15() + "\" hat keinen " + variableName + "zeitpunkt." +
							"\nStart-/Endzeitpunkte können Sie in der Perspektive \"Veröffentlichung\" festlegen," +
							"\nwenn Sie die entsprechende Veranstaltung auf \"zeitgesteuert\" setzen.";
				}
			}
		}
		catch (InvalidFormulaException _ignored)
		{
			return "Ungültiges Zeichen in der Formel des relativen Versanddatums.";
		}
		catch (OgnlException _ignored)
		{
			return "Fehler in der Formel des relativen Versanddatums.";
		}

		// A null pattern means the subclass has no pattern field; only an empty string counts as
		// missing.
		if (getFileNamePattern() != null && getFileNamePattern().isEmpty())
			return "Bitte geben Sie ein Dateinamensmuster an.";

		return null;
	}

	@Override
	public String getName()
	{
		return getTitle();
	}

	@Override
	public void doAction()
	{

	}

	/**
	 * Beschreibung der Aktionseinstellungen, also was bei zeitgesteuerten
	 * Aktionen per Mailversand erreicht wird.
	 */
	protected abstract String getJobDescription();

	/**
	 * Kopftitel der Sicht.
	 */
	@Override
	public String getActionText()
	{
		return getTitle(); // default to headline
	}

	/**
	 * Logik für den Diealog definieren, z.B. Platzhalter.
	 */
	protected abstract void configureEmailTab(EmailPanel emailTab);

	protected abstract @Nullable String getFileNamePattern();

	/**
	 * Empfänger in CC.
	 */
	protected abstract List<String> getCopyRecipients();

	/**
	 * Empfänger.
	 */
	protected abstract List<String> getRecipients();

	protected abstract void addGlobalFields(MigPanel p);

	/**
	 * Felder, falls Zugang betroffen ist.
	 */
	protected abstract void addAccessFields(MigPanel p);

	protected abstract void addExtraFields(MigPanel p);

	/**
	 * Job dafür anlegen.
	 */
	protected abstract ServerJob createJob(Instant dueDate, Course course);

	/**
	 * Returns null until createContent has built the email tab.
	 */
	protected EmailPanel getEmailPanel()
	{
		return emailPanel;
	}

	protected TextField2 getLogAddressField()
	{
		return logAddressField;
	}

	protected TextArea getDescriptionArea()
	{
		return descriptionArea;
	}

	protected ValueComboBox3 getRepetitionPanel()
	{
		return repetitionPanel;
	}

	/**
	 * Tabellenname für View.
	 */
	protected abstract String getVaTableName();

	protected abstract MailSettingConfig getProfile();

	/**
	 * Rejects any formula containing @ or a backslash before evaluation; the character whitelist
	 * in calculateSendDate would reject them as well, but only with a generic message.
	 */
	private static void validateExpression(String formel) throws InvalidFormulaException
	{
		if (formel.contains("@"))
			throw new InvalidFormulaException("Ungültiges Zeichen im Ausdruck: @");
		if (formel.contains("\\"))
			throw new InvalidFormulaException("Ungültiges Zeichen im Ausdruck: \\");
	}

	/**
	 * Singlular vom Wordt "Veranstaltung".
	 */
	protected final String getEventNameSingular()
	{
		// The term name comes from the current database, not from any selected event.
		var ctx = getContext();
		return Course.getTermName(ctx);
	}

	/**
	 * Plural vom Wort "Veranstaltung".
	 */
	protected final String getEventNamePlural()
	{
		var ctx = getContext();
		return Course.getTermNamePlural(ctx);
	}

	/**
	 * Always the application's current database, so all term names and recipient keys refer to it.
	 */
	protected final Evaluation getContext()
	{
		return Application.getDatabase();
	}

	@Override
	@Nullable
	public String check(Object items)
	{
		// The argument is cast to a job list without a check; checkEmailConfig does not use it.
		return checkEmailConfig((List<ServerJob>) items);
	}

}
