/*
 * Edits a number filter for a NumberItem. With a label pattern, each token starting with "#" gets
 * its own labelled text field. Without one, a single field shows the Min and Max of the item. The
 * value holds the segment texts joined by "/"; setItem spreads it over the fields and buildValue
 * joins them again. Each field holds comma-separated numbers, ranges "a-b" or missing value codes.
 * validateField checks them against the item range and the token length. When all visible fields
 * pass, it stores the new value and notifies the listener.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Eine Komponente, mit der Zahlenfilter bearbeitet werden können
 */
public class DefinitionFilterPanel {
  private static final Logger LOGGER = Logger.getLogger(DefinitionFilterPanel.class.getName());
  private Color errorColor = Color.red;
  /**
   * Upper bound on "#" tokens in a pattern; a tenth token would index past the arrays in setItem.
   */
  private final static int SEGMENTS = 9;
  private GenericTextField[] textFields;
  private JLabel helpLabel;
  private JLabel[] labels;
  private JScrollPane scrollPane;
  private ValueChangeListener listener;
  private NumberItem numberItem;
  /**
   * Segment texts joined by "/", for example "12/3" for two segments.
   */
  private String value;
  /**
   * Set by validateField; when several checks fail, it holds the message of the last one.
   */
  private String errorMessage = null;

  public DefinitionFilterPanel(ValueChangeListener changeListener) {
    listener = changeListener;
    // Two columns: help label and button in the first row, then each label and field spans both
    // columns.
    ScrollablePanel mainPanel = new ScrollablePanel(new LC().wrapAfter(2));
    helpLabel = GuiFactory.createLabel2("");
    JButton helpButton = GuiFactory.createButton(Messages.getString("filterquestion.def.help.title"),
        GuiFactory.buildHelpText(Messages.getString("filterquestion.def.help.info"), null, null));
    mainPanel.add(helpLabel);
    mainPanel.add(helpButton);

    labels = new JLabel[SEGMENTS];
    textFields = new GenericTextField[SEGMENTS];
    for (int i = 0; i < SEGMENTS; i++) {
      labels[i] = GuiFactory.createLabel2("");
      labels[i].setVisible(false);
      // hideMode(3) frees the space of invisible labels and fields, so unused segments leave no
      // gaps.
      mainPanel.add(labels[i], new CC().span(2).hideMode(3));
      textFields[i] = GuiFactory.createSizedField2(30);
      textFields[i].setVisible(false);
      mainPanel.add(textFields[i], new CC().span(2).hideMode(3));
      textFields[i].addFocusListener(new DefinitionFieldFocusAdapter(this));
    }

    JLabel spacer = GuiFactory.createLabel2("");
    mainPanel.add(spacer, new CC().span(2).width("300px"));

    scrollPane = GuiFactory.createScrollPane((Component) mainPanel);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  }

  /**
   * All nine segments are hidden first, and only those used by the new item are shown again. With
   * a null item the panel stays empty, but the value is still stored.
   */
  public void setItem(NumberItem item, String value) {
    numberItem = item;
    this.value = value;

    for (int i = 0; i < SEGMENTS; i++) {
      labels[i].setVisible(false);
    }
    for (int i = 0; i < SEGMENTS; i++) {
      textFields[i].setVisible(false);
    }
    if (item != null) {
      String label = item.getLabel();
      if (label != null) {
        helpLabel.setText(HtmlTags.wrapHtml(Messages.getString("filterquestion.def.help.format")));
        int segment = 0;
        int current = 0;
        // The field index counts only the "#" tokens, while current counts every token, so the
        // highlight marks the right token of the full pattern.
        List<String> parts = Strings.tokenize(label);
        for (String part : parts) {
          if (part.startsWith("#")) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < parts.size(); i++) {
              // Each segment label shows the whole pattern, with its own token underlined and
              // coloured.
              if (current == i) {
                line.append("<font color=#3D7CB6><u>");
              }
              line.append(parts.get(i));
              if (current == i) {
                line.append("</u></font>");
              }
            }
            labels[segment].setText(HtmlTags.wrapHtml(line.toString()));
            labels[segment].setVisible(true);
            // Segment k gets the k-th "/" part of the value, or "" when the value has fewer parts.
            textFields[segment].setText(getValuePart(segment));
            textFields[segment].setVisible(true);
            textFields[segment].setForeground(Color.black);
            segment++;
          }
          current++;
        }
      } else {
        helpLabel.setText(HtmlTags.wrapHtml(Messages.getString("filterquestion.def.help.normal")));
        String caption = "Min: " + item.getMinValue() + ", Max: " + item.getMaxValue();
        labels[0].setText(caption);
        labels[0].setVisible(true);
        textFields[0].setText(getValuePart(0));
        textFields[0].setVisible(true);
        textFields[0].setForeground(Color.black);
      }
      helpLabel.setMaximumSize(new Dimension(250, 100));
      // Field 0 takes focus in both branches, since both show it.
      textFields[0].grabFocus();
    }
  }

  /**
   * String.split drops trailing empty parts, so for "5//" only index 0 exists and every other
   * index gives "".
   */
  public String getValuePart(int ind) {
    if (value != null) {
      String[] parts = value.split("/");
      if (parts.length > ind) {
        return parts[ind];
      }
    }
    return "";
  }

  public String getValue() {
    return value;
  }

  /**
   * A separator goes before each next visible field. Because the visible fields always start at
   * index 0 and follow each other, texts a, b, c in fields 0..2 give "a/b/c".
   */
  public String buildValue() {
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < SEGMENTS; i++) {
      if (textFields[i].isVisible()) {
        buffer.append(textFields[i].getText());
      }
      if (i + 1 < SEGMENTS && textFields[i + 1].isVisible()) {
        buffer.append("/");
      }
    }
    return buffer.toString();
  }

  public void clearValues() {
    for (int i = 0; i < SEGMENTS; i++) {
      textFields[i].setText("");
    }
  }

  /**
   * Returns the scroll pane containing the panel.
   *
   * @return the scroll pane
   */
  public JComponent getComponent() {
    return scrollPane;
  }

  /**
   * Aktiviert/deaktiviert alle Elemente der Komponente.
   *
   * @param enabled Gibt an, ob die Felder aktiviert werden.
   */
  public void setFieldsEnabled(boolean enabled) {
    for (int i = 0; i < SEGMENTS; i++) {
      textFields[i].setEnabled(enabled);
    }
  }

  /**
   * Validates in non-forced mode, so a pass can also store a new value and notify the listener;
   * the result is the message of the last failing visible, enabled field, or null.
   */
  public String getErrorMessage() {
    String errorMessage = null;
    for (int i = 0; i < SEGMENTS; i++) {
      if (textFields[i].isVisible() && textFields[i].isEnabled() && !validateField(textFields[i], false)) {
        errorMessage = this.errorMessage;
      }
    }
    return errorMessage;
  }

  /**
   * Forced mode only checks and colours the fields, so calling it from validateField cannot loop
   * back into isValid.
   */
  private boolean isValid() {
    for (int i = 0; i < SEGMENTS; i++) {
      if (textFields[i].isVisible() && textFields[i].isEnabled() && !validateField(textFields[i], true)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Requires setItem with a non-null item beforehand, since numberItem is read directly.
   */
  boolean validateField(GenericTextField field, boolean forced) {
    errorMessage = null;
    field.setForeground(Color.black);
    String pattern = numberItem.getLabel();
    String specialformat = null;
    if (pattern != null) {
      int ind = 0;
      List<String> parts = Strings.tokenize(pattern);
      for (String part : parts) {
        if (part.startsWith("#")) {
          // The k-th "#" token belongs to textFields[k], the same order setItem uses, so the token
          // length gives the required digit count for this field.
          if (textFields[ind++] == field) {
            specialformat = part;
          }
        }
      }
    }
    long min = numberItem.getMinValue();
    long max = numberItem.getMaxValue();
    // Each comma-separated entry is checked; an empty entry, such as after a trailing comma, is
    // skipped.
    String[] numbers = field.getText().trim().split(",");
    for (String number : numbers) {
      String text = number.trim();
      if (!text.equals("")) {
        if (MissingValueCodes.isMissingValue(text)) {
          int code = Stuff.toIntegerOrNull(text);
          // Example: code 5 gives a limit of 105, and the entry is refused when the item has fewer
          // than 105 choices.
          int limit = code + 100;
          if (numberItem.getChoices().size() < limit) {
            errorMessage = Messages.getString("filterquestion.er.numberrefuse", code, limit);
          }
        } else {
          // "3-7" gives from "3" and to "7". "3-7-9" is reported for too many dashes, yet "3" is
          // still checked. "-5" gives an empty from, which is reported as not a number.
          String[] fields = text.split("-");
          String from = fields[0].trim();
          String to = fields.length == 2 ? fields[1].trim() : null;
          if (fields.length > 2) {
            errorMessage = Messages.getString("filterquestion.er.toomanydashs", text);
          }
          Integer fromValue = null;
          try {
            fromValue = Integer.parseInt(from);
            if (fromValue < min || fromValue > max) {
              errorMessage = Messages.getString("filterquestion.er.numberrange", fromValue, min, max);
            }
            if (pattern != null && specialformat != null) {
              if (from.length() != specialformat.length()) {
                errorMessage = Messages.getString("filterquestion.er.numberformat", from, specialformat);
              }
            }
          } catch (NumberFormatException e) {
            errorMessage = Messages.getString("filterquestion.er.numberisnan", from);
          }
          // The end of a range is checked only when its start parsed, so a bad start yields a
          // single message.
          if (to != null && fromValue != null) {
            try {
              Integer toValue = Integer.parseInt(to);
              if (toValue < min || toValue > max) {
                errorMessage = Messages.getString("filterquestion.er.numberrange", toValue, min, max);
              }
              if (pattern != null && specialformat != null) {
                if (to.length() != specialformat.length()) {
                  errorMessage = Messages.getString("filterquestion.er.numberformat", to, specialformat);
                }
              }
              if (toValue < fromValue) {
                errorMessage = Messages.getString("filterquestion.er.firstbigger", fromValue, toValue);
              }
            } catch (NumberFormatException e) {
              errorMessage = Messages.getString("filterquestion.er.numberisnan", to);
            }
          }
        }
      }
    }
    // On error the field keeps the focus so the entry can be corrected, and the value stays
    // unchanged.
    if (errorMessage != null) {
      MessageBus.dispatch(new StatusMessage(MessageKind.ERROR, errorMessage));
      field.setForeground(errorColor);
      field.grabFocus();
      return false;
    } else if (!forced) {
      // The value is stored only when every visible field passes; otherwise false comes back, even
      // though this field itself passed.
      if (isValid()) {
        String newValue = buildValue();
        if (!newValue.equals(getValue())) {
          value = newValue;
          listener.valueChanged();
        }
      } else {
        return false;
      }
      MessageBus.info("");
    }
    return true;
  }

}
