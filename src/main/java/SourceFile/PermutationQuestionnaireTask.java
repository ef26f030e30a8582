/*
 * Generates questionnaires per course and tells the KlausPaperRenderer which exam permutation to
 * use for each. execute resets the counter to the exam model's first permutation before running
 * the inherited generation. onQuestionnaire gives each course without a stored permutation number
 * the next counter value, cycling modulo the permutation count. generateOne records the output
 * file for each course, reads the stored number back and sets the renderer's variant info from it.
 * When the exam has no permutations, the variant info is cleared.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PermutationQuestionnaireTask extends PdfGenerationTask {

	/**
	 * Next permutation number to assign. Each execute resets it to the exam model's first
	 * permutation.
	 */
	private int permutationCounter;
	private String title;
	private final Map<Course, File> outputFiles = new HashMap<>();

	@Override
	public void execute() throws DataException {
		this.permutationCounter = KlausApplication.getExamModel().getFirstPermutation();
		super.execute();
	}

	public PermutationQuestionnaireTask(CoverPageBase coverPageGenerator) {
		super(coverPageGenerator);
		setFileBase("", "", encryption);
	}

	@Override
	String buildTitle(Course p, Language language, Participant participant) {
		return p.getLecturer().getDisplayName();
	}

	@Override
	protected boolean isSampleMode() {
		// Only sample sheets get a name suffix, the one of samplePrefix.
		return renderer.isSampleMode();
	}

	@Override
	protected void onQuestionnaire(Course p) {
		super.onQuestionnaire(p);

		FragenkatalogQuestionCatalog kat = KlausApplication.getExamModel();

		int n = kat.getPermutationCount();
		if (n > 0) {
			// Only courses whose permutation attribute is empty receive a number, so existing
			// assignments are kept. With 3 permutations and a first permutation of 2, successive
			// new courses get 2, 0, 1, 2.
			if (Stuff.isEmpty(p.getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM), true)) {
				// Set value
				p.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, String.valueOf(permutationCounter));
				p.markChanged();
				permutationCounter = (permutationCounter + 1) % n;
			}
		}
	}

	@Override
	protected void generateOne(Course p, Language language, Participant participant,
	    File host, String filename) throws DataException {
		super.generateOne(p, language, participant, host, filename);
		// The map is keyed by course, so a later file for the same course replaces the earlier
		// entry.
		outputFiles.put(p, new File(host, filename));
		FragenkatalogQuestionCatalog kat = KlausApplication.getExamModel();
		if (kat.getPermutationCount() > 0) {
			final Integer permutationNumber = KlausApplication
			    .parsePermutationNumber(p);

			// A course without a usable permutation number stops generation with a localized
			// DataException.
			if (permutationNumber == null) {
				throw new DataException(
				    Messages.getString("printexams.er.permutation.assignment"));
			}
			runWithPermutation(kat, permutationNumber);
		}
		else {
			runWithoutPermutation();
		}
	}

	@Override
	String samplePrefix() {
		return Messages.getString("genquestionnaires.xx.prefix.sheet");
	}

	/**
	 * Null variant info means no permutation is applied.
	 */
	private void runWithoutPermutation() {
		((KlausPaperRenderer) renderer).setVariantInfo((HashMap) null, (String) null);
	}

	private void runWithPermutation(FragenkatalogQuestionCatalog kat,
	    Integer permutationNumber) {
		// Only the exam catalog is mapped to its permutation number, and that permutation's name
		// becomes the variant title.
		HashMap<FragenkatalogQuestionCatalog, Integer> map = new HashMap<>();
		map.put(kat, permutationNumber);
		String title = kat.getPermutationName(permutationNumber);
		((KlausPaperRenderer) renderer).setVariantInfo(map, title);
	}

	@Override
	public String getName() {
		// A title set through setTitle takes precedence over the inherited name.
		if (title != null) {
			return title;
		}
		return super.getName();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	FileNameBuilder createNamer(String prefix) {
		return new PermutationFileNameBuilder(prefix);
	}

	/**
	 * Returns null for any course this task has not generated a file for.
	 */
	public File getOutputFile(Course p) {
		return outputFiles.get(p);
	}

}
