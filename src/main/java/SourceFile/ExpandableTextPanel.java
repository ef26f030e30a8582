/*
 * Wraps a TextArea with a button that opens its text in a larger modal dialog. initialize creates
 * a separate JTextArea in its own scroll pane for that dialog. Opening the dialog copies the
 * inline text and its editability across, and closing it copies the dialog text back. getComponent
 * builds the inline scroll pane lazily, once, and puts the enlarge button in its upper-right
 * corner only when withCorner is set.
 */
package SourceFile;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

public class ExpandableTextPanel {

  private TextArea textPanel;

  private JScrollPane scrollPane;

  private JButton enlargeButton;

  private JTextArea textArea;
  
  private JScrollPane dialogScrollPane;
  
  /**
   * Only the rows/columns/withCorner constructor sets this. The other constructors leave it false,
   * so their enlarge button never goes into the corner.
   */
  private boolean withCorner;

  public ExpandableTextPanel(Font font, ValueChangeListener lineListener) {
    this(font, lineListener, null, null);
  }

  
  public ExpandableTextPanel(Font font, ValueChangeListener lineListener, Integer rows, Integer columns) {
    // Rows and columns are used only when both are given; otherwise the TextArea's own default
    // size applies.
    if (rows != null && columns != null) {
      textPanel = new TextArea(rows, columns, lineListener);
    } else {
      textPanel = new TextArea(lineListener);
    }
    textPanel.setFont(font);
    initialize();
    // textArea exists only after initialize, so its font has to be set afterwards.
    textArea.setFont(font);
  }
  
  public ExpandableTextPanel(int rows, int columns, boolean withCorner, ValueChangeListener lineListener) {
    this.withCorner = withCorner;
    textPanel = new TextArea(rows, columns, lineListener);
    initialize();
  }


  private void initialize() {
    textPanel.setMaximumSize(UiConstants.MAX_SIZE);

    textArea = new JTextArea();
    dialogScrollPane = new JScrollPane(textArea);
    dialogScrollPane.setPreferredSize(UiConstants.XLARGE_DIALOG_SIZE);

    enlargeButton = createEnlargeButton();
    // createEnlargeButton and getTooltipText can be overridden; the button is created only once,
    // here.
    enlargeButton.setToolTipText(getTooltipText());

    enlargeButton.addActionListener(el -> {
      openEnlargedDialog();
    });
  }

  @NotNull
  protected JButton createEnlargeButton() {
    ImageIcon icon = ImageLoader.loadIconSized("tb_enlarge", SwingHelpers.TINY_ICON_SIZE);
    ToolButton result = new ToolButton(icon, true);
    result.setSize(icon.getIconWidth(), icon.getIconHeight());
    return result;
  }

  @NotNull
  protected String getTooltipText() {
    return "In größerem Fenster öffnen";
  }

  protected void openEnlargedDialog() {

    // Each time the dialog opens, the text and editability are copied in and the selection and
    // caret are reset to the start.
    textArea.setText(textPanel.getText());
    textArea.select(0, 0);
    textArea.setCaretPosition(0);
    textArea.setEditable(textPanel.isEditable());
    
    JOptionPane.showMessageDialog(Application.getMainFrame(), dialogScrollPane,
        getDialogTitle(), JOptionPane.PLAIN_MESSAGE);

    // Runs after the modal dialog closes. The dialog text is copied back however the dialog was
    // closed; for a non-editable area it is the unchanged text.
    String str = textArea.getText();
    textPanel.setText(str);
  }

  protected String getDialogTitle() {
    return null;
  }

  public void setText(String text) {
    textPanel.setText(text);
  }

  public void setTextSilently(String text) {
    textPanel.setTextInternal(text, false);
  }
  
  
  
  public String getText() {
    return textPanel.getText();
  }

  public void setEditable(boolean editable) {
    textPanel.setEditable(editable);
    // Both areas are kept in step so the dialog matches the inline field.
    textArea.setEditable(editable);
  }

  public JComponent getComponent() {
    // Built on the first call and reused afterwards.
    if (scrollPane == null) {
      scrollPane = ComponentFactory.createScrollPane((Component) textPanel);
      if (withCorner){
      scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, enlargeButton);
      }
    }
    return scrollPane;
  }

  public TextArea getTextField() {
    return textPanel;
  }

  public JButton getEnlargeButton() {
    return enlargeButton;
  }

  /**
   * This commits the pending text rather than emptying it.
   */
  public void commitText() {
    textPanel.commitText();
  }
  
  public void setToolTip(String toolTip) {
    textPanel.setToolTipText(toolTip);
  }

}
