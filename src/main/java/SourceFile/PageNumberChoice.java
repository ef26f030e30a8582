/*
 * Page-number options shown in the force-ID dialog: KEEP carries no page number and ALLWAYS_ONE
 * carries 1. fromPageNumber maps back, so null gives KEEP, 1 gives ALLWAYS_ONE and any other
 * number gives null.
 */
package SourceFile;

import java.util.Objects;

enum PageNumberChoice
{
  KEEP("Beibehalten wenn verfügbar", null),  ALLWAYS_ONE("Immer Seite 1 annehmen", Integer.valueOf(1));
  
  private PageNumberChoice(String label1, Integer pageNumber1)
  {
    this.label = label1;
    this.pageNumber = pageNumber1;
  }
  
  public String toString()
  {
    return this.label;
  }
  
  public Integer getPageNumber()
  {
    return this.pageNumber;
  }
  
  private final String label;
  private final Integer pageNumber;
  
  public static PageNumberChoice fromPageNumber(Integer pageNumber)
  {
    for (PageNumberChoice c : values()) {
      if (Objects.equals(pageNumber, c.getPageNumber())) {
        return c;
      }
    }
    return null;
  }
}
