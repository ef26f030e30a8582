/*
 * Produces label text for a recognized question or question block from its data and position.
 */
package SourceFile;

import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;

public interface RecoQuestionLabelProvider {
   String questionLabel(RecoQuestionData question, int index);

   String blockLabel(RecoQuestionBlockData block, int index);
}
