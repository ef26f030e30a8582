package SourceFile;

import java.util.Collection;

/**
 * Allows checking if an entity applies to some question set.
 */
public interface ApplicabilityChecker {
   /**
    * Returns why the entity does not apply to the given questions.
    */
   String reasonNotApplicableFor(Collection<?> aQuestions);
}
