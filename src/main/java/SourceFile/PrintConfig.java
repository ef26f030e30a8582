/*
 * Holds print options copied in by a settings panel and turns them into a configured generator.
 * The constructor picks the generator: ExportFactory when fixed, otherwise
 * SplitQuestionnaireGenerator. Setters fill the fields, and createPrintJob calls the generation
 * method for the composition mode and then sets the remaining options on the same generator.
 * collectFiles lists the expected output names for each job type. The boxed fields may be null;
 * several of them are forwarded only when set.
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

abstract class PrintConfig implements SheetExporter {
	/**
	 * Created once per config; each createPrintJob call configures and returns this same instance.
	 */
	private SplitQuestionnaireGenerator printer;
	private Integer copies;
	private ColumnCount columnLayout;
	private Boolean showHeader;
	private Boolean showFooter;
	private Boolean bordered;
	private Boolean numbered;
	private Boolean doubleSided;
	private Boolean shuffled;
	private Boolean includeAnswers;
	private Boolean useLabel;
	private String labelText;
	private String fontName;
	private Integer fontSize;
	private String paperSize;
	private Integer margin;
	private String headerText;
	private String footerText;
	private CalibrationPosition renderer;
	private String outputTitle;
	private boolean individualRun;
	private String variantFile;
	private String answerFile;
	private String questionFile;
	private DuplexAdjustment template;
	private PdfCompositionMode mode;
	private Integer pageLimit;
	private Integer leftMargin;
	private Integer rightMargin;
	private Integer topMargin;
	private ExamLayout layout;
	private int sheetCount;
	private boolean printNow;

	public PrintConfig(boolean fixed) {
		if (fixed) {
			printer = new ExportFactory();
		} else {
			printer = new SplitQuestionnaireGenerator();
		}
	}

	/**
	 * Handles exactly one course group and throws for any other count. INDIVIDUAL lists the
	 * rendered sheet names and adds the question file unless individualRun is set. PER_VARIANT
	 * lists permutation names, ONE_MERGED lists resultFile's name, and any other mode lists the
	 * question and answer files.
	 */
	@Override
	public Map<PrintJobType, List<String>> collectFiles(Map<String, List<Course>> courses, File resultFile) {
		if (courses.size() != 1) {
			throw new UnsupportedOperationException("Not implemented yet");
		}

		final Map<PrintJobType, List<String>> grundriss = new HashMap<PrintJobType, List<String>>();
		if (mode == PdfCompositionMode.INDIVIDUAL) {
			final List<Course> v = courses.values().iterator().next();

			grundriss.put(
					PrintJobType.INDIVIDUAL,
					KlausApplication.renderExamSheets(variantFile, v));
			if (!individualRun) {
				grundriss.put(PrintJobType.ALL_QUESTION_SHEETS, new ArrayList<String>(Collections.singletonList(questionFile)));
			}
		} else if (mode == PdfCompositionMode.PER_VARIANT) {
			final List<Course> listeKurse = courses.values().iterator().next();
			// Collecting into a set drops repeats; courses named A, B, A give a list of A and B.
			final Set<String> scheme = StreamEx.of(listeKurse).map(KlausApplication::getPermutationName).toSet();
			grundriss.put(PrintJobType.PERMUTATION, new ArrayList<String>(scheme));
		} else if (mode == PdfCompositionMode.ONE_MERGED) {
			grundriss.put(
					PrintJobType.ALL_IN_ONE,
					new ArrayList<String>(Collections.singletonList(resultFile.getName())));
		} else {
			grundriss.put(PrintJobType.ALL_QUESTION_SHEETS, new ArrayList<String>(Collections.singletonList(questionFile)));
			grundriss.put(PrintJobType.ALL_ANSWER_SHEETS, new ArrayList<String>(Collections.singletonList(answerFile)));
		}

		return grundriss;
	}

	@Override
	public DuplexAdjustment getDuplexMode() {
		return template;
	}

	@Override
	public PdfCompositionMode getPdfMode() {
		return mode;
	}

	@Override
	public CalibrationPosition getNamingScheme() {
		return renderer;
	}

	@Override
	public String getFolderName() {
		return outputTitle;
	}

	/**
	 * The mode-specific generate call gets the core options; the remaining options are then set on
	 * the same generator, which is returned. useLabel, shuffled and includeAnswers must be set
	 * beforehand, because they are unboxed here.
	 */
	SplitQuestionnaireGenerator createPrintJob(OutputMode writeFile, File resultFile, CancelListener canceled,
			List<Course> courses, PrintOption renderer, boolean createSolutions) {

		// The label text is passed only when useLabel is true and is null otherwise.
		String labelText = null;
		if (useLabel) {
			labelText = this.labelText;
		}
		final String destination = resultFile.getAbsolutePath();

		if (mode == PdfCompositionMode.INDIVIDUAL) {
			printer.generateIndividual(
					courses,
					destination,
					shuffled,
					includeAnswers,
					true,
					labelText,
					fontName,
					fontSize,
					paperSize,
					margin,
					writeFile,
					getLayout(),
					variantFile,
					questionFile,
					sheetCount);
		} else if (mode == PdfCompositionMode.TWO_MERGED) {
			printer.generateTwoMerged(
					courses,
					destination,
					shuffled,
					includeAnswers,
					true,
					labelText,
					fontName,
					fontSize,
					paperSize,
					margin,
					writeFile,
					getLayout(),
					answerFile,
					questionFile,
					sheetCount);
		} else if (mode == PdfCompositionMode.PER_VARIANT) {
			printer.generateByVariant(
					courses,
					destination,
					shuffled,
					includeAnswers,
					true,
					labelText,
					fontName,
					fontSize,
					paperSize,
					margin,
					writeFile,
					getLayout(),
					variantFile,
					questionFile,
					sheetCount);
		} else /* mode == PdfCompositionMode.ONE_MERGED */{
			// Every mode not matched above, including null, takes this branch.
			printer.generateOneMerged(
					courses,
					destination,
					shuffled,
					includeAnswers,
					true,
					labelText,
					fontName,
					fontSize,
					paperSize,
					margin,
					writeFile,
					getLayout(),
					sheetCount);
		}
		printer.setStartPage(copies);

		printer.setHeaderText(headerText);
		printer.setFooterText(footerText);
		printer.setRenderer(renderer);
		printer.setCanceledListener(canceled);
		printer.setMaxPoints(leftMargin);
		printer.setMinPoints(rightMargin);
		printer.setGradeOffset(topMargin);

		// onecol is true only for ONE_COL; a null column layout, as in non-split jobs, counts as
		// false.
		boolean onecol = false;
		if (columnLayout != null) {
			onecol = columnLayout == ColumnCount.ONE_COL;
		}
		printer.setAlternativeBuilder(onecol);
		// A flag left null does not reach the generator at all.
		if (showHeader != null) {
			printer.setPrintBarcodes(showHeader);
		}
		if (showFooter != null) {
			printer.setPrintSignatureField(showFooter);
		}
		if (bordered != null) {
			printer.setPrintQrCode(bordered);
		}
		if (numbered != null) {
			printer.setPrintSolutionSpace(numbered);
		}

		if (doubleSided != null) {
			printer.setPrintCoverPage(doubleSided);
		}
		printer.setDuplexMode(template);
		// A value of null or 50 is not forwarded; 40, for example, sets the row-count override to
		// 40.
		if (pageLimit != null && !pageLimit.equals(50)) {
			printer.setRowCountOverride(pageLimit);
		}
		printer.setFinishedListener(createDoneListener(resultFile, destination));
		printer.setSolutions(createSolutions);
		printer.setAppendix(isPrintNow());
		return printer;
	}

	/**
	 * Shows a titled dialog naming resultFile once the generator reports that it has finished.
	 */
	@NotNull
	private ActionFinishedListener createDoneListener(File resultFile, String destination) {
		return () -> GuiFactory.showTitledDialog(
				Messages.getString("printexam.ti.questionnaires.printed"),
				Messages.getString("printexam.it.questionnaires.printed.detail", resultFile));
	}

	public void setColumnLayout(ColumnCount columnLayout) {
		this.columnLayout = columnLayout;
	}

	public void setShowHeader(Boolean b) {
		this.showHeader = b;
	}

	public void setShowFooter(Boolean b) {
		this.showFooter = b;
	}

	public void setBordered(Boolean bordered) {
		this.bordered = bordered;
	}

	public void setNumbered(Boolean numbered) {
		this.numbered = numbered;
	}

	public void setDoubleSided(Boolean doubleSided) {
		this.doubleSided = doubleSided;
	}

	public void setShuffled(Boolean shuffled) {
		this.shuffled = shuffled;
	}

	public void setIncludeAnswers(Boolean includeAnswers) {
		this.includeAnswers = includeAnswers;
	}

	public void setUseLabel(Boolean useLabel) {
		this.useLabel = useLabel;

	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;

	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(Integer fontSize) {
		this.fontSize = fontSize;
	}

	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}

	public void setMargin(Integer margin) {
		this.margin = margin;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	public void setRenderer(CalibrationPosition renderer) {
		this.renderer = renderer;
	}

	public void setOutputTitle(String outputTitle) {
		this.outputTitle = outputTitle;
	}

	public void setIndividualRun(boolean individualRun) {
		this.individualRun = individualRun;
	}

	public void setVariantFile(String variantFile) {
		this.variantFile = variantFile;
	}

	public void setAnswerFile(String answerFile) {
		this.answerFile = answerFile;
	}

	public void setQuestionFile(String questionFile) {
		this.questionFile = questionFile;
	}

	public void setTemplate(DuplexAdjustment template) {
		this.template = template;

	}

	public void setMode(PdfCompositionMode mode2) {
		this.mode = mode2;
	}

	public void setPageLimit(Integer value) {
		pageLimit = value;
	}

	public void setLeftMargin(Integer value) {
		leftMargin = value;
	}

	public void setRightMargin(Integer value) {
		rightMargin = value;
	}

	public void setTopMargin(Integer value) {
		topMargin = value;
	}

	public void setCopies(Integer copies) {
		this.copies = copies;
	}

	public void setLayout(ExamLayout value) {
		layout = value;
	}

	@Override
	public ExamLayout getLayout() {
		return layout;
	}

	public void setSheetCount(int value) {
		sheetCount = value;
	}

	/**
	 * The variant file name doubles as the export's base name.
	 */
	@Override
	public String getBaseName() {
		return variantFile;
	}

	public boolean isPrintNow() {
		return printNow;
	}

	public void setPrintNow(boolean b) {
		printNow = b;
	}
}
