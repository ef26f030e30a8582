/*
 * Builds the export tile: radio buttons pick an export kind, checkboxes pick the columns of the
 * detailed export, and one button runs the export method for the selected radio. Each export
 * method asks a ReportFileField for a target, reports a cancel through MessageBus when it gets
 * null, configures an exporter and enqueues it on ActionRunner. Checkbox states persist in Config:
 * refresh loads them with default true, and saveSelections writes them back on reload and before
 * every detailed export. getSubtitle returns a blocking message when a precondition fails,
 * otherwise the superclass subtitle.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ExportPanel extends AbstractTilePanel
{
	private static final String canceledMessage = Messages.getString("klausexport.in.canceled");
	private static final String demoErrorMessage = Messages.getString("klausexport.er.not.in.demo");
	private final ScanInputFileSetting detailedFileChooser;
	private final ScanInputFileSetting rawDataFileChooser;
	private final ScanInputFileSetting zipFileChooser;
	private final ScanInputFileSetting qualityFileChooser;
	private final ScanInputFileSetting questionnaireFileChooser;
	/**
	 * The three exporters are created once in the constructor and reused for every run, so each
	 * run overwrites the settings of the previous one.
	 */
	private CsvExport detailedExporter;
	private QualityReportExporter rawDataExporter;
	private CatalogXmlExport csvExporter;
	private JRadioButton detailedRadio;
	private JRadioButton rawDataRadio;
	private JRadioButton qualityDataRadio;
	private JRadioButton questionnaireRadio;
	private ListenedCheckBox nameCheckBox;
	private ListenedCheckBox idNoCheckBox;
	private ListenedCheckBox aliasCheckBox;
	private ListenedCheckBox questionPointsCheckBox;
	private ListenedCheckBox examPartPointsCheckBox;
	private ListenedCheckBox sumPointsCheckBox;
	private ListenedCheckBox gradeCheckBox;
	private ListenedCheckBox scanCountCheckBox;
	private ListenedCheckBox metaQuestionsCheckBox;
	private ListenedCheckBox freeFieldsCheckBox;
	private ListenedCheckBox stripNewlinesCheckBox;
	private ListenedCheckBox dynamicGradeCheckBox;
	private ListenedCheckBox passedCheckBox;

	public ExportPanel()
	{
		super();
		detailedExporter = new CsvExport();
		rawDataExporter = new QualityReportExporter();
		csvExporter = new CatalogXmlExport();
		// Each field is a save dialog for one extension with its own RecoParams setting, default
		// name and the shared prefix supplier; the zip field uses a fixed default name instead of
		// a message key.
		detailedFileChooser = new ReportFileField(FileDialogMode.SAVE_FILE, "csv", RecoParams.saveCsvliste, Messages.getString("klausexport.de.csv.filename"), KlausApplication.getFilePrefixSupplier());
		rawDataFileChooser = new ReportFileField(FileDialogMode.SAVE_FILE, "csv", RecoParams.exportKlausRaw, Messages.getString("export.de.rawdata.filename"), KlausApplication.getFilePrefixSupplier());
		zipFileChooser = new ReportFileField(FileDialogMode.SAVE_FILE, "zip", RecoParams.exportKlausRawZip, "Examinator.zip", KlausApplication.getFilePrefixSupplier());
		qualityFileChooser = new ReportFileField(FileDialogMode.SAVE_FILE, "csv", RecoParams.exportKlausQuali, Messages.getString("export.de.qualidata.filename"), KlausApplication.getFilePrefixSupplier());
		questionnaireFileChooser = new ReportFileField(FileDialogMode.SAVE_FILE, "xml", RecoParams.exportKlausQuest, Messages.getString("export.de.questionnaire.filename"), KlausApplication.getFilePrefixSupplier());
		detailedRadio = new JRadioButton(Messages.getString("klausexport.bt.detailed.results"));
		rawDataRadio = new JRadioButton(Messages.getString("klausexport.rb.rawdata"));
		qualityDataRadio = new JRadioButton(Messages.getString("klausexport.rb.quality.data"));
		questionnaireRadio = new JRadioButton(Messages.getString("klausexport.rb.questionnaire"));
		nameCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.name"), null);
		idNoCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.idno"), null);
		aliasCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.alias"), null);
		questionPointsCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.question.points"), null);
		examPartPointsCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.exam.part.points"), null);
		sumPointsCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.sum.points"), null);
		gradeCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.grade"), null);
		scanCountCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.scan.count"), null);
		metaQuestionsCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.meta.questions"), null);
		freeFieldsCheckBox =new ListenedCheckBox(Messages.getString("klausexport.cb.export.free.fields"), null);
		stripNewlinesCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.strip.newlines"), null);
		dynamicGradeCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.dynamic.grade"), null);
		passedCheckBox = new ListenedCheckBox(Messages.getString("klausexport.cb.export.passed"), null);
	}

	@Override
	public String getKey()
	{
		return "klaus_icon_export";
	}

	@Override
	public String getShortTitle()
	{
		return Messages.getString("klausmain.bt.export");
	}

	@Override
	public String getTitle()
	{
		return Messages.getString("klausexport.ti");
	}

	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	protected JComponent createContent()
	{

		// When efn is true, the detailed and quality options and all checkboxes are left out:
		// rawDataRadio is selected but never added to the panel, so the panel shows only the
		// button, and pressing it always exports raw data.
		boolean efn = KlausMain.isImsProduct();
		boolean portal = Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL);
		detailedRadio.setOpaque(false);
		rawDataRadio.setOpaque(false);
		qualityDataRadio.setOpaque(false);
		questionnaireRadio.setOpaque(false);

		String exportDataLabel;
		String exportDataToolTip;

		if (efn)
		{
			exportDataLabel = Messages.getString("ims.klausexport.bt.export");
			exportDataToolTip = Messages.getString("ims.klausexport.tt.export");
		}
		else
		{
			exportDataLabel = Messages.getString("klausexport.bt.export");
			exportDataToolTip = Messages.getString("klausexport.tt.export");
		}
		JButton exportDataBtn = GuiFactory.createButton2(exportDataLabel, IconLoader.loadIconSized("export_data_normal", new Dimension(40, 28)));
		exportDataBtn.setToolTipText(exportDataToolTip);
		exportDataBtn.setFont(UiConstants.TEXT_BOLD_FONT);
		exportDataBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// At most one radio can be selected because the added radios share a ButtonGroup;
				// with none selected, the click does nothing.
				if (detailedRadio.isSelected())
				{
					exportDetailed();
				}
				else if (rawDataRadio.isSelected())
				{
					exportRawData();
				}
				else if (qualityDataRadio.isSelected())
				{
					exportQualityData();
				}
				else if (questionnaireRadio.isSelected())
				{
					exportQuestionnaire();
				}
			}
		});

		MigPanel panel = new MigPanel(new LC().wrapAfter(1));

		ButtonGroup radioGroup = new ButtonGroup();

		// Stays null in the efn case, and it is only registered inside the non-efn branch, so no
		// null listener is ever added.
		ItemListener updateStatus = null;
		if (!efn)
		{
			radioGroup.add(detailedRadio);
			// The selection is set before the listener is attached, so no event fires for it and
			// the checkboxes keep their default enabled state.
			detailedRadio.setSelected(true);
			detailedRadio.setToolTipText(Messages.getString("klausexport.tt.detailed.result"));

			// Registered on the detailed, raw data and quality radios, so any change of selection
			// enables the column checkboxes only while detailed is selected and the strip-newlines
			// box only while raw data is selected.
			updateStatus = new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					boolean selected = detailedRadio.isSelected();
					nameCheckBox.setEnabled(selected);
					idNoCheckBox.setEnabled(selected);
					aliasCheckBox.setEnabled(selected);
					questionPointsCheckBox.setEnabled(selected);
					sumPointsCheckBox.setEnabled(selected);
					gradeCheckBox.setEnabled(selected);
					scanCountCheckBox.setEnabled(selected);
					freeFieldsCheckBox.setEnabled(selected);
					passedCheckBox.setEnabled(selected);
					// Exam-part points and meta questions are not toggled directly because they
					// also depend on the exam structure.
					updateDependentOptions(selected);
					stripNewlinesCheckBox.setEnabled(rawDataRadio.isSelected());
				}
			};
			detailedRadio.addItemListener(updateStatus);

			panel.add(detailedRadio, new CC().spanX());

			panel.setBorder(BorderFactory.createTitledBorder(Messages.getString("klausexport.export.results")));
			{
				// Three checkboxes per row; hideMode 3 lets invisible boxes take no space, which
				// matters because refresh hides the free-fields and dynamic-grade boxes.
				MigPanel borderPanel = new MigPanel(new LC().wrapAfter(3).hideMode(3));
				borderPanel.add(nameCheckBox);
				borderPanel.add(idNoCheckBox);
				borderPanel.add(aliasCheckBox);
				borderPanel.add(questionPointsCheckBox);
				borderPanel.add(examPartPointsCheckBox);
				borderPanel.add(sumPointsCheckBox);
				borderPanel.add(gradeCheckBox);

				// When the portal feature is allowed, the scan-count box is never added;
				// isOptionChecked then returns false for it because it has no parent, whatever its
				// Config value.
				if (!portal)
				{
					borderPanel.add(scanCountCheckBox);
				}

				if (Initializer.isFeatureAllowed(Feature.KLAUS_META_QUESTIONS))
				{
					borderPanel.add(metaQuestionsCheckBox);
				}
				borderPanel.add(freeFieldsCheckBox);
				borderPanel.add(passedCheckBox);
				// The dynamic-grade box is only added when the dynamicgrade setting is true, the
				// same condition that refresh and saveSelections check.
				if(Config.getBoolean("dynamicgrade"))
				{
					borderPanel.add(dynamicGradeCheckBox);
				}
				panel.add(borderPanel, new CC().gapLeft("unrel"));
			}
		}

		if (efn)
		{
			rawDataRadio.setSelected(true);
		}
		else
		{
			radioGroup.add(rawDataRadio);
			rawDataRadio.setSelected(false);
			rawDataRadio.addItemListener(updateStatus);

			panel.add(rawDataRadio, new CC().newline().spanX());
			{
				MigPanel borderPanel = new MigPanel(new LC().wrapAfter(3).hideMode(3));
				borderPanel.add(stripNewlinesCheckBox);
				// Starts disabled because detailed is the initial selection; the radio listener
				// enables it once raw data is picked.
				stripNewlinesCheckBox.setEnabled(false);
				panel.add(borderPanel, new CC().gapLeft("unrel"));
			}

			radioGroup.add(qualityDataRadio);
			qualityDataRadio.addItemListener(updateStatus);
			panel.add(qualityDataRadio, new CC().newline().spanX());
		}

		panel.add(exportDataBtn, new CC().tag("right"));

		// The outer panel only centers the titled panel in the available space.
		MigPanel outerPanel = new MigPanel(new LC().align("center", "center"));
		outerPanel.add(panel);

		return outerPanel;
	}

	private void exportQuestionnaire()
	{
		questionnaireFileChooser.resetSelection();

		File selectedFile = questionnaireFileChooser.getSelectedFile();
		// A null file is treated as a cancel, and nothing is enqueued.
		if(selectedFile == null)
		{
			MessageBus.info(canceledMessage);
			return;
		}
		csvExporter.setOutputFile(selectedFile);
		// Catalog and metadata are set on every run, so each export uses the current exam model
		// and default variables.
		csvExporter.setCatalog(KlausApplication.getExamModel());
		csvExporter.setMetaData(KlausApplication.getDefaultVariables());
		ActionRunner.enqueueAction(csvExporter);
	}

	private void exportQualityData()
	{
		qualityFileChooser.resetSelection();

		// Unlike the other exports, this one reads a path string instead of a File.
		String outputFile = qualityFileChooser.getSelectedPath();
		if(outputFile == null)
		{
			MessageBus.info(canceledMessage);
			return;
		}
		rawDataExporter.setOutputPath(outputFile);
		ActionRunner.enqueueAction(rawDataExporter);
	}

	private void exportRawData()
	{
		// The size difference between the two lists is taken as the number of empty ids. For
		// example 5 and 3 entries give 2. Any non-empty first list triggers the confirmation
		// dialog, and the export stops if the dialog is declined.
		List<String> idsWithDup = ParticipantNameWriter.listDistinctIds(false);
		List<String> idsWithoutDup = ParticipantNameWriter.listDistinctIds(true);
		int countEmptyIdForIds = idsWithDup.size() - idsWithoutDup.size();
		if (!idsWithDup.isEmpty() && !confirmDuplicates(idsWithDup, idsWithoutDup, countEmptyIdForIds))
		{
			return;
		}

		ScanInputFileSetting fileChooser;
		// When isImsProduct() is true, the export goes to a zip file through ExaminatorExport;
		// otherwise it goes to a csv file through CsvExportTask. A new task is created for each
		// run.
		if (KlausMain.isImsProduct())
		{
			fileChooser = zipFileChooser;
		}
		else
		{
			fileChooser = rawDataFileChooser;
		}
		fileChooser.resetSelection();

		File selectedFile = fileChooser.getSelectedFile();
		if(selectedFile == null)
		{
			MessageBus.info(canceledMessage);
			return;
		}
		CsvExportTask exporter;
		if(KlausMain.isImsProduct())
		{
			exporter = new ExaminatorExport();
		}
		else
		{
			exporter = new CsvExportTask();
		}
		exporter.setOutputFile(selectedFile);
		// The strip-newlines option is read with isSelected directly, not through isOptionChecked.
		exporter.setExportAsText(stripNewlinesCheckBox.isSelected());
		ActionRunner.enqueueAction(exporter);
	}

	private boolean confirmDuplicates(List<String> idsWithDup, List<String> idsWithoutDup, int countEmptyIdForIds)
	{
		StringBuilder b = new StringBuilder();
		b.append("<html>");
		b.append(HtmlTags.wrapH2(Messages.getString("klausexport.it.uniquecheck.has.duplicates")));
		// The duplicate list is skipped when every counted entry is empty. For example, 4 and 0
		// entries give a count of 4, so only the empty-id paragraph with 4 appears.
		if(countEmptyIdForIds != idsWithDup.size())
		{
			b.append(HtmlTags.wrapParagraph(Messages.getString("klausexport.it.uniquecheck.duplicates")));
			b.append("<ul>");
			for (String id : idsWithoutDup)
			{
				b.append(HtmlTags.wrapListItem(id));
			}
			b.append("</ul>");
		}
		if(countEmptyIdForIds > 0)
		{
			b.append(HtmlTags.wrapParagraph(Messages.getString("klausexport.it.uniquecheck.empty", countEmptyIdForIds)));
		}
		b.append("<br/>");
		b.append(HtmlTags.wrapParagraph(Messages.getString("klausexport.it.uniquecheck.question")));
		b.append("</html>");

		// Returns the dialog's answer; exportRawData continues only on true.
		return SwingHelpers.showConfirmDialog(Messages.getString("klausexport.it.uniquecheck.err.title"), b.toString());
	}

	private void exportDetailed()
	{
		detailedFileChooser.resetSelection();
		File outputFile = detailedFileChooser.getSelectedFile();
		if(outputFile == null)
		{
			MessageBus.info(canceledMessage);
			return;
		}
		// Saving first keeps the current ticks in Config even if the export later fails.
		saveSelections();
		// Dynamic grades are exported only when the dynamicgrade setting is on and the box passes
		// isOptionChecked.
		boolean exportDynamicGrades = Config.getBoolean("dynamicgrade") && isOptionChecked(dynamicGradeCheckBox);
		// The boolean arguments are positional and must stay in the order configure expects.
		detailedExporter.configure(outputFile, isOptionChecked(nameCheckBox),
				isOptionChecked(idNoCheckBox), isOptionChecked(aliasCheckBox), isOptionChecked(questionPointsCheckBox),
				isOptionChecked(examPartPointsCheckBox), isOptionChecked(sumPointsCheckBox), isOptionChecked(gradeCheckBox),
				isOptionChecked(scanCountCheckBox), isOptionChecked(metaQuestionsCheckBox), isOptionChecked(freeFieldsCheckBox),
				exportDynamicGrades, isOptionChecked(passedCheckBox));
		ActionRunner.enqueueAction(detailedExporter);
	}

	// Only options that are added to the panel, visible, enabled and ticked count.
	public boolean isOptionChecked(ListenedCheckBox checkBox)
	{
		return checkBox.getParent() != null && checkBox.isVisible() && checkBox.isEnabled() && checkBox.isSelected();
	}

	@Override
	public void reload()
	{
		// The current ticks are written to Config before the base reload runs.
		saveSelections();
		super.reload();
	}

	/**
	 * These keys must match the ones read in refresh; the free-fields key ends in free.cols, not
	 * free.fields.
	 */
	private void saveSelections()
	{
		Config.setBoolean("klausexport.export.name", nameCheckBox.isSelected());
		Config.setBoolean("klausexport.export.idno", idNoCheckBox.isSelected());
		Config.setBoolean("klausexport.export.alias", aliasCheckBox.isSelected());
		Config.setBoolean("klausexport.export.question.points", questionPointsCheckBox.isSelected());
		Config.setBoolean("klausexport.export.exam.part.points", examPartPointsCheckBox.isSelected());
		Config.setBoolean("klausexport.export.sum.points", sumPointsCheckBox.isSelected());
		Config.setBoolean("klausexport.export.grade", gradeCheckBox.isSelected());
		Config.setBoolean("klausexport.export.scan.count", scanCountCheckBox.isSelected());
		Config.setBoolean("klausexport.export.meta.questions", metaQuestionsCheckBox.isSelected());
		Config.setBoolean("klausexport.export.free.cols", freeFieldsCheckBox.isSelected());
		Config.setBoolean("klausexport.export.passed", passedCheckBox.isSelected());
		// The dynamic-grade value is written only while the dynamicgrade setting is on, so a
		// stored value survives while the feature is off.
		if (Config.getBoolean("dynamicgrade"))
		{
			Config.setBoolean("klausexport.export.dynamic.grades", dynamicGradeCheckBox.isSelected());
		}
	}

	@Override
	public void refresh()
	{
		super.refresh();
		// All options default to true when Config has no value yet, except dynamic grades, which
		// are read without a default.
		nameCheckBox.setSelected(Config.getBoolean("klausexport.export.name", true));
		idNoCheckBox.setSelected(Config.getBoolean("klausexport.export.idno", true));
		aliasCheckBox.setSelected(Config.getBoolean("klausexport.export.alias", true));
		questionPointsCheckBox.setSelected(Config.getBoolean("klausexport.export.question.points", true));
		examPartPointsCheckBox.setSelected(Config.getBoolean("klausexport.export.exam.part.points", true));
		sumPointsCheckBox.setSelected(Config.getBoolean("klausexport.export.sum.points", true));
		gradeCheckBox.setSelected(Config.getBoolean("klausexport.export.grade", true));
		scanCountCheckBox.setSelected(Config.getBoolean("klausexport.export.scan.count", true));
		metaQuestionsCheckBox.setSelected(Config.getBoolean("klausexport.export.meta.questions", true));
		passedCheckBox.setSelected(Config.getBoolean("klausexport.export.passed", true));
		// Before createContent runs, detailedRadio is not yet selected, so this call leaves both
		// dependent options disabled.
		updateDependentOptions(detailedRadio.isSelected());
		freeFieldsCheckBox.setSelected(Config.getBoolean("klausexport.export.free.cols", true));

		// The free-fields option is shown only if one of the ten free fields has a value.
		boolean anyHasFreeFieldData = !KlausApplication.isFreeFieldExportDisabled() && !KlausApplication.isFreeFieldDataUnavailable();
		if(anyHasFreeFieldData)
		{
			// The flag is reset so that, if all ten fields are blank, it stays false; the loop
			// stops at the first non-blank field. When export is disabled or the data is
			// unavailable, no field is queried.
			anyHasFreeFieldData = false;
			for (int i = 0; i < 10; i++)
			{
				String fieldName = ParticipantForm.getFreeDbParam(i+1).getValueFor(Application.getDatabase());
				anyHasFreeFieldData = !Stuff.isBlank(fieldName, true);
				if (anyHasFreeFieldData)
				{
					break;
				}
			}
		}

		// A hidden box fails isOptionChecked, so a ticked but hidden free-fields option is not
		// exported.
		freeFieldsCheckBox.setVisible(anyHasFreeFieldData);
		if(Config.getBoolean("dynamicgrade"))
		{
			dynamicGradeCheckBox.setVisible(true);
			dynamicGradeCheckBox.setSelected(Config.getBoolean("klausexport.export.dynamic.grades"));
		}
		else
		{
			dynamicGradeCheckBox.setVisible(false);
		}
	}

	public void updateDependentOptions(boolean enabled)
	{
		// Exam-part points need more than one exam part. For example, with one part and enabled
		// true, the box is disabled and gets the explanatory tooltip.
		boolean hasExamParts = ExamStructurePerspective.countExamParts() > 1;
		examPartPointsCheckBox.setEnabled(enabled && hasExamParts);
		if(!hasExamParts && enabled)
		{
			examPartPointsCheckBox.setToolTipText(Messages.getString("klausexport.tt.only.one.exam.part"));
		}
		else
		{
			examPartPointsCheckBox.setToolTipText(null);
		}
		boolean hasAnyMetaQuestions = ExamStructurePerspective.countQuestionsIn(null) > 0;
		metaQuestionsCheckBox.setEnabled(enabled && hasAnyMetaQuestions);
		// The tooltip only explains a disabled box while the detailed export is active; in every
		// other case it is cleared.
		if(!hasAnyMetaQuestions && enabled)
		{
			metaQuestionsCheckBox.setToolTipText(Messages.getString("klausexport.tt.no.meta.questions"));
		}
		else
		{
			metaQuestionsCheckBox.setToolTipText(null);
		}
	}

	@Override
	public String getSubtitle()
	{
		// The checks run in a fixed order and the first one that fails decides the message.
		// addLockedPerspective is only called when the export perspective is locked.
		if(KlausApplication.isExportPerspectiveLocked() && !KlausApplication.addLockedPerspective(getShortTitle()))
		{
			// Marker value: the action is skipped without an error dialog.
			return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
		}
		String err = KlausApplication.checkExamErrors();
		if(err != null)
		{
			return err;
		}
		if(Initializer.isDemoLicence())
		{
			return demoErrorMessage;
		}
		else if(!KlausApplication.hasAnswersForAnyParticipant())
		{
			return Messages.getString("klausexport.er.noactivationnoresults");
		}
		else if(Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL) && !FreeTextScoringPanel2.loadAnswersByQuestion().isEmpty())
		{
			return Messages.getString("klausexport.er.noactivationmissingftpoints");
		}
		return super.getSubtitle();
	}
}
