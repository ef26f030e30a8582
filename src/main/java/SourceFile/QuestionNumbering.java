package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Numbers questions within their block, 1-based, counting only numbered questions; labels combine
 * a group index with that position when the form has several top-level blocks.
 */
public class QuestionNumbering {

  private static final Logger LOGGER = Logger.getLogger(QuestionNumbering.class.getName());

  /**
   * Determine the position of the given question within its questionblock. Positioning starts with 1.
   * 
   * @param frage the question
   * @param answerIds the external ids of the questions in the order in which they are shown, or null to use the
   *          order of the questionblock
   * @return the position of the given question within the questionblock, counting only numbered questions. <br>
   *         If the question is not numbered, the method returns <tt>-1</tt>. <br>
   *         If the given question is not in answerIds, the method returns <tt>-1</tt>. <br>
   */
  public static int getPosition(Frage frage, String[] answerIds) {

    if (!isNumbered(frage))
      return -1;

    QuestionBlock3 block = frage.getQuestionBlock();

    // Vignette blocks are numbered as part of their parent, so positions are counted against the
    // parent block.
    if (block.isVignette())
      block = block.getParent();

    // without permutation
    if (answerIds == null) {
      // indexOf returns -1 when the question is absent, giving pos 0; for a present question pos
      // is its 1-based index.
      int pos = block.indexOf(frage) + 1;
      int removeCount = 0;
      int size = block.getQuestionCount();
      for (int n = 0; n < size; n++) {
        Frage question = block.getQuestion(n);
        // Only unnumbered questions before the given one shift its number; e.g. index 4 (pos 5)
        // with two earlier unnumbered questions gives position 3.
        if (!isNumbered(question) && n < pos) {
          removeCount++;
        }
      }
      return pos - removeCount;
    }

    // with permutation
    int counter = 1;
    // foreach question id and checks, if question is in the same (sub) block as the current question
    for (String id : answerIds) {
      List<Frage> fragen = Frage.findByExternalId(id);
      // An id matching no question or several questions is skipped without advancing the counter,
      // so later questions move up by one.
      if (fragen.size() != 1) {
        LOGGER.log(Level.SEVERE, "Permutation contains invalid or duplicate external id: " + id);
        continue;
      }
      Frage currentQuestion = fragen.get(0);

      // The match is checked before the numbered test; the caller already returned -1 for an
      // unnumbered question.
      if (currentQuestion.equals(frage))
        return counter;

      if (!isNumbered(currentQuestion))
        continue;

      // Only numbered questions of the same block advance the counter, so questions from other
      // blocks in the permutation do not shift the number.
      if (block.equals(currentQuestion.getLicensedBlock())) {
        counter++;
      }
    }

    // if question is not in this array...
    return -1;
  }

  /**
   * @return the number of the specified Frage or null if the Frage isn't numbered.
   */
  public static String getNumberLabel(Frage frage) {
    return getLabel(frage, null);
  }

  /**
   * @return the number of the specified Frage or null if the Frage isn't numbered.
   */
  public static String getLabel(Frage frage, String[] permutation) {
    int position = getPosition(frage, permutation);
    // Covers both the unnumbered case and a question missing from the permutation (-1), as well as
    // a 0 from an unmatched index.
    if (position <= 0)
      return null;

    // With fewer than two top-level children no group prefix is written, e.g. "3. ".
    if (frage.getForm().getRootBlock().getChildren().size() < 2)
      return position + ". ";

    int subcategoryCount = getGroupIndex(frage);
    if (subcategoryCount <= 0)
      return position + ". ";

    // With groups the label reads e.g. "2.3 " for the third question of the second exam part.
    return subcategoryCount + "." + position + " ";
  }

  public static int getGroupIndex(Frage frage) {
    QuestionBlock3 block = frage.getQuestionBlock();
    return getGroupPosition(block);
  }

  /**
   * Returns the 1-based rank of the block among exam-part, non-meta top-level blocks, or 0 if it
   * is not one of them.
   */
  public static int getGroupPosition(QuestionBlock3 block) {
    if (block.isVignette())
      block = block.getParent();

    List<QuestionBlock3> foundCategories = new ArrayList<QuestionBlock3>();
    for (QuestionBlockChild child : block.getForm().getRootBlock().getChildren()) {
      QuestionBlock3 qCat = child.getBlock();
      if (qCat != null && qCat.isExamPart() && !qCat.isMetaQuestions())
        foundCategories.add(qCat);
    }
    return foundCategories.indexOf(block) + 1;
  }

  public static boolean isNumbered(Frage frage) {
    // The questions of catalog 2, the participant id catalog (see
    // KlausApplication.getParticipantIdModel), are not numbered.
    if (frage.getForm().getId().equals(2))
      return false;

    return frage.getType() == QuestionType3.FREETEXT || frage.getType() == QuestionType3.MCHOICE
        || frage.getType() == QuestionType3.NUMBER || frage.getType() == QuestionType3.SCALED;
  }
}
