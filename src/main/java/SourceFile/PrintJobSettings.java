/*
 * Collects the values a settings page copies in and acts as that page's SheetExporter. The
 * constructor picks the layout printer from the solution-sample flag and wraps it in one
 * PermutationQuestionnaireTask that lives as long as this object. generate pushes the stored
 * values into that printer and points the task at a file or a directory, depending on composition
 * and output mode. It returns the same task every time. collectFiles reports which output names a
 * run produces for the current mode.
 */
package SourceFile;

import de.talvano.common.actions.CancelListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PrintJobSettings implements SheetExporter {

	private BesideLayout printer;
	private PermutationQuestionnaireTask printTask;
	private Integer scale;
	private Boolean showHeader;
	private Boolean questionInfo;
	private Integer leftOffset;
	private Integer topOffset;
	private Integer lineSpacing;
	private String headerText;
	private PdfCompositionMode mode;
	private String fileBase;
	private DuplexAdjustment duplexMode;
	private Integer dividerPosition;
	private Boolean showNotes;
	private Boolean showPoints;
	private String formName;
	private Integer sheetSize;
	private CalibrationPosition documentType;
	private String extraText;
	private Boolean showFooter;
	private boolean solutionSample;
	private ExamLayout formType;
	private boolean sampleFlag;

	public PrintJobSettings(final boolean solutionSample) {
		this.solutionSample = solutionSample;
		if (solutionSample) {
			printer = new KlausLayout();
		} else {
			printer = new BesideLayout();
		}
		printTask = new PermutationQuestionnaireTask(printer);
	}

	@Override
	public Map<PrintJobType, List<String>> collectFiles(final Map<String, List<Course>> map, final File file) {
		if (map.size() != 1) {
			throw new UnsupportedOperationException("Not implemented yet");
		}
		final Map<PrintJobType, List<String>> result = new HashMap<>();
		if (mode == PdfCompositionMode.INDIVIDUAL) {
			final List<Course> list = map.values().iterator().next();
			result.put(PrintJobType.INDIVIDUAL, KlausApplication.renderExamSheets(fileBase, list));
		} else if (mode == PdfCompositionMode.PER_VARIANT) {
			final List<Course> list = map.values().iterator().next();
			final Set<String> permutations = StreamEx.of(list).map(KlausApplication::getPermutationName).toSet();
			result.put(PrintJobType.PERMUTATION, new ArrayList<>(permutations));
		} else {
			result.put(PrintJobType.ALL_IN_ONE, new ArrayList<>(Collections.singletonList(file.getName())));
		}
		return result;
	}

	public void setFormType(final ExamLayout formType) {
		this.formType = formType;
	}

	@Override
	public ExamLayout getLayout() {
		return formType;
	}

	@Override
	public PdfCompositionMode getPdfMode() {
		return mode;
	}

	@Override
	public DuplexAdjustment getDuplexMode() {
		return duplexMode;
	}

	@Override
	public CalibrationPosition getNamingScheme() {
		return documentType;
	}

	/**
	 * The folder name is served from the extra text the settings page set.
	 */
	@Override
	public String getFolderName() {
		return extraText;
	}

	@Override
	public ActionTask generate(final OutputMode outputMode, File file, final CancelListener listener,
			final List<Course> list, final PrintOption level, final boolean individual) {
		final PdfEncryptionSettings settings = new PdfEncryptionSettings(level);
		// Split modes outside preview write into the directory given by file, under the base name.
		// ONE_MERGED, and every preview, write one PDF at the file path.
		if (mode != PdfCompositionMode.ONE_MERGED && outputMode != OutputMode.PREVIEW) {
			printTask.setFileBase(fileBase, null, settings);
			printTask.setOutputDir(file.getAbsolutePath());
		} else {
			// A preview target without a .pdf ending is treated as a directory, so /tmp/out
			// becomes /tmp/out/Pruefung.pdf. The reassigned file also goes to the finished
			// listener, so the dialog names the final path.
			if (outputMode == OutputMode.PREVIEW && !file.getAbsolutePath().endsWith(".pdf")) {
				file = new File(file.getAbsolutePath(), "Pruefung.pdf");
			}
			printTask.setDuplexDir(file.getAbsolutePath(), settings);
		}
		// Grouping is enabled only for PER_VARIANT.
		printTask.setGroupByParticipant(mode == PdfCompositionMode.PER_VARIANT);
		printTask.setQuestionnaires(list, null);
		printer.setQuestionInfo(questionInfo);
		printer.setShowPoints(showPoints);
		printer.setShowNotes(showNotes);
		// showFooter is unboxed here, so it must be set before generate runs. When it is false,
		// the header text is cleared even if one was set.
		if (showFooter) {
			printer.setHeaderText(headerText);
		} else {
			printer.setHeaderText((String) null);
		}
		printer.setShowNotes(showNotes);
		printer.setFormName(formName);
		printer.setSheetSize(sheetSize);
		printer.setLeftOffset(leftOffset);
		printer.setTopOffset(topOffset);
		printer.setLineSpacing(lineSpacing);
		printer.setOutputMode(outputMode);
		printer.setIndividualRun(individual);
		printer.setShowHeader(showHeader);
		printer.setDuplexMode(duplexMode);
		printer.setPercent(dividerPosition);
		printer.setExtraPageEnabled(sampleFlag);
		// The divider position is also pushed to the first catalog when there is one.
		final Survey survey = SingleCatalogDesigner.getFirstCatalog();
		if (survey != null) {
			survey.setDividerPosition(dividerPosition);
		}
		// A scale of 50 is treated as the default; a null scale also falls back to it.
		if (scale != null && !scale.equals(50)) {
			printer.setScale(scale);
		} else {
			printer.setScale(50);
		}
		// A new finished listener is made on every call with the file actually used, while the
		// cancel listener comes from the caller.
		printTask.setFinishedListener(createFinishedListener(file));
		printTask.setCanceledListener(listener);
		return printTask;
	}

	@NotNull
	private ActionFinishedListener createFinishedListener(final File file) {
		return () -> {
			if (solutionSample) {
				GuiFactory.showTitledDialog(Messages.getString("klausurview.solutionsampleaction.generated.ti"),
						Messages.getString("klausurview.solutionsampleaction.in.generatedbutnotopened", file));
			} else {
				GuiFactory.showTitledDialog(Messages.getString("printexam.ti.questionnaires.printed"),
						Messages.getString("printexam.it.questionnaires.printed.detail", file));
			}
		};
	}

	public void setScale(final Integer scale) {
		this.scale = scale;
	}

	public void setShowHeader(final Boolean showHeader) {
		this.showHeader = showHeader;
	}

	public void setQuestionInfo(final Boolean questionInfo) {
		this.questionInfo = questionInfo;
	}

	public void setTopOffset(final Integer topOffset) {
		this.topOffset = topOffset;
	}

	public void setLineSpacing(final Integer lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public void setShowFooter(final Boolean showFooter) {
		this.showFooter = showFooter;
	}

	public void setHeaderText(final String headerText) {
		this.headerText = headerText;
	}

	public void setMode(final PdfCompositionMode mode) {
		this.mode = mode;
	}

	public void setFileBase(final String fileBase) {
		this.fileBase = fileBase;
	}

	public void setDividerPosition(final Integer dividerPosition) {
		this.dividerPosition = dividerPosition;
	}

	public void setShowNotes(final Boolean showNotes) {
		this.showNotes = showNotes;
	}

	public void setExtraText(final String extraText) {
		this.extraText = extraText;
	}

	public void setShowPoints(final Boolean showPoints) {
		this.showPoints = showPoints;
	}

	public void setSheetSize(final Integer sheetSize) {
		this.sheetSize = sheetSize;
	}

	public void setDocumentType(final CalibrationPosition documentType) {
		this.documentType = documentType;
	}

	public void setDuplexMode(final DuplexAdjustment duplexMode) {
		this.duplexMode = duplexMode;
	}

	public void setLeftOffset(final Integer leftOffset) {
		this.leftOffset = leftOffset;
	}

	public void setFormName(final String formName) {
		this.formName = formName;
	}

	/**
	 * Read by generate as the printer's extra-page switch.
	 */
	public void setSampleFlag(final boolean sampleFlag) {
		this.sampleFlag = sampleFlag;
	}

	@Override
	public String getBaseName() {
		return fileBase;
	}
}
