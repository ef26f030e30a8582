/*
 * Tab group whose titles, key and main view depend on whether the database's survey type is in
 * category mode; the mode is read on every call, so the labels follow it. Each build gives two
 * tabs: the category or survey view, then a ColumnSelectionPanel.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class PerspectivePage extends CachedTabGroup {
  @Override
  public String getShortTitle() {
    return Application.getDatabase().getSurveyType().isCategoryMode()
        ? Messages.getString("questorpro.categoriespersp.bt")
        : Messages.getString("questorpro.surveypersp.bt");
  }

  @Override
  public String getDescription() {
    return Application.getDatabase().getSurveyType().isCategoryMode()
        ? Messages.getString("questorpro.categoriespersp.tt")
        : Messages.getString("questorpro.surveypersp.tt");
  }

  @Override
  public String getTitle() {
    return Application.getDatabase().getSurveyType().isCategoryMode()
        ? Messages.getString("questorpro.categoriespersp.ti")
        : Messages.getString("questorpro.surveypersp.ti");
  }

  @Override
  public String getKey() {
    return Application.getDatabase().getSurveyType().isCategoryMode() ? "mp_kategorien" : "mp_wellen";
  }

  @Override
  protected List<? extends AbstractView[]> buildTabs(ParticipantType participantType) {
    // participantType is not used; the same two tabs are built for every type.
    AbstractView view =
        Application.getDatabase().getSurveyType().isCategoryMode()
            ? new CategoryView()
            : new SurveyView();
    ArrayList<AbstractView[]> tabs = new ArrayList<AbstractView[]>();
    tabs.add(new AbstractView[] {view});
    tabs.add(new AbstractView[] {new ColumnSelectionPanel()});
    return tabs;
  }

  @Override
  public synchronized TextFieldHolder getSidebar() {
    // Synchronized so concurrent first calls create only one TextFieldHolder, which is then
    // returned on each call.
    if (settingsPanel == null) {
      settingsPanel = new TextFieldHolder();
    }
    return settingsPanel;
  }

  private TextFieldHolder settingsPanel;
}
