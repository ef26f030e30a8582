/*
 * Dialog that collects a naming pattern and a leading-zero count, then queues an
 * AssignCodePlanTask with the chosen catalogs, the pattern and the digit count. The catalogs must
 * be handed in through setCatalogs before the dialog is shown, because onShow builds its overwrite
 * warning from them. On confirm, validateInput first checks the pattern by substituting sample
 * values and testing the result as an SPSS name. Only a valid pattern leads to the task being
 * queued, and the task then runs later through ActionRunner rather than inside the dialog.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

public class AutoCodeplanDialog extends ZensusDialog {

    /**
     * Set by setCatalogs; read both by the overwrite warning and by the queued task.
     */
    private List<Survey> catalogs;
    private GenericTextField patternField;
    private SpinnerField leadingZerosField;
    private JLabel previewLabel;


    @Override
    public String createTitle() {
        return "Codeplanwerte für die Fragen der ausgewählten Kataloge automatisch vergeben";
    }


    @Override
    public boolean validateInput() {
        // A non-null result is the error text; returning false keeps the dialog open so the user
        // can correct the pattern.
        String error = validatePattern();
        if (error != null) {
            JOptionPane.showMessageDialog(this, error, "Muster ist nicht gültig", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        // Pattern text and digit count are read at confirm time and passed as a String and an int,
        // so later edits to the fields do not reach the queued task.
        ActionRunner.enqueueAction(new AssignCodePlanTask(this.catalogs, this.patternField.getText(), this.leadingZerosField.getInt()));
        return true;
    }


    @Override
    public JComponent createContent() {
        JPanel panel = new MigPanel(new LC().wrapAfter(1));
        add(panel);
        panel.add(new JLabel("<html>Codeplanwerte aller Fragen der ausgewählten Kataloge nach einem Muster vergeben.</html>"));
        //
        panel.add(new JLabel("Muster:"), new CC().split(3));
        // The label before this field and the help button after it share one row via split(3); the
        // panel otherwise wraps after every component.
        this.patternField = new GenericTextField(50, null);
        // The default pattern uses only the nummer variable, so validatePattern checks it as f_1.
        this.patternField.setText("f_$$nummer$$");
        panel.add(this.patternField);
        panel.add(SwingHelpers.createDefaultHelpButton(Messages.getString("generic.help"), getPatternHelp()));
        //
        panel.add(new JLabel("Führende Nullen:"), new CC().split(3));
        this.leadingZerosField = new SpinnerField(2, 10, 1, null);
        panel.add(this.leadingZerosField.getSpinner());
        panel.add(SwingHelpers.createDefaultHelpButton(Messages.getString("generic.help"), getLeadingZerosHelp()));
        //
        this.previewLabel = new JLabel();
        // Left empty here; onShow fills it with the overwrite warning each time the dialog opens.
        panel.add(this.previewLabel, new CC());
        return panel;
    }


    @Override
    public void onShow() {
        this.previewLabel.setText(getExistingValuesWarning());
        // Repacks so the dialog grows or shrinks to fit the warning text just set.
        pack();
    }


    @Override
    public void cancel() {
        super.cancel();
    }


    public void setCatalogs(List<Survey> catalogs) {
        this.catalogs = catalogs;
    }


    private String getPatternHelp() {
      return "<html>" + "<h2>Muster für automatisch vergebene Codeplanwerte</h2>"
             + "<p>Ein gültiger SPSS-Codeplan muss mit einem Buchstaben, dem Zeichen \"@\" oder dem Zeichen \"§\" beginnen, darf danach nur Buchstaben, Ziffern sowie die Zeichen"
             + " \"_\", \".\", \"@\", \"#\", \"$\" und \"§\" enthalten und darf nicht mit"
             + " einem Punkt oder Unterstrich enden."
             + "</p>"
             + "<br>"
             + "<p>Das Programm ersetzt die folgenden Spezialvariablen durch "
             + "die jeweiligen Werte:</p>"
             + "<ul>"
             + "<li><p>" + "$$nummer$$" + " - fortlaufende Nummer der Frage"
             +"<br>Hiermit kann man alle Fragen über alle gewählten Kataloge hinweg fortlaufend nummerieren."
             + "</p></li>"
             + "<li><p>" + "$$typ$$" + " - Kennzeichner für den Fragetyp"
             + "<br>Je nach Typ der Frage wird hier eine Kennung eingefügt."
             + "<br>Beispiel bei einer Multiple-choice Frage: " + "mc" + "."
             + "</p></li>"
             + "<li><p>" + "$$text$$" + " - der Fragetext"
             + "<br>Im Fragetext werden alle Leerzeichen sowie Sonderzeichen durch \"_\" ersetzt."
             + "<br>Die Fragetextlänge kann begrenzt werden:"
             + "<br>" + "$$text.10$$"
             + " sind die ersten " + "10" + " Zeichen des Fragetextes"
             + "</p></li>"
             + "</ul>"
             + "</html>";
    }

    
    private String getLeadingZerosHelp() {
      return "<html>" + "<h2>Führende Nullen bei " + "$$nummer$$" + "</h2>"
                    + "<p>Hier können sie angeben wieviel führende Nullen der Nummer vorangestellt werden sollen."
                    + "</p>" + "Dies ist nur sinnvoll, wenn die Spezialvariable " + "$$nummer$$" + " im Muster vorkommt.<br>"
                    + "Die Zahl der fortlaufenden Nummer enthält dann immer mindestens so viele Ziffern."
                    + "</p>"
                    + "</html>";
    }


    private String getExistingValuesWarning() {
        // Keeps only catalogs that have at least one question with a non-null plan value.
        List<Survey> withCodePlan = StreamEx.of(this.catalogs).filter(c -> StreamEx.of(c.getQuestions()).anyMatch(q -> q.getPlanValue() != null)).toList();
        // When no catalog has existing values, an empty string leaves the preview label blank.
        if (withCodePlan.isEmpty()) {
            return "";
        }
        return "<html>Achtung, bereits vergebene Codeplanwerte der gewählten Kataloge:<br><ul>"
               + StreamEx.of(withCodePlan).map(c -> "<li>" + c.getTitle() + "</li>").joining("")
               + "</ul>werden überschrieben.</html>";
    }


    private String validatePattern() {
        String candidate = this.patternField.getText();
        // Fills in sample values for the three pattern variables so the remaining text can be
        // checked like a finished name; for the default f_$$nummer$$ the candidate becomes f_1.
        candidate = Stuff.replaceVariable(candidate, "nummer", "1");
        candidate = Stuff.replaceVariable(candidate, "typ", "a");
        candidate = Stuff.replaceVariable(candidate, "text", "a");
        // Invalid characters are replaced first, so a pattern is not rejected merely for
        // characters the replacement handles.
        candidate = NameNormalizer.replaceInvalidChars(candidate);
        // Returns null when the candidate passes as an SPSS name, which validateInput treats as
        // valid.
        return NameNormalizer.validateSpssName(candidate, false);
    }
}
