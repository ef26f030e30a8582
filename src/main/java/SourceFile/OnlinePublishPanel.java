/*
 * Builds the page that publishes an exam to the exam server and edits its online settings. The
 * page offers a form for the title, short link, timing, duration, randomization, page breaks,
 * numbering, monitoring, delete deadline, notification address and network access, plus buttons
 * that create the exam on the server, reopen it for changes and upload those changes. Combo boxes,
 * radios and check boxes write to the exam database through their listeners. saveFields and
 * syncDatesToExam push the text fields and picked dates just before a server task.
 * getValidationError checks the stored values together with durationMinutes, and then
 * CreateExamTask or ChangeExamTask is queued on ActionRunner with the filtered participants. The
 * current ExamPhase decides which controls updateEnabledStates enables and what the status label
 * says. createContent must run before any method that reads or changes the fields.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.configweb.OnlineExamMetadata;
import de.talvano.zensus.gui.KlausMain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Page for publishing the exam on the exam server and editing its online settings. */
public class OnlinePublishPanel
extends AbstractView {

	//	 /////  static members //////////////////////////////////////////////////////////////
	
	static final Pattern TIME_PATTERN = Pattern.compile( "(\\d{1,2})([.|:|,|;])([0-5][0-9])" );
	/**
	 * Matches one to four digits at the very end of the input; TIME_PATTERN above accepts one or
	 * two hour digits, one listed separator character and minutes from 00 to 59.
	 */
	static final Pattern TRAILING_DIGITS_PATTERN = Pattern.compile( "\\d{1,4}$" );
	
	/**
	 * Each message becomes its own HTML paragraph inside one html element, so showError("A", "B")
	 * shows two stacked paragraphs in a single error dialog.
	 */
	static void showError( String... messages ) {
		SwingHelpers.showErrorDialog( "Fehler", StreamEx.of( messages )
				.map( HtmlTags::wrapParagraph )
				.joining( "", "<html>", "</html>" ) );
	}

	//	 /////  private members //////////////////////////////////////////////////////////////

	private final ActionTask controller = new WaitForExamServerTask( this );

	GenericTextField titleField;

	RadioOption fixedRadio;
	
	RadioOption individualRadio;
	
	/**
	 * Only meaningful with fixed timing; the period listener forces staggering off for individual
	 * timing.
	 */
	ListenedCheckBox staggeredCheckbox;

	private JLabel startLabel;

	GenericTextField startField;

	/**
	 * Both pickers call syncDatesToExam when a date is chosen, so the database and the read-only
	 * date fields follow each pick at once.
	 */
	DayPickerDialog startPicker;

	private JLabel endLabel;

	GenericTextField endField;

	DayPickerDialog endPicker;

	/**
	 * The panel's own copy of the exam duration. It is recomputed from the dates in
	 * syncDatesToExam for same-start-time modes, and getValidationError checks this value rather
	 * than the stored duration.
	 */
	int durationMinutes;

	private JLabel statusLabel;

	private JButton refreshButton;

	private IconButton createButton;

	private IconButton allowChangesButton;

	private IconButton uploadChangesButton;

	ExamDurationEditor durationField;

	private IconButton pickStartButton;

	private IconButton pickEndButton;

	AutoSizeComboBox pageBreakCombo;

	AutoSizeComboBox numberingCombo;
	
	private JPanel randomizePanel;
	
	private JLabel proctorioLabel;

	JLabel proctorioStatusLabel;

	private IconButton proctorioChangeButton;
	
	private JLabel deleteDeadlineLabel;
	
	SpinnerField deleteDeadlineSpinner;

	private JLabel daysLabel;

	private ScrollablePanel deleteDeadlinePanel;

	private JLabel notificationLabel;

	GenericTextField notificationField;

	GenericTextField shortLinkField;

	private IconButton ipRulesButton;

	private JLabel networkLabel;

	/**
	 * While false, the period listener ignores radio and check box events, so programmatic
	 * selection during setup does not overwrite the stored timing.
	 */
	private boolean initialized = false;

	/**
	 * Despite its name, this returns the localized page title text; getFinishError hands back the
	 * same string.
	 */
	@SuppressWarnings( "boxing" )
	@Override
	protected String isShowErrorDialog() {
		return Messages.getString( "klauspublishonline.title" );
	}

	/**
	 * Lays out the form in a three-column grid: label, editor, help button. Each setting's
	 * listener or dialog is wired here, and the method ends by filling the status and date labels
	 * from the current exam state.
	 */
	@Override
	protected JComponent createContent() {
		// convenience locals
		Evaluation e = Application.getDatabase();

		// wrapAfter(3) starts a new row after every third component, so each section must add
		// exactly three cells unless it uses split, skip or wrap.
		ScrollablePanel panel = new ScrollablePanel( new LC().wrapAfter( 3 ) );

		// title
		panel.add( GuiFactory.createLabel2( "Prüfungstitel" ) );
		titleField = GuiFactory.createSizedField( 20 * 2, 100 * 2 );
		panel.add( titleField );
		panel.add( GuiFactory.createUsageButton( "Hilfe zum Prüfungstitel",
				"Das Thema oder die Bezeichnung dieser Prüfung.\n\nDieser Text erscheint auf den Webseiten dieser Prüfung sowie bei generierten PDF-Dokumenten als Überschrift." ) );

		// short link
		panel.add( GuiFactory.createLabel2( "Kurzlink" ) );
		shortLinkField = GuiFactory.createSizedField( 20 * 2, 100 * 2 );
		panel.add( shortLinkField );
		panel.add( GuiFactory.createActionButton( ExamSettings.shortLink ) );

		// period
		panel.add( GuiFactory.createLabel2( "Zeitraum" ) );
		// Shared by both radios and the staggered check box, so any of them rewrites both the
		// staggering and the timing mode.
		ValueChangeListener periodListener = () -> {
			if( !isInitialized() ) {
				return;
			}

			// Individual timing leaves this false, which clears any earlier staggering in the
			// database.
			boolean staggered = false;
			ExamTimeMode timeMode;
			if( fixedRadio.isSelected() ) {
				timeMode = ExamTimeMode.FIXED;
				staggered = staggeredCheckbox.isSelected();
			}
			else if( individualRadio.isSelected() ) {
				timeMode = ExamTimeMode.INDIVIDUAL;
			}
			else {
				// Neither radio is selected yet, so nothing is written.
				return;
			}
			// Staggering is stored before the mode. updateEnabledStates afterwards re-enables the
			// check box only for fixed timing.
			ExamSettings.setStaggered( staggered, e );
			ExamSettings.setTiming( timeMode, e );
			updateStartLabels();
			updateEnabledStates();
		};
		fixedRadio = new RadioOption( ExamTimeMode.FIXED.getLabelText(), periodListener );
		individualRadio = new RadioOption( ExamTimeMode.INDIVIDUAL.getLabelText(), periodListener );
		// The group makes the two radios mutually exclusive; split(2) keeps both in the editor
		// column.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add( fixedRadio );
		buttonGroup.add( individualRadio );
		panel.add( fixedRadio, new CC().split( 2 ) );
		panel.add( individualRadio );
		panel.add( GuiFactory.createUsageButton( "Hilfe zum Zeitraum",
				HtmlTags.wrapParagraph( "Dauer und Beginn der Prüfung können unterschiedlich festgelegt werden:" )
						+ HtmlTags.wrapH3( ExamTimeMode.FIXED.getLabelText() )
						+ ExamTimeMode.FIXED.getDescription()
						+ HtmlTags.wrapH3( ExamTimeMode.INDIVIDUAL.getLabelText() )
						+ ExamTimeMode.INDIVIDUAL.getDescription() ) );

		// staggered start
		staggeredCheckbox = new ListenedCheckBox( "gestaffelter Start", periodListener );
		// skip(1) leaves the label column empty so the check box lines up under the radios.
		panel.add( staggeredCheckbox, new CC().skip( 1 ) );
		panel.add( GuiFactory.createUsageButton( "Hilfe zum Gestaffelten Start",
				"Bei festem Zeitraum und mehr als 50 Prüflingen empfiehlt sich ein gestaffelter Start. Hierbei beginnt und endet die Prüfung für die Prüflinge nur in etwa (aber nicht exakt) zur selben Zeit. Die Zeiten für Prüfungsbeginn und -ende verschieben sich alle 10 Prüflinge um je 1 Sekunde. Mit dieser Staffelung kann bei sehr vielen Prüflingen die Last auf dem Webserver und der Datenbank während der Start- und der Endphase der Prüfung verringert werden." ) );

		// start date
		startLabel = GuiFactory.createLabel();
		startField = GuiFactory.createSizedField( 15 );
		startField.setEditable( false );
		startPicker = new DayPickerDialog( PickerUnit.MINUTE );
		startPicker.setTitle( ExamSettings.startDate.getName() + " wählen" );
		// The listener fires after the user confirms a date in the dialog.
		startPicker.setListener( this::syncDatesToExam );
		panel.add( startLabel );
		panel.add( startField, new CC().split( 2 ) );
		// The picker's calendar opens at the stored start or, if none is stored, the current time.
		pickStartButton = GuiFactory.createButton( "auswählen", e1 -> {
			Calendar currentDate = Calendar.getInstance();
			Calendar start = toCalendar( ExamSettings.getStartDate( e ) );
			Calendar startDate = Objects.requireNonNullElse( start, currentDate );
			// A new exam, or a run with dialogs suppressed, starts with no preselected date;
			// otherwise the stored start (or now) is preselected.
			if( KlausApplication.getExamState() == ExamPhase.NEW || SwingHelpers.getSuppressDialogs() ) {
				startPicker.setDate( null );
			}
			else {
				startPicker.setDate( startDate );
			}
			startPicker.setCalendar( startDate );
			startPicker.setVisible( true );
		} );
		panel.add( pickStartButton );
		panel.add( GuiFactory.createUsageButton( "Hilfe zum Prüfungsbeginn", ExamSettings.startDate.getUsageText() ) );

		// end date
		endLabel = GuiFactory.createLabel();
		endField = GuiFactory.createSizedField( 15 );
		endField.setEditable( false );
		endPicker = new DayPickerDialog( PickerUnit.MINUTE );
		endPicker.setTitle( ExamSettings.endDate.getName() + " wählen" );
		endPicker.setListener( this::syncDatesToExam );
		panel.add( endLabel );
		panel.add( endField, new CC().split( 2 ) );
		pickEndButton = GuiFactory.createButton( "auswählen", e1 -> {
			Calendar currentDate = Calendar.getInstance();
			// Unlike the start picker, the preselected end is always the current time, while the
			// visible calendar shows the stored end or now.
			endPicker.setDate( currentDate );
			endPicker.setCalendar( Objects.requireNonNullElse( toCalendar( ExamSettings.getEndDate( e ) ), currentDate ) );
			endPicker.setVisible( true );
		} );
		panel.add( pickEndButton );
		panel.add( GuiFactory.createUsageButton( "Hilfe zum Prüfungsende", ExamSettings.endDate.getUsageText() ) );

		// duration field
		panel.add( GuiFactory.createLabel2( "Dauer (hh:mm)" ) );
		// The editor is handed this panel and places its own controls through getButtons.
		durationField = new ExamDurationEditor( this );
		panel.add( durationField.getButtons() );
		panel.add( GuiFactory.createUsageButton( "Hilfe zur Prüfungsdauer",
				"Geben Sie die Dauer der Prüfung in Minuten (1 - 5999) oder im Format \"hh:mm\" (0:01 - 99:59) an. Alternativ können Sie auch die \"+/-\"-Knöpfe nutzen, um die Prüfungsdauer einzutragen." ) );

		// first randomize line
		this.randomizePanel = new ScrollablePanel();
		// When randomization is hidden, this row is never added and randomizePanel stays empty, so
		// the enable loop in updateEnabledStates touches nothing.
		boolean hidden = KlausMain.isRandomizationHidden();
		if( !hidden ) {
			panel.add( GuiFactory.createLabel2( "Verwürfelung" ) );
			List<YesNoSetting2> randomizationSettings = List.of( ExamSettings.shufflePartsEnabled,
					ExamSettings.shufflePartContent, ExamSettings.shuffleVigContent );
			Evaluation exam2 = Application.getDatabase();
			StreamEx.of( randomizationSettings ).forEach( setting -> {
				// The check box text is the setting label with its shared suffix removed. A null
				// listener is passed because the toggle is handled by the ActionListener added
				// below.
				ListenedCheckBox checkBox = new ListenedCheckBox( setting.getLabel().replace( " Verwürfeln", "" ) , null );
				checkBox.setSelected( setting.getBoolean( exam2 ) );
				// Each box gets its own listener bound to its setting, so toggling one box writes
				// only that setting.
				ActionListener createRandomizeListener = createRandomizeListener(exam2, setting, checkBox );
				checkBox.addActionListener( createRandomizeListener );
				randomizePanel.add( checkBox );
			});
			panel.add( randomizePanel );
			panel.add( GuiFactory.createUsageButton( "Hilfe zur Verwürfelung",
					HtmlTags.wrapHtml(
							HtmlTags.wrapUnorderedList( StreamEx.of( randomizationSettings )
									.map( setting -> HtmlTags.wrapListItem( setting.getLabel() + ":<br />" +setting.getDescription() ) )
									.joining( "\n" ) ) ) ) );
		}

		// page break setting
		panel.add( GuiFactory.createLabel2( "Seitenumbrüche" ) );
		// Creates pageBreakCombo, which must exist before it is added on the next line.
		initPageBreaks();
		panel.add( pageBreakCombo );
		panel.add( GuiFactory.createUsageButton( "Hilfe zur Prüfungsdarstellung",
				PageBreakMode.buildHtmlDescription()) );

		// numbering setting
		panel.add( GuiFactory.createLabel2( "Aufgabeninformationen" ) );
		initNumbering();
		// This row has no help button, so wrap() ends it after two cells.
		panel.add( numberingCombo, new CC().wrap() );

		// proctorio
		this.proctorioLabel = GuiFactory.createLabel2( "Proctorio-Überwachung" );
		panel.add( proctorioLabel );
		this.proctorioStatusLabel = GuiFactory.createLabel2( "nicht aktiv" );
		panel.add( proctorioStatusLabel, new CC().split( 2 ).gapAfter( "unrel" ) );
		// The dialog receives the status label's setter so it can show the new monitoring state
		// when it closes.
		this.proctorioChangeButton = GuiFactory.createDialogButton( "Ändern", new MonitoringDialog( proctorioStatusLabel::setText ) );
		panel.add( proctorioChangeButton, new CC().wrap() );

		// delete deadline
		this.deleteDeadlineLabel = GuiFactory.createLabel2( "Löschfrist" );
		panel.add( deleteDeadlineLabel );
		// Spinner and unit label share one grid cell through this nested two-column panel.
		this.deleteDeadlinePanel = new ScrollablePanel( new LC().wrapAfter( 2 ) );
		this.deleteDeadlineSpinner = new SpinnerField( 14, 180, 0, null );
		this.deleteDeadlineSpinner.setToolTipText( Messages.getString( "klausonlinepublish.deletedeadline.tt" ) );
		this.deleteDeadlinePanel.add( deleteDeadlineSpinner.getSpinner() );
		this.daysLabel = GuiFactory.createLabel2( "Tage" );
		this.deleteDeadlinePanel.add( daysLabel );
		panel.add( deleteDeadlinePanel, new CC() );
		panel.add( GuiFactory.createUsageButton( "Löschfrist",
				Messages.getString( "klausonlinepublish.deletedeadline.he" ) ) );

		// notification address
		this.notificationLabel = GuiFactory.createLabel2( "Benachrichtigungs-E-Mail-Adresse" );
		panel.add( notificationLabel );
		notificationField = GuiFactory.createSizedField( 50 );
		panel.add( notificationField, new CC() );
		panel.add( GuiFactory.createUsageButton( "Benachrichtungs-E-Mail-Adresse",
				Messages.getString( "klausonlinepublish.notification.address.he" ) ) );

		// network restriction
		panel.add( GuiFactory.createLabel2( "Zugangsbeschränkung" ) );
		ScrollablePanel restrictionPanel = new ScrollablePanel( new LC().wrapAfter( 1 ) );
		this.networkLabel = GuiFactory.createLabel2( getNetworkRestrictionText() );
		CodeplanAccessDialog restrictionDialog = new CodeplanAccessDialog( ExamSettings.ipRestriction );
		// After the access rules change, the label is re-read from the setting so it matches the
		// stored value.
		restrictionDialog.setListener( this::updateNetworkLabel );
		this.ipRulesButton = GuiFactory.createDialogButton( restrictionDialog );
		panel.add( networkLabel, new CC().split( 2 ) );
		panel.add( ipRulesButton );
		panel.add( GuiFactory.createUsageButton( "IP Zugangsregeln", ExamSettings.ipRestriction.getDescription() ) );

		// status
		panel.add( GuiFactory.createLabel2( "Prüfungsstatus" ), new CC().alignY( "top" ) );
		statusLabel = GuiFactory.createLabel2( "" );
		panel.add( statusLabel, new CC().gapBefore( "5" ).gapBottom( "15" ) );

		// action buttons
		CC actionButtonsCC = new CC().sizeGroupX( "actions" ).skip( 2 );
		// The four action buttons each skip the first two columns and share one width group, so
		// they stack with equal width in the editor column.
		refreshButton = GuiFactory.createActionButton( new ResetAction3( this ) );
		panel.add( refreshButton, actionButtonsCC );
		createButton = GuiFactory.createButton( "Onlineprüfung erstellen", this::onPublish );
		createButton.setIcon( ImageLoader.loadIconSized( "tb_create_online_exam", SwingHelpers.TINY_ICON_SIZE ) );
		panel.add( createButton, actionButtonsCC );
		allowChangesButton = GuiFactory.createButton( "Änderungen erlauben",
				e12 -> {
					// The server's exam list is fetched in the background; all checks run in the
					// finished listener once the list is available.
					ExamListTask examList = new ExamListTask();
					examList.setFinishedListener( () -> {
						String demoWarning = getDemoWarning();
						if( demoWarning != null ) {
							showError( demoWarning );
							return;
						}

						// getLoginUrlWarning() is called twice, so the message shown is a fresh result and
						// not the value that was tested.
						if( OnlineServerSettingsPage.getLoginUrlWarning() != null ) {
							showError( OnlineServerSettingsPage.getLoginUrlWarning() );
							return;
						}
						// Changes are allowed only if an exam on the server has the stored evalId;
						// a match flips the id's sign and refreshes the enabled controls.
						for( OnlineExamMetadata metadata : examList.getExamList() ) {
							if( metadata.getEvalId() == ExamSettings.evalId.getValue( Application.getDatabase() ) ) {
								this.negateEvalId();
								return;
							}
						}
						showError( "Änderungen sind nicht mehr möglich. Die Prüfung existiert nicht auf dem Server." );
					} );
					// Errors are split into separate paragraphs before being shown.
					examList.setErrorListener( this::showSplitError );
					ActionRunner.enqueueAction( examList );
				} );
		allowChangesButton.setIcon( ImageLoader.loadIconSized( "tb_allow_changes", SwingHelpers.TINY_ICON_SIZE ) );
		panel.add( allowChangesButton, actionButtonsCC );
		uploadChangesButton = GuiFactory.createButton( "Änderungen hochladen", this::onUploadChanges );
		uploadChangesButton.setIcon( ImageLoader.loadIconSized( "tb_upload_changes", SwingHelpers.TINY_ICON_SIZE ) );
		panel.add( uploadChangesButton, actionButtonsCC );

		// initialize content from database
		updateStatusLabel();
		// The start and end labels read fixedRadio, so this must follow the radios' creation
		// above.
		updateStartLabels();

		return panel;
	}

	/**
	 * The two keyword values map to fixed texts; any other stored rule text is shown as is.
	 */
	private String getNetworkRestrictionText() {
		String restrictionValue = ExamSettings.ipRestriction.getRestrictionValue( Application.getDatabase() );
		if( restrictionValue.equals( "ALL" ) ) {
			return "Keine Netzwerkbegrenzung";
		}
		if( restrictionValue.equals( "NONE" ) ) {
			return "Zugang komplett gesperrt";
		}
		return restrictionValue;
	}

	private boolean isInitialized() {
		return this.initialized;
	}
	
	/**
	 * Returns the value it was given, so callers can assign and test it in one expression.
	 */
	boolean setInitialized( boolean initialized ) {
		 this.initialized = initialized;
		 return initialized;
	}

	@NotNull
	private ActionListener createRandomizeListener( Evaluation exam, YesNoSetting2 option, ListenedCheckBox checkBox ) {
		return new RandomizeToggleListener( this, checkBox, option, exam );
	}
	
	/**
	 * Requires numberingCombo to be created and to hold a QuestionLabelMode.
	 */
	boolean isNumbered() {
		return ((QuestionLabelMode)this.numberingCombo.getSelectedItem()).isNumbered();
	}

	private void updateStartLabels() {
		String valueString = fixedRadio.isSelected() ? "der Prüfung" : "des Prüfungszeitraums";
		startLabel.setText( "Beginn " + valueString );
		endLabel.setText( "Ende " + valueString );
	}

	private void initPageBreaks() {
		pageBreakCombo = GuiFactory.createActionBox( null );
		// Every selection writes the chosen mode's key into the portal setting straight away.
		pageBreakCombo.setItemArray( PageBreakMode.values() );

		pageBreakCombo.addActionListener( e -> {
			PageBreakMode mode = (PageBreakMode) pageBreakCombo.getSelectedItem();
			PortalSettings.questionnaireDisplay.setValue( Application.getDatabase(), mode.getKey() );
		} );
	}

	private void initNumbering() {
		numberingCombo = GuiFactory.createActionBox( null );
		numberingCombo.setItemArray( QuestionLabelMode.values() );

		// A numbered mode is refused while any of the three shuffle settings is on. The combo is
		// then reset to NO_LABELS and the database is left unchanged.
		numberingCombo.addActionListener( e -> {
			QuestionLabelMode mode = (QuestionLabelMode) numberingCombo.getSelectedItem();

			// check invalid setting combinations
			boolean randomized = List.of( ExamSettings.shufflePartsEnabled,
					ExamSettings.shufflePartContent, ExamSettings.shuffleVigContent ).stream().
							anyMatch( option -> option.getBoolean( Application.getDatabase() ) );
			if( randomized && mode.isNumbered() ) {

				showError( "Nummerierung ist bei Verwürfelung nicht möglich. Entscheiden Sie sich bitte für Verwürfelung oder Nummerierung." );

				numberingCombo.setSelectedItem( QuestionLabelMode.NO_LABELS );
				return;
			}

			// update database
			ExamSettings.taskLabels.setLabelMode( Application.getDatabase(), mode );
		} );
	}

	private void updateNetworkLabel() {
		this.networkLabel.setText( this.getNetworkRestrictionText() );
	}

	/**
	 * Flips the sign of the stored id, e.g. 123 becomes -123 and back. The status label shows the
	 * absolute value, so the displayed id does not change.
	 */
	private void negateEvalId() {
		Evaluation evaluation = Application.getDatabase();
		ExamSettings.evalId.setValue( evaluation, -ExamSettings.evalId.getValue( evaluation ) );
		updateEnabledStates();
	}

	//	 /////  methods //////////////////////////////////////////////////////////////////////////

	private void onPublish( ActionEvent e ) {

		// if the exam is new - check login data
		if( KlausApplication.getExamState() == ExamPhase.NEW ) {
			// Server settings are validated only for a new exam; a non-null result is the text of
			// the problems to fix.
			String serverData = OnlineServerSettingsPage.validateServerSettings();
			if( serverData != null ) {
				showError( "Bitte korrigieren Sie unter Datei - Einstellungen - Prüfungsserver:", serverData );
				return;
			}
		}

		String demoWarning = getDemoWarning();
		if( demoWarning != null ) {
			showError( demoWarning );
			return;
		}

		// is the file saved?
		if( KlausApplication.getSavedFile() == null ) {
			showError( "Bitte speichern Sie die Prüfung ab. Vorher kann keine Onlineprüfung erstellt werden." );
			return;
		}

		Evaluation e1 = Application.getDatabase();
		// warn if a big exam is not set to staggered and has fixed timing
		if( ExamSettings.isFixedTiming( e1 ) && !ExamSettings.isStaggered(e1) ) {
			int participantCount = KlausApplication.getFilteredParticipants().size();
			if( participantCount > 50 &&
					!GuiFactory.confirm(
					"ohne Staffelung?",
					"Soll die Prüfung mit " + participantCount
					+ " Prüflingen und festem Zeitraum wirklich ohne Staffelung des Starts online gestellt werden?" ) ) {
				return;
			}
		}

		// save changed fields to database
		saveFields();

		// check some vital timing settings for validity
		PortalUrls.setBaseUrl( OnlineServerSettingsPage.getServerUrl() );
		Date start = ExamSettings.getStartDate( e1 );
		Date end = ExamSettings.getEndDate( e1 );
		int duration = ExamSettings.getDuration( e1 );
		// A zero stored duration counts as missing, just like a missing date.
		if( start == null || end == null || duration == 0 ) {
			showError( "Bitte legen Sie Prüfungsbeginn, -Ende und -Dauer fest." );
			return;
		}

		Date now = new Date();
		// Only the end date is compared with the current time; a start in the past is accepted.
		if( end.before( now ) ) {
			showError( "Das Enddatum der Prüfung liegt in der Vergangenheit. Bitte ändern Sie das Datum so, dass die Prüfung in der Zukunft stattfindet." );
			return;
		}

		// getValidationError() checks the panel's durationMinutes, while the line above checks the stored
		// duration; these can differ.
		String errors = getValidationError();
		if( errors != null ) {
			showError( "Die Prüfung konnte nicht veröffentlicht werden.<br>Grund:", errors );
			return;
		}

		// create the exam task
		CreateExamTask task = new CreateExamTask( e1, KlausApplication.getExamModel(), KlausApplication.getDefaultVariables() );
		task.setFinishedListener( this::onPublishFinished );
		task.setErrorListener( this::showSplitError );
		ActionRunner.enqueueWithValue( task, KlausApplication.getFilteredParticipants() );
	}

	private void onUploadChanges( ActionEvent e ) {
		// The upload button is enabled only in the editing phase, so reaching here in another
		// phase means the caller broke that rule.
		if( KlausApplication.getExamState() != ExamPhase.EDITING ) {
			throw new IllegalStateException( "Änderung nur möglich im Änderungsmodus!" );
		}

		// Fields are saved before validation so the checks see the values just typed.
		saveFields();
		Application.runAfterPerspectiveClose(QuestionnaireStorageType.UPLOADED);

		String errors = getValidationError();
		if( errors != null ) {
			showError( errors );
			return;
		}
		ChangeExamTask task = new ChangeExamTask( Application.getDatabase(), KlausApplication.getExamModel(), KlausApplication.getDefaultVariables() );
		// On success onUploadFinished flips the id's sign again, returning the page to the
		// uploaded, locked state.
		task.setFinishedListener( this::onUploadFinished );
		task.setErrorListener( this::showSplitError );
		ActionRunner.enqueueWithValue( task, KlausApplication.getFilteredParticipants() );
	}

	private void showSplitError( String message, Throwable throwable ) {
		// Splits on any line break or a br tag with or without a slash and drops blank pieces. For
		// example, "A<br>B\n" becomes the paragraphs A and B; the throwable is not shown.
		showError( StreamEx.split( message, "\\R|<br/?>" )
				.filter( StringUtils::isNotBlank )
				.toArray( String.class ) );
	}

	/** Save field values to the exam. */
	void saveFields() {
		KlausApplication.getExamModel().setTitleFor( Language.CANONICAL_LANGUAGE, titleField.getText() );
		ExamSettings.setDeleteDays( deleteDeadlineSpinner.getInt(), Application.getDatabase() );
		ExamSettings.setNotificationEmail( notificationField.getText(), Application.getDatabase() );
		ExamSettings.shortLink.setValue( Application.getDatabase(), shortLinkField.getText() );
		// Dates come last because syncDatesToExam may also derive and store the duration.
		syncDatesToExam();
	}

	@Override
	public ActionTask getPreTask() {
		return this.controller;
	}

	/** Update enabled status for all child components. */
	void updateEnabledStates() {
		// Every control's enabled state is derived from the exam phase and, for timing, from
		// whether the exam has already started or ended.
		ExamPhase state = KlausApplication.getExamState();
		Evaluation e = Application.getDatabase();

		titleField.setEnabled( state != ExamPhase.LINKED );
		shortLinkField.setEnabled( state != ExamPhase.LINKED );

		// Start and mode stay editable for a new exam, or while editing before the exam has begun.
		boolean timingEnabled = (state == ExamPhase.NEW) || ((state == ExamPhase.EDITING) && !ExamSettings.isExamStarted( e ));
		fixedRadio.setEnabled( timingEnabled );
		individualRadio.setEnabled( timingEnabled );
		staggeredCheckbox.setEnabled( timingEnabled && fixedRadio.isSelected() );
		startField.setEnabled( timingEnabled );
		pickStartButton.setEnabled( timingEnabled );

		// The end can still move while editing until the exam has ended, even after the start has
		// passed.
		boolean endEnabled = (state == ExamPhase.NEW) || ((state == ExamPhase.EDITING) && !ExamSettings.isExamEnded( e ));
		endField.setEnabled( endEnabled );
		pickEndButton.setEnabled( endEnabled );

		// In same-start-time modes the duration follows from start and end, so its buttons are
		// disabled.
		boolean durationEnabled = ((state == ExamPhase.NEW) || (state == ExamPhase.EDITING)) && !ExamSettings.getTiming( e ).isSameStartTime();
		durationField.setButtonsEnabled( durationEnabled  );

		pageBreakCombo.setEnabled( state != ExamPhase.LINKED );
		numberingCombo.setEnabled( state != ExamPhase.LINKED );
		Arrays.stream( this.randomizePanel.getComponents() ).forEach( randomToggle -> randomToggle.setEnabled( state == ExamPhase.NEW ) );

		// enable buttons
		refreshButton.setEnabled( state == ExamPhase.NEW );

		// Each phase enables exactly one of the three server buttons: create when new, allow
		// changes when linked, upload when editing.
		createButton.setEnabled( state == ExamPhase.NEW );
		allowChangesButton.setEnabled( state == ExamPhase.LINKED );
		uploadChangesButton.setEnabled( state == ExamPhase.EDITING );

		// set status label
		updateStatusLabel();

		// show proctorio panel if active for this installation
		if( ProctorioSettings.getProctorioState() == Boolean.TRUE ) {
			this.proctorioLabel.setVisible( true );
			this.proctorioStatusLabel.setVisible( true );
			this.proctorioChangeButton.setVisible( true );
			this.proctorioChangeButton.setEnabled( state != ExamPhase.LINKED );
		} else {
			this.proctorioLabel.setVisible( false );
			this.proctorioStatusLabel.setVisible( false );
			this.proctorioChangeButton.setVisible( false );
		}

		// disable transmitted fields in linked mode
		this.deleteDeadlineSpinner.setEnabled( state != ExamPhase.LINKED );
		this.notificationField.setEnabled( state != ExamPhase.LINKED );
		// Access rules stay editable in both the new and editing phases, unlike the delete
		// deadline and address, which are locked only when linked.
		this.ipRulesButton.setEnabled( state == ExamPhase.NEW || state == ExamPhase.EDITING );
	}

	/**
	 * A null date yields null, so callers can fall back with requireNonNullElse; otherwise the
	 * calendar uses the default time zone and locale.
	 */
	Calendar toCalendar( @Nullable Date date ) {
		if( date == null ) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( date.getTime() );
		return calendar;
	}

	/** Perform a sanity check over all the exam properties relevant to publishing and return an error message.
	 * @return A error message string if any required properties are missing or invalid, null otherwise.
	 */
	@Nullable
	protected String getValidationError() {
		Evaluation evaluation = Application.getDatabase();
		if( Stuff.isEmpty( KlausApplication.getExamModel().getTitle( Language.CANONICAL_LANGUAGE ) ) ) {
			return "Prüfungstitel darf nicht leer sein";
		}
		Date start = ExamSettings.getStartDate( evaluation );
		if( start == null ) {
			return ExamSettings.startDate.getName() + " darf nicht leer sein";
		}
		Date end = ExamSettings.getEndDate( evaluation );
		if( end == null ) {
			return ExamSettings.endDate.getName() + " darf nicht leer sein";
		}
		if( durationMinutes == 0 ) {
			return "Es wurde keine Prüfungsdauer eingetragen.";
		}
		if( !ExamSettings.isFixedTiming( evaluation ) ) {
			// Only non-fixed timing needs a window longer than the duration, e.g. a 120-minute
			// window with a 120-minute duration fails.
			if( durationMinutes >= minutesBetween( start, end ) ) {
				return "Die Prüfungsdauer muss kleiner sein, als der Prüfungszeitraum.";
			}
		}

		// An empty address is allowed; only a non-empty invalid one is rejected.
		if( !Stuff.isValidEmail( notificationField.getText() ) && !this.notificationField.getText().isEmpty() ) {
			return "Die eingetragene E-Mail-Adresse ist ungültig";
		}

		if( KlausApplication.getActiveQuestions().size() < 1 ) {
			return "Die Prüfung benötigt Aufgaben, um online gestellt zu werden.";
		}

		if( evaluation.getParticipantCount() < 1 ) {
			return "Legen Sie zunächst Prüflinge an, bevor Sie die Prüfung online stellen.";
		}

		if( !ExamSettings.isFixedTiming( evaluation ) ) {
			Date examStart = ExamSettings.getStartDate( Application.getDatabase() );
			Date examEnd = ExamSettings.getEndDate( Application.getDatabase() );
			// The window is converted to whole minutes; participants without a token value are
			// skipped below.
			int totalMinutes = ((int) ((examEnd.getTime() - examStart.getTime()) / ParticipantTimeCalculator.MILLIS_PER_MINUTE));
			for( Course course : KlausApplication.getFilteredParticipants() ) {
				if( Stuff.isEmpty( course.getExtAtt( EvaluationOption.KLOPS_TOKEN ) ) ) {
					continue;
				}
				int extraMinutes = ParticipantTimeCalculator.getAdditionalMinutes( course );
				// Example: a 110-minute window, a 90-minute duration and 30 extra minutes gives
				// 120 > 110, so this participant blocks publishing.
				if( extraMinutes + durationMinutes > totalMinutes ) {
					return durationMinutes + " Minuten Dauer sind nicht möglich.<br>Grund: "
						+ ParticipantsTableModel.getDisplayName( course ) + " hätte aufgrund der gesetzten Zusatzzeit von "
						+ extraMinutes + " Minuten mehr Zeit als die Laufzeit der Prüfung wäre.";
				}
			}
		}

		// When every local check passes, the result is whatever the parent class reports.
		return super.getErrorMessage();
	}

	/** Format a duration in minutes to a "hh:mm" string.
	 * @return The formatted duration, or "00:00" if the duration is 0
	 */
	String formatDuration() {
		// Zero returns the fixed string early; otherwise hours and minutes are each padded to two
		// digits, e.g. 135 becomes 2 and 15, giving "02:15". Durations of 6000 minutes or more
		// produce three hour digits.
		if( durationMinutes == 0 ) {
			return "00:00";
		}

		// calculate hours
		int hours = durationMinutes / 60;

		// calculate minutes
		int minutes = durationMinutes % 60;

		// format hours (prepend 0 if less than 10)
		String durationString = "";
		if( hours < 10 ) {
			durationString += "0";
		}
		durationString += hours;
		durationString += ":";

		// format minutes (prepend 0 if less than 10)
		if( minutes < 10 ) {
			durationString += "0";
		}
		durationString += minutes;

		return durationString;
	}

	/** Determine the duration in minutes between the two given date objects.
	 * @param start The start date
	 * @param end The end date
	 * @return The duration between start and end in minutes
	 */
	@SuppressWarnings( "boxing" )
	int minutesBetween( Date start, Date end ) {
		// Duration.toMinutes drops partial minutes, so 09:00:00 to 09:01:59 gives 1. An end before
		// the start gives a negative number.
		return Integer.valueOf( (int) Duration.between( start.toInstant(), end.toInstant() ).toMinutes() );
	}

	/** Update the UI after publishing has finished successfully. */
	private void onPublishFinished() {
		// Publishing finishes by storing the questionnaire as uploaded, then refreshing the
		// controls for the new phase.
		Application.runAfterPerspectiveClose(QuestionnaireStorageType.UPLOADED);
		updateEnabledStates();
	}

	private void onUploadFinished() {
		Application.runAfterPerspectiveClose(QuestionnaireStorageType.UPLOADED);
		negateEvalId();
	}

	@Override
	public void reload() {
		// Reloading the page writes the current field values back to the database.
		saveFields();
	}

	@Override
	public String getFinishError() {
		return isShowErrorDialog();
	}

	@Override
	public String getTitleKey() {
		return "";
	}

	@Override
	public String getIconName() {
		return "view_online_publish";
	}

	@Override
	public String getAction() { return null; }

	@Override
	public void refresh() {}

	private void updateStatusLabel() {
		// The label is null until createContent has run, and this method can be reached before
		// that.
		if( statusLabel != null ) {
			ExamPhase state = KlausApplication.getExamState();
			// With no open database the id is blank; otherwise the absolute value is shown, so a
			// negated id looks the same.
			String evalId = Application.getDatabase() == null
							? ""
							: "" + Math.abs( ExamSettings.evalId.getValue( Application.getDatabase() ) );
			// Any phase other than these three leaves the label text unchanged.
			switch( state ) {
				case NEW: // new exam, not yet created
					statusLabel.setText( "Noch nicht hochgeladen" );
					break;
				case LINKED: // exam created, but still locked for editing
					statusLabel.setText( "Hochgeladen auf den Server, ID " + evalId );
					break;
				case EDITING: // exam created on server, editing of details is allowed
					statusLabel.setText( "Änderungen erlaubt, auf Server hochgeladen mit ID " + evalId );
					break;
			}
		}
	}

	/**
	 * Keeps the start and end dates in the database and the UI elements in sync.
	 */
	private void syncDatesToExam() {
		Evaluation e = Application.getDatabase();
		// A null pick only clears the visible field; the stored date is kept.
		Date startDate = startPicker.getSelectedDate();
		if( startDate != null ) {
			ExamSettings.setStartDate( startDate, e );
			startField.setText( Stuff.formatDateTime( startDate ) );
		}
		else {
			startField.setText( "" );
		}

		Date endDate = endPicker.getSelectedDate();
		if( endDate != null ) {
			ExamSettings.setEndDate( endDate, e );
			endField.setText( Stuff.formatDateTime( endDate ) );
		}
		else {
			endField.setText( "" );
		}

		if( startDate != null && endDate != null ) {
			// For same-start-time modes the duration follows the dates, e.g. 09:00 to 10:30 gives
			// 90 minutes, shown as "01:30" and stored.
			if( ExamSettings.getTiming( e ).isSameStartTime() ) {
				durationMinutes = minutesBetween( startDate, endDate );
				durationField.setDuration( formatDuration() );
				ExamSettings.setDuration( durationMinutes, e );
			}
		}
	}

	String getDemoWarning() {
		// The check applies only to demo licences and ignores a trailing slash. Any server other
		// than the demo server gets an HTML warning; otherwise the result is null.
		if( Initializer.isDemoLicence() ) {
			String server = StringUtils.removeEnd( OnlineServerSettingsPage.getServerUrl(), "/" );
			if( !StringUtils.removeEnd( "https://exams.demo.example/", "/" ).equals( server ) ) {
				StringBuffer buffer = new StringBuffer();
				buffer.append( "Sie nutzen Klaus derzeit als Demo-Version.<br>Aktivieren Sie bitte jetzt Ihre Lizenz, damit Sie mit folgendem Prüfungsserver  arbeiten können: <br>" + server );

				buffer.append( "<br><br>Alternativ: haben Sie bereits einen Zugangsschlüssel von Beispielfirma bekommen für den Demo-Server?<br>Dann tragen Sie unter Datei-Einstellungen die folgende Login-URL ein: <br>https://exams.demo.example/" );
				return buffer.toString();
			}
		}
		return null;
	}
}
