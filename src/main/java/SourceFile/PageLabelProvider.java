package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoPageData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PageLabelProvider implements ExportHandler {
	/**
	 * Plain labels keyed by file; every branch that builds a label stores it here.
	 */
	private Map<File, String> labelsByFile;
	/**
	 * Labels extended with the image file name, stored only for lecturer-based names and for
	 * detailed calibration labels.
	 */
	private Map<File, String> detailedLabels;
	private boolean checkProblems;

	public PageLabelProvider() {
		labelsByFile = new HashMap<>();
		detailedLabels = new HashMap<>();
		// Read once at construction, so a later change to the setting does not affect this
		// instance.
		checkProblems = KlausMain.isProblemCountEnabled();
	}

	/** The page's label, as {@link #exportPage} gives it. */
	public String describePage( AbstractRecognizedPage page, File file, boolean detailed ) {
		return exportPage( page, file, detailed );
	}

	/** The page's label for searching, as {@link #exportPage} gives it. */
	public String getLabel( AbstractRecognizedPage page, File file, boolean detailed ) {
		return exportPage( page, file, detailed );
	}

	@Override
	public String exportPage( AbstractRecognizedPage page, File file, boolean detailed ) {
		String label = null;
		// A detailed request falls back to the plain label when no detailed one is cached.
		if (detailed) {
			label = detailedLabels.get( file );
		}
		if( label == null ) {
			label = labelsByFile.get( file );
		}
		if (label != null) {
			if (page!=null && page.isRecoPageData()) {
				return annotateWithProblems( page.getRecoPageData(), label );
			}
			return label;
		}
		// A page with id -1, or one without a stored record, gets the image file name as its
		// label.
		if( page != null && page.getId() != -1 && AnswerDao.exists( page.getId() ) ) {
			if( page.isRecoPageData() ) {
				Course course = AnswerDao.loadFromDB2( page.getId() ).getCourse();
				String pn = null;
				if (course!=null) {
					Person lecturer = course.getLecturer();
					if (!lecturer.getFirstName().isEmpty()) {
						pn = lecturer.getFirstName()+ " " + lecturer.getLastName();
					} else {
						pn = lecturer.getLastName();
					}
					// A blank name or two-sheet printing switches to the participant display text,
					// which is built from the page id and the name.
					if (Stuff.isBlank(pn, true)
							|| KlausApplication.isTwoSheetPrint()) {
						pn = Messages.getString( "klausreco.participant.display", page.getId(), pn ).trim();
					}
				}
				// When no name could be built, the image file name stands in, and no detailed
				// label is stored because it would repeat the image name.
				boolean firstTime = Stuff.isBlank(pn, true);
				if (firstTime) {
					pn = imageLabel( file );
				}
				label = Messages.getString( "klausreco.participant.page", pn, page.getPage() );
				labelsByFile.put( file, label );
				if (!firstTime) {
					String dl = label+"; "+imageLabel( file );
					detailedLabels.put( file, dl );
					if (detailed) {
						label = dl;
						return annotateWithProblems( page.getRecoPageData(), label );
					}
				}
				return annotateWithProblems( page.getRecoPageData(), label );
			} else if( page.isCalibrationPage() ) {
				String param = Messages.getString( "klausreco.calibration.display", page.getId() );
				label = Messages.getString( "klausreco.participant.page", param, page.getPage() );
				labelsByFile.put( file, label );
			}
			// For pages that are neither recognition nor calibration pages, the image file name
			// stands in as the label.
			if (label == null) {
				label = imageLabel( file );
				labelsByFile.put( file, label );
				return label;
			}
			if (detailed) {
				label += "; "+imageLabel( file );
				detailedLabels.put( file, label );
			}
			return label;
		} else {
			label = imageLabel( file );
			labelsByFile.put( file, label );
			return label;
		}
	}

	// appends the number of open problems on the page, if that check is enabled
	private String annotateWithProblems( RecoPageData data, String label ) {
		if( !checkProblems)  {
			return label;
		}
		int problemCount = data.getNotIgnoredNeedsCorrectionCount();
		// Zero open problems leaves the label unchanged.
		if( problemCount == 0 ) {
			return label;
		}
		return Messages.getString( "pagename.problems.on.page", label, problemCount );
	}

	private static String imageLabel( File file ) {
		File imgFile = Application.getFileIndex().findImageFor( file );
		if( imgFile != null ) {
			return Messages.getString( "pagename.image.file", imgFile.getName() );
		} else {
			return Messages.getString( "pagename.image.file.notfound" );
		}
	}

	@Override
	public void cleanUp() {
		labelsByFile.clear();
		detailedLabels.clear();
	}

	@Override
	public void processFile( File actualFile ) {
		labelsByFile.remove( actualFile );
		detailedLabels.remove( actualFile );
	}
}
