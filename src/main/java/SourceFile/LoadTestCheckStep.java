package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

public class LoadTestCheckStep extends DataDialog {
    /**
     * Created in createContent; getErrorMessage and getAction read its path, so they rely on
     * createContent having run first.
     */
    private ScanInputFileSetting fileSetting;

    public LoadTestCheckStep() {
        super("Lasttest prüfen");
    }

    @Override
    public JComponent createContent() {
        fileSetting = new ScanInputFileSetting(FileDialogMode.OPEN_DIR, "lastSpec");
        GridPanel panel = new GridPanel(1, 2);
        panel.add(GuiFactory.createLabel2("Konfigurationsverzeichnis"));
        panel.add(fileSetting.getField());
        panel.skipCell();
        panel.add(fileSetting.getButton());
        return panel;
    }

    @Override
    public String getErrorMessage() {
        // Returns null when everything passes, otherwise a message; checks go from the path, to
        // readability, to the file's presence, to its content.
        String dirName = fileSetting.getPath();
        if (dirName == null) {
            return "Bitte wählen Sie ein gültiges Verzeichnis";
        }

        if (!Stuff.canReadDirectory(dirName)) {
            return "Kann im angegebenen Verzeichnis nicht lesen";
        }

        File file = new File(dirName, "checker.properties");
        if (!file.exists() || !file.canRead()) {
            return "Kann in diesem Verzeichnis keine checker.properties"
                    + "finden";
        }

        Properties props = new Properties();
        try (FileInputStream fis = new FileInputStream(file)) {
            props.load(fis);
            String evalIdStr = props.getProperty("evalid");
            if (evalIdStr == null) {
                return "Ungültige checker.properties: kein Projekt definiert";
            }
            // A non-numeric evalid falls into the NumberFormatException branch and gives the same
            // message as a missing one.
            int evalId = Integer.parseInt(evalIdStr);
            String message = "Ungültige checker.properties: ist für ein anderes Projekt";
            // value is taken as the selected project list; for example evalid=42 passes only if
            // the first selected project has id 42.
            return evalId == ((List<Evaluation>) value).get(0).getId() ? null : message;
        } catch (IOException e) {
            return "Konnte checker.properties nicht einlesen";
        } catch (NumberFormatException e) {
            return "Ungültige checker.properties: kein Projekt definiert";
        }
    }

    @Override
    public ActionTask getAction() {
        LoadTestValidator validator = new LoadTestValidator();
        validator.setResultDir(fileSetting.getPath());
        // The listener captures this validator instance, so the dialog shows the output of this
        // very run.
        validator.setFinishedListener(() -> GuiFactory.showTitledDialog("Ergebnis des Prüflaufs", validator.getOutput()));
        return validator;
    }

    @Override
    public String getName() {
        return "Lasttest prüfen";
    }

    @Override
    public String getSubtitle() {
        return "tb_show";
    }

    @Override
    public void doAction() {
    }

    @Override
    public String getActionText() {
        return getName();
    }

    /**
     * Null means the selection is acceptable: null or empty lists and lists of two or more are
     * rejected, and a single project must have loadTestFeatures enabled.
     */
    public String checkSelectedProjects(List<Evaluation> evals) {
        if (evals == null || evals.isEmpty()) {
            return "Kein Projekt gewählt.";
        } else if (evals.size() > 1) {
            return "Kann nur auf genau ein Projekt angewendet werden.";
        } else {
            Evaluation eval = evals.get(0);
            boolean isLoadTest = PortalSettings.loadTestFeatures.isEnabled(eval);
            return isLoadTest ? null : "Das gewählte Projekt ist kein Lasttest-Projekt.";
        }
    }

    @Override
    public String check(Object objects) {
        // objects must be a List of Evaluation; anything else fails at the cast.
        return checkSelectedProjects((List<Evaluation>) objects);
    }
}
