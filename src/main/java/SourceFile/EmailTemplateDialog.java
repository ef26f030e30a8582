/*
 * Dialog for editing e-mail templates: it loads every MailTemplate for the current database into a
 * sorted list model of EmailTemplateItem wrappers, shows the selected one in name, subject and
 * body fields, and writes back to the templates when confirmed. Edits stay in the selected item
 * until the selection changes or validateInput runs, and both first flush the fields through
 * saveSelectedTemplate. Only user templates are editable, and subclasses can make everything
 * read-only and must supply the help text. onShow reloads the list and restores the previous
 * selection by name.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public abstract class EmailTemplateDialog extends ZensusDialog {


  /**
   * Wrappers for the templates, refilled by loadTemplates; the template list widget shows this
   * same model.
   */
  private final SortedListModel<EmailTemplateItem> templates;

  private final MailTemplate fallbackConfig;

  private ItemSelector2<EmailTemplateItem, SortedListModel<EmailTemplateItem>> templateList;

  private TextField2 nameField;

  private TextField2 subjectField;

  private TextArea bodyField;

  /**
   * The item whose values the fields currently show, or null when nothing is selected;
   * saveSelectedTemplate writes field contents into it.
   */
  private EmailTemplateItem selectedTemplate;


  /**
   * fallbackConfig may be null and is returned by getSelectedConfig while nothing is selected.
   * Templates are loaded here so the model is filled before createContent builds the list on it.
   */
  protected EmailTemplateDialog(@Nullable MailTemplate fallbackConfig) {
    this.fallbackConfig = fallbackConfig;
    templates = new SortedListModel<>();
    loadTemplates();
  }


  @Override
  public String createTitle() {
    return "Vorlagen";
  }

  @Override
  public boolean validateInput() {

    // Flush pending field edits into the selected item first, so the duplicate check and the save
    // below see them.
    saveSelectedTemplate();
    List<String> templateNames = new ArrayList<>();

    // The duplicate check covers only user templates and is case-sensitive, so "Mahnung" and
    // "mahnung" both pass.
    for (EmailTemplateItem template : templates.getItems()) {
      if(!template.isUserTemplate()) {
        continue;
      }

      String name = template.getName();
      if(templateNames.contains(name)) {
        ComponentFactory.showErrorDialog("Die Namen der Vorlagen müssen eindeutig sein, " +
            "der Name \""+name+"\" wird aber mehrmals verwendet.");
        return false;
      } else {
        templateNames.add(name);
      }
    }

    // save() itself skips non-user templates and blank names, so calling it on every item writes
    // back only user templates.
    for (EmailTemplateItem item : templates.getItems()) {
      item.save();
    }

    return true;
  }

  @Override
  public JComponent createContent() {

    templateList = new ItemSelector2<>(templates);
    templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    templateList.addListSelectionListener(el-> {
      // Edits to the previously selected item are saved before selectedTemplate is replaced; in
      // the reverse order the old field text would be written into the newly selected template.
      saveSelectedTemplate();
      EmailTemplateItem template = templateList.getSelectedValue();

      // An empty selection clears and locks all three fields.
      if(template == null) {
        nameField.setText(null);
        subjectField.setText(null);
        bodyField.setText(null);
        nameField.setEditable(false);
        subjectField.setEditable(false);
        bodyField.setEditable(false);
        selectedTemplate = null;
      } else {
        selectedTemplate = template;
        nameField.setText(template.getName());
        subjectField.setText(template.getSubject());
        bodyField.setText(template.getBody());
        // Place the caret at the start so the body is shown from its first line.
        bodyField.setCaretPosition(0);

        nameField.setEditable(isTemplateEditable(template));
        subjectField.setEditable(isTemplateEditable(template));
        bodyField.setEditable(isTemplateEditable(template));
      }
    });

    nameField = ComponentFactory.createSizedField(100);
    subjectField = ComponentFactory.createSizedField(500);
    bodyField = ComponentFactory.createTextArea((ValueChangeListener)null);
    bodyField.setMaximumSize(UiConstants.MAX_SIZE);


    ScrollablePanel mainPanel = new ScrollablePanel(new LC().fill());
    // The template list spans all rows on the left, and the remaining components stack in the
    // right-hand column.
    mainPanel.add(ComponentFactory.createScrollPane((Component) templateList), new CC().spanY().grow().width("300:400"));

    SwingHelpers.addHeading(mainPanel, "Name der E-Mail-Vorlage");
    mainPanel.add(nameField, new CC().growX().width("300:400").wrap());

    SwingHelpers.addHeading(mainPanel, "Betreff der E-Mail");
    mainPanel.add(subjectField, new CC().growX().width("300:400").wrap());

    // The help button appears only when the subclass returns help text.
    if(getHelpText() != null) {
      JButton helpButton = ComponentFactory.createButton("Hilfe zum E-Mail-Text", (evaluation)->getHelpText());
      SwingHelpers.addLabelWithButton(mainPanel, "Text der E-Mail", helpButton);
    } else {
      SwingHelpers.addHeading(mainPanel, "Text der E-Mail");
    }

    mainPanel.add(ComponentFactory.createScrollPane((Component) bodyField), new CC().grow().pushY().width("300:400"));


    return mainPanel;
  }

  private boolean isTemplateEditable(EmailTemplateItem template) {
    // Read-only mode overrides the per-template flag, so non-user templates, and every template in
    // a read-only dialog, stay locked.
    return !isReadOnly() && template.isUserTemplate();
  }

  protected boolean isReadOnly() {
    return false;
  }

  protected abstract String getHelpText();


  private void saveSelectedTemplate() {
    // Nothing is written for read-only or non-user templates. The name is copied only while its
    // field is editable, and EmailTemplateItem.setName ignores blank names.
    if(selectedTemplate != null && isTemplateEditable(selectedTemplate)) {
      if (nameField.isEditable()) {
        selectedTemplate.setName(nameField.getText());
      }
      selectedTemplate.setSubject(subjectField.getText());
      selectedTemplate.setBody(bodyField.getText());
    }
  }

  @Override
  public void onShow() {

    // Remember the selection before reloading, because loadTemplates replaces every item and the
    // list loses its selection.
    MailTemplate lastSelection = getSelectedConfig();
    loadTemplates();
    if(lastSelection != null) {
      selectByName(lastSelection.getName());
    } else {
      // Without an earlier selection, the first entry is chosen.
      templateList.setSelectedIndices(new int[] {0});
    }
  }

  private void loadTemplates() {

    templates.clear();

    for (MailTemplate config : MailTemplate.listForEvaluation(Application.getDatabase())) {
      templates.add2(new EmailTemplateItem(config), true);
    }
  }

  public MailTemplate getSelectedConfig() {
    EmailTemplateItem selectedValue = templateList.getSelectedValue();
    if(selectedValue == null) {
      // A null selection falls back to the config given to the constructor, which may itself be
      // null.
      return fallbackConfig;
    }
    return selectedValue.config;
  }

  private void selectByName(String name) {
    // Matches on the stored config name, ignoring case. If several items match, each one is
    // selected in turn, so the last match stays selected.
    for (EmailTemplateItem item : templates.getItems()) {
      if(item.config.getName().equalsIgnoreCase(name)) {
        templateList.setSelectedValue(item, true);
      }
    }
  }


}
