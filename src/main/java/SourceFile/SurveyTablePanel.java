/*
 * Form editor for a Course's name, five free attributes, codeplan prefix and participant limit.
 * init creates the fields and the five rows, so it has to run before buildContent, initComponents
 * or applyValue touch them. applyValue copies a course into the fields, refreshCodeRows titles
 * each row from the database's free-value names and hides untitled ones, and getErrorMessage
 * checks the name and codeplan prefix. The edited values come back through the getters, getLimit
 * and writeRows.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * A standard Survey model editor. 
 *
 */
public class SurveyTablePanel extends AbstractModelEditor<Course> {
   
   /**
    * Null after initComponents; getErrorMessage passes it so the course is excluded from its own
    * duplicate-name check.
    */
   protected Course current;
   
   protected GenericTextField nameField;
   /**
    * Row i stands for free attribute and free-value title number i+1.
    */
   protected AnswerRow[]	  rows;
   protected GenericTextField codePlanField;
   
   private SpinnerField limitSpinner;
   
   @Override
   public void initComponents() {
      current = null;
      nameField.setText(null);
      codePlanField.setText(null);
      for (AnswerRow row : rows) {
         row.setValue(null);
      }
      limitSpinner.setValue(0);
      refreshCodeRows();
   }
   
   public void refreshCodeRows() {
      Evaluation evaluation = Application.getDatabase();
      for (int i = 0; i < 5; i++) {
         String title;
         title = evaluation.getFreeValue(i + 1);
         rows[i].setTitle(title);
         // A null title hides the whole row, and hideMode(3) in the layout removes its space. For
         // example, with only titles 1 and 2 set, rows 2 to 4 disappear.
         rows[i].setRowVisible(title != null);
         rows[i].setHint("");
         rows[i].setHelpVisible(false);
      }
   }
   
   @Override
   protected MigLayout createLayout() {
      // Three columns hold right-aligned labels, left-aligned fields and a growing third column;
      // wrapAfter(3) starts a new line after every third cell.
      return new MigLayout(new LC()
            .insetsAll("5").wrapAfter(3).hideMode(3),
            new AC()
                  .grow(0).align("right") .gap()
                  .grow(0).align("left")  .gap()
                  .grow(100).align("left"));
   }
   
   @Override
   protected void buildContent(JPanel p) { 
      p.add(GuiFactory.createLabel2(Messages.getString("tablemodelsurvey.colname.name")));
      // The name uses only two cells, so it wraps explicitly.
      p.add(nameField, new CC().wrap());
      
      for (int i = 0; i < 5; i++) {
         rows[i].addTo(p);
      }
      
      p.add(GuiFactory.createLabel2(Messages.getString("tablemodelsurvey.colname.codeplanprefix")));
      p.add(codePlanField);
      p.add(GuiFactory.createButton(Messages.getString("tablemodelsurvey.colname.codeplanprefix"),
            Messages.getString("questorpro.surveyeditor.spss.help", Course.getTermNamePlural())), new CC().wrap());
      
      // The limit row is added only if some group is checked when the content is built. The
      // spinner exists regardless, so getLimit and the reset in initComponents still work.
      if (Application.getDatabase().hasAnyCheckedGroup()) {
         p.add(GuiFactory.createLabel2("Teilnahmebegrenzung"));
         p.add(limitSpinner.getSpinner(), new CC().growX());
         p.add(GuiFactory.createButton("Teilnahmebegrenzung",
               "Sowohl online als auch auf Papier ist sichergestellt, dass nur die hier festgelegte Zahl an Frageb\u00f6gen maximal erfasst wird. Soll keine Grenze gelten, dann tragen Sie hier 0 ein."),
               new CC().wrap()); 
      }

   }
   @Override
   public void init() {
      nameField = GuiFactory.createSizedField(20, 200, this);
      codePlanField = GuiFactory.createSizedField(20, 32, this);
      
      rows = new AnswerRow[5];
      for (int i = 0; i < 5; i++) {
         rows[i] = createRow(i);
      }
      limitSpinner = GuiFactory.createNumberSpinner(0, Integer.MAX_VALUE, this);
   }
   
   @NotNull
   AnswerRow createRow(int i) {
      // The base createRowAction returns null, so rows built here get no help button.
      return new AnswerRow(20, 200, this, createRowAction());
   }
   
   protected DataDialog<Course> createRowAction() {
      return null;
   }
   
   public String getNameText() {
      return nameField.getText();
   }
   
   public String getCodePlanText() {
      return codePlanField.getText();
   }
   
   public void writeRows(Course inTable) {
      for (int i = 0; i < rows.length; i++) {
         // Hidden rows are written as well, with whatever their fields hold.
         inTable.setFreeAttribute(i + 1, rows[i].getValue());
      }
   }

   @Override
   public void applyValue(Course v) {
      current = v;
      
      setEnabledFlag(false);
      nameField.setText(current.getName15());
      codePlanField.setText(current.getCodeplanPrefixOrDefault());
      for (int i = 0; i < rows.length; i++) {
         rows[i].setValue(current.getFreeAttribute(i + 1));
         rows[i].setEditable(true);
         rows[i].setValueTooltip(null);
      }

      limitSpinner.setValue(current.getParticipants());
      // Re-titling after filling also clears each hint and hides the help buttons again.
      refreshCodeRows();
      
      setEnabledFlag(true);
   }
   
   @Override
   public String getTitle() {
      return Messages.getString("questorpro.surveyeditor.ti");
   }
   
   @Override
   public String getErrorMessage() {
      String text = nameField.getText();
      String msg = Stuff.validateRequired(text, Messages.getString("tablemodelsurvey.colname.name"));
      if (msg != null) {
         return msg;
      }
      
      if (Course.existsByNameExcluding(current, text)) {
         return "Es existiert bereits eine " + Course.getTermName() + " mit diesem Namen.";
      }
      
      String codePlan = codePlanField.getText();
      // An empty prefix passes; a non-empty one must be a valid SPSS name, and its message is
      // wrapped before returning.
      if (!Stuff.isEmpty(codePlan)) {
         msg = NameNormalizer.validateSpssName(codePlan, true);
         if (msg != null) {
            return Stuff.wrapText(msg, 100, true);
         }
      }
      
      return null;
   }
   
   @Override
   public JComponent getFocusComponent() {
      return nameField;
   }
   
   @Override
   public void setEditingInProgress(boolean inProgress) {
      super.setEditingInProgress(inProgress);
      
      nameField.setEditable(inProgress);
      for (AnswerRow row : rows) {
         row.setEditable(inProgress);
      }
      limitSpinner.setEnabled(inProgress);
   }
   
   public int getLimit() {
      return limitSpinner.getInt();
   }
   

}
