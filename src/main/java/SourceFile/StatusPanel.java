/*
 * Compact horizontal status bar made of the standard tiles. It also owns the static cache that
 * ServerStatus fills and OnlinePortalStatus reads.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.configweb.OnlineExamMetadata;

import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class StatusPanel extends ActivatableView {

    /**
     * Millisecond time of the last server request; a value of 0 makes the next ServerStatus update
     * fetch.
     */
    static long lastCheck;
    static List<OnlineExamMetadata> onlineExams;

    private List<ActivatableView> statusItems = createItems(LayoutMode.COMPACT);
    private JComponent container = new JPanel();

    public StatusPanel() {
        container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
        container.setOpaque(false);
        statusItems.forEach(status -> container.add(status.createComponent()));
    }

    /**
     * Always the exam and participants tiles, then either the online and server tiles or the
     * questionnaire tile, three or four in total; each call makes new instances.
     */
    public static List<ActivatableView> createItems(LayoutMode mode) {
        List<ActivatableView> lst = new LinkedList<>();
        lst.add(new ExamStatistics(mode));
        lst.add(new ParticipantsStatus(mode));
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            lst.add(new OnlinePortalStatus(mode));
            lst.add(new ServerStatus(mode));
        } else {
            lst.add(new QuestionnaireStatus(mode));
        }
        return lst;
    }

    @Override
    public JComponent createComponent() {
        return container;
    }

    @Override
    public void onUpdate() {
        statusItems.forEach(ActivatableView::updateIfActive);
    }

    /**
     * Clearing lastCheck makes the next refresh fetch server data again.
     */
    public static void resetCache() {
        lastCheck = 0L;
        Application.refreshAll();
    }
}
