/*
 * Applicability check for the save-all button: it returns the panel's notApplicableReason as is,
 * so only that reason blocks saving.
 */
package SourceFile;

import java.util.Collection;

class SaveAllRestriction implements ReportApplicabilityChecker {
  final CatalogListPanel catalogPanel;

  SaveAllRestriction(CatalogListPanel cqpanel) {
    this.catalogPanel = cqpanel;
  }

  @Override
  public String reasonNotApplicableFor(Collection<? extends Item<?>> targets) {
    if (catalogPanel.notApplicableReason != null) {
      return catalogPanel.notApplicableReason;
    }

    return null;
  }
}
