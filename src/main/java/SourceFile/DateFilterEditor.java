/*
 * Edits a date filter text such as "am:…", "vor:…", "nach:…" or "von:… bis:…", using four
 * exclusive radio options and five text fields, each with a day picker and a month picker.
 * setValue parses a filter into option and field text and sets the picker bounds. Only the field
 * or fields of the selected option stay enabled. Picker submits and focus loss trigger a silent
 * validation. getValue builds the text again from the selected option and the zero-padded field
 * text. Validation colours failing fields red and posts a status message. It notifies the listener
 * only when a fully valid value differs from the last known one.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class DateFilterEditor extends ScrollablePanel {
  private static final Logger LOGGER = Logger.getLogger(DateFilterEditor.class.getName());
  private final ButtonGroup buttonGroup;
  /**
   * Package-private so that DateFilterChangeHandler can check which option is selected.
   */
  final RadioOption amOption;
  final RadioOption beforeOption;
  final RadioOption afterOption;
  final RadioOption betweenOption;
  private final JLabel toLabel;
  private static final Color ERROR_COLOR = Color.red;
  private JLabel helpLabel;
  /**
   * Indexed by position: 4 belongs to am, 2 to vor, 3 to nach, 0 to the von start and 1 to the bis
   * end.
   */
  private GenericTextField[] textFields;
  /**
   * Per field index, fromPickers holds the day picker and toPickers the month picker, so setValue
   * can apply the date bounds to all ten.
   */
  private DatePickerDialog[] fromPickers;
  private DatePickerDialog[] toPickers;
  private JScrollPane scrollPane;
  private ValueChangeListener listener;
  private Date minDate;
  private Date maxDate;
  /**
   * Last value set or reported to the listener; validation notifies only when getValue differs
   * from it.
   */
  @NonNls
  private String currentValue;
  /**
   * Chooses between day and month picker on a click; read directly by DateFieldMouseAdapter.
   */
  boolean dayMode;

  public DateFilterEditor(ValueChangeListener changeListener) {
    // Five columns per row: radio, field, and on the von row also the bis label and the second
    // field.
    super(new LC().wrapAfter(5).insets("5"));
    this.listener = changeListener;
    helpLabel = GuiFactory.createLabel3(Messages.getString("filterquestion.date.help"));
    JButton helpButton = GuiFactory.createButton(Messages.getString("filterquestion.date.help.title"),
        GuiFactory.buildHelpText(Messages.getString("filterquestion.date.help.info"), null, null));
    // The help label spans four cells and the help button takes the fifth, which fills the first
    // row.
    add(helpLabel, new CC().span(4));
    add(helpButton);
    textFields = new GenericTextField[5];
    fromPickers = new DatePickerDialog[5];
    toPickers = new DatePickerDialog[5];
    DateFilterChangeHandler changeHandler = new DateFilterChangeHandler(this);
    buttonGroup = new ButtonGroup();
    amOption = new RadioOption("am:", changeHandler, false);
    beforeOption = new RadioOption("vor:", changeHandler, false);
    afterOption = new RadioOption("nach:", changeHandler, false);
    betweenOption = new RadioOption("von:", changeHandler, false);
    buttonGroup.add(amOption);
    buttonGroup.add(beforeOption);
    buttonGroup.add(afterOption);
    buttonGroup.add(betweenOption);
    add(amOption);
    add(textFields[4] = GuiFactory.createSizedField(10), new CC().wrap());
    add(beforeOption);
    add(textFields[2] = GuiFactory.createSizedField(10), new CC().wrap());
    add(afterOption);
    add(textFields[3] = GuiFactory.createSizedField(10), new CC().wrap());
    add(betweenOption);
    // The von row has no wrap of its own; wrapAfter(5) ends it after the second field.
    add(textFields[0] = GuiFactory.createSizedField(10));
    toLabel = GuiFactory.createLabel2("bis: ");
    add(toLabel);
    add(textFields[1] = GuiFactory.createSizedField(10));
    initPickers();

    // getComponent returns this scroll pane, so callers place the pane rather than the panel
    // itself.
    scrollPane = GuiFactory.createScrollPane((Component) this);
  }

  private void initPickers() {
    for (int i = 0; i < 5; i++) {
      final GenericTextField textField = textFields[i];
      final DatePickerDialog dayPicker = new DayPickerDialog();
      // The month picker gets true only for fields 1 (bis) and 3 (nach).
      final DatePickerDialog monthPicker = new MonthPickerDialog(i == 1 || i == 3);
      textFields[i].addMouseListener(new DateFieldMouseAdapter(this, textField, dayPicker, monthPicker));
      // Enabling with clearing comes first, because it empties every other field; the picked date
      // is then written into this field and checked without requiring empty fields to be filled.
      dayPicker.addSubmitListener(() -> {
        updateEnabledFields(true);
        textField.setText(Stuff.formatDateText(dayPicker.getCalendar().getTime()));
        validateSilently();
      });
      monthPicker.addSubmitListener(() -> {
        updateEnabledFields(true);
        textField.setText(Stuff.formatDateText(monthPicker.getCalendar().getTime()));
        validateSilently();
      });
      textField.addFocusListener(new DateFieldFocusAdapter(this));
      fromPickers[i] = dayPicker;
      toPickers[i] = monthPicker;
    }
  }

  /**
   * Aktiviert ein Textfeld und deaktiviert alle anderen. Wenn -1 übergeben wird, werden alle Felder deaktiviert.
   * @param index index
   * @param clear clear
   */
  void enableField(int index, boolean clear) {
    // zuerst alle Felder deaktivieren
    if (index > -1) {
      // The -1 pass disables every field without clearing it, so the loop below only has to enable
      // the target.
      enableField(-1, false);
    }
    for (int pos = 0; pos < 5; pos++) {
      if (pos == index) {
        textFields[pos].setEnabled(true);
        if (index == 0) {
          // bei von-bis beide Felder aktivieren
          textFields[1].setEnabled(true);
          // The early return skips the remaining positions; they are still disabled from the -1
          // pass.
          return;
        }
      } else {
        textFields[pos].setEnabled(false);
        if (clear) {
          // Only fields that end up disabled are emptied when clear is true.
          textFields[pos].setText(null);
        }
      }
    }
  }

  /**
   * With no option selected nothing changes, so the field states stay as they are.
   */
  private void updateEnabledFields(boolean clear) {
    if (amOption.isSelected()) {
      enableField(4, clear);
    } else if (beforeOption.isSelected()) {
      enableField(2, clear);
    } else if (afterOption.isSelected()) {
      enableField(3, clear);
    } else if (betweenOption.isSelected()) {
      enableField(0, clear);
    }
  }

  /**
   * Setzt einen Wert für dieses Panel.
   * @param value value
   */
  public void setValue(String value) {
    // Without a question there are no date bounds, and the day picker is used.
    setValue(value, true, null, null);
  }

  // Setzt den Wert anhand des Formats und der Grenzen der Datumsfrage
  public void setValue(@NotNull DateQuestion2 question, String value) {
    String format = question.getText();
    Date minDate = question.getFromDate();
    Date maxDate = question.getToDate();

    // Day mode is chosen when the question text contains "TT"; otherwise clicks open the month
    // pickers.
    boolean hasDayFormat = format.contains("TT");

    setValue(value, hasDayFormat, minDate, maxDate);
  }

  /**
   * Setzt den Wert und die erlaubten Datumsgrenzen.
   * @param value           value
   * @param dayMode         dayMode
   * @param minDate         minDate
   * @param maxDate         maxDate
   */
  public void setValue(String value, boolean dayMode, final Date minDate, final Date maxDate) {
    // Storing the value here means a later validation of the same text does not notify the
    // listener.
    this.currentValue = value;
    this.dayMode = dayMode;
    this.minDate = minDate;
    this.maxDate = maxDate;

    Calendar minCal = null;
    if (minDate != null) {
      minCal = Calendar.getInstance();
      minCal.setTime(minDate);
    }

    // The same bounds go to both picker kinds of all five fields; a null date passes a null
    // calendar.
    for (DatePickerDialog datePicker : fromPickers) {
      datePicker.setMinDate(minCal);
    }
    for (DatePickerDialog datePicker : toPickers) {
      datePicker.setMinDate(minCal);
    }

    Calendar maxCal = null;
    if (maxDate != null) {
      maxCal = Calendar.getInstance();
      maxCal.setTime(maxDate);
    }
    for (DatePickerDialog datePicker : fromPickers) {
      datePicker.setMaxDate(maxCal);
    }
    for (DatePickerDialog datePicker : toPickers) {
      datePicker.setMaxDate(maxCal);
    }

    // A value that starts with none of the four prefixes leaves the current selection as it is; a
    // null value also skips the field update below.
    if (value != null) {
      if (value.startsWith("am:")) {
        amOption.setSelected(true);
        amOption.setEnabled(true);
        textFields[4].setText(value.substring(3));
      } else if (value.startsWith("vor:")) {
        beforeOption.setSelected(true);
        beforeOption.setEnabled(true);
        textFields[2].setText(value.substring(4));
      } else if (value.startsWith("nach:")) {
        afterOption.setSelected(true);
        afterOption.setEnabled(true);
        textFields[3].setText(value.substring(5));
      } else if (value.startsWith("von:")) {
        betweenOption.setSelected(true);
        betweenOption.setEnabled(true);
        toLabel.setEnabled(true);
        // The text must be at least 29 characters: for "von:01.02.2020 bis:03.04.2020", 4..14
        // gives the first 10-character date and 19..29 the second, since " bis:" fills 14..19.
        textFields[0].setText(value.substring(4, 14));
        textFields[1].setText(value.substring(19, 29));
      }
      // Without clearing, so the text just written stays in the enabled field.
      updateEnabledFields(false);
    }
    helpLabel.setMaximumSize(new Dimension(250, 100));
  }

  /**
   * Example: am selected with field text "1.2.2020" gives "am:01.02.2020"; with no option selected
   * the result is "".
   */
  public String getValue() {
    String value = "";
    if (amOption.isSelected()) {
      value = "am:" + getFieldValue(4);
    } else if (beforeOption.isSelected()) {
      value = "vor:" + getFieldValue(2);
    } else if (afterOption.isSelected()) {
      value = "nach:" + getFieldValue(3);
    } else if (betweenOption.isSelected()) {
      value = "von:" + getFieldValue(0) + " bis:" + getFieldValue(1);
    }
    return value;
  }

  /**
   * The date filter as {@link #getValue()} builds it, or null while no option is selected.
   */
  public String getDate() {
    String value = getValue();
    return value.isEmpty() ? null : value;
  }

  private String getFieldValue(int index) {
    // The text is trimmed before the single-digit day and month parts are padded.
    return normalizeDate(textFields[index].getText().trim());
  }

  private String normalizeDate(String dateStr) {
    // A digit followed by a dot and not preceded by a digit gets a leading zero, so "1.2.2020"
    // becomes "01.02.2020" while "11.12.2020" stays unchanged.
    return dateStr.replaceAll("(?<!\\d)(\\d)\\.", "0$1.");
  }

  public void reset() {
    // Clears the option and both disables and empties all fields; currentValue is not touched.
    buttonGroup.clearSelection();
    enableField(-1, true);
  }

  /**
   * Same as {@link #reset()}.
   */
  public void clear() {
    reset();
  }

  /**
   * Same as {@link #setValue(DateQuestion2, String)}.
   */
  public void setQuestion(@NotNull DateQuestion2 question, String value) {
    setValue(question, value);
  }

  /**
   * Same as {@link #validateValue()}.
   */
  public String getErrorMessage() {
    return validateValue();
  }

  public JComponent getComponent() {
    return scrollPane;
  }

  /**
   * Aktiviert/deaktiviert alle Elemente der Komponente.
   * @param enabled enabled
   */
  @Override
  public void setEnabled(boolean enabled) {
    // On enabling, the fields follow the selected option again, and their text is kept.
    amOption.setEnabled(enabled);
    beforeOption.setEnabled(enabled);
    afterOption.setEnabled(enabled);
    betweenOption.setEnabled(enabled);
    toLabel.setEnabled(enabled);
    if (!enabled) {
      enableField(-1, false);
    } else {
      updateEnabledFields(false);
    }
  }

  /**
   * Filled by findError with the indices of the failing fields and read by validateValue to colour
   * them, so findError must run before the colouring.
   */
  private List<Integer> errorIndices = new ArrayList<>();

  /**
   * Prüft für jedes einzelne Feld, ob der Inhalt ok ist.
   * @param isComplete Wenn diese Option auf <code>false</code> gesetzt wird, entstehen keine Fehler für leere Felder.
   * @return messagetext
   */
  private String findError(boolean isComplete) {
    // Returns the first error found. Only enabled fields are checked, in index order, so for
    // von-bis the pair checks come before the single checks of fields 0 and 1.
    errorIndices.clear(); // Felder für die ein Fehler besteht
    String[] dates = new String[5];
    for (int i = 0; i < 5; i++) {
      // Resetting all colours first means a field fixed since the last check loses its red text.
      textFields[i].setForeground(null);
      String txt = textFields[i].getText().trim();
      dates[i] = txt;
    }
    for (int i = 0; i < 5; i++) {
      if (textFields[i].isEnabled()) {
        // Field 1 is enabled only together with field 0, so the pair is checked once, at index 0.
        if (i == 0) {
          if (isComplete) {
            if (dates[0].isEmpty() || dates[1].isEmpty()) {
              errorIndices.add(0);
              errorIndices.add(1);
              return Messages.getString("filterquestion.er.datevonbis");
            }
          }
          Date date1 = Stuff.parseDateText(dates[0]);
          Date date2 = Stuff.parseDateText(dates[1]);
          // When either date does not parse, the order check is skipped, and the single check
          // below reports that date.
          if (date1 != null && date2 != null && date2.compareTo(date1) < 0) {
            errorIndices.add(0);
            errorIndices.add(1);
            return Messages.getString("filterquestion.er.firstbigger", dates[1], dates[0]);
          }
        }
        // In silent mode an empty field is skipped, while a non-empty one still has to parse and
        // lie inside the bounds.
        if (isComplete || !dates[i].isEmpty()) {
          Date date = Stuff.parseDateText(dates[i]);
          if (date == null) {
            errorIndices.add(i);
            return Messages.getString("filterquestion.er.dateinvalid", dates[i]);
          }
          String trimmedDate = normalizeDate(dates[i]);
          // A text that Stuff.parseDateText accepts is still rejected unless Stuff.formatDateText of the result equals the
          // zero-padded input.
          if (!Stuff.formatDateText(date).equals(trimmedDate)) {
            errorIndices.add(i);
            return Messages.getString("filterquestion.er.dateinvalid", dates[i]);
          }
          // A date before minDate or after maxDate is outside; a date equal to a bound passes.
          if (minDate != null) {
            if (minDate.compareTo(date) > 0) {
              errorIndices.add(i);
              return Messages.getString("filterquestion.er.dateoutside", dates[i]);
            }
          }
          if (maxDate != null) {
            if (maxDate.compareTo(date) < 0) {
              errorIndices.add(i);
              return Messages.getString("filterquestion.er.dateoutside", dates[i]);
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Prüft, ob ein gültiger Wert eingetragen wurde. Wenn nicht, wird eine Message zurückgegeben, sonst <code>null</code>.
   *
   * @return messagetext
   */
  public String validateValue() {
    return validateValue(true);
  }

  void validateSilently() {
    validateValue(false);
  }

  /**
   * On success no field is coloured, since findError has just reset the colours.
   */
  private String validateValue(boolean isComplete) {
    String errorMessage = findError(isComplete);
    if (errorMessage != null) {
      MessageBus.dispatch(new StatusMessage(MessageKind.ERROR, errorMessage));
      for (Integer i : errorIndices) {
        textFields[i].setForeground(ERROR_COLOR);
      }
      return errorMessage;
    } else {
      // Wenn silent ausgeführt wird, aber ein Complete-Error vorliegt, den Listener nicht benachrichtigen
      if (isComplete || findError(true) == null) {
        // The listener hears only about real changes; a repeated validation of the same text stays
        // quiet.
        if (!getValue().equals(currentValue)) {
          currentValue = getValue();
          if (listener != null) {
            listener.valueChanged();
          }
        }
      }
    }
    // Reached only on success and clears the status line.
    MessageBus.info("");
    return null;
  }
}
