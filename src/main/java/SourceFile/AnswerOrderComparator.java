/*
 * Orders page breaks by ascending index so that initPage can insert them in order; the
 * constructor's page argument is not used.
 */
package SourceFile;

import java.util.Comparator;

class AnswerOrderComparator
  implements Comparator
{
  AnswerOrderComparator(QuestionPositionPage page)
  {
  }

  public int compareByIndex(PageBreak page1, PageBreak page2) {
    return page1.getIndex() - page2.getIndex();
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByIndex((PageBreak)o1, (PageBreak)o2);
  }
}
