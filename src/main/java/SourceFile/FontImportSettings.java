/*
 * Editor for one imported font entry: init creates the family and range text fields and the style
 * and weight combos, and addDescriptionRow lays them out with help buttons. applyValue splits the
 * entry title into these controls. getDescription joins them back into a title, and initComponents
 * resets them to defaults. setEnabledFlag(false) and setEnabledFlag(true) surround each set of
 * programmatic updates. Any change made while enabled in an editable panel rebuilds the font CSS.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.regex.Matcher;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

/**
 * Edit panel for an imported font file; its four fields are stored in the entry title and read
 * back with FontFaceBuilder.fontDescriptorPattern.
 */
public class FontImportSettings extends DocumentEditPanel {

  /**
   * super also receives this flag; this copy is the one valueChanged checks.
   */
  private final boolean readOnly;

  private GenericTextField familyField;
  private AutoSizeComboBox styleCombo;
  private AutoSizeComboBox weightCombo;
  private GenericTextField rangeField;

  public FontImportSettings(boolean readOnly) {
    super(false, readOnly);
    this.readOnly = readOnly;
  }

  private boolean isReadOnly() {
    return readOnly;
  }

  @Override
  public String getLabelText() {
    return "Hilfe zum Importieren von Schriften";
  }


  @Override
  public void init() {
    super.init();
    // The controls are created here and not in the constructor, so addDescriptionRow, applyValue,
    // getDescription and initComponents all need init to have run first.
    familyField = GuiFactory.createSizedField(30, 40, this);
    rangeField = GuiFactory.createSizedField(30, 251, this);
    styleCombo = GuiFactory.createActionBox(this, "WWWWWW");
    // Style offers only normal and italic; index 0, normal, is what initComponents selects.
    styleCombo.addItemArray(new String[]{"normal", "italic"}, false);
    weightCombo = GuiFactory.createActionBox(this, "WWW");
    // Weights run from 100 to 900 in steps of 100; index 0, i.e. 100, is what initComponents
    // selects.
    weightCombo.addItemArray(new String[]{"100", "200", "300", "400", "500", "600", "700", "800", "900"}, false);
  }

  @Override
  protected void addDescriptionRow(JPanel pnl) {
    pnl.add(GuiFactory.createLabel3("<i>font-family</i>:"));
    // The control and its help button share one cell that is split in two, placed after the label.
    pnl.add(familyField, new CC().split(2));
    pnl.add(GuiFactory.createButton("Hilfe zur font-family", HtmlTags.wrapHtml(
        "Die <i>font-family</i> ist der Name, mit dem diese Schriftart eingebunden werden kann.<br/><br/>"
        + "Es können mehrere Schrift-Dateien für eine <i>font-family</i> hochgeladen werden, um z.B. unterschiedliche Formate (wie TTF & WOFF) anzubieten, oder einzelne Schrift-Dateien einzubinden, die verschiedene Zeichenbereiche (siehe <i>unicode-range</i>) abdecken.<br/><br/>"
        + "Wenn Sie Schrift-Dateien in mehreren Schriftformaten anbieten, dann werden alle Schrift-Dateien mit exakt denselben Werten "
        + "für <i>font-family</i>, <i>font-style</i>, <i>font-weight</i> und <i>unicode-range</i> zu einem <i>@font-face</i> zusammengefasst."
    )));
    pnl.add(GuiFactory.createLabel3("<i>font-style</i>:"));
    pnl.add(styleCombo, new CC().split(2));
    pnl.add(GuiFactory.createButton("Hilfe zum font-style", HtmlTags.wrapHtml("Der <i>font-style</i> ist entweder \"normal\" oder \"italic\", "
        + "je nachdem ob die Schriftart normal oder kursiv ist."
    )));
    pnl.add(GuiFactory.createLabel3("<i>font-weight</i>:"));
    pnl.add(weightCombo, new CC().split(2));
    pnl.add(GuiFactory.createButton("Hilfe zum font-weight", HtmlTags.wrapHtml(
        "Das <i>font-weight</i> ist eine Ganzzahl, die beschreibt wie fein bzw. wie fett die Schriftart ist. "
        + "Der Wert 100 bedeutet sehr fein und 900 sehr fett. "
        + "Wenn Sie dazu keine Information zu Ihrer Schriftart haben, dann wählen Sie am besten 400."
    )));
    pnl.add(GuiFactory.createLabel3("<i>unicode-range</i>:"));
    pnl.add(rangeField, new CC().split(2));
    pnl.add(GuiFactory.createButton("Hilfe zum unicode-range", HtmlTags.wrapHtml(
        "Der <i>unicode-range</i> beschreibt die in dieser Schrift-Datei enthaltenen (also mit ihr darstellbaren) Zeichen. "
        + "Diese Angabe ist optional. "
        + "Wenn Sie dazu keine Information zu Ihrer Schriftart haben, dann lassen Sie das Feld am besten leer."
    )));
  }

  @Override
  public void applyValue(DocumentEntry entry) {
    super.applyValue(entry);
    // The four updates below are surrounded by setEnabledFlag(false) and setEnabledFlag(true);
    // valueChanged rebuilds the CSS only while isEnabled() is true.
    setEnabledFlag(false);
    // Matches the title in the canonical language; if the title does not match, all four values
    // stay null and every control receives null, so values from the previous entry are not kept.
    final Matcher m = FontFaceBuilder.fontDescriptorPattern.matcher(entry.getTitle(Language.CANONICAL_LANGUAGE));
    String family = null;
    String style = null;
    String weight = null;
    String range = null;
    if (m.matches()) {
      family = m.group(1);
      style = m.group(2);
      weight = m.group(3);
      // The prefix is added for display; getDescription calls stripUnicodePrefix on the way back.
      range = FontFaceBuilder.addUnicodePrefix(m.group(4));
    }
    familyField.setText(family);
    styleCombo.setSelectedItem(style);
    weightCombo.setSelectedItem(weight);
    rangeField.setText(range);
    setEnabledFlag(true);
  }

  @Override
  protected boolean isImageMode() {
    return true;
  }


  @Override
  public String getDescription() {
    // Writes the comma-separated form that applyValue parses, with the range in square brackets,
    // e.g. family Sans, style italic and weight 700 give Sans,italic,700,[r], where r is the range
    // with its prefix stripped.
    return familyField.getText() + "," + styleCombo.getSelectedItem() + "," + weightCombo.getSelectedItem() + ",["
        + FontFaceBuilder.stripUnicodePrefix(rangeField.getText()) + "]";
  }

  @Override
  public void initComponents() {
    super.initComponents();
    // Resets to an empty family and range, style normal and weight 100, which are the first combo
    // items.
    setEnabledFlag(false);
    familyField.setText("");
    styleCombo.setSelectedIndex(0);
    weightCombo.setSelectedIndex(0);
    rangeField.setText("");
    setEnabledFlag(true);
  }

  @Override
  public String getErrorMessage() {
    // An error from the base class takes precedence; only without one is the result of the
    // family-not-empty check returned.
    final String msg = super.getErrorMessage();
    if (msg != null) {
      return msg;
    }
    return Stuff.checkNotEmpty(familyField.getText(), "font-family");
  }


  @Override
  public void valueChanged() {
    super.valueChanged();
    // Read-only panels never trigger the rebuild, and neither do changes made while the panel is
    // disabled during applyValue and initComponents.
    if (isEnabled() && !isReadOnly()) {
      FontFaceBuilder.rebuildFontCss();
    }
  }

  @Override
  public String getHelpText() {
    // An HTML fragment with line breaks; the allowed formats come from
    // MimeTypes.getFontExtensions().
    return "Hier können Sie eigene Schrift-Dateien in die QuestorPro-Datenbank importieren "
        + "und systemweit aktivieren."
        + "<br/><br/>"
        + "Erlaubte Schriftformate sind: "
        + HtmlTags.wrapBold(MimeTypes.getFontExtensions())
        + "<br/><br/>"
        + "Im Feld " + HtmlTags.wrapBold("Name") + " muss ein eindeutiger Name für die Referenzierung der Schrift-Datei vergeben werden. "
        + "Standardmäßig wird bei Auswahl einer Schrift-Datei deren Dateiname (ohne Endung) eingetragen. "
        + "Sollte eine Schrift-Datei gleichen Namens bereits existieren, "
        + "so werden Sie beim Import gefragt, ob Sie die bestehende Schrift-Datei ersetzen möchten."
        + "<br/><br/>"
        + "Es können mehrere Schrift-Dateien für eine <i>font-family</i> hochgeladen werden, um z.B. unterschiedliche Formate (wie TTF & WOFF) anzubieten,"
        + " oder Einzeldateien einzubinden, die verschiedene Zeichenbereiche abdecken. Wenn Sie Schrift-Dateien"
        + " in mehreren Schriftformaten anbieten, dann werden alle Schrift-Dateien mit exakt denselben Werten"
        + " für <i>font-family</i>, <i>font-style</i>, <i>font-weight</i> und <i>unicode-range</i> zu einem <i>@font-face</i> zusammengefasst."
        + "<br/><br/>"
        + "Der CSS-Code zur Einbindung auf Ihren Webseiten wird automatisch generiert "
        + "anhand der hier hinterlegten Informationen zu den Schriften.";
  }
}
