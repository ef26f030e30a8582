/*
 * Dialog holding one text editor under a heading, with a toolbar of style buttons and extra
 * actions. The constructor builds the toolbar. createContent attaches the given document, lays out
 * the heading and the editor, and stores the heading label. onShow then sets the title again from
 * the supplier each time, so it relies on createContent having run first. Subclasses read and
 * write the text through getEditorText and setEditorText.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.Document;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class TextEditDialog extends ZensusDialog {
  private TextArea editor;
  private Supplier<String> titleSupplier;
  private FormField[] toolbarActions;
  private Document document;
  private JLabel titleLabel;

  protected TextEditDialog(Supplier<String> titleSupplier, Document document,
      @NotNull Set<TextStyle2> styles, FormField... addActions) {
    // The empty title is only a placeholder, because createTitle and onShow both ask the supplier.
    super("");
    this.titleSupplier = titleSupplier;
    this.document = document;

    editor = GuiFactory.createTextArea(null);
    List<FormField> actions = new ArrayList<>();
    // Buttons are added in a fixed order, bold, italic, underline, whatever order the set has;
    // styles must not be null.
    if (styles.contains(TextStyle2.BOLD)) {
      actions.add(GuiFactory.createBoldButton(editor));
    }
    if (styles.contains(TextStyle2.ITALIC)) {
      actions.add(GuiFactory.createItalicButton(editor));
    }
    if (styles.contains(TextStyle2.UNDERLINE)) {
      actions.add(GuiFactory.createUnderlineButton(editor));
    }

    // Extra actions follow the style buttons, and a null varargs array adds none.
    if (addActions != null) {
      Collections.addAll(actions, addActions);
    }
    toolbarActions = actions.toArray(new FormField[0]);
  }

  @Override
  public void onShow() {
    // refresh the title
    String title = titleSupplier.get();
    setTitle(title);
    titleLabel.setText(title);
  }

  protected void setEditorText(String text) {
    this.editor.setText(text);
  }

  @Override
  public String createTitle() {
    return titleSupplier.get();
  }

  @Override
  public boolean isScrollable() {
    return false;
  }

  @Override
  public JComponent createContent() {
    // Without a document, the editor keeps the one it was created with.
    if (document != null) {
      editor.setDocument(document);
    }
    // The panel has one column, 400 to 800 wide and 400 to 700 high, and the editor bar grows to
    // fill it. Scrolling is left to the editor's own scroll pane, since isScrollable is false.
    ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1).width("400:800").height("400:700"));
    titleLabel = SwingHelpers.addHeading(panel, titleSupplier.get());
    ComponentBarBuilder bar =
        new ComponentBarBuilder(GuiFactory.createScrollPane(editor), toolbarActions);
    panel.add(bar.getPanel(), new CC().grow().push());
    return panel;
  }

  @Override
  public boolean validateInput() {
    return true;
  }

  protected String getEditorText() {
    return editor.getText();
  }
}
