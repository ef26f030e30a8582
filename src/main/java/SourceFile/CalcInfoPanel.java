package SourceFile;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Ein Panel, in dem immer der aktuelle Kalkulationswert angezeigt wird
 */

public class CalcInfoPanel {


    private JLabel noResultLabel;
    private JLabel infoLabel;

    /**
     * Aktualisiert das Panel
     *
     * @param calcinfo Übergeben, ob die Kalkulation durchgeführt wurde
     */
    public void showCalcInfo(boolean calcinfo) {
        // Exactly one of the two labels is visible at any time.
        noResultLabel.setVisible(!calcinfo);
        infoLabel.setVisible(calcinfo);
        if (calcinfo) {
            // The three values are formatted with two decimal places in the default locale.
            infoLabel.setText(String.format(
                    "<html><p>Die Berechnung der Dynamischen Notenpunktzahl ist aktiv.</p><br><br><p>Die Mindestpunktzahl (Bestehensgrenze) ist: %.2f</p><p>Die Gesamtpunktzahl (Maximal erreichbare Punkte) ist: %.2f</p><p>Die durchschnittliche Punktzahl ist: %.2f<p>",
                    GradingScale.getLimit(),
                    GradingScale.getBaseValue(),
                    GradingScale.getDeviationScale())
            );

        }
    }

    /**
     * Erzeugt ein Panel, auf dem die Schwellenwerte angezeigt werden
     */
    public MigPanel createPanel() {

        // createPanel must run before showCalcInfo, because it creates the labels.
        MigPanel content = new MigPanel(new LC().insetsAll("0").fill().hideMode(3));

        noResultLabel = new JLabel(Messages.getString("klaus.dynamicgradelevels.calcinfo.noresult"));
        content.add(noResultLabel, new CC().alignY("center").alignX("center"));

        infoLabel = new JLabel("");
        content.add(infoLabel, new CC().alignY("center").alignX("center"));

        return content;
    }
}
