/*
 * Lets the user force one questionnaire ID, and optionally page 1, for every sheet of the current
 * recognition import. onShow loads the stored value from RecoImportView, and each change of
 * checkbox, spinner or page box reruns updateState. submit writes forcedIds back. updateState
 * checks the ID against the database and keeps forcedIds null and OK disabled until the ID passes.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.LC;

public class ForceSheetIdDialog
  extends ZensusDialog
{
  private ListenedCheckBox forceCheckBox;
  private SpinnerField idField;
  private final RecoImportView settings;
  private JLabel statusLabel;
  private AutoSizeComboBox pageChoice;
  /**
   * Null means no forcing. Otherwise index 0 holds the ID and index 1 the page number, which is
   * null for KEEP.
   */
  private Integer[] forcedIds;
  
  public ForceSheetIdDialog(RecoImportView settings1)
  {
    super("Bogen-ID erzwingen", Application.getMainFrame(), true);
    this.settings = settings1;
  }
  
  /**
   * Accepts no forcing, or any ID of zero or more; the spinner already limits input to
   * 0..Integer.MAX_VALUE.
   */
  public boolean validateInput()
  {
    if (this.forcedIds == null) {
      return true;
    }
    if (this.forcedIds[0].intValue() >= 0) {
      return true;
    }
    return false;
  }
  
  public void submit()
  {
    super.submit();
    // Passes null when forcing is off, so the import view receives exactly the array the status
    // line described.
    this.settings.setForcedQuestionnaireId(this.forcedIds);
  }
  
  public JComponent createContent()
  {
    JPanel panel = new ScrollablePanel(new LC().wrapAfter(1));
    this.forceCheckBox = GuiFactory.createOptionBox("Bogen-ID erzwingen", this::updateState);
    
    this.idField = GuiFactory.createNumberSpinner(0, Integer.MAX_VALUE, this::updateState);
    
    this.statusLabel = GuiFactory.createLabel();
    
    panel.add(this.forceCheckBox);
    panel.add(this.idField.getSpinner());
    panel.add(this.statusLabel);
    
    this.pageChoice = GuiFactory.createActionBox(this::updateState);
    this.pageChoice.setItemArray(PageNumberChoice.values());
    panel.add(GuiFactory.createLabel2("Seitennummer:"));
    panel.add(this.pageChoice);
    return panel;
  }
  
  private void updateState()
  {
    // Everything starts disabled and cleared, so each early return below leaves OK disabled and
    // forcedIds null.
    this.forcedIds = null;
    this.okButton.setEnabled(false);
    this.idField.setEnabled(false);
    this.statusLabel.setVisible(false);
    this.pageChoice.setEnabled(false);
    int id = this.idField.getInt();
    if (this.forceCheckBox.isSelected())
    {
      this.idField.setEnabled(true);
      this.statusLabel.setVisible(true);
      // The checks run in order. The ID needs a course, must not belong to a generic, cover or
      // calibration questionnaire, and must appear in AnswerDao.getPageCounts(). The first failure
      // sets its message and stops.
      AnswerDao q = AnswerDao.loadFromDB2(Integer.valueOf(id));
      Course course = q == null ? null : q.getCourse();
      if (course == null)
      {
        this.statusLabel.setText("Es gibt keine " + Course.getTermName(Application.getDatabase()) + " für die ID " + id);
        return;
      }
      if ((q.getType() == QuestionnaireMode.TYPE_GENERIC) || (q.getType() == QuestionnaireMode.TYPE_GENERIC_LEGACY))
      {
        this.statusLabel.setText("Die Bogen-ID " + id + " kann nicht erzwungen werden, da sie zu einem generischen fragebogen gehört");
        return;
      }
      if (q.getType() == QuestionnaireMode.TYPE_COVER_SHEET)
      {
        this.statusLabel.setText("Die Bogen-ID  " + id + " kann nicht erzwungen werden, da sie zu einem Deckblatt gehört");
        return;
      }
      if (q.getType() == QuestionnaireMode.TYPE_CALIBRATION)
      {
        this.statusLabel.setText("Die Bogen-ID  " + id + " kann nicht erzwungen werden, da sie zu einem Kalibrierungsbogen gehört");
        return;
      }
      if (!AnswerDao.getPageCounts().containsKey(id))
      {
        this.statusLabel.setText("Die Bogen-ID  " + id + " kann nicht erzwungen werden.");
        return;
      }
      // Example: ID 42 with ALLWAYS_ONE gives {42, 1} and the text "Erzwinge Bogen-ID 42.1 (" +
      // course name + ")"; with KEEP the ".1" part is left out.
      this.forcedIds = new Integer[] { Integer.valueOf(id), ((PageNumberChoice)this.pageChoice.getSelectedItem()).getPageNumber() };
      
      StringBuilder b = new StringBuilder();
      b.append("Erzwinge Bogen-ID ");
      b.append(this.forcedIds[0]);
      if (this.forcedIds[1] != null)
      {
        b.append(".");
        b.append(this.forcedIds[1]);
      }
      b.append(" (");
      b.append(course.getName15());
      b.append(")");
      this.statusLabel.setText(b.toString());
      // The page box becomes usable only once the ID has passed every check.
      this.pageChoice.setEnabled(true);
    }
    // Reached either with a valid forced ID or with forcing off, where forcedIds stays null.
    this.okButton.setEnabled(true);
  }
  
  public void onShow()
  {
    // Shows the stored choice, or ID 0 with KEEP when none is stored, then recomputes the state
    // from those controls.
    this.forcedIds = this.settings.getForcedQuestionnaireId();
    this.forceCheckBox.setSelected(this.forcedIds != null);
    this.idField.setEnabled(this.forceCheckBox.isSelected());
    if (this.forcedIds != null)
    {
      this.idField.setValue(this.forcedIds[0].intValue());
      this.pageChoice.setSelectedItem(PageNumberChoice.fromPageNumber(this.forcedIds[1]));
    }
    else
    {
      this.idField.setValue(0);
      this.pageChoice.setSelectedItem(PageNumberChoice.fromPageNumber(null));
    }
    updateState();
  }
  
  public String getName()
  {
    return "Bogen-ID erzwingen";
  }
  
  public String getHelpText()
  {
    return "Hier können sie eine ID für alle Bögen in diesen Verarbeitungsdurchgang erzwingen.\nDie auf dem Bogen gedruckte ID wird dann nicht ausgewertet.\nDies ist z.B. hilfreich wenn Sie viele Bögen haben, deren ID nicht lesbar ist, Sie aber die korrekte ID kennen;oder wenn entwertete Bögen ausgefüllt wurden; oder wenn Bögen einer falschen " + Course.getTermName() + " ausgeteilt wurden.\nAchtung: Diese Funktion wird zu Problemen führen, wenn die Fragebögen von der ID abgesehen, nicht komplett identisch sind! Bitte prüfen Sie in der Sichtkorrektur, ob die Kreuze gut erkannt wurden.";
  }
  
  public String createTitle()
  {
    return getName();
  }
}
