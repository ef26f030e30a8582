/*
 * Sets a recognized page's id to -1 unless an answer record exists for that id and the course
 * loaded from it is non-null.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

public class PageIdFilter implements PageFilter {

  @Override
  public void accept(AbstractRecognizedPage page) {
    Course correspondingCourse = null;
    if (AnswerDao.exists(page.getId())) {
      correspondingCourse = AnswerDao.loadFromDB2(page.getId()).getCourse();
    }
    if (correspondingCourse == null) {
      page.setId(-1);
    }
  }

}
