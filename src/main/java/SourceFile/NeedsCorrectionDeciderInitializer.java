/*
 * Gives each page a correction decider from the panel as the page is loaded; a page that already
 * has one keeps it.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

class NeedsCorrectionDeciderInitializer extends CachingRecoDataFetcher {
   final RecoPanel panel;

   NeedsCorrectionDeciderInitializer(RecoPanel panel) {
      this.panel = panel;
   }

   @Override
   protected void onPageLoaded(AbstractRecognizedPage page) {
      if (page.getNeedsCorrectionDecider() == null) {
         page.setNeedsCorrectionDecider(this.panel.createCorrectionDecider());
      }

   }
}
