/*
 * Swing view for configuring and producing personal result PDFs for the currently checked
 * participants, either as one merged file or as one file per participant, or for handing them to a
 * mail dialog. createContent builds the widgets once, and refresh dereferences them, so
 * createContent must run before refresh. refresh loads stored print parameters into the widgets
 * and reload writes them back. generatePdf saves the settings, asks for a path and enqueues the
 * task from buildResultTask; sendByMail builds the same kind of task into a temporary directory.
 * Logo settings live in the paper settings document named "PersonalResult", which
 * getResultDocument creates by duplication when it is missing.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PersonalResultPanel
        extends AbstractView {
    /**
     * Stays null until createContent first builds the widgets; createContent uses it as the guard
     * so later calls reuse the same widgets.
     */
    private ScrollablePanel layoutPanel;
    private TextEntryPanel textEditor;
    private JCheckBox totalPointsBox;
    private JCheckBox gradeBox;

    private JCheckBox questionTextsBox;
    private JCheckBox pageNumbersBox;
    private JCheckBox questionNumbersBox;
    private JCheckBox pointsPerQuestionBox;

    private JTextField headerField;

    /**
     * Used only in merged mode to pick a single PDF file; directoryChooser below is used in
     * individual mode to pick a target folder.
     */
    private final ScanInputFileSetting pdfFileChooser = new ReportFileField( FileDialogMode.SAVE_FILE, "pdf", RecoParams.savePersonalResult,
            Messages.getString( "exampersonalresult.de.file.name", new Object[ 0 ] ),
            KlausApplication.getFilePrefixSupplier() );
    private final ScanInputFileSetting directoryChooser = new ReportFileField( FileDialogMode.SAVE_DIR, RecoParams.savePersonalResultIndiv );

    /**
     * Shown by chooseOutputPath when the user cancels the file or directory selection.
     */
    private static final String abortedMessage = Messages.getString( "exampersonalresult.er.aborted", new Object[ 0 ] );
    /**
     * Built once at class load: the header prefix text filled with the formatted participant name
     * followed by the formatted alias in parentheses; the next constant uses the formatted id
     * number instead.
     */
    public static final String participantHeader = Messages.getString( "klausdefaultpersonalresult.headerpretext", new Object[]{Messages.getDdValueFormatted( "participantName", true ) + " (" + Messages.getDdValueFormatted( "participantAlias", true ) + ")"} );
    public static final String participantIdHeader = Messages.getString( "klausdefaultpersonalresult.headerpretext", new Object[]{Messages.getDdValueFormatted( "participantIdNumber", true )} );

    /**
     * Holds the file name pattern for individual PDFs: refresh loads personalFilenamePattern into
     * it, and buildResultTask passes its text to setFileBase only in individual mode.
     */
    private GenericTextField copiesField;
    private AutoSizeComboBox mergeModeBox;
    private DuplexComboBox duplexBox;
    private PaperSettingsPanel logoPanel;
    private ImageSizeSlider logoSizer;
    private IconButton deleteLogoButton;
    private JCheckBox sampleSolutionBox;
    private JCheckBox reasonBox;
    private JCheckBox correctAnswersBox;
    private JCheckBox imagesBox;
    private JCheckBox scansBox;

    @Override
    protected Border createBorder() {
        return null;
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString( "klausresult.bt.personal.result", new Object[ 0 ] );
    }

    @Override
    protected JComponent createContent() {
        // The widgets and the layout are built only on the first call; every call still wraps
        // layoutPanel in a new scroll pane below.
        if( layoutPanel == null ) {
            logoPanel = new PaperSettingsPanel();
            // Once a logo is chosen and loaded, the size slider is refreshed and deleting becomes
            // possible.
            logoPanel.setSuccessListener( () -> {
                logoSizer.update();
                deleteLogoButton.setEnabled( true );
            } );
            logoSizer = new ImageSizeSlider( logoPanel.getImagePreview(), 20.0, 80.0, 5., 40.0 );
            deleteLogoButton = GuiFactory.createButton( Messages.getString( "exampersonalresult.delete.logo", new Object[ 0 ] ) );
            // Removes the back logo for the default language from the result document, then resets
            // the preview and the slider and disables itself until a new logo is loaded; it does
            // nothing if getResultDocument yields null.
            deleteLogoButton.addActionListener( e -> {
                PaperSettings2 document = getResultDocument();
                if( document == null ) {
                    return;
                }
                document.clearBackLogo( Language.getDefaultLanguage(), false );
                document.isClosed();
                logoPanel.clear();
                logoSizer.update();
                logoSizer.setSliderEnabled( false );
                deleteLogoButton.setEnabled( false );
            } );
            textEditor = new TextEntryPanel( PersonalResultPrintParams.personalAnnotation );
            totalPointsBox = GuiFactory.createCheckBox( Messages.getString( "exampersonalresult.total.points", new Object[ 0 ] ), true );
            // The "dynamicgrade" setting selects a fixed label for the grade checkbox instead of
            // the localized text.
            if( Config.getBoolean( "dynamicgrade" ) ) {
                gradeBox = GuiFactory.createCheckBox( "Notenpunktzahl", true );
            }
            else {
                gradeBox = GuiFactory.createCheckBox( Messages.getString( "exampersonalresult.grade", new Object[ 0 ] ), true );
            }
            questionTextsBox = GuiFactory.createCheckBox( Messages.getString( "exampersonalresult.cb.print.question.texts", new Object[ 0 ] ), true );
            pointsPerQuestionBox = GuiFactory.createCheckBox( Messages.getString( "exampersonalresult.cb.points.per.question", new Object[ 0 ] ), true );
            questionNumbersBox = GuiFactory.createCheckBox( Messages.getString( "exampersonalresult.cb.show.question.numbers", new Object[ 0 ] ), true );
            pageNumbersBox = GuiFactory.createCheckBox( Messages.getString( "exampersonalresult.show.page.numbers", new Object[ 0 ] ), true );
            duplexBox = new DuplexComboBox();
            headerField = new JTextField( 20 );
            correctAnswersBox = GuiFactory.createCheckBox( Messages.getString( "exampersonalresult.cb.show.correct.answers", new Object[ 0 ] ), true );
            sampleSolutionBox = GuiFactory.createCheckBox( Messages.getString( "exampersonalresult.print.sample.solution", new Object[ 0 ] ), false );
            reasonBox = GuiFactory.createCheckBox( Messages.getString( "exampersonalresult.print.reason", new Object[ 0 ] ), false );
            imagesBox = GuiFactory.createCheckBox( Messages.getString( "exampersonalresult.print.images", new Object[ 0 ] ), false );
            scansBox = GuiFactory.createCheckBox( Messages.getString( "exampersonalresult.print.scans", new Object[ 0 ] ), false );
            copiesField = GuiFactory.createSizedField( 100 );
            // Every selection change enables the pattern field only in INDIVIDUAL mode, because
            // the pattern names the separate files.
            mergeModeBox = GuiFactory.createActionBox( () -> copiesField.setEnabled( mergeModeBox.getSelectedItem() == PdfCompositionMode.INDIVIDUAL ) );
            mergeModeBox.addItem( PdfCompositionMode.ONE_MERGED );
            mergeModeBox.addItem( PdfCompositionMode.INDIVIDUAL );
            // Applies the same rule once after the items are added, so the field starts in the
            // state that matches the current selection.
            copiesField.setEnabled( mergeModeBox.getSelectedItem() == PdfCompositionMode.INDIVIDUAL );

            // Keeps at least one of question numbers and question texts ticked. For example, with
            // texts already off, unticking numbers shows the error and ticks numbers again; that
            // re-tick fires the listener once more, but the condition now holds and it returns.
            ItemListener checkQuestions = event -> {
                if( questionNumbersBox.isSelected() || questionTextsBox.isSelected() ) {
                    return;
                }
                GuiFactory.showErrorDialog( Messages.getString( "exampersonalresult.err.need.question.or.question.numbers", new Object[ 0 ] ) );
                questionNumbersBox.setSelected( true );
            };
            questionTextsBox.addItemListener( checkQuestions );
            questionNumbersBox.addItemListener( checkQuestions );
            JButton generatePdfBtn = GuiFactory.createButton2( Messages.getString( "examresultannouncment.bt.print", new Object[ 0 ] ), IconLoader.loadIconSized( "generate_pdf_normal", new Dimension( 40, 28 ) ) );
            generatePdfBtn.addActionListener( e -> this.generatePdf() );
            // Stays null when mail is disabled; the button row below sizes its split on this.
            JButton mailBtn = null;

            if( KlausMain.isMailEnabled() ) {
                mailBtn = GuiFactory.createButton2( Messages.getString( "examresultannouncment.bt.send.mail", new Object[ 0 ] ), IconLoader.loadIconSized( "send_email_normal", new Dimension( 40, 28 ) ) );
                mailBtn.addActionListener( e -> this.sendByMail() );
            }

            // Single-column layout where each added component wraps to the next row; the column is
            // capped at 800.
            layoutPanel = new ScrollablePanel( new LC().wrapAfter( 1 ).fill(), new AC().size( "::800" ) );
            // Placeholder names shared by both formatting help buttons below.
            List<String> placeholders = List.of( "participantName", "participantForeName", "participantLastName", "participantIdNumber", "participantAlias" );
            JButton helpBtn;
            // With the online portal feature, the help lists the participant placeholders;
            // otherwise the generic help for the annotation field is used.
            if( Initializer.isFeatureAllowed( Feature.ONLINE_PORTAL ) ) {
                helpBtn = KlausApplication.createFormattingHelpButton( Messages.getString( "exampersonalresult.he.formatting.printparticipantdata", new Object[ 0 ] ) + "<br/>" + Messages.getString( "klo.he.participant.fields", new Object[]{ SettingSupport.buildHtml( placeholders, new String[ 0 ] ) } ), false, false, placeholders );
            }
            else {
                helpBtn = Setting.createHelpButton( RecoParams.keyAnnotationField );
            }
            SwingHelpers.addLabelWithButton( layoutPanel, Messages.getString( "exampersonalresult.print.participant.information", new Object[ 0 ] ), helpBtn );
            layoutPanel.add( headerField, new CC().growX().pushX() );
            layoutPanel.add( questionTextsBox, new CC().split( 2 ) );
            layoutPanel.add( questionNumbersBox );
            SwingHelpers.addHeading( layoutPanel, Messages.getString( "exampersonalresult.print.information", new Object[ 0 ] ) );
            // split(5) puts the five following boxes in one row; the split(4) below puts the next
            // four in a second row.
            layoutPanel.add( gradeBox, new CC().split( 5 ) );
            layoutPanel.add( totalPointsBox );
            layoutPanel.add( pageNumbersBox );
            layoutPanel.add( imagesBox );
            layoutPanel.add( pointsPerQuestionBox );
            layoutPanel.add( correctAnswersBox, new CC().split( 4 ) );
            layoutPanel.add( sampleSolutionBox );
            layoutPanel.add( reasonBox );
            layoutPanel.add( scansBox );
            SwingHelpers.addHeading( layoutPanel, Messages.getString( "examinternaloverview.cb.print.logo", new Object[ 0 ] ) );
            layoutPanel.add( logoPanel.getImagePreview(), new CC().spanX( 3 ).split( 3 ) );
            logoSizer.buildPanel( layoutPanel, 1 );
            layoutPanel.add( logoPanel.getChooseButton(), new CC().split( 2 ) );
            layoutPanel.add( deleteLogoButton );
            SwingHelpers.addLabelWithButton( layoutPanel, Messages.getString( "examinternaloverview.ti.introduction.text", new Object[ 0 ] ), KlausApplication.createFormattingHelpButton( Messages.getString( "exampersonalresult.he.formatting.introduction.text", new Object[ 0 ] ) + "<br/>" + Messages.getString( "klo.he.participant.fields", new Object[]{ SettingSupport.buildHtml( placeholders, new String[ 0 ] ) } ), true, true, placeholders ) );
            layoutPanel.add( textEditor.getComponent(), new CC().grow().height( "50:300:300" ) );
            SwingHelpers.addHeading( layoutPanel, Messages.getString( "exampersonalresult.file.settings", new Object[ 0 ] ) );
            layoutPanel.add( GuiFactory.createLabel2( Messages.getString( "exampersonalresult.count", new Object[ 0 ] ) ), new CC().split( 2 ).sizeGroup( "Label" ) );
            layoutPanel.add( mergeModeBox );
            layoutPanel.add( GuiFactory.createLabel2( Messages.getString( "exampersonalresult.adjust.for.duplex.printing", new Object[ 0 ] ) ), new CC().split( 2 ).sizeGroup( "Label" ) );
            layoutPanel.add( duplexBox );
            layoutPanel.add( GuiFactory.createLabel2( Messages.getString( "exampersonalresult.file.pattern", new Object[ 0 ] ) ), new CC().split( 3 ).sizeGroup( "Label" ) );
            layoutPanel.add( copiesField );
            // The lambda computes the placeholder list when the help is requested, so the current
            // free database parameters are included.
            layoutPanel.add( GuiFactory.createUsageButton( Messages.getString( "klausformattinghelp.tt", new Object[ 0 ] ),
                    e -> HtmlTags.wrapHtml( Messages.getString( "klauspdfcomposition.he.integrated.text", new Object[ 0 ] ) + HtmlTags.wrapUnorderedList( SettingSupport.buildHtml( getPlaceholderFields(), new String[ 0 ] ) ) ) ) );
            // With a mail button the row is split in two so both buttons sit side by side.
            layoutPanel.add( generatePdfBtn, new CC().split( mailBtn != null ? 2 : 1 ).gapY( "30", "0" ) );
            if( mailBtn != null ) {
                layoutPanel.add( mailBtn, new CC().split( 2 ).gapX( "10", "0" ) );
            }
        }

        // Each call creates a new borderless scroll pane around the same layoutPanel.
        JScrollPane scrollPane = GuiFactory.createScrollPane( (Component) layoutPanel );
        scrollPane.setBorder( null );

        return scrollPane;
    }

    // send by mail
    private void sendByMail() {
        // check returns an error text for the checked participants, or null if the dialog can
        // proceed.
        PersonalResultsMailDialog dlg = new PersonalResultsMailDialog();
        List participants = KlausApplication.getCheckedParticipants();
        String paramError = dlg.check( participants );

        if( paramError != null ) {
            GuiFactory.showErrorDialog( paramError );
            return;
        }
        dlg.apply( participants );
        try {
            // Always uses individual mode (merged=false) in a fresh temporary directory, so each
            // participant gets a separate file; if creating the directory fails, the error is
            // shown and nothing is sent.
            PermutationQuestionnaireTask task = buildResultTask( TempFiles.createTempDir( "personalresults" ).getAbsolutePath(), false );
            dlg.setContext( task );
        }
        catch( IOException e ) {
            GuiFactory.showErrorDialog( e.getMessage() );
            return;
        }

        ActionRunner.execute( dlg );

    }

    // Persist data and spawn printing action
    private void generatePdf() {
        // Runs first because validateParticipantInfo may append a participant tag to the header;
        // buildResultTask then reads the adjusted header text.
        persistFields();

        // Any selection other than INDIVIDUAL, including no selection, counts as merged.
        boolean merged = mergeModeBox.getSelectedItem() != PdfCompositionMode.INDIVIDUAL;
        String outputPath = chooseOutputPath( merged );

        if( outputPath == null ) {
            return;
        }

        ActionRunner.enqueueAction( buildResultTask( outputPath, merged ) );

    }

    @NotNull
    private PermutationQuestionnaireTask buildResultTask( String outputPath, boolean merged ) {
        KlausPaperRenderer pdfSectionBuilder = createOptions();
        pdfSectionBuilder.setShowPageNumbers( pageNumbersBox.isSelected() );
        pdfSectionBuilder.setVarDdFormat( (String) null );
        // The points-per-question box feeds setNumbered and the question-numbers box feeds
        // setBoldEnabled.
        pdfSectionBuilder.setNumbered( pointsPerQuestionBox.isSelected() );
        pdfSectionBuilder.setBoldEnabled( questionNumbersBox.isSelected() );
        pdfSectionBuilder.setTextKey( headerField.getText() );
        pdfSectionBuilder.setTextOverride( textEditor.getText() );
        pdfSectionBuilder.setDuplexMode( duplexBox.getDuplexMode() );
        pdfSectionBuilder.setOutputMode( OutputMode.NORMAL );

        PermutationQuestionnaireTask result = new NormalTextPdfSection( pdfSectionBuilder );
        // The title follows the question texts box: detailed results when texts are printed,
        // compact results otherwise.
        result.setTitle( questionTextsBox.isSelected() ? Messages.getString( "exampersonalresult.cb.generate.detailed.results", new Object[ 0 ] ) : Messages.getString( "exampersonalresult.db.generate.compact.results", new Object[ 0 ] ) );

        // Demo licences get PDFs with printing disabled; otherwise no print restriction is set.
        PdfEncryptionSettings protect = new PdfEncryptionSettings( Initializer.isDemoLicence() ? PrintOption.NO_PRINTING : PrintOption.NONE );
        if( merged ) { // write all results to one file
            result.setDuplexDir( outputPath, protect );
        }
        else { // write each file independently
            result.setOutputDir( outputPath );
            result.setFileBase( copiesField.getText(), null, protect );
        }
        result.setQuestionnaires( KlausApplication.getCheckedParticipants(), getResultDocument() );
        return result;
    }

    /**
     * With question texts ticked an AnswerDisplayReport is built, otherwise an
     * ExtendedResultReport; both go through applyOptions, so both must be BesideToggles.
     */
    private KlausPaperRenderer createOptions() {
        KlausPaperRenderer resultPdfBuilder;

        // question texts
        if( questionTextsBox.isSelected() ) {
            resultPdfBuilder = new AnswerDisplayReport();
            applyOptions( (AnswerDisplayReport) resultPdfBuilder );
        }

        // no question texts
        else {
            resultPdfBuilder = new ExtendedResultReport();
            applyOptions( (ExtendedResultReport) resultPdfBuilder );
        }
        return resultPdfBuilder;
    }

    /**
     * Copies each checkbox to one setter: grade to setShowBesideNumbers, total points to
     * setShowRuler, sample solution to setShowLabels, reason to setShowBorders, images to
     * setShowFooter, correct answers to setShowHeader and scans to setShowImages.
     */
    private void applyOptions( BesideToggles result ) {
        result.setShowBesideNumbers( gradeBox.isSelected() );
        result.setShowRuler( totalPointsBox.isSelected() );
        result.setShowLabels( sampleSolutionBox.isSelected() );
        result.setShowBorders( reasonBox.isSelected() );
        result.setShowFooter( imagesBox.isSelected() );
        result.setShowHeader( correctAnswersBox.isSelected() );
        result.setShowImages( scansBox.isSelected() );
    }


    // Choose either a file (merged) or a directory (individually)
    @Nullable
    private String chooseOutputPath( boolean merged ) {
        String outputPath;
        if( merged ) {
            pdfFileChooser.runSelection();
            outputPath = pdfFileChooser.getSelectedPath();
        }
        else {
            directoryChooser.runSelection();
            outputPath = directoryChooser.getSelectedPath();
        }

        if( outputPath == null ) {
            MessageBus.info( abortedMessage );
            return null;
        }
        return outputPath;
    }

    /**
     * Stores the logo size as the text "current,derived" from the slider on the default-language
     * back logo, then calls isClosed on the logo and on the document. After that it checks the
     * header and saves the introduction text and the header, sample solution and reason settings
     * to the database. The header goes to the generic parameter in online or two-sheet mode and to
     * the personal one otherwise, the same split that refresh and reload use.
     */
    private void persistFields() {
        Language language = Language.getDefaultLanguage();

        PaperSettings2 document = getResultDocument();
        LogoEntry backLogo = document.getBackLogo( language );
        if( backLogo != null ) {
            backLogo.saveText( language, logoSizer.getCurrentValue() + "," + logoSizer.getDerivedValue() );
            backLogo.isClosed();
        }
        document.isClosed();

        validateParticipantInfo();
        this.textEditor.saveText();
        Evaluation exam = Application.getDatabase();
        if( KlausApplication.isOnlineMode() || KlausApplication.isTwoSheetPrint() ) {
            PersonalResultPrintParams.genericPartiData.setValue( exam, this.headerField.getText() );
        }
        else {
            PersonalResultPrintParams.personalPartiData.setValue( exam, this.headerField.getText() );
        }
        PersonalResultPrintParams.printSampleSolution.setValue( exam, sampleSolutionBox.isSelected() );
        PersonalResultPrintParams.printFreetextReason.setValue( exam, reasonBox.isSelected() );

    }

    /**
     * Starts with eight fixed placeholders. Only when not in online mode are more added:
     * questionnaireid when the portal feature is absent, then participantAlias, then, unless
     * two-sheet printing is on, the names of free parameters 1 to 10.
     */
    private static List<String> getPlaceholderFields() {
        List<String> result = new LinkedList<>();
        result.add( "examid" );
        result.add( "examtitle" );
        result.add( "permutation" );
        result.add( "participantName" );
        result.add( "participantForeName" );
        result.add( "participantLastName" );
        result.add( "participantIdNumber" );
        result.add( "filename" );
        if( !KlausApplication.isOnlineMode() ) {
            if( !Initializer.isFeatureAllowed( Feature.ONLINE_PORTAL ) ) {
                result.add( "questionnaireid" );
            }
            result.add( "participantAlias" );

            if( !KlausApplication.isTwoSheetPrint() ) {
                for( int i = 1; i <= 10; i++ ) {
                    // Whitespace is stripped from the name, so " Room No " becomes "RoomNo"; names
                    // that end up blank are skipped.
                    String freeDbParamName = ParticipantForm.getFreeDbParam( i ).getValue( Application.getDatabase() ).trim().replaceAll( "\\s+", "" );
                    if( !Stuff.isBlank( freeDbParamName ) ) {
                        result.add( freeDbParamName );
                    }
                }
            }
        }
        return result;
    }

    /**
     * These overrides all return the same localized personal-result label.
     */
    @Override
    public String getFinishError() {
        return Messages.getString( "klausresult.bt.personal.result", new Object[ 0 ] );
    }

    @Override
    public String getTitleKey() {
        return Messages.getString( "klausresult.bt.personal.result", new Object[ 0 ] );
    }

    @Override
    public String getIconName() {
        return "verwalten";
    }

    @Override
    public String getAction() {
        return Messages.getString( "klausresult.bt.personal.result", new Object[ 0 ] );
    }

    /**
     * Test, if the header text contains any content tag. If not, add
     * participant names
     */
    private void validateParticipantInfo() {
        String headerText = headerField.getText();
        List<String> content = new ArrayList<String>();
        content.add( "participantAlias" );
        content.add( "participantIdNumber" );
        content.add( "participantName" );
        if( SettingSupport.containsAny( headerText, content ) ) {
            return;
        }

        GuiFactory.showErrorDialog( Messages.getString( "exampersonalresult.er.need.at.least.one.participant.info", new Object[ 0 ] ) );
        headerField.setText( headerText + ' ' + Messages.getDdValueFormatted( "participantName", true ) );
    }


    @Override
    public void refresh() {
        // Loads the logo for the default language; the slider value is the canonical-language
        // ratio times ten, rounded, so a ratio of 4.2 gives 42. Delete is enabled only if a stored
        // logo exists.
        logoPanel.initialize( getResultDocument(), Language.getDefaultLanguage() );
        logoSizer.setCurrentValue( Math.round( logoPanel.getRatio( Language.CANONICAL_LANGUAGE ) * 10.0 ) );
        logoSizer.update();
        deleteLogoButton.setEnabled( logoPanel.loadStore() != null );
        Evaluation exam = Application.getDatabase();
        String participantInfo;
        if( KlausApplication.isOnlineMode() || KlausApplication.isTwoSheetPrint() ) {
            participantInfo = PersonalResultPrintParams.genericPartiData.getValue( exam );
        }
        else {
            participantInfo = PersonalResultPrintParams.personalPartiData.getValue( exam );
        }
        headerField.setText( participantInfo );
        sampleSolutionBox.setSelected( PersonalResultPrintParams.printSampleSolution.getValue( exam ) );
        reasonBox.setSelected( PersonalResultPrintParams.printFreetextReason.getValue( exam ) );
        imagesBox.setSelected( PersonalResultPrintParams.printImages.getValue( exam ) );
        // In PDF_FORM print mode the scans option is forced off and disabled, and a tooltip names
        // the mode.
        if( KlausApplication.getPrintMode() == ExamLayout.PDF_FORM ) {
            scansBox.setSelected( false );
            scansBox.setEnabled( false );
            scansBox.setToolTipText( Messages.getString( "exampersonalresult.print.scans.not.available", new Object[]{
                    ExamLayout.PDF_FORM } ) );
        }
        else {
            scansBox.setSelected( PersonalResultPrintParams.printScans.getValue( exam ) );
            scansBox.setEnabled( true );
            scansBox.setToolTipText( null );
        }
        String savedPattern = PersonalResultPrintParams.personalFilenamePattern.getValue( exam );
        // If the stored pattern equals this exact value, it is cleared and read again, so the
        // field shows what getValue returns for the cleared parameter.
        if( "Einzelergebnisse_participantName".equals( savedPattern ) ) {
            PersonalResultPrintParams.personalFilenamePattern.setValue( exam, (String) null );
            savedPattern = PersonalResultPrintParams.personalFilenamePattern.getValue( exam );
        }
        copiesField.setText( savedPattern );
        // The stored individual-PDF flag selects INDIVIDUAL; otherwise ONE_MERGED is selected.
        mergeModeBox.setSelectedItem( PersonalResultPrintParams.printIndivPdfs.getValue( exam ) ? PdfCompositionMode.INDIVIDUAL : PdfCompositionMode.ONE_MERGED );
    }

    @Override
    public void reload() {
        Evaluation exam = Application.getDatabase();
        if( KlausApplication.isOnlineMode() || KlausApplication.isTwoSheetPrint() ) {
            PersonalResultPrintParams.genericPartiData.setValue( exam, this.headerField.getText() );
        }
        else {
            PersonalResultPrintParams.personalPartiData.setValue( exam, this.headerField.getText() );
        }
        PersonalResultPrintParams.printSampleSolution.setValue( exam, sampleSolutionBox.isSelected() );
        PersonalResultPrintParams.printFreetextReason.setValue( exam, reasonBox.isSelected() );
        PersonalResultPrintParams.printImages.setValue( exam, imagesBox.isSelected() );
        PersonalResultPrintParams.printScans.setValue( exam, scansBox.isSelected() );
        PersonalResultPrintParams.personalFilenamePattern.setValue( exam, copiesField.getText() );
        PersonalResultPrintParams.printIndivPdfs.setValue( exam, mergeModeBox.getSelectedItem() == PdfCompositionMode.INDIVIDUAL );
    }

    /**
     * Looks up the NORMAL paper settings named "PersonalResult"; if there are none, it creates
     * them by duplicating the exam's NORMAL paper settings under that name.
     */
    public static PaperSettings2 getResultDocument() {
        PaperSettings2 document = PaperSettings2.findByName( Application.getDatabase(), "PersonalResult", QuestionnaireKind.NORMAL );
        if( document == null ) {
            document = Application.getDatabase().getPaperSettings( QuestionnaireKind.NORMAL ).duplicate( Application.getDatabase(), "PersonalResult" );
        }
        return document;
    }


}
