package SourceFile;

import java.util.List;
import java.util.Map;

/**
 * Value list pool for questions.
 * <p>Something, that has value lists to offer.
 */
public interface ValueListProvider {
   /**
    * Maps a list name to its values.
    */
   Map<String, List<String>> getValueLists();
}
