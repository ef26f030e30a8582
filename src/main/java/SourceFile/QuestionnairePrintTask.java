package SourceFile;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/**
 * Generates printable questionnaire PDFs.
 */
public class QuestionnairePrintTask extends ActionTask {
	
	private static final Logger	logger	= Logger.getLogger(QuestionnairePrintTask.class.getName());
	PrintOptions						options;

	/**
	 * map with error message lists per questionnaire (course)
	 */
	private HashMap<Course, Set<String>>	errorsByQuestionnaire;

	private PaperSettings2			filter;

	/**
	 * date passed to the document builder
	 */
	private Date						date;

	private Comparator<? super Participant>	participantOrder;

	private Comparator<? super Course>		questionnaireOrder;

	private PdfGenerationTask			renderJob;

	/**
	 * create the task
	 *
	 * @see PrintOptions
	 */
	public QuestionnairePrintTask(PrintOptions printOptions) {
		this(printOptions, null);
	}

	public QuestionnairePrintTask(final PrintOptions printOptions, final PaperSettings2 filter) {
		options = printOptions;
		this.filter = filter;

		errorsByQuestionnaire = new HashMap<>();
	}

	@Override
	@SneakyThrows
	public void execute() throws DataException {
		boolean userTempDir = false;
		if (options.outputDir == null) {
			try {
				options.outputDir = TempFiles.createTempDir("hiddenquests");
				userTempDir = true;
			} catch (final IOException e) {
				throw new DataException("Konnte Zwischenverzeichnis nicht erzeugen", e);
			}
		}
		Barcode128Element barcodeElement = null;
		if (isHeaderEnabled()) {
			barcodeElement = new Barcode128Element();
		}
		final DataMatrixElement dataMatrixElement = new DataMatrixElement();
		final PageBorderRenderer pageBorderRenderer = new PageBorderRenderer();
		final TemplateTextElement templateTextElement = new TemplateTextElement(null);

		errorsByQuestionnaire.clear();

		final PdfEncryptionSettings encryption = new PdfEncryptionSettings(PrintOption.NONE);
		TwoPageMergeAction twoPageMerge = null;
		final boolean coverLetterOnly = options.printMode == OutputMode.COVER_LETTER_ONLY;
		if (!coverLetterOnly) {
			prepareHiddenQuestionnaire(userTempDir, templateTextElement, barcodeElement);

			if (hasPrintRights()) {
				twoPageMerge = new TwoPageMergeAction();
			}
		}
		final BrochureAction brochureAction = createPostProcessor();

		final List<ResultFile> resultFiles = new ArrayList<>();
		final FileNameBuilder fileNameBuilder;
		if (options.participantFilter == null) {
			String namePattern = options.fileNamePattern;
			if (namePattern == null) {
				namePattern = "quest_$$welle$$";
			}
			fileNameBuilder = new FileNameBuilder(namePattern, PathMode.SURVEY);
		} else {
			String namePattern = options.fileNamePattern;
			if (namePattern == null) {
				namePattern = "quest_$$welle$$_$$pseudonym$$";
			}
			fileNameBuilder = new FileNameBuilder(namePattern, PathMode.PARTICIPANT);
		}

		int courseIdx = 0;
		CoverLetterTask coverLetterTask = null;
		if (coverLetterOnly || needsParticipantSheets()) {
			coverLetterTask = new CoverLetterTask(options.getEventConfig(), encryption, false);
		}
		double bigStepSize;
		boolean printCalibrationSheets = false;
		CalibrationSheetGenerator calibrationSheetGenerator = null;
		if (coverLetterOnly) {
			// Each course gets an equal share of the 0..100 progress range; with 4 courses the
			// share is 25.0, so course n reports from 25*(n-1) to 25*n.
			bigStepSize = (double) 100 / options.questionnaires.size();
		} else {
			// Here the share is per course and language pair: 2 courses in 3 languages give 100/6,
			// about 16.67 per step. An empty course or language set divides by zero and yields
			// Infinity.
			bigStepSize = (double) 100 / (options.questionnaires.size() * options.languages.size());
			printCalibrationSheets = Config.getFlag("caliPrntCS");
			if (isCalibrationEnabled()) {
				calibrationSheetGenerator = new CalibrationSheetGenerator();
			}
		}

		// Created lazily, so it stays null when every questionnaire is written as a plain survey
		// file; the final merge then keeps the order of resultFiles instead of participant order.
		SortedMap<Participant, SortedMap<Course, SortedMap<Language, File>>> sortedResultFiles = null;
		for (Course currentCourse : options.questionnaires) {
			final List<Participant> participants = selectParticipants(currentCourse);

			if (coverLetterOnly) {
				Language language = Language.getDefaultLanguage();

				++courseIdx;
				if (sortedResultFiles == null) {
					sortedResultFiles = createResultMap();
				}
				final List<ResultFile> resFiles = generateAnonymousPdfs(fileNameBuilder, currentCourse, language, (int) (bigStepSize * (courseIdx - 1)), (int) (bigStepSize * courseIdx),
																		this::selectParticipants, coverLetterTask, sortedResultFiles);
				resultFiles.addAll(resFiles);
			} else {
				final List<Language> languages = ConfiguredLanguageProvider.INSTANCE.getLanguages(currentCourse);
				languages.retainAll(options.languages);
				if (languages.isEmpty()) {
					throw new IllegalStateException("Must not happen");
				}
				for (Language language : languages) {
					courseIdx++;
					for (AnswerDao questionnaire : currentCourse.getEvaluationsFor(language)) {
						File calibrationCoverPage = null;
						File calibrationSheet = null;
						String questionnairePath;
						// A fixed survey path is only used when each questionnaire becomes exactly
						// one output file; any participant filter, attribute filter or two-page
						// merge writes to a temporary path that is then copied or merged.
						if (options.participantFilter == null && options.attributeFilters == null && twoPageMerge == null) {
							questionnairePath = new File(options.outputDir, fileNameBuilder.buildSurveyPath(currentCourse, language, options.outputDir)).getAbsolutePath();
							if (!questionnairePath.endsWith(".pdf")) {
								questionnairePath += ".pdf";
							}
						} else {
							questionnairePath = CoverPageBase.newTempPath();
						}

						// A questionnaire bound to a participant outside the current selection is
						// skipped, so filtered-out participants get no personal copy.
						if (questionnaire.getParticipant() != null && !participants.contains(questionnaire.getParticipant())) {
							continue;
						}

						// Temporary output is removed before throwing, because the final cleanup
						// at the end of execute is never reached on this path.
						if (questionnaire.getPdf() == null) {
							removeTempFiles(userTempDir);
							throw new DataNotFoundException("Fragebogen für " + currentCourse.getName15() + " ist nicht in der Datenbank gespeichert.");
						}

						final File questionnaireFile = AnswerDao.exportPdf(questionnaire.getId(), questionnairePath);
						if (questionnaireFile == null) {
							removeTempFiles(userTempDir);
							throw new DataException("Konnte Fragebogen für " + currentCourse.getName15() + " nicht aus der Datenbank laden.");
						}

						if (isCalibrationEnabled()) {
							Integer calibrationId = questionnaire.getCalibrationId();
							if (calibrationId != null) {
								Course c = Course.loadFromDB2(calibrationId);
								Language defLang = Language.getDefaultLanguage();
								Integer calibrationQuestionnaireId = c.getLanguageId(defLang);
								if (AnswerDao.hasPdf(calibrationQuestionnaireId)) {
									calibrationCoverPage = AnswerDao.exportPdf(calibrationQuestionnaireId,
																				   CoverPageBase.newTempPath());
									if (printCalibrationSheets) {
										calibrationSheet = new File(CoverPageBase.newTempPath());
										calibrationSheetGenerator.setCourse(currentCourse, null, defLang, null);
										calibrationSheetGenerator.setEncryptionSettings(new PdfEncryptionSettings(PrintOption.NONE));
										calibrationSheetGenerator.writeCoverPage(calibrationSheet);

										// With a merged output file the calibration sheet is
										// produced only once for the whole run instead of once per
										// questionnaire.
										if (options.mergedOutputFile != null) {
											printCalibrationSheets = false;
										}
									}
								}
							}
						}

						List<File> stuffToMerge = new LinkedList<>();
						if (calibrationSheet != null) {
							stuffToMerge.add(calibrationSheet);
						}
						// The calibration cover page is stamped with border and data matrix in the
						// same way as a questionnaire, then merged after the calibration sheet
						// into its own result file. If stamping fails, the error is only logged
						// and the unstamped page is merged.
						if (calibrationCoverPage != null && calibrationSheet != null) {
							AnswerDao quest = AnswerDao.loadFromDB2(Course.loadFromDB2(questionnaire.getCalibrationId()).getLanguageId(Language.getDefaultLanguage()));

							final String resultFile = CoverPageBase.newTempPath();
							try (FileOutputStream res = new FileOutputStream(resultFile);
								 FileInputStream stamperIn = new FileInputStream(calibrationCoverPage)) {

								final PdfReader reader = new PdfReader(stamperIn);
								final PdfStamper stamper = new PdfStamper(reader, res);

								pageBorderRenderer.stampPages(null, reader, stamper, null, quest, currentCourse, language);
								dataMatrixElement.stampPages(null, reader, stamper, null, quest, currentCourse, language);

								stamper.close();
								calibrationCoverPage = new File(resultFile);
							} catch (final DocumentException | IOException e) {
								logger.log(Level.SEVERE, "", e);
							}

							stuffToMerge.add(calibrationCoverPage);

							final File result = new File(options.outputDir, "Kalibrierungsbogen_" + questionnaire.getId() + "_" + quest.getLanguage() + ".pdf");
							PdfDocumentUtils.mergePdfFiles(stuffToMerge.toArray(new File[0]), result, encryption, options.duplexMode);
							resultFiles.add(new ResultFile(result));
						}

						if (options.participantFilter == null) {
							String stampedPath;
							// Without a merged output, the stamped file replaces the exported file
							// in place. With a merged output it goes to a temporary file, so the
							// export remains as the merge input.
							if (options.mergedOutputFile == null) {
								stampedPath = questionnaireFile.getAbsolutePath();
								stampQuestionnaire(currentCourse, language, questionnaireFile, questionnaireFile, questionnaire.getId(), pageBorderRenderer, dataMatrixElement, templateTextElement);
							} else {
								stampedPath = CoverPageBase.newTempPath();
								stampQuestionnaire(currentCourse, language, questionnaireFile, new File(stampedPath), questionnaire.getId(), pageBorderRenderer, dataMatrixElement,
												   templateTextElement);
							}
							if (twoPageMerge == null) {
								resultFiles.add(new ResultFile(stampedPath));
							} else {
								String twoPagePath;
								if (options.mergedOutputFile != null) {
									twoPagePath = CoverPageBase.newTempPath();
								} else {
									twoPagePath = new File(options.outputDir, fileNameBuilder.buildSurveyPath(currentCourse, language, options.outputDir) + ".pdf").getAbsolutePath();
								}
								twoPageMerge.parkPage(stampedPath, twoPagePath, currentCourse, language);
								resultFiles.add(new ResultFile(twoPagePath));
							}
						} else {
							if (sortedResultFiles == null) {
								sortedResultFiles = createResultMap();
							}

							final int startProgress = (int) (bigStepSize * (courseIdx - 1));
							final int endProgress = (int) (bigStepSize * courseIdx);
							// Captures the current questionnaire so that a participant-bound
							// questionnaire is generated only for its own participant.
							final ParticipantProvider participantProvider = course -> {
								// a questionnaire bound to a participant is only printed for that participant
								if (questionnaire.getParticipant() != null) {
									return Collections.singletonList(questionnaire.getParticipant());
								}
								return selectParticipants(course);
							};

							final List<ResultFile> resFiles = generateParticipantPdfs(fileNameBuilder, currentCourse, language, questionnaireFile, questionnaire.getId(), twoPageMerge, brochureAction,
																					  startProgress, endProgress, encryption, participantProvider, coverLetterTask, templateTextElement,
																					  pageBorderRenderer, dataMatrixElement, TextFieldElement.createFields(questionnaire.getId()), sortedResultFiles);
							resultFiles.addAll(resFiles);
						}
					}
				}
			}
		}

		// When per-participant files exist, they are rebuilt in map order (participant, then
		// course, then language) so the merged PDF is grouped by participant. All partial files
		// are deleted after merging.
		if (options.mergedOutputFile != null && !resultFiles.isEmpty()) {
			if (sortedResultFiles != null) {
				resultFiles.clear();
				for (SortedMap<Course, SortedMap<Language, File>> courseSortedMap : sortedResultFiles.values()) {
					for (SortedMap<Language, File> languageFileMap : courseSortedMap.values()) {
						for (File pdfFile : languageFileMap.values()) {
							resultFiles.add(new ResultFile(pdfFile));
						}
					}
				}
			}
			final File[] pdfFiles = resultFiles.stream().map(ResultFile::getFile).toArray(File[]::new);
			resultFiles.clear();
			resultFiles.add(new ResultFile(options.mergedOutputFile));
			fireProgress(100, "PDF zusammenführen", "PDF zusammenführen und Dateigröße reduzieren");
			PdfDocumentUtils.mergePdfFiles(pdfFiles, options.mergedOutputFile, encryption, options.duplexMode);
			Arrays.stream(pdfFiles).forEach(File::delete);
		}

		setResultFiles(resultFiles);

		// Only removes the output directory when this task created it; a directory supplied by the
		// caller is left untouched.
		removeTempFiles(userTempDir);
	}

	private SortedMap<Participant, SortedMap<Course, SortedMap<Language, File>>> createResultMap() {
		final Comparator<? super Participant> participantComparator;
		// An explicitly set participantOrder takes precedence over sortCriteria. If both are null,
		// the TreeMap falls back to natural ordering of Participant.
		if (options.sortCriteria != null && participantOrder == null) {
			participantComparator = new ParticipantComparator(options.sortCriteria);
		} else {
			participantComparator = participantOrder;
		}
		return new TreeMap<>(participantComparator);
	}

	protected boolean needsParticipantSheets() {
		return options.getEventConfig().requiresParticipantSheets();
	}

	protected boolean hasPrintRights() {
		return SettingsRegistry.twoPagesOnOneSheet.isEnabledFor(options.getEventConfig());
	}

	/**
	 * Subclasses override this to switch off calibration pages.
	 */
	boolean isCalibrationEnabled() {
		return true;
	}

	protected BrochureAction createPostProcessor() {
		return null;
	}

	/**
	 * run a task to generate the questionnaire templates that are stamped afterwards
	 *
	 * @param userTempDir
	 * 		whether the output dir is a temporary one created by this task
	 * @param templateElement
	 * 		print element for the user-defined text
	 * @param barcodeElement
	 * 		barcodes to print on the questionnaire
	 *
	 * @throws DataException
	 * 		if the temporary directory cannot be created
	 * @see #options
	 */
	private void prepareHiddenQuestionnaire(final boolean userTempDir, final TemplateTextElement templateElement, final Barcode128Element barcodeElement) throws DataException {
		final BasePdfDocument convertable = createDocumentBuilder();

		convertable.setDate(date);
		convertable.setOutputMode(options.printMode);
		convertable.setSettings(new LayoutItem(1, false, false, 0, 0, DuplexAdjustment.NO_DUPLEX));

		final List<PdfStamperTask> elements = new ArrayList<>();
		if (barcodeElement != null) {
			elements.add(barcodeElement);
		}
		elements.add(templateElement);

		final List<TextFieldElement> textFieldElements = TextFieldElement.createFieldsFor(options.getEventConfig(), StampFieldTarget.QUESTIONNAIRE);
		if (textFieldElements != null) {
			elements.addAll(textFieldElements);
		}

		convertable.setElements(elements);

		LanguageProvider languages;
		// Fixed languages are used only when there is at most one course; with several courses
		// each course uses its own alternate languages.
		if (options.languages != null && options.questionnaires.size() < 2) {
			languages = new FixedLanguageProvider(new ArrayList<>(options.languages));
		} else {
			languages = AlternateLanguageProvider.INSTANCE;
		}

		final ParticipantProvider participantProvider = course -> {
			// anonymous evaluations without groups: one questionnaire without participant
			if (course.getEvaluation().getParticipantType() == ParticipantType.ANONYMOUS_NOGROUPS) {
				// A single null entry yields exactly one questionnaire with no
				// participant-specific content.
				return Collections.singletonList(null);
			}

			// without any online group: one questionnaire without participant
			final boolean catHasOnline = course.getAllGroups().stream().anyMatch(FragenkatalogQuestionCatalog::isOnlineBlock);
			if (!course.hasAnyOnlineGroup() && !catHasOnline) {
				return Collections.singletonList(null);
			}

			return selectParticipants(course);
		};
		renderJob = new PdfGenerationTask(convertable, null, languages, participantProvider);
		renderJob.setQuestionnaires(options.questionnaires, filter);
		renderJob.setFileBase("tmpquest", null, new PdfEncryptionSettings(PrintOption.NONE));
		renderJob.setProgressListener(progressListener);
		renderJob.setCalibrate(false);

		File quiteATemp;
		try {
			quiteATemp = TempFiles.createTempDir("hidden_questionnaire");
		} catch (IOException e) {
			removeTempFiles(userTempDir);
			throw new DataException("Konnte Zwischenverzeichnis nicht erzeugen", e);
		}
		renderJob.setOutputDir(quiteATemp.getAbsolutePath());
		renderJob.preExecute();
		renderJob.execute();
		// The template files are only intermediates. A result whose recorded path no longer exists
		// is looked up by name inside the temporary directory before being deleted.
		for (ResultFile resultFile : renderJob.getResultFilesProduced()) {
		    File f = resultFile.getFile();
			if (!f.exists()) {
				f = new File(quiteATemp, f.getName());
			}
			if (f.exists()) {
				if (!f.delete()) {
					logger.log(Level.SEVERE, "could not delete " + f.getName());
				}
			}
		}

		if (!quiteATemp.delete()) {
			logger.log(Level.SEVERE, "could not delete " + quiteATemp);
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		if (renderJob != null) {
			renderJob.cancel();
		}
	}

	/**
	 * select participants wrt the options (person filter, attribute filter) of this task
	 *
	 * @param course
	 * 		course to take Befragte for
	 *
	 * @return list of Befragte to consider
	 */
	private List<Participant> selectParticipants(final Course course) {
		final List<Participant> allParticipants2;
		// A null filter is treated as ALL.
		switch (Objects.requireNonNullElse(options.participantFilter, PaperPartMode.ALL)) {
			case ALL:
				allParticipants2 = Participant.getByFilter(course, ParticipantSelection.ALL);
				break;
			case UNPRINTED:
				allParticipants2 = new ArrayList<>(Participant.getByFilter(course, ParticipantSelection.ALL));
				// Removes participants that already have a questionnaire in this course.
				allParticipants2.removeAll(course.getQuestionnaireSet());
				break;
			case UNANSWERED:
				allParticipants2 = Participant.getByFilter(course, ParticipantSelection.NOT_ANSWERED);
				break;
			case SELECTED:
				allParticipants2 = new ArrayList<>(options.selectedParticipants);
				break;
			case NONE:
			default:
				throw new IllegalStateException("unknown whichparticipants " + options.participantFilter);
		}

		// Participants who cannot see the course are always dropped, whatever filter was chosen.
		allParticipants2.removeIf(p -> !course.isVisibleFor(p));

		// remove attribute filter problems
		if (options.attributeFilters != null) {
			for (Iterator<Participant> iterator = allParticipants2.iterator(); iterator.hasNext(); ) {
				final Participant p = iterator.next();
	
				// go through our attribute filter list. Each Entry is the value for one attribute
				for (int i = 0; i < options.attributeFilters.length; i++) {
					String intValue = options.attributeFilters[i];
					if (intValue != null) {
						final String participantAttribValue = p.getFreeValue(i + 1);
	
						// an empty filter value also accepts participants without a value for the attribute
						if ((!intValue.isEmpty() || !Stuff.isNullOrEmpty(participantAttribValue))
								&& !Messages.equalsCollated(participantAttribValue, intValue)) {
							iterator.remove();
							break;
						}
					}
				}
			}
		}

		return allParticipants2;
	}

	protected boolean isHeaderEnabled() {
		return true;
	}

	protected BasePdfDocument createDocumentBuilder() {
		return new PlaceholderFiller();
	}

	/**
	 * remove temp files, if we create them
	 *
	 * @param userTempDir
	 * 		whether the output dir is a temporary one created by this task
	 */
	private void removeTempFiles(final boolean userTempDir) {
		// Deletes only the files directly in the directory. If a subdirectory cannot be deleted,
		// the directory delete fails and is logged.
		if (userTempDir && options.outputDir != null) {
			final File[] files = options.outputDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (!file.delete()) {
						logger.log(Level.SEVERE, "Could not delete " + file.getName());
					}
				}
			}
			if (!options.outputDir.delete()) {
				logger.log(Level.SEVERE, "Could not delete " + options.outputDir.getName());
			}
		}
	}

	/**
	 * @return HTML-encoded message containing a list of questionnaires that did not print along with error messages, or null if none occurred
	 */
	public String getErrorReport() {
		if (errorsByQuestionnaire.isEmpty()) {
			return null;
		}

		final StringBuilder message = new StringBuilder();
		message.append("<html>");
		message.append(HtmlTags.wrapH2("Folgende Fragebögen wurden nicht erstellt:"));
		final List<Course> courses = new ArrayList<>(errorsByQuestionnaire.keySet());
		Collections.sort(courses);
		for (Course course : courses) {
			message.append(HtmlTags.wrapH3(course.getName15()));
			message.append("<ul>");

			// Messages are sorted with the collator so the report is independent of HashSet
			// iteration order.
			final List<String> errorMessages = new ArrayList<>(errorsByQuestionnaire.get(course));
			errorMessages.sort(Messages.getCollator());
			for (String errorMessage : errorMessages) {
				message.append(HtmlTags.wrapListItem(errorMessage));
			}

			message.append("</ul>");
		}

		message.append("</html>");

		return message.toString();
	}

	/**
	 * stamp PDF questionnaire with text elements
	 */
	private void stampQuestionnaire(Course course, Language language, File currentInputFile, File currentOutputFile, int questionnaireId,
									PageBorderRenderer pageBorderRenderer, DataMatrixElement dataMatrixElement, TemplateTextElement templateTextElement) {
		final Set<String> errors = new HashSet<>();

		final AnswerDao questionnaire = AnswerDao.loadFromDB2(questionnaireId);
		// do not apply margin frame and datamatrix if font is not used
		if (questionnaire.usesDefaultHeaderFont()) {
			pageBorderRenderer = null;
			dataMatrixElement = null;
		}
		// do not add text template in freestyle mode
		if (questionnaire.getType() == QuestionnaireMode.TYPE_CUSTOM) {
			templateTextElement = null;
		}

		try (FileInputStream stamperIn = new FileInputStream(currentInputFile);
			 PdfReader reader = new PdfReader(stamperIn)) {
			// Input and output may be the same file; the reader is opened first, before the output
			// stream truncates the file.
			final PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(currentOutputFile));

			if (pageBorderRenderer != null) {
				pageBorderRenderer.stampPages(null, reader, stamper, null, questionnaire, course, language);
			}
			if (dataMatrixElement != null) {
				dataMatrixElement.stampPages(null, reader, stamper, null, questionnaire, course, language);
			}
			if (templateTextElement != null) {
				templateTextElement.stampPages(null, reader, stamper, null, questionnaire, course, language);
			}
			stamper.close();
		} catch (final IOException e) {
			errors.add(course.toString() + ": Ein-/Ausgabefehler");
		} catch (final DocumentException e) {
			errors.add(course.toString() + ": Fehler beim Erzeugen der PDF-Datei");
		}

		if (!errors.isEmpty()) {
			// Replaces, rather than appends to, any errors already recorded for this course.
			errorsByQuestionnaire.put(course, errors);
		}
	}

	/**
	 * Create the questionnaire PDFs for the participants of the given course
	 *
	 * @param fileNameBuilder
	 * 		builder object for the file names we create here
	 * @param course
	 * 		Veranstaltung to take Befragte from
	 * @param language
	 * 		Language if we print the questionnaire (for cover)
	 * @param inputFile
	 * 		path to dummy questionnaire (no Befragte-specific content)
	 * @param questionnaireId
	 * 		questionnaire id to get correct barcode positions
	 * @param twoPageMergeAction
	 * 		if not null, each questionnaire is passed through this action
	 * @param startProgress
	 * 		the current progress state is needed to get correct start and end progress (progress bar is only drawn from start to end with as many steps in between as Befragte are to process)
	 * @param endProgress
	 * 		the same for end progress
	 * @param encryptionSettings
	 * 		Encryption settings used if a cover letter is to be attached
	 * @param participantProvider
	 * 		provider specifying the participants to process
	 * @param coverLetterTask
	 * 		in case a cover letter should be added, provide the CoverLetterTask here, otherwise
	 * 		provide <code>null</code>
	 * @return list with the completely created PDF for each Befragte handled in this method
	 */
	private List<ResultFile> generateParticipantPdfs(final FileNameBuilder fileNameBuilder, final Course course, final Language language, final File inputFile,
													 final int questionnaireId,
													 final TwoPageMergeAction twoPageMergeAction, final BrochureAction brochureAction,
													 final int startProgress, final int endProgress, final PdfEncryptionSettings encryptionSettings,
													 final ParticipantProvider participantProvider,
													 final CoverLetterTask coverLetterTask,
													 TemplateTextElement templateTextElement, PageBorderRenderer pageBorderRenderer,
													 DataMatrixElement dataMatrixElement, List<TextFieldElement> textFieldElements,
													 final SortedMap<Participant, SortedMap<Course, SortedMap<Language, File>>> resultFiles) throws DataException {
		final List<ResultFile> result = new ArrayList<>();
		final List<Participant> participants = participantProvider.getParticipants(course);
		final Evaluation evaluation = course.getEvaluation();

		final Set<String> errors = new HashSet<>();

		// An empty selection is reported as an error for the course, and no files are produced.
		if (participants.isEmpty()) {
			errors.add("Keine passenden Befragten gefunden.");
			errorsByQuestionnaire.put(course, errors);
			return result;
		}

		int partIndex = 0;
		// render pseudonym qr code of participant to paper, if configured
		PseudonymQrCode pseudonymQrCode = null;

		final AnswerDao questionnaire = AnswerDao.loadFromDB2(questionnaireId);
		// when freestyle questionnaire, do not print template text and text fields
		if (questionnaire.getType() == QuestionnaireMode.TYPE_CUSTOM) {
			templateTextElement = null;
			textFieldElements = null;
		}
		// do not print pseudonymQr code, if the questionnaire does not have one
		else {
			final PageRegion position = questionnaire.getPseudonymQrPosition();
			if (position != null) {
				pseudonymQrCode = new PseudonymQrCode(position.left, position.top, position.right, position.bottom, position.page);
			}
		}

		// do not print template text nor data matrix and page border if font is not used
		if (questionnaire.usesDefaultHeaderFont()) {
			templateTextElement = null;
			pageBorderRenderer = null;
			dataMatrixElement = null;
		}

		// create all questionnaires
		for (Participant participant : participants) {
			checkCanceled();
			String detail = "Erzeuge für " + participant.toString();
			fireProgress(partIndex++, participants.size(), startProgress, endProgress, detail, detail);

			// will be null if coverLetterTask is null
			File cover = null;
			if (coverLetterTask != null) {
				cover = new File(CoverPageBase.newTempPath());
				coverLetterTask.setParameters(course, participant, cover);
				coverLetterTask.execute();
			}

			// stamp with datamatrix or doc template element if configured

			final File currentOutputFile = new File(CoverPageBase.newTempPath());
			try (FileInputStream stamperIn = new FileInputStream(inputFile);
				 PdfReader reader = new PdfReader(stamperIn)) {

				final PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(currentOutputFile));

				if (isHeaderEnabled()) {
					new Barcode128Element().stampPages(participant, reader, stamper, null, questionnaire, course, language);
				}

				if (templateTextElement != null) {
					templateTextElement.stampPages(participant, reader, stamper, null, questionnaire, course, language);
				}
				if (pageBorderRenderer != null) {
					pageBorderRenderer.stampPages(participant, reader, stamper, null, questionnaire, course, language);
				}
				// the data matrix is stamped without participant
				if (dataMatrixElement != null) {
					// The data matrix is the same for every participant.
					dataMatrixElement.stampPages(null, reader, stamper, null, questionnaire, course, language);
				}
				if (textFieldElements != null) {
					for (TextFieldElement tfe : textFieldElements) {
						tfe.stampPages(participant, reader, stamper, null, questionnaire, course, language);
					}
				}
				if (pseudonymQrCode != null) {
					pseudonymQrCode.stampPages(participant, reader, stamper, null, questionnaire, course, language);
				}
				stamper.close();

				final File currentBarcodeFile = postProcessFile(course, currentOutputFile, language);

				// remove the questionnaire entry of participants without start date
				if (course.getStartDateFor(participant) == null) {
					course.removeQuestionnaire(participant);
				}

				File resultPDFFile = new File(options.outputDir, fileNameBuilder.buildParticipantPath(course, participant, language, options.outputDir) + ".pdf");
				File inFile = currentBarcodeFile;
				// Processing order is stamp, two-page merge, brochure, cover letter, so the cover
				// letter is always placed in front of the already imposed pages.
				if (twoPageMergeAction != null) {
					final String twoPagePath = CoverPageBase.newTempPath();
					twoPageMergeAction.parkPage(currentBarcodeFile.getAbsolutePath(), twoPagePath, course, language);
					inFile = new File(twoPagePath);
				}
				if (brochureAction != null) {
					final String twoPagePath = CoverPageBase.newTempPath();
					brochureAction.parkPage(inFile.getAbsolutePath(), twoPagePath, course, language);
					inFile = new File(twoPagePath);
				}

				// if a cover letter should be attached, merge it in front of the questionnaire
				if (cover != null) {
					final String tmpQuestFile = CoverPageBase.newTempPath();
					final File[] mergeFiles = new File[]{cover, inFile};
					// Duplex is taken from the course's evaluation, not from the print options.
					final DuplexAdjustment duplexMode = evaluation.isDuplexEnabled() ? DuplexAdjustment.A4_DUPLEX : DuplexAdjustment.NO_DUPLEX;
					PdfDocumentUtils.mergePdfFiles(mergeFiles, tmpQuestFile, encryptionSettings, duplexMode);

					inFile = new File(tmpQuestFile);
				}

				// move the file we just created to the results directory
				Stuff.moveFile(inFile, resultPDFFile);

				// put the resulting file in the result map
				resultFiles.computeIfAbsent(participant, p -> new TreeMap<>(questionnaireOrder))
						.computeIfAbsent(course, c -> new TreeMap<>())
						.put(language, resultPDFFile);

				// and in the result list
				result.add(new ResultFile(resultPDFFile));
			} catch (final IOException e) {
				errors.add(participant.toString() + ": Ein-/Ausgabefehler: " + e.getMessage());
			} catch (final DocumentException e) {
				errors.add(participant.toString() + ": Fehler beim Erzeugen der PDF-Datei: " + e.getMessage());
			} catch (final DataException ex) {
				errors.add(participant.toString() + ": " + ex.getMessage());
			}
		}

		if (!errors.isEmpty()) {
			errorsByQuestionnaire.put(course, errors);
		}

		// Called even when some participants failed.
		course.finishProcessing();

		return result;
	}

	/**
	 * Create PDFs containing only cover letters for the participants of the given course
	 * @param fileNameBuilder
	 * 		for the file names we create here
	 * @param course
	 * 		courses to take Befragte from
	 * @param language
	 * 		course language
     * @param resultMap map where new created pdfs are put into
	 * @return list with the created cover letter pdf files
	 */
	private List<ResultFile> generateAnonymousPdfs(final FileNameBuilder fileNameBuilder, final Course course, final Language language, final int startProgress, final int endProgress,
												   final ParticipantProvider participantProvider,
												   @NotNull final CoverLetterTask coverLetterTask,
												   final SortedMap<Participant, SortedMap<Course, SortedMap<Language, File>>> resultMap) {
		final List<ResultFile> result = new ArrayList<>();
		final List<Participant> participants = participantProvider.getParticipants(course);

		final Set<String> errors = new HashSet<>();

		if (participants.isEmpty()) {
			errors.add("Keine passenden Befragten gefunden.");
			errorsByQuestionnaire.put(course, errors);
			return result;
		}

		int partIndex = 0;
		for (Participant participant : participants) {
			checkCanceled();
			String detail = "Erzeuge für " + participant.toString();
			fireProgress(partIndex++, participants.size(), startProgress, endProgress, detail, detail);

			// execute the cover letter task
			final File currentBarcodeFile;
			try {
				// fill cover page with data
				final File cover = new File(CoverPageBase.newTempPath());
				coverLetterTask.setParameters(course, participant, cover);
				coverLetterTask.execute();
				currentBarcodeFile = cover;

				// move the file we just created to the results directory
				// get unique output file name for this Befragte
				final File resultPDFFile = new File(options.outputDir, fileNameBuilder.buildParticipantPath(course, participant, language, options.outputDir) + ".pdf");
				Stuff.moveFile(currentBarcodeFile, resultPDFFile);

				// put the resulting file in the result map
				resultMap.computeIfAbsent(participant, p -> new TreeMap<>(questionnaireOrder))
						.computeIfAbsent(course, c -> new TreeMap<>())
						.put(language, resultPDFFile);

				// and in the result list
				result.add(new ResultFile(resultPDFFile));
			} catch (final IOException e) {
				errors.add(participant.toString() + ": Ein-/Ausgabefehler: " + e.getMessage());
			} catch (final DocumentException e) {
				errors.add(participant.toString() + ": Fehler beim Erzeugen der PDF-Datei: " + e.getMessage());
			} catch (final DataException ex) {
				errors.add(participant.toString() + ": " + ex.getMessage());
			}
		}

		if (!errors.isEmpty()) {
			errorsByQuestionnaire.put(course, errors);
		}

		course.finishProcessing();

		return result;
	}

	/**
	 * hook for subclasses to post-process each stamped questionnaire file
	 *
	 * @param course
	 * 		course
	 * @param currentOutputFile
	 * 		stamped questionnaire file
	 * @return the processed file, or the original file
	 */
	protected File postProcessFile(final Course course, final File currentOutputFile, final Language language) {
		return currentOutputFile;
	}

	@Override
	public String getName() {
		final ParticipantType mode = options.getEventConfig().getParticipantType();
		// Known-participant and pseudonymous evaluations get barcode printing in the name.
		if (mode.isKnownSubtype() || mode == ParticipantType.PSEUDONYMOUS) {
			return "Barcodes auf Bögen drucken";
		}

		return "Bögen drucken";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public boolean cancelable() {
		return true;
	}
}
