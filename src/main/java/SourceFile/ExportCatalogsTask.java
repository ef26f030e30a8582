/*
 * Deferred export: loads each chosen catalog anew from the database by id and hands the results to
 * an export dialog that ActionRunner runs, without a progress dialog.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

class ExportCatalogsTask extends ActionTask {
  final Collection catalogs;
  ExportCatalogsTask(CatalogListPanel catalogListPanel,
      Collection selectedCatalogs) {
    this.catalogs = selectedCatalogs;
  }

  @Override
  public void execute() {
    Vector questionnaires = new java.util.Vector();

    // The questionnaire vector keeps the collection's iteration order.
    for (Iterator iterator = catalogs.iterator(); iterator.hasNext();) {
      Survey catalog = (Survey) iterator.next();

      questionnaires.add(FragenkatalogQuestionCatalog.loadFromDB2(catalog
          .getId()));
    }

    QuestionnaireExportDialog fileDialog = new QuestionnaireExportDialog();
    fileDialog.setQuestionnaires(questionnaires);
    ActionRunner.execute(fileDialog);
  }

  @Override
  public String getName() {
    return "Kataloge exportieren";
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.NONE;
  }
}
