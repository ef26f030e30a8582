/*
 * A dialog that hosts the settings view for ProctorioSettings and reports a one-word summary of
 * the active settings to a status consumer when it is confirmed. The content panel is created on
 * the first call to createContent and reused afterwards. onShow initializes and refreshes that
 * panel, so it relies on createContent having run first.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Dimension;
import java.util.function.Consumer;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;

public class MonitoringDialog extends ZensusDialog {

    private final Consumer<String> statusConsumer;
    private ParamSettingsView monitorPanel;



    public MonitoringDialog(Consumer<String> statusConsumer) {
        super("Überwachungseinstellungen");
        this.statusConsumer = statusConsumer;
    }

    @Override
    public String createTitle() {
        return getTitle();
    }

    @Override
    public boolean validateInput() {
        // The summary always returns true. An empty settings string reports "keine"; otherwise the
        // commas are counted plus one, so "a,b,c" reports "3 aktiv".
        String settings = ProctorioSettings.getSettingsString(Application.getDatabase());
        if (settings.isEmpty()) {
            statusConsumer.accept("keine");
        } else {
            int num = StringUtils.countMatches(settings, ",") + 1;
            statusConsumer.accept(num + " aktiv");
        }
        return true;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }



    @Override
    public JComponent createContent() {
        // The panel is created only once and given a fixed preferred and minimum size of 750 by
        // 300.
        if (monitorPanel == null) {
			monitorPanel = new ParamSettingsView(ProctorioSettings.getInstance());
            Dimension preferredSize = new Dimension(750, 300);
            monitorPanel.setPreferredSize(preferredSize);
            monitorPanel.setMinimumSize(new Dimension(750, 300));
        }
        return monitorPanel;
    }

    @Override
    public void onShow() {
        // monitorPanel is still null until createContent has run.
        monitorPanel.initEditor();
        monitorPanel.refresh();
    }
}
