/*
 * Builds the label shown for a recognized question. Participant-id, wildcard and
 * permutation-selection fields get fixed texts, and other questions get a number plus the plain
 * question text from the exam catalog. With permutations enabled, the question id is first mapped
 * through the active permutation. That permutation comes from a fixed setting, from the page's
 * single marked permutation box, or from the stored answer's course, and the number comes from the
 * catalog's answer map for it. Without a catalog question, the label is the id plus one.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;

import java.util.Map;

public class QuestionLabelNamer implements RecoQuestionLabelProvider {

	@Override
	public String questionLabel(RecoQuestionData question, int answerId) {
	   QuestionType type = question.getType();
	   if (type==QuestionType.MATRIKEL || type == QuestionType.WILDCARD_QUESTION) {
	      return Messages.getString( "klausreco.questnamer.particpantid" );
	   } else if (question.getId().equals("-4")) {
	      // the permutation selection field
	      return Messages.getString( "klausreco.questnamer.permutationselect" );
	   }
			int fixedLegacyQuestionId = question.getQuestionId();
			FragenkatalogQuestionCatalog catalog = KlausApplication.getExamModel();
			Frage frage = null;
			String temp = "-1";
			// With permutations, the question id must first be mapped through the active permutation
			// before its catalog label can be looked up.
			if (catalog.isPermutationEnabled()) {
				AbstractRecognizedPage page = question.getPage();
				Integer activePermutation = null;
				// A fixed single permutation always uses permutation 0.
				if (KlausApplication.isFixedSinglePermutation()) {
					activePermutation = 0;
					fixedLegacyQuestionId = new QuestionList(activePermutation).resolve( question.getId() );
				} else {
					boolean hasSinglePermutation = page.getQuestionCount( QuestionType.PERMUTATION_QUESTION)==1;
					if (hasSinglePermutation || KlausApplication.isFixedWithoutPermutations()) {
						// When fixed without permutations and the page has no single permutation
						// field, the label is only the id plus one; for example, id 4 gives "5".
						if (!hasSinglePermutation) {
							temp = ""+(fixedLegacyQuestionId+1);
							return temp;
						}
						String firstPermutationId = page.getQuestionIdAt( 0, QuestionType.PERMUTATION_QUESTION);
						RecoQuestionData permutationQuestion = page.getQuestion( firstPermutationId );
						// Only exactly one marked box identifies the permutation; none or several
						// leave it unset for the fallback below.
						if (permutationQuestion.getMarkedCheckboxAnswerIds().size() == 1) {
							activePermutation = permutationQuestion.getMarkedCheckboxAnswerIds().get( 0 );
							fixedLegacyQuestionId = new QuestionList(activePermutation).resolve( question.getId() );
						}
					}
				}
				// Fallback: the permutation number is parsed from the course of the stored answer.
				if (activePermutation == null && AnswerDao.exists(answerId) ) {
					AnswerDao recoQuest = AnswerDao.loadFromDB2( answerId );
					if (recoQuest.getId() != null) {
						activePermutation = KlausApplication.parsePermutationNumber( recoQuest.getCourse() );
					}
				}
				if (activePermutation != null && Frage.existsId(fixedLegacyQuestionId) ) {
				   frage = Frage.loadFromDB2( fixedLegacyQuestionId );
				}
				if (frage==null) {
					temp = ""+(fixedLegacyQuestionId+1);
				} else {
					// The number label comes from this permutation's answer map rather than from
					// the global numbering.
					Map<Frage, String> shortLabels = catalog.buildAnswerMap( activePermutation, catalog.getQuestionsForPermutation( activePermutation ) );
					temp = shortLabels.get( frage );
				}
			} else if (Frage.existsId(fixedLegacyQuestionId)) {
			   frage = Frage.loadFromDB2( fixedLegacyQuestionId );
			}
			
			if (frage == null) {
			   return String.valueOf(fixedLegacyQuestionId+1);
			}
			if (!catalog.isPermutationEnabled()) {
				temp = QuestionNumbering.getNumberLabel( frage );
			}
			// Markup is stripped after the number and the text are joined, so the returned label
			// is plain text.
			String txt = temp+" "+MathQuestionEditor.toPlainText( frage.getLabel( Language.getDefaultLanguage() ), false );
	      return MarkupFormatter.stripAllMarkup(txt);
	}

	@Override
	public String blockLabel(RecoQuestionBlockData block, int answerId) {
		throw new RuntimeException( new IllegalAccessException( "Method not yet implemented" ) );
	}

}
