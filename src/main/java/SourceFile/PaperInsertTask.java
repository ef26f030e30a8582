package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionData;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import ognl.OgnlException;

/**
 * Inserts the recognized data of a single questionnaire.
 */
public class PaperInsertTask extends ActionTask
{	

	private static final Logger LOG = Logger.getLogger(PaperInsertTask.class.getName());




	/** The recognition files of the pages. */
	private List<File> scanFiles;
	private List<File> imageFiles;


	/** The area to insert the students to. If null all areas can be chosen. */
	private Area2 area;

	/**
	 * The course for a cover page read from a file.
	 * It is non-null only if a cover page was read from a file.
	 */
	private Course coverCourse;
	/** Files waiting to be moved until we know which cover sheet to associate them to. */
	private List<File> pendingFiles;
	/** Course associated to previous cover sheet, for consistency. */
	private Course lastCoverCourse;

	/** True to link the pages with already inserted data of the same participant. */
	private boolean linkedUpload = true;

	/** true if empty areas at the beginning/end should be cropped off */
	private boolean cropWhitespace;

	/** If false, no image answers are extracted from the page images. */
	private boolean extractImageAnswers = true;

	/** If set, the participant is always linked with the inserted vote. */
	private boolean ignoreAnonymity;

	/** Pages in the order they are passed. */
	private ArrayList<AbstractRecognizedPage> pages;

	/** Caches participants when linkedUpload is enabled. */
	private HashMap<String, Integer> insertedIds = new HashMap<>();
	
	/** Use this teacher when no actual teacher was selected. */
	private Person teacher;

	/**
	 * Set if the course is an LV mit Dozentenwahl.
	 */
	private boolean dozSelectionNeeded;
	
	/** Use this tutor if there is only one in the course. */
	private Person tutor;

	/**
	 * An array of indices for {@link #pages}: page p (1-based page number of the questionnaire)
	 * is found in pages[pageOrder[p-1]].
	 */
	private int[] pageOrder;
	
	/**
	 * If set to false, the files are not moved to the uploaded directory. used when things are already
	 * done externally.
	 */
	private boolean moveFiles = true;

	/** how to process empty sheets */
	private EmptySheetHandling insertMode;

	private QuestionResolver personResolver = new DefaultTransformProvider();

	/** If set, maps the recognized answer indices of exam questions. */
	private OrderMapper scoreMapper;

	/** Set when the last page read was a cover sheet. */
	private boolean coverSheetRead;
	/** If set to true the db is not changed at all. */
	private boolean dryRun;

	/** If set, answers not matching the filter rule are removed. */
	private boolean filterAnswers;
	/** If non-null, accept any type of paper sheet and treat them all as having this course to insert on. */
	private Course forcedCourse;
	
	/** Image files smaller than this size (in bytes) are stored along with the vote. */
	private long maxFileSize = 0L;

	/**
	 * If non-null, non-generic sheets are inserted for this course instead of their own.
	 */
	private Course fallbackCourse;

	/** Number of inserted text answers. */
	private int insertedCount = 0;

	@Override
	public void execute() throws DataException
	{
		this.teacher = null;
		this.dozSelectionNeeded = false;
		this.tutor = null;
		this.pageOrder = null;
		this.coverSheetRead = false;
		this.insertedCount = 0;
		Course course;
		int progress = 10;
		fireProgress(progress, Messages.getString("reco.ti.upload"), Messages.getString("reco.pr.loading.data")); //$NON-NLS-1$ //$NON-NLS-2$
		loadPages();
		if (!linkedUpload)
		{
			validatePages();
		}
		else
		{
			if (pages.size() > 1)
			{
				throw new IllegalArgumentException("Multiple files " +
					"only supported for linked upload");
			}
			// With linked upload only one page is handled per call, so the page order is just that
			// single page; its page number is taken from the page itself later.
			pageOrder = new int[]{0};
		}
		progress += 5;
		fireProgress(progress, Messages.getString("reco.ti.upload"), Messages.getString("reco.pr.reco.matrix")); //$NON-NLS-1$ //$NON-NLS-2$
		// the questionnaire is taken from the first page
		AbstractRecognizedPage readPage = pages.get(0);
		String errorInfo = "Fehler erkannt bei Datei " + readPage.getImageFileName() + ".";
		AnswerDao questionnaire = AnswerDao.loadFromDB2(readPage.getId());
		QuestionnaireMode qType = questionnaire.getType();
		Course coverC = questionnaire.getCourse();
		Course guessedCourse = null;
		if (qType == QuestionnaireMode.TYPE_COVER_SHEET) {
			if (forcedCourse != null) {
				throw new DataException("Beim Erkennen im Stapelverfahren dürfen keine Deckblätter benutzt werden.");
			}
			// Two cover sheets in a row must name the same course; lastCoverCourse is reset to
			// null once a real questionnaire has been processed, so this only triggers for
			// directly consecutive cover sheets.
			if (lastCoverCourse != null && !lastCoverCourse.equals(coverC)) {
				throw new DataException("<html>Es wurden aufeinanderfolgende Deckblätter erkannt, "
					+ "die nicht zur selben Veranstaltung gehören.<br>"
					+ "Das erste gehört zu &quot;" + lastCoverCourse.getName15() + "&quot;, "
					+ "das zweite zu &quot;" + coverC.getName15() + "&quot;.<br>"
					+ errorInfo + "</html>");
			}
			flushPendingFiles();
			this.coverCourse = coverC;
			this.lastCoverCourse = coverC;
			this.coverSheetRead = true;
			// The cover sheet's own files are held back and only moved once the next non-cover
			// sheet shows which course they belong to, or when another flush happens.
			pendingFiles = new ArrayList<>(scanFiles);
			// A cover sheet carries no answers: the task returns here after only storing the
			// course, so nothing is inserted for it.
			return;
		} else if (qType == QuestionnaireMode.TYPE_GENERIC) {
			if (forcedCourse == null) {
				// For a generic questionnaire without a forced course, the course is guessed from
				// the questionnaire itself; a null guess is allowed as long as a cover sheet or
				// forced course supplies one.
				guessedCourse = Course.findMainCourse(coverC);
			}
			if (this.coverCourse == null && forcedCourse == null && guessedCourse == null) {
				throw new DataException("Es wurde weder ein zu diesem generischen Fragebogen (" + coverC.getName15() + ") passendes"
					+ " Deckblatt gelesen noch eine Veranstaltung gewählt, die diesen Fragebogen benutzt."
					+ "\n\n" + errorInfo);
			}
			// A previously read cover sheet takes priority over both the forced and the guessed
			// course, but its main survey must be exactly the questionnaire read.
			if (this.coverCourse != null) {
				Course expected = this.coverCourse.getMainSurvey();
				if (!expected.equals(coverC)) {
					if (guessedCourse != null) {
						throw new DataException("Der gelesene generische Fragebogen \""
							+ coverC.getName15() + "\" passt nicht zum letzten Deckblatt.\n"
							+ "Erwartet wurde der Fragebogen \"" + expected.getName15() + "\"."
							+ "\n\n" + errorInfo +
							"\n\nWenn jeder eingelesene generische Fragebogen nur für eine "
								+ "einzige Veranstaltung in der geöffneten Evaluation verwendet wird, müssen Sie "
								+ "die Deckblätter nicht einlesen, da die Fragebögen dann trotzdem eindeutig "
								+ "zugeordnet werden können.");
					} else {
						throw new DataException("Der gelesene generische Fragebogen \""
							+ coverC.getName15() + "\" passt nicht zum letzten Deckblatt. "
							+ "Erwartet wurde der Fragebogen \"" + expected.getName15() + "\"."
							+ "\n\n" + errorInfo);
					}
				}
				course = this.coverCourse;
			} else if (forcedCourse != null) {
				Course expected = forcedCourse.getMainSurvey();
				if (!expected.equals(coverC)) {
					throw new DataException("Der gelesene generische Fragebogen \""
						+ coverC.getName15() + "\" passt nicht zur gewählten Veranstaltung. "
						+ "Erwartet wurde der Fragebogen \"" + expected.getName15() + "\"."
						+ "\n" + errorInfo);
				}
				course = forcedCourse;
			} else {
				course = guessedCourse;
			}
		} else if (qType == QuestionnaireMode.TYPE_GENERIC_LEGACY) {
			if (forcedCourse == null) {
				throw new DataException("Generischer Fragebogen erkannt, aber keine Stapel-Veranstaltung gewählt.\n"
					+ errorInfo);
			}
			course = forcedCourse;
			// Legacy generic sheets do not use cover sheets, so any pending cover files are
			// flushed and the cover state is dropped.
			flushPendingFiles();
			this.coverCourse = null;
		} else {
			if (forcedCourse != null) {
				throw new DataException("Im Stapelverfahren können nur generische Fragebögen verarbeitet "
					+ "werden, es wurde aber ein nicht-generischer Fragebogen für die "
					+ "Veranstaltung \"" + coverC.getName15() + "\" gelesen."
					+ "\n\n" + errorInfo);
			}
			// A non-generic sheet ends any cover-sheet sequence: pending files are moved and the
			// cover course is forgotten.
			flushPendingFiles();
			this.coverCourse = null;
			if (fallbackCourse == null) {
				course = coverC;
			} else {
				course = fallbackCourse;
			}
		}

		if (course == null) {
			throw new IllegalStateException("Veranstaltung has not been set");
		}
		// Cleared after every non-cover sheet so the consecutive-cover check above only compares
		// adjacent cover sheets.
		this.lastCoverCourse = null;

		// read the submitted/processed values from the pages
		// -- check if we need special handling for dozenten-/tutorenwahl
		this.dozSelectionNeeded = ParallelModes.isDozSelectMode(course);
		if (!dozSelectionNeeded) {
			teacher = course.getLecturer();
			LOG.log(Level.FINE, "No doz selection needed -- using " + teacher);
		}
		// The single tutor is taken from getAdditionalLecturers(); a tutor marked on the sheet
		// (question "-2") later overrides it.
		if (course.countLecturers() == 1) {
			tutor = course.getAdditionalLecturers().get(0);
			LOG.log(Level.FINE, "Only a single tutor -- using" + tutor);
		}

		// 1) check for area
		if (area != null && !course.getEvaluation().getDepth().equals(area))
		{
			throw new DataException(Messages.getString("reco.er.area.mismatch", scanFiles.get(0), area.getName6(),
				course.getEvaluation().getDepth().getName6()));
		}

		if (ErrorCodes.isUsageLimitReached(course))
		{
			throw new ParticipantLimitException(course);
		}

		// A dry run stops after all course and area checks, before any answers are read or the
		// database is touched; files are not moved either.
		if (dryRun)
		{
			return;
		}

		Vector<VoteRepository> bewertungen = new Vector<>();
		Vector<TextAnswer> sonstige = new Vector<>();

		// create a list for comments. either for labeling questions or for text answers.
		List<CommentData> kommentare = new LinkedList<>();

		// These four points are a reusable buffer shared by all capture-area calls of this
		// execution; createCaptureArea overwrites them each time.
		Point p1 = new Point();
		Point p2 = new Point();
		Point p3 = new Point();
		Point p4 = new Point();
		Point[] points = new Point[]{p1, p2, p3, p4};
		// now process the pages:
		for (int p : pageOrder)
		{
			if (pages.get(p).isRecoPageData())
			{
				RecoPageData page = pages.get(p).getRecoPageData();
				File scanFile = scanFiles.get(p);
				File imageFile = imageFiles == null ? null : imageFiles.get(p);
				LOG.log(Level.FINE, "starting with " + scanFile);

				// ids of the marked 'other' answers
				ArrayList<String> enterOther = new ArrayList<>();
				// Must run before addImageAnswers/addOtherAnswers: it fills enterOther and may set
				// teacher and tutor from the special questions "-2" and "-3", which the later
				// steps rely on through resolvePerson.
				addMultipleChoice(page, bewertungen, course, scanFile, enterOther);
				addNumRecoAnswers(page, bewertungen, course, scanFile);
				addFreetextDigits(page, bewertungen, course);
				addWildcardAnswers(page, bewertungen, kommentare, sonstige, imageFile, course);
				// freetext answers are added in addImageAnswers
				addRankingAnswers(page, bewertungen, course, scanFile);
				if (extractImageAnswers)
				{
					try
					{
						Image img = RecFile.readPageImage(imageFile);
						if (img == null)
						{
							throw new DataException(Messages.getString("reco.er.could.not.load.image",
								new Object[]{imageFile}));
						}
						// use dpi if available.
						// if not the sheet cm width divided by page width (png)
						int dpi = readDpi(imageFile, img.getWidth(null));
						addImageAnswers(page, img, course, sonstige, kommentare, points, dpi);
						addOtherAnswers(course, img, page, enterOther, sonstige, points, dpi);
					}
					catch (IOException ex)
					{
						LOG.log(Level.SEVERE, "while handling imageQs", ex);
						throw new DataException(Messages.getString("reco.er.image.processing", new Object[]{ex.getMessage()}));
					}
				}
				// text answer numbers grouped by question
				Map<Frage, Set<Object>> answersByQuestion = new HashMap<>();
				for (TextAnswer answer : sonstige)
				{
					answersByQuestion.computeIfAbsent(answer.getQuestion(), frage -> new HashSet<>()).add(answer.getAnswerNumber());
				}
			}
		}

		Language l = questionnaire.getLanguage();

		// Filtering is skipped entirely when nothing was collected, so the FilteredRule is never
		// built for an empty sheet.
		if (filterAnswers && (!bewertungen.isEmpty() || !sonstige.isEmpty() || !kommentare.isEmpty()))
		{
			FilteredRule filter = new FilteredRule(bewertungen, course, l);

			boolean wereFiltered = false;
			for (Iterator<VoteRepository> itty = bewertungen.iterator(); itty.hasNext(); )
			{
				VoteRepository rep = itty.next();
				if (!filter.matches(rep.getQuestion(), rep.getParticipant()))
				{
					wereFiltered = true;
					itty.remove();
				}
			}

			for (Iterator<TextAnswer> itty = sonstige.iterator(); itty.hasNext(); )
			{
				TextAnswer rep = itty.next();
				if (!filter.matches(rep.getQuestion(), rep.getPersonData().getPerson()))
				{
					wereFiltered = true;
					itty.remove();
				}
			}

			for (Iterator<CommentData> itty = kommentare.iterator(); itty.hasNext(); )
			{
				CommentData rep = itty.next();
				if (!filter.matches(rep.getQuestion(), rep.getPerson()))
				{
					wereFiltered = true;
					itty.remove();
				}
			}

			if (wereFiltered)
			{
				LOG.log(Level.FINE, "Removed bewertungen due to filtering");
			}
		}

		Participant participant = null;

		// An empty sheet is only inserted as an empty result when the insert mode asks for it and
		// it is not a linked Pro upload; in exam mode the insert branch is always taken, even with
		// no data.
		boolean noData = bewertungen.isEmpty() && sonstige.isEmpty() && kommentare.isEmpty();
		boolean insertAsEmpty = false;
		if (noData)
		{
			boolean isProLinked = (linkedUpload && Initializer.isQuestorPro());
			insertAsEmpty = !isProLinked && EmptySheetHandling.INSERT_AS_EMPTY_RESULT == insertMode;
		}
		if (noData && !insertAsEmpty && !Initializer.isExamMode())
		{
			LOG.log(Level.WARNING, "No bewertungen to insert!");
		}
		else
		{
			progress = 92;
			fireProgress(progress, Messages.getString("reco.ti.upload"), Messages.getString("reco.pr.adding"));

			AccessToken accessToken = null;

			// id of an already inserted vote of the participant
			Integer idIfCached = null;

			if (Initializer.isQuestorPro())
			{
				// check for valid access code
				AbstractRecognizedPage firstPage = pages.get(0);
				participant = firstPage.getQuestorParticipant();
				if (participant != null && participant.isArchived())
				{
					throw new PageLimitException(participant);
				}
				if (participant != null)
				{
					accessToken = participant.getPseudonym();
					if (accessToken.isUsedBy(course.getData()))
					{
						if (linkedUpload)
						{
							// get id if present.
							// maybe already inserted?
							idIfCached = insertedIds.get(accessToken.getTextrep());
							if (idIfCached == null)
							{
								idIfCached = VoteRepository.findRawId(participant, course);
							}
							// An existing vote may only be extended if it came from paper and does
							// not already hold raw data for this page number; otherwise the page
							// would be inserted twice.
							if (idIfCached != null && idIfCached.intValue() > 0)
							{
								// check whether id correspond to a paper
								SurveyParticipation sp = VoteRepository.loadVoteById(idIfCached.intValue());
								if (sp != null && !sp.isPaper())
								{
									throw new PageException(participant);
								}
								int pageNumber = firstPage.getPage();
								if (course.hasRawData(idIfCached.intValue(), pageNumber))
								{
									throw new PageException(participant, pageNumber);
								}
							}
						}
						else
						{
							// not a linked upload and we're using questor pro
							throw new PageException(participant);
						}
					}
				}
			}

			int id;
			if (insertAsEmpty)
			{
				id = VoteRepository.insertVote(participant, accessToken, course, -1, l, null);
			}
			else
			{
				boolean allowParticipation = false;
				// The participant is only linked to the vote when anonymity is ignored, or for a
				// linked upload with a known participant outside anonymous groups.
				if (ignoreAnonymity || (linkedUpload && participant != null
					&& course.getEvaluation().getSettings() != ParticipantType.ANONYMOUS_GROUPS))
				{
					allowParticipation = true;
				}

				// Counted before insertion, so the count also includes text answers of an insert
				// that then fails with id -1.
				insertedCount += sonstige.size();
				id = VoteRepository.insertVotesWithOptions(bewertungen, kommentare, sonstige,
					participant, accessToken, course, -1, l,
					allowParticipation, idIfCached, false);
			}

			// check whether the vote was actually inserted in the db
			if (id == -1)
			{
				throw new DataException(Messages.getString("reco.er.upload.failed"));
			}

			if (Initializer.isFeatureAllowed(Feature.FORMULA_QUESTION))
			{
				CodeplanFunctions.recalculateFormulas(List.of(id), null);
			}

			// put the inserted id into our "cache"
			if (linkedUpload && id > 0 && accessToken != null)
			{
				insertedIds.put(accessToken.getTextrep(), id);
			}

			progress = 95;
			fireProgress(progress, Messages.getString("reco.ti.upload"), Messages.getString("reco.pr.save.timestamp"));
			for (int p : pageOrder)
			{
				if (id > 0 && pages.get(p).isRecoPageData())
				{
					RecoPageData page = pages.get(p).getRecoPageData();
					File copyFileFrom = null;
					File copyFileTo = null;
					Date ts;
					String fn;

					// Without image files the raw data gets a placeholder name and the epoch as
					// timestamp.
					if (imageFiles == null)
					{
						fn = Messages.getString("reco.timestamp.unknown");
						ts = new Date(0);
					}
					else
					{
						File imageFile = imageFiles.get(p);
						// Only images strictly smaller than maxFileSize are stored with the vote;
						// with the default of 0 no image is ever stored.
						if (imageFile.length() < maxFileSize)
						{
							copyFileFrom = imageFile;
							copyFileTo = scanFiles.get(p);
						}
						ts = new Date(imageFile.lastModified());
						fn = imageFile.getName();
					}
					course.setRawData(id, page.getPage(), fn, ts, copyFileFrom, copyFileTo);
				}

				course.commitChanges();
				// now done with db...
				course.clearRawData();
				course.invalidateCaches();
				CourseType type = course.getType();
				type.refreshCounts();
				course.getEvaluation().clearCountCache();
				course.getEvaluation().getEvaluationType();
			}
		}
		if (moveFiles)
		{
			progress = 95;
			fireProgress(progress, Messages.getString("reco.ti.upload"), Messages.getString("reco.pr.save.timestamp"));
			// The files of this sheet are moved first, then any files still pending from an
			// earlier cover sheet.
			moveFilesToUpload(scanFiles);
			flushPendingFiles();
		}
	}

	/**
	 * Returns the image resolution in dots per inch, or an estimate assuming the image spans the
	 * full width of an A4 sheet.
	 */
	private int readDpi(File imageFile, int imageWidth)
	{
		// try imageInfo first
		ImageInfoSource f = ImageInfoSource.create(imageFile, true, false);
		ImageInfo info = f.getInfo();
		if (info != null && info.getResolution() != null)
		{
			return info.getResolution();
		}
		// fall back to the A4 page width (210 mm) in inches
		float inches = 8.267716F;
		// Example: a page image 1654 pixels wide gives round(1654 / 8.2677) = 200 dpi.
		return Math.round(imageWidth / inches);
	}

	/**
	 * Moves the held-back cover-sheet files, but never during a dry run or when file moving is
	 * off; in every case the pending list is dropped afterwards.
	 */
	private void flushPendingFiles() throws DataException {
		if (pendingFiles != null && !dryRun && moveFiles) {
			moveFilesToUpload(pendingFiles);
		}
		pendingFiles = null;
	}

	/**
	 * Moves a list of files to a 'uploaded' dir.
	 * @param fileList The list of files to move.
	 */
	private void moveFilesToUpload(List<File> fileList)
		throws DataException
	{
		ScanDirectories sd = Application.getScanDirectories();
		File ready = sd.getDir(ProcessingStage.UPLOADED);
		if (ready != null)
		{
			for (File sf : fileList)
			{
				try
				{
					File nf = new File(ready, sf.getName());
					Stuff.moveFile(sf, nf);
				}
				catch (IOException ex)
				{
					LOG.log(Level.SEVERE, "While moving file", ex);
					throw new DataException(Messages.getString("reco.er.could.not.move", sf, ready));
				}
				sd.moveCount(ProcessingStage.READY_FOR_UPLOAD, ProcessingStage.UPLOADED);
			}
		}
	}

	/**
	 * Clears the internal map of ids that have been inserted from pageRecoFiles.
	 */
	public void clearInsertedIds()
	{
		insertedIds.clear();
	}

	/**
	 * Forgets all cover-sheet state, including pending files, without moving them.
	 */
	public void clearCoverState() {
		coverCourse = null;
		lastCoverCourse = null;
		pendingFiles = null;
	}

	/**
	 * Creates image answers for the marked 'other' answers collected by addMultipleChoice; each id
	 * has the form "questionId;answerId", and malformed entries are skipped.
	 */
	private void addOtherAnswers(Course c, Image img, RecoPageData page, List<String> otherAnswerIds,
								 Vector<TextAnswer> sonstige, Point[] points, int dpi)
		throws DetailedException, IOException
	{
		int border = ScanResolution.otherAnswerExtraBorder.getBorder(c.getEvaluation());

		// get mimetype
		String imgMimeType = MimeTypes.getImageMimeType("png");
		for (String str : otherAnswerIds)
		{
			String[] parts = str.split(";");
			if (parts.length != 2)
			{
				LOG.log(Level.FINE, "handleEnterOtherAnswers(): could not split given id=" + str + " into qId;aId -> continuing.");
				continue;
			}
			String qNo = parts[0];
			// Throws NumberFormatException if the part after ';' is not an integer.
			int aNo = Integer.parseInt(parts[1]);
			// get frage and person and register the question there
			Frage f = Frage.loadFromDB2(personResolver.resolve(qNo));
			Person person = resolvePerson(f, page.getQuestion(qNo));
			if (person == null)
			{
				LOG.log(Level.FINE, "handleEnterOtherAnswers(): no person for question " + qNo + " -> continuing.");
				continue;
			}
			// fit the box a bit more. 
			DoubleRectangle box = page.getTextFieldArea(qNo, aNo);
			if (box == null)
			{
				LOG.log(Level.FINE, "handleEnterOtherAnswers(): data.getTextFieldArea() returned null -> continuing.");
				continue;
			}
			// The text field box is widened by 10% of its width, centred, and grown by 40% of its
			// height, with three quarters of that growth going above the box. Example: a 100 x 10
			// box at (20, 50) becomes 110 x 14 at (15, 47).
			double xFactor = box.getWidth() * 0.1;
			double yFactor = box.getHeight() * 0.4;
			DoubleRectangle t = new DoubleRectangle(box.x - xFactor / 2, box.y - yFactor * 0.75,
				box.w + xFactor, box.h + yFactor);
			LogoFileInfo imgInfos = createCaptureArea(points, t, page, img, "png", border);
			if (imgInfos == null)
			{
				LOG.log(Level.FINE, "handleEnterOtherAnswers(): createCaptureAreaImage() returned null -> continuing.");
				continue;
			}
			sonstige.add(new TextAnswer(f, aNo, imgMimeType, person, c, imgInfos.file,
				page.getPage(), imgInfos.width, imgInfos.height, dpi, null));
		}
	}

	/**
	 * Tests whether the uploaded pages belong together.
	 */
	private void validatePages() throws DataException
	{
		// the paper ID is taken from the first paper
		AbstractRecognizedPage firstPage = pages.get(0);
		File firstFile = scanFiles.get(0);
		int paperId = firstPage.getId();
		for (int i = 1; i < pages.size(); ++i)
		{
			if (paperId != pages.get(i).getId())
			{
				File expectedId = scanFiles.get(i);
				throw new DataException(Messages.getString("reco.er.wrong.va", firstFile.getName(), expectedId
					.getName()));
			}
		}
		int expectedPages = firstPage.getTotalPages();
		if (pages.size() != expectedPages)
		{
			throw new DataException(Messages.getString("reco.er.wrong.no.of.pages", firstFile.getName()));
		}

		// Every slot starts at -1; a duplicate page number is rejected so that no slot stays -1.
		pageOrder = new int[pages.size()];
		for (int i = 0; i < pageOrder.length; i++)
		{
			pageOrder[i] = -1;
		}
		for (int i = 0; i < pages.size(); i++)
		{
			int pi = pages.get(i).getPage() - 1;
			// Page numbers are 1-based; anything outside 1..page count or repeated is rejected.
			if ((pi < 0) || (pi >= pageOrder.length) || (pageOrder[pi] != -1))
			{
				throw new DataException(Messages.getString("reco.er.wrong.no.of.pages.in.rec", scanFiles.get(i)));
			}
			pageOrder[pi] = i;
		}
	}

	/**
	 * Reads the recognition data of the scan files.
	 */
	private void loadPages() throws DataException
	{
		// Image files are read by the same index as scan files, so both lists must be the same
		// length and in the same order.
		int pages = scanFiles.size();
		this.pages = new ArrayList<>(pages);
		for (int r = 0; r < pages; r++)
		{
			File f = scanFiles.get(r);
			try
			{
				AbstractRecognizedPage page = RecFile.readRecoPage(f);
				this.pages.add(page);
				File img = imageFiles == null ? null : imageFiles.get(r);
				// If given, the image must match the recognition file; otherwise a warning about the
				// changed image is shown and loading fails.
				if (img != null && !page.coversImage(img))
				{
					ImageFileChangedDialog.showChangedWarning(img);
					throw new DataException("");
				}
			}
			catch (InvalidClassException ex)
			{
				// If reco file is incompatible with current version of application
				throw new DataException(Messages.getString("reco.er.incompatible.rec", f.getName()));
			}
			catch (ClassNotFoundException | IOException ex)
			{
				// when reco file is corrupted, could not be loaded
				throw new DataException(Messages.getString("reco.er.could.not.load.rec", f.getName(), ex.getMessage()));
			}
		}
	}

	/**
	 * Sets the upload to a particular area. If this method is not called
	 * the files can be assigned to any area.
	 *
	 * @param area The area to assign to.
	 */
	public void setArea(Area2 area)
	{
		this.area = area;
	}

	/**
	 * Creates the image answers of the freetext and barcode questions of a page.
	 */
	private void addImageAnswers(RecoPageData data, Image img, Course c, Vector<TextAnswer> sonstige, List<CommentData> kommentare,
								 Point[] points, int dpi) throws DetailedException, IOException
	{
		int noffq = data.getQuestionCount(QuestionType.FREETEXT_QUESTION);
		int nbarcode = data.getQuestionCount(QuestionType.BARCODE_QUESTION);
		int nImageQuestion = noffq + nbarcode;

		int progress = 20;
		int xOffset = ScanResolution.freetextAnswerExtraBorder.getBorder(c.getEvaluation());

		// get mimetype
		String imgMimeType = MimeTypes.getImageMimeType("png");

		// create images
		for (int bi = 0; bi < noffq; ++bi)
		{
			// Progress for freetext fields spans the first part of the 20..90 range and barcode
			// fields continue it, using the combined count as total.
			fireProgress(bi, noffq, progress, 90, Messages.getString("reco.ti.upload"), Messages.getString("reco.pr.textareas"));

			String qNo = data.getQuestionIdAt(bi, QuestionType.FREETEXT_QUESTION);
			// A freetext question whose entry is missing from this map makes the unboxing here
			// throw a NullPointerException.
			Boolean questionMarker = data.getFreeQWasMarked().get(qNo);
			if (questionMarker)
			{
				// get frage and person and register the question there
				Frage f = Frage.loadFromDB2(personResolver.resolve(qNo));
				Person person = resolvePerson(f, data.getQuestion(qNo));
				if (person == null)
				{
					LOG.log(Level.FINE, "No person for " + f.getRecordId());
				}
				else
				{
					// create freeText image here.
					LogoFileInfo imgInfos = createCaptureArea(points, data.getQuestion(qNo).getAnswer(0).getTextFieldArea(),
						data, img, "png", xOffset);
					if (imgInfos == null)
					{
						LOG.log(Level.FINE, "No FileAndDimensions for " + f.getRecordId());
					}
					else
					{
						sonstige.add(new TextAnswer(f, 0, imgMimeType, person, c, imgInfos.file,
							data.getPage(), imgInfos.width, imgInfos.height, dpi, null));
					}
				}
			}
		}

		for (int bi = 0; bi < nbarcode; ++bi)
		{
			fireProgress(bi + noffq, nImageQuestion, progress, 90, Messages.getString("reco.ti.upload"), Messages.getString("reco.pr.textareas"));

			String qNo = data.getQuestionIdAt(bi, QuestionType.BARCODE_QUESTION);

			// get frage and person and register the question there
			Frage f = Frage.loadFromDB2(personResolver.resolve(qNo));
			Person person = resolvePerson(f, data.getQuestion(qNo));
			if (person == null)
			{
				LOG.log(Level.FINE, "No person for " + f.getRecordId());
			}
			else
			{
				// Barcodes only get one answer.
				// create freeText image here.
				LogoFileInfo fai = createCaptureArea(points, data.getTextFieldArea(qNo), data, img, "png", 0);
				if (fai == null)
				{
					LOG.log(Level.FINE, "No FileAndDimensions for " + f.getRecordId());
				}
				else
				{
					// set here the barcode text value.
					String barcodeValue = null;
					String barcodeTag = data.getOverrideValue(qNo);
					// A null override value means no barcode was found, an empty string means it
					// was found but unreadable; both are stored as text answers with a message.
					if (barcodeTag == null)
					{
						// there was no barcode
						// we set an error message
						barcodeValue = "[Kein Barcode vorhanden]";
					}
					else if (barcodeTag.equals(""))
					{
						// there was a barcode but it could not be recognized
						// we set an error message
						barcodeValue = "[Barcode nicht lesbar]";
					}
					else
					{
						// barcode validation
						String validationSnippet = f.getBarcodeValidation();

						try
						{
							if (!Frage.isValidBarcode(barcodeTag, validationSnippet))
							{
								barcodeValue = barcodeTag + " [Barcode konnte nicht validiert werden]";
							}
						}
						catch (OgnlException ex)
						{
							LOG.log(Level.SEVERE, "while validating barcode", ex);
							barcodeValue = barcodeTag + " [Barcode konnte nicht validiert werden]";
						}
					}
					// Only a barcode that passed validation is stored as a plain comment holding
					// its value; all other cases keep the image together with the message.
					if (barcodeValue == null)
					{
						kommentare.add(new CommentData(barcodeTag, c, person, f, 0));
					}
					else
					{
						// add as text answer with the error message
						sonstige.add(new TextAnswer(f, 0, imgMimeType, person, c, fai.file,
							data.getPage(), fai.width, fai.height, dpi, barcodeValue));
					}
				}
			}
		}
	}

	/**
	 * Cuts the given area out of the page image and stores it as a temporary image file.
	 *
	 * @param points  Buffer for the transformed corner points.
	 * @param rect    The area on the page.
	 * @param data    The recognized page.
	 * @param fileImg The page image.
	 * @param image   The image format to write.
	 * @param xOffset Extra border around the area.
	 * @return The stored image and its size, or null.
	 */
	private LogoFileInfo createCaptureArea(Point[] points, DoubleRectangle rect, RecoPageData data, Image fileImg, String image,
											int xOffset)
		throws IOException
	{
		// Coordinates are in millimetres on an A4 page (210 x 297); the extended box is clamped to
		// stay inside the page. Example: xOffset 20 adds 2 mm on every side.
		DoubleRectangle exBox = rect;

		if (xOffset > 0)
		{

			double offsetFactor = xOffset / 10.0;
			double x1 = Math.max(0.0, rect.x - offsetFactor);
			double y1 = Math.max(0.0, rect.y - offsetFactor);
			double width1 = rect.w + 2 * offsetFactor;
			double height1 = rect.h + 2 * offsetFactor;
			if (x1 + width1 > 209.9)
			{
				width1 = 209.9 - x1;
			}
			if (y1 + height1 > 296.9)
			{
				height1 = 296.9 - y1;
			}
			exBox = new DoubleRectangle(x1, y1, width1, height1);
		}
		// The page's coefficients map page coordinates to image pixels; points receives the four
		// transformed corners of the box.
		HomographyTransform imgCt = new HomographyTransform(data.getCtCoefficients());
		imgCt.transformRect(exBox, points);

		DoublePoint e1 = new DoublePoint(points[0].x, points[0].y);
		DoublePoint e2 = new DoublePoint(points[1].x, points[1].y);
		DoublePoint e3 = new DoublePoint(points[2].x, points[2].y);
		DoublePoint e4 = new DoublePoint(points[3].x, points[3].y);

		// compute image size
		int w = (int) points[0].distance(points[1]);
		int h = (int) points[1].distance(points[2]);

		if (w > 0 && h > 0)
		{
			// move the cut out area to 0/0 of the new image
			points[0].setLocation(0, 0);
			points[1].setLocation(w, 0);
			points[2].setLocation(0, h);
			points[3].setLocation(w, h);

			// The destination corners are paired with the source corners in this order (e4, e3,
			// e1, e2) to map the cut-out onto the new image at 0/0.
			AffineTransform affCt = new HomographyTransform(
				points[0],
				points[1],
				points[2],
				points[3],
				e4, e3, e1, e2).toAffineTransform();

			if (affCt == null)
			{
				LOG.log(Level.SEVERE, "could not calculate imgCT");
				return null;
			}
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = out.createGraphics();
			g2d.setRenderingHints(SwingHelpers.getRenderHints());
			g2d.setColor(Color.white);
			// Filled white first so areas outside the scan are not transparent.
			g2d.fillRect(0, 0, w, h);
			g2d.drawImage(fileImg, affCt, null);
			// mark the original rectangle with a translucent border.
			if (xOffset >= 20)
			{
				Point[] ps = new Point[4];
				ps[0] = new Point();
				ps[1] = new Point();
				ps[2] = new Point();
				ps[3] = new Point();
				imgCt.transformRect(rect, ps);
				final int BORDER_TICKNESS = 15;
				// Size is derived from the transformed corners 1 and 3 of the original rectangle
				// plus the frame on both sides.
				BufferedImage extraBorder = new BufferedImage(ps[1].x - ps[3].x + BORDER_TICKNESS * 2,
					ps[1].y - ps[3].y + BORDER_TICKNESS * 2, BufferedImage.TYPE_INT_ARGB);
				final Color color1 = new Color(0, 130, 214, 37);
				Graphics2D g2dBorder = extraBorder.createGraphics();
				g2dBorder.setColor(color1);
				g2dBorder.fillRect(0, 0, extraBorder.getWidth(), extraBorder.getHeight());
				// Clears the inside so only a 15 pixel frame remains visible.
				g2dBorder.setComposite(AlphaComposite.Clear);
				g2dBorder.fillRect(BORDER_TICKNESS, BORDER_TICKNESS,
					extraBorder.getWidth() - 2 * BORDER_TICKNESS, extraBorder.getHeight() - 2 * BORDER_TICKNESS);
				g2dBorder.dispose();

				g2d.drawImage(extraBorder, (int) affCt.getTranslateX() + ps[3].x - BORDER_TICKNESS,
					(int) affCt.getTranslateY() + ps[3].y - BORDER_TICKNESS, null);
			}
			if (cropWhitespace)
			{
				// remove whitespace at beginning and end.
				out = cropBlankRows(out, w, h);
				h = out.getHeight();
			}

			// now store the file as temp...
			File target = TempFiles.createTempFile("img", "." + image);
			if (LOG.isLoggable(Level.FINE))
			{
				LOG.log(Level.FINE, "out.getAbsolutePath() = " + target.getAbsolutePath());
			}

			if (Stuff.writeImage(out, image, target))
			{
				// w and h are the sizes of the image written, the height already reduced by
				// cropping.
				return new LogoFileInfo(target, w, h);
			}
		}
		return null;
	}

	/**
	 * Finds the first and last run of 10 consecutive rows with ink and cuts off the rows outside
	 * them, but only when more than 30 rows in total would be removed.
	 */
	private BufferedImage cropBlankRows(BufferedImage source, int w, int h)
	{
		int blackPixelsTillBlank = 0;
		int header = 0;
		final int BLANK_ROW_THRESHOLD = 10;
		final int BLACK_THRESHOLD = 10;
		for (int y = 0; y < h; y++)
		{
			if (rowHasInk(source, y, BLACK_THRESHOLD))
			{
				blackPixelsTillBlank++;
			}
			else
			{
				blackPixelsTillBlank = 0;
			}
			if (blackPixelsTillBlank == BLANK_ROW_THRESHOLD)
			{
				// Steps back to the start of the run of inked rows, clamped at 0.
				header = Math.max(y - blackPixelsTillBlank, 0);
				break;
			}
		}

		int tail = h;
		blackPixelsTillBlank = 0;
		// Scans upwards but never past header, so tail stays above header or keeps its initial
		// value h.
		for (int y = h - 1; y > header; y--)
		{
			if (rowHasInk(source, y, BLACK_THRESHOLD))
			{
				blackPixelsTillBlank++;
			}
			else
			{
				blackPixelsTillBlank = 0;
			}
			if (blackPixelsTillBlank == BLANK_ROW_THRESHOLD)
			{
				// y is the topmost row of the run, so adding the threshold reaches its bottom;
				// clamped to the last row.
				tail = Math.min(y + BLANK_ROW_THRESHOLD, h - 1);
				break;
			}
		}

		if (header + (h - tail) > 30)
		{
			source = source.getSubimage(0, header, w, tail - header);
		}
		LOG.log(Level.FINE, "miny = " + header + "; maxy = " + tail + "; imgheight = " + h);
		return source;
	}

	/**
	 * A row counts as inked once at least blackThreshold pixels have a red + green + blue sum
	 * below 100; the scan stops early at that point.
	 */
	private boolean rowHasInk(BufferedImage source, int y, int blackThreshold)
	{
		int countOfBlackOnRow = 0;
		for (int x = 0; x < source.getWidth(); x++)
		{
			int clr = source.getRGB(x, y);
			int red = (clr >> 16 & 0xFF);
			int green = (clr >> 8 & 0xFF);
			int blue = (clr & 0xFF);
			// now check against black
			if (red + green + blue < 100)
			{
				countOfBlackOnRow++;
			}
			if (countOfBlackOnRow >= blackThreshold)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects the answers of the multiple-choice questions of a page.
	 *
	 * @param data             The recognized page.
	 * @param bewertungen      The votes to add to.
	 * @param c                The course to insert for.
	 * @param file             The recognition file (for log messages).
	 * @param enterOtherAnswer Receives the ids of marked 'other' answers.
	 */
	private void addMultipleChoice(RecoPageData data, Vector<VoteRepository> bewertungen, Course c,
								   File file, ArrayList<String> enterOtherAnswer) throws DataException
	{
		List<String> matrixQuestionIds = new LinkedList<>();

		// handle all MC-questions
		for (int i = 0; i < data.getQuestionCount(); i++)
		{
			String qNo = data.getQuestionIdAt(i);
			RecoQuestionData qData = data.getQuestion(qNo);

			if (qData.isNumRecoQuestion() || qData.isWildcardQuestion())
			{
				// ignore all recognized numbers and wildcards
				continue;
			}

			// need to handle matrices seperatly
			if (qData.isMatrixQuestion())
			{
				// add to matrix list.
				matrixQuestionIds.add(qNo);
				continue;
			}

			List<Integer> markedIds = getMarkedAnswers(data, qNo, file);

			if (markedIds == null)
			{
				continue;
			}

			// Special question ids: "-4" is ignored, "-2" selects the tutor and "-3" the teacher
			// from the course.
			if (qNo.equals("-4"))
			{
				// -4 is skipped
			}
			else if (qNo.equals("-2")) // -2 = tutor
			{
				List<Person> tutors = c.getAdditionalLecturers();

				// Only the first marked answer is used to choose the tutor; the index is 0-based
				// into the additional lecturers.
				Integer markedId = markedIds.get(0);
				if (markedId >= tutors.size())
				{
					throw new DataException(Messages.getString("reco.er.tutor.not.found", markedIds, file));
				}
				tutor = tutors.get(markedId);
			}
			else if (qNo.equals("-3")) // is for dozent
			{
				List<Person> lverantworlten = c.getAdditionalLecturersList();
				Integer markedId = markedIds.get(0);
				if (markedId >= lverantworlten.size() + 1)
				{
					throw new DataException(Messages.getString("reco.er.teacher.not.found", markedIds, file));
				}
				// Index 0 is the head lecturer and index n is entry n-1 of the additional
				// lecturers list, hence the bound of size + 1.
				if (markedId == 0)
				{
					// get the head teacher
					teacher = c.getLecturer();
				}
				else
				{
					teacher = lverantworlten.get(markedId - 1);
				}
			}
			else
			{
				Frage f = Frage.loadFromDB2(personResolver.resolve(qNo));
				if (f.isFreetext())
				{
					LOG.log(Level.FINE, "Freetext as mc: " + file.getName() + "/" + qNo);
					// Freetext questions are only added as choices when they have a weight, which
					// is the maximum score in exam mode.
					if (f.getWeight() != null)
					{
						addChoiceAnswer(f, markedIds, bewertungen, c, null, false, qData);
					}
				}
				else if (f.isNumber())
				{
					LOG.log(Level.FINE, "Inline Numberquestion, next mc insert: " + f.getLabel(Language.CANONICAL_LANGUAGE));
					addChoiceAnswer(f, markedIds, bewertungen, c, null, false, qData);
				}
				else if (f.isMcChoice())
				{
					addChoiceAnswer(f, markedIds, bewertungen, c, enterOtherAnswer, false, qData);
				}
				else if (f.isScaled())
				{
					addChoiceAnswer(f, markedIds, bewertungen, c, null, f.usesSlider(), qData);
				}
				else
				{
					LOG.log(Level.SEVERE, "unhandled questiontype: " + file.getName() + "/" + qNo);
				}
			}
		}

		// special treatment for number questions
		addNumberQuestions(matrixQuestionIds, data, bewertungen, c, file);
	}

	/**
	 * Inserts the recognized answers of a multiple-choice or freetext question.
	 *
	 * @param f          The question to insert for.
	 * @param markedIds  The ids of the answers.
	 * @param bewertungen The container to add the resulting votes to.
	 * @param c          The course to insert for.
	 * @param list       If != null 'other' answers get added there.
	 * @param useDecimal For some questions (sliders) the value must be treated differently.
	 * @param qData      The recognized data of the question.
	 */
	private void addChoiceAnswer(Frage f, List<Integer> markedIds, Vector<VoteRepository> bewertungen, Course c,
								 List<String> list, boolean useDecimal, RecoQuestionData qData) throws DetailedException
	{
		Person p = resolvePerson(f, qData);
		if (p == null)
		{
			LOG.log(Level.FINE, "no person for " + f.getLabel(Language.CANONICAL_LANGUAGE));
			return;
		}

		List<String> answers = new LinkedList<>();
		for (Integer aId : markedIds)
		{
			if (aId == null)
			{
				continue;
			}
			String answer = null;
			// -99 and -98 are refusal codes and are kept unchanged for every question type.
			if (aId == -99)
			{
				answer = "-99";
			}
			else if (aId == -98)
			{
				answer = "-98";
			}
			else if (f.isNumber())
			{
				// the answer is the minimum value plus the index of the answer id
				// among the sorted ids without -98 and -99
				List<Integer> tmpAids = new ArrayList<>(qData.getAnswerIds());
				tmpAids.remove((Integer) (-99));
				tmpAids.remove((Integer) (-98));
				// order ascending
				Collections.sort(tmpAids);

				int index = tmpAids.indexOf(aId);
				if (index >= 0)
				{
					long min = f.getMinValue();
					answer = String.valueOf(min + index);
				}
			}
			else
			{
				if (Initializer.isExamMode())
				{
					if (f.isFreetext())
					{
						Integer maxPoints = f.getWeight();
						if (aId > maxPoints)
						{
							LOG.severe("recognized points for question ID=" + f.getId() + " were: " + aId + ", which is bigger than the maximum points=" + maxPoints);
							// Exam scores above the question's weight are clamped to the weight.
							aId = maxPoints; // clamp values that are too high
						}

						long points = aId;
						answer = String.valueOf(points);
					}
					else
					{
						// mc qs.
						if (aId <= f.getAnswerCount())
						{
							// mapped to 1-x
							int mapped = aId;
							if (!(null == scoreMapper))
							{
								mapped = 1 + scoreMapper.mapIndex(aId - 1, f);
							}
							answer = String.valueOf(mapped);
						}
					}
				}
				else
				{
					answer = Integer.toString(aId);
					if (list != null)
					{
						// Marked 'other' answers are recorded as "questionId;answerId" for
						// addOtherAnswers.
						if (qData.isOtherAnswerId(aId))
						{
							String id = qData.getId() + ";" + aId;
							list.add(id);
						}
					}
				}
			}
			if (answer != null)
			{
				// Slider values are formatted as numbers; the -99 refusal is left untouched.
				if (useDecimal && (aId != -99)) // no double for refuse id
				{
					try
					{
						double dd = Double.parseDouble(answer);
						answer = Stuff.formatNumber(dd);
					}
					catch (NumberFormatException ex)
					{
						LOG.log(Level.WARNING, "invalid answer (not a number) "
							+ answer + " for frage" + f.getRecordId() + "; veranst " + c.getIdChecked());
					}
				}
				answers.add(answer);
			}
		}

		if (answers.isEmpty())
		{
			LOG.log(Level.WARNING, "no valid answers for frage" + f.getRecordId() + "; veranst " + c.getIdChecked());
			return;
		}

		LOG.log(Level.FINE, "insert MC " + f.getLabel(Language.CANONICAL_LANGUAGE) + ": " + answers);
		// All marked answers of one question form a single vote.
		bewertungen.add(new VoteRepository(answers, c, p, f));
	}

	/**
	 * Resolves the person for a question. This may return null if the tutor or teacher can't be determined.
	 *
	 * @param f The question.
	 * @param r The question's data.
	 * @return The person to which the given question applies, or null if it can't be determined.
	 */
	private Person resolvePerson(Frage f, RecoQuestionData r) throws DetailedException
	{
		Person p;
		if (r.getPersonId() != null)
		{
			try
			{
				int persId = r.getPersonId();
				if (Person.exists(persId))
				{
					p = Person.getById(persId);
				}
				else
				{
					LOG.log(Level.SEVERE, "Person not found in qId: " + r.getId());
					p = null;
				}
			}
			catch (NumberFormatException ex)
			{
				LOG.log(Level.SEVERE, "Invalid pid in qId: " + r.getId(), ex);
				p = null;
			}
		}
		else if (f.isTutor())
		{
			p = tutor;
		}
		else 
		{
			if (teacher == null && dozSelectionNeeded)
			{
				throw new DetailedException("Es wurde keine Lehrperson ausgewählt für Veranstaltung mit Lehrendenwahl.");
			}
			p = teacher;
		}

		return p;
	}

	/**
	 * Evaluates the recognized data for number questions. Invalid values are not inserted,
	 * but logged as an error and ignored.
	 *
	 * @param questionNumberCodes The code values of the corresponding questions.
	 * @param data            The recognized data.
	 * @param bewertungen      The container to add valid votes to.
	 * @param c               The course to insert for.
	 * @param file            The containing file (for log messages).
	 */
	private void addNumberQuestions(List<String> questionNumberCodes, RecoPageData data, Vector<VoteRepository> bewertungen, Course c, File file)
		throws DetailedException
	{
		for (String qNo : questionNumberCodes)
		{
			Frage f = Frage.loadFromDB2(personResolver.resolve(qNo));

			// A wrong type is only logged; processing continues with this question.
			if (!f.isNumber())
			{
				// wrong answer type -> error
				LOG.log(Level.SEVERE, "wrong question type " + file.getName() + "/" + qNo);
			}

			String s = data.getQuestion(qNo).getNumberQuestionValue(Initializer.isExamMode());

			// In exam mode the number value is stored as the course's KVV id instead of a vote,
			// with null becoming an empty string.
			if (Initializer.isExamMode())
			{
				if (s == null)
				{
					s = "";
				}
				c.setKvvId(s);
				c.commitChanges();
				continue;
			}

			Long num = null;
			// The value "leer" counts as no number.
			if (s != null && !s.equals("leer"))
			{
				try
				{
					num = Long.parseLong(s);
				}
				catch (NumberFormatException ex)
				{
					LOG.log(Level.SEVERE, "could not parse number: " + s);
				}
			}

			boolean refuse = data.isRefuseAnswerMarked(qNo);
			// Skipped when no number was read and no refusal marked, or when the number lies
			// outside the question's min/max range.
			if ((null == num && !refuse) || num != null && (num > f.getMaxValue() || num < f.getMinValue()))
			{
				LOG.log(Level.SEVERE, "outside range (" + num + ") " + file.getName() + "/" + qNo);
				continue;
			}
			Person p = resolvePerson(f, data.getQuestion(qNo));
			if (p == null)
			{
				LOG.log(Level.FINE, "no person for " + f.getLabel(Language.CANONICAL_LANGUAGE));
				continue;
			}
			String answer;

			if (refuse)
			{
				// special or normal refuse?
				if (data.isSecondaryRefuseAnswerMarked(qNo))
				{
					answer = "-98";
				}
				else
				{
					answer = "-99";
				}
			}
			else
			{
				answer = Long.toString(num);
			}
			LOG.log(Level.FINE, "insert numQ " + qNo + ": answer = " + answer);
			bewertungen.add(new VoteRepository(answer, c, p, f));
		}
	}

	/**
	 * Collects the answers of the recognized number and date questions.
	 *
	 * @param data       The page data to evaluate.
	 * @param bewertungen The votes to push the result to.
	 * @param c          The course to insert for.
	 * @param file       The containing file (for log messages).
	 */
	private void addNumRecoAnswers(RecoPageData data, Vector<VoteRepository> bewertungen, Course c, File file)
		throws DetailedException
	{
		for (int i = 0; i < data.getQuestionCount(QuestionType.NUM_RECO_QUESTION); i++)
		{
			String qNo = data.getQuestionIdAt(i, QuestionType.NUM_RECO_QUESTION);
			RecoQuestionData questionData = data.getQuestion(qNo);

			// A marked refusal takes over: it bypasses the empty check, range check and date
			// parsing, and only -98 or -99 is stored.
			boolean marked = data.isRefuseAnswerMarked(qNo);

			Frage f = Frage.loadFromDB2(personResolver.resolve(qNo));
			String answerValue = null;
			if (questionData.isDateQuestion())
			{
				String dateValue = questionData.getDateStringValue();
				if (!marked)
				{
					if (Stuff.isEmpty(dateValue))
					{
						// no recognized value and no refuse answer marked -> skip
						continue;
					}
					else
					{
						String format = questionData.getNumberQuestionFormat();
						String minDate = questionData.getMinDate();
						dateValue = DateUtils2.parseFormattedDate(dateValue, format, minDate);
					}
				}
				if (!f.isDate())
				{
					LOG.log(Level.SEVERE, "wrong question type " + file.getName() + "/" + qNo);
					continue;
				}
				answerValue = dateValue;
			}
			else
			{
				Integer value = questionData.getNumRecoValue();
				if (value == null && !marked)
				{
					// no recognized value and no refuse answer marked -> skip
					continue;
				}
				if (!f.isNumber())
				{
					// wrong answer type -> error
					LOG.log(Level.SEVERE, "wrong question type " + file.getName() + "/" + qNo);
					continue;
				}
				// In exam mode the recognized value becomes the course's KVV id, and the answer is
				// still inserted as a vote after that.
				if (Initializer.isExamMode())
				{
					c.setKvvId(String.valueOf(value));
					c.commitChanges();
				}
				else if (!marked && (value > f.getMaxValue() || value < f.getMinValue()))
				{
					// value recognized but not in range -> error
					LOG.log(Level.SEVERE, "outside range (" + value + ") " + file.getName() + "/" + qNo);
					continue;
				}
				answerValue = marked ? null : String.valueOf(value);
			}

			Person p = resolvePerson(f, questionData);
			if (p == null)
			{
				LOG.log(Level.WARNING, "No person for " + f.getLabel(Language.CANONICAL_LANGUAGE));
				continue;
			}

			String answer;
			if (marked)
			{
				if (data.isSecondaryRefuseAnswerMarked(qNo))
				{
					answer = "-98";
				}
				else
				{
					// set the special -99 answer as answer
					answer = "-99";
				}
			}
			else
			{
				answer = answerValue;
			}

			if (LOG.isLoggable(Level.FINE))
			{
				LOG.log(Level.FINE, "insert numRecoQ " + qNo + ": answer = " + answer);
			}
			bewertungen.add(new VoteRepository(answer, c, p, f));
		}
	}

	private void addFreetextDigits(RecoPageData data, Vector<VoteRepository> bewertungen, Course course)
		throws DetailedException
	{
		int ft = data.getQuestionCount(QuestionType.FREETEXT_QUESTION);
		for (int i = 0; i < ft; i++)
		{
			String qNo = data.getQuestionIdAt(i, QuestionType.FREETEXT_QUESTION);
			RecoQuestionData ql = data.getQuestion(qNo);
			if (ql == null)
			{
				throw new IllegalStateException("RecoQuestionData not found for ID " + qNo);
			}
			if (ql.isNumRecoQuestion())
			{
				Frage f = Frage.loadFromDB2(personResolver.resolve(qNo));

				// handle points
				Person p = resolvePerson(f, ql);
				// The resolved person may be null here, and the vote is added anyway.
				int x = QuestionFormats.computeScore(ql);
				bewertungen.add(new VoteRepository(String.valueOf(x), course, p, f));
			}
		}
	}

	private void addWildcardAnswers(RecoPageData data, Vector<VoteRepository> bewertungen, List<CommentData> cms,
									Vector<TextAnswer> sonstige, File file, Course c)
		throws DataException
	{
		int xOffset = ScanResolution.freetextAnswerExtraBorder.getBorder(c.getEvaluation());

		Collection<String> wcQuestions = data.getQuestionIds(QuestionType.WILDCARD_QUESTION, true);
		for (String qNo : wcQuestions)
		{
			RecoQuestionData questionData = data.getQuestion(qNo);
			boolean marked = data.isRefuseAnswerMarked(qNo);

			Frage f = Frage.loadFromDB2(personResolver.resolve(qNo));
			Person p = resolvePerson(f, questionData);

			if (p == null)
			{
				LOG.log(Level.WARNING, "No person for " + f.getLabel(Language.CANONICAL_LANGUAGE));
				continue;
			}

			if (marked)
			{
				// we set the refuse answer -99
				bewertungen.add(new VoteRepository("-99", c, p, f));
			}
			else
			{
				if (Initializer.isExamMode())
				{
					// The id pattern has one character per digit of the maximum value: the minimum
					// value gives the number of '#' positions, the rest are '§'. Example: max
					// 99999 and min 3 gives "§§###".
					long digits = String.valueOf(f.getMaxValue()).length();
					int required = f.getMinValue().intValue();
					String id = "§".repeat((int) (digits - required)) + "#".repeat(required);
					c.setKvvId(questionData.getWildcardStringValue(id));
					c.commitChanges();
					continue;
				}
				// translate the question value
				String value = questionData.getWildcardStringValue(f.getFormatString(Language.CANONICAL_LANGUAGE));

                // wildcard with ink type
                AbstractRecognizedPage page = questionData.getPage();
                // When handwritten characters or digits were not resolved during recognition, an
                // image of the answer boxes is stored along with the translated value.
                if (page.isRecoPageData() && !page.getRecoPageData().getWildcardHandlingInReco() && questionData.hasRecoDigitOrCharInput()) {
					String mime = MimeTypes.getImageMimeType("png");

					try
					{
						Image img = RecFile.readPageImage(file);
						if (img == null)
						{
							throw new DataException(Messages.getString("reco.er.could.not.load.image", new Object[]{file}));
						}

						Point p1 = new Point();
						Point p2 = new Point();
						Point p3 = new Point();
						Point p4 = new Point();
						Point[] points = new Point[]{p1, p2, p3, p4};

						LogoFileInfo fai = createCaptureArea(points, checkboxBounds(questionData), data, img, "png", xOffset);
						if (fai == null)
						{
							LOG.log(Level.FINE, "No FileAndDimensions for " + f.getRecordId());
							// Skips this question when no image could be cut out; no comment is
							// added for it.
							continue;
						}

						// use dpi if available.
						// if not -> the sheet cm width divided by page width (png)

						int dpi = readDpi(file, img.getWidth(null));

						sonstige.add(new TextAnswer(f, 0, mime, p, c, fai.file,
							data.getPage(), fai.width, fai.height, dpi, value));
					}
					catch (IOException ex)
					{
						LOG.log(Level.SEVERE, "while handling image for Wildcard question", ex);
						throw new DataException(Messages.getString("reco.er.image.processing", new Object[]{ex.getMessage()}));
					}
					continue;
				}
				// Empty values are not stored.
				if (!Stuff.isEmpty(value))
				{
					cms.add(new CommentData(value, c, p, f, 0));
				}
			}
		}
	}

	/**
	 * Bounding box over all answer checkboxes except the missing-value codes. With no other
	 * answers the result has a negative size.
	 */
	private DoubleRectangle checkboxBounds(RecoQuestionData questionData) {
		double minX = Double.MAX_VALUE, maxX = Double.MIN_VALUE;
		double minY = Double.MAX_VALUE, maxY = Double.MIN_VALUE;
		for (Integer id : questionData.getAnswerIds()) {
			if (MissingValueCodes.isMissingValue(id)) {
				continue;
			}
			DoubleRectangle checkboxArea = questionData.getAnswer(id).getCheckboxArea();
			minX = Math.min(minX, checkboxArea.x);
			minY = Math.min(minY, checkboxArea.y);
			maxX = Math.max(maxX, checkboxArea.x + checkboxArea.w);
			maxY = Math.max(maxY, checkboxArea.y + checkboxArea.h);
		}
		return new DoubleRectangle(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Ranking questions.
	 *
	 * @param data        The recognized page.
	 * @param bewertungen The votes to add to.
	 * @param c           The course to insert for.
	 * @param file        The containing file (for log messages).
	 */
	private void addRankingAnswers(AbstractRecognizedPage data, Vector<VoteRepository> bewertungen, Course c,
								   File file)
		throws DetailedException
	{
		Collection<String> rQuestions = data.getQuestionIds(QuestionType.RANKING_QUESTION, true);
		for (String qNo : rQuestions)
		{
			RecoQuestionData questionData = data.getQuestion(qNo);

			Frage f = Frage.loadFromDB2(personResolver.resolve(qNo));
			Person p = resolvePerson(f, questionData);

			if (p == null)
			{
				LOG.log(Level.WARNING, "No person for " + f.getLabel(Language.CANONICAL_LANGUAGE));
				continue;
			}

			if (!f.isRanking())
			{
				// wrong answer type -> error
				LOG.log(Level.SEVERE, "wrong question type " + file.getName() + "/" + qNo);
				continue;
			}

			boolean marked = questionData.isRefuseAnswerMarked();

			if (marked)
			{
				// we set the refuse answer -99
				bewertungen.add(new VoteRepository("-99", c, p, f));
				continue;
			}

			// how many real answers are there
			int nAnswers = questionData.getAnswerIds().size() - (questionData.hasRefuseAnswer() ? 1 : 0);
			Integer maxRankingAnswerCount = questionData.getMaxRankingAnswerCount();
			// for old questions (no number given) the answer count is used.
			int maxNumOfElements = maxRankingAnswerCount == null ? nAnswers : maxRankingAnswerCount;
			// how many digits does one answer have
			int digitCount = maxNumOfElements >= 10 ? 2 : 1;

			// Example: 20 digit boxes with maxNumOfElements 10 give 10 positions of two digits
			// each.
			int numAnswers = nAnswers / digitCount;
			for (int i = 0; i < numAnswers; i++)
			{
				int number = 0;
				for (int digit = 1; digit <= digitCount; digit++)
				{
					// transform to int.
					RecoDigitClass DC = questionData.getAnswer(i * digitCount + digit).getNumberRecoDigitClass();
					// Unreadable or empty digits are left out, so a missing first digit makes the
					// number shorter instead of failing.
					if (DC != RecoDigitClass.INVALID && DC != RecoDigitClass.EMPTY)
					{
						number = number * 10 + Integer.parseInt(DC.getValue());
					}
				}
				// A zero number means nothing was filled in for this position, so no vote is
				// added.
				if (number != 0)
				{
					if (LOG.isLoggable(Level.FINE))
					{
						LOG.log(Level.FINE, "insert numRecoQ " + qNo + ": number = " + number);
					}
					// save it as rankingPosition:number
					bewertungen.add(new VoteRepository(i + ":" + number, c, p, f));
				}
			}
		}
	}

	/**
	 * Returns null when nothing is marked. Several marks are only an error while the question
	 * still counts as needing correction.
	 */
	private List<Integer> getMarkedAnswers(RecoPageData data, String qNo, File file) throws DataException
	{
		List<Integer> markedIds = data.getMarkedAnswerIds(qNo);
		if (markedIds == null || markedIds.isEmpty())
		{
			return null;
		}

		if (markedIds.size() > 1)
		{
			// more answers marked than allowed -- error only if still marked after correction
			if (!RecFile.isRecognizable(data.getQuestion(qNo)))
				throw new DataException(Messages.getString("reco.er.still.needs.correction", new Object[]
					{
						file.getName(), qNo
					}));
		}
		return markedIds;
	}

	@Override
	public String getName()
	{
		return Messages.getString("reco.ti.insert.one.assessment"); //$NON-NLS-1$
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}

	public void setIgnoreAnonymity(boolean ignoreAnonymity)
	{
		this.ignoreAnonymity = ignoreAnonymity;
	}

	public void setScanFile(File singleScanFile)
	{
		this.scanFiles = new ArrayList<>(1);
		scanFiles.add(singleScanFile);
	}

	public void setImageFile(File singleImageFile)
	{
		if (singleImageFile == null)
		{
			this.imageFiles = null;
		}
		else
		{
			this.imageFiles = new ArrayList<>(1);
			imageFiles.add(singleImageFile);
		}
	}

	/**
	 * Sets whether the pages are linked with already inserted data of the same participant.
	 *
	 * @param linkedUpload If true, the upload is linked.
	 */
	public void setLinkedUpload(boolean linkedUpload)
	{
		this.linkedUpload = linkedUpload;
	}

	/**
	 * Set to true to crop whitespace before and after the questionnaires on the scan.
	 *
	 * @param crop If true the whitespace is removed.
	 */
	public void setCropWhitespace(boolean crop)
	{
		this.cropWhitespace = crop;
	}

	public void setScanFiles(List<File> pageRecoFiles)
	{
		this.scanFiles = pageRecoFiles;
	}

	public void setImageFiles(List<File> scanFiles)
	{
		this.imageFiles = scanFiles;
	}

	public void setMoveFiles(boolean moveFiles)
	{
		this.moveFiles = moveFiles;
	}

	public void setExtractImageAnswers(boolean extractImageAnswers)
	{
		this.extractImageAnswers = extractImageAnswers;
	}

	/** Set the maximum file size, in bytes, of image files to pass along with the vote. */
	public void setMaxFileSize(long maxFileSize)
	{
		this.maxFileSize = maxFileSize;
	}


	public void setPersonResolver(QuestionResolver personResolver)
	{
		// A null resolver resets to the default converter.
		this.personResolver = Objects.requireNonNullElseGet(personResolver, DefaultTransformProvider::new);
	}

	/**
	 * Resolves the question numbers through the question list of the sheet's permutation, see
	 * {@link #setPersonResolver(QuestionResolver)}.
	 */
	public void setQuestionList(QuestionList questionList)
	{
		setPersonResolver(questionList);
	}

	public boolean getCoverSheetRead()
	{
		return coverSheetRead;
	}

	public void setFilterAnswers(boolean filterAnswers)
	{
		this.filterAnswers = filterAnswers;
	}

	/**
	 * @param insertMode how to process empty sheets.
	 */
	public void setInsertMode(EmptySheetHandling insertMode)
	{
		this.insertMode = insertMode;
	}

	public void setForcedCourse(Course forcedCourse)
	{
		this.forcedCourse = forcedCourse;
	}

	/**
	 * @param mapper maps the score of the uploaded papers to whatever was used on the paper sheet.
	 */
	public void setScoreMapper(OrderMapper mapper)
	{
		this.scoreMapper = mapper;
	}

	/** Set a course to use instead of the course of non-generic sheets. */
	public void setFallbackCourse(Course fallbackCourse)
	{
		this.fallbackCourse = fallbackCourse;
	}

    public int getInsertedCount() {
        return insertedCount;
    }
}
