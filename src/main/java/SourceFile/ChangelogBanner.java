/*
 * Banner that announces an unseen changelog with an HTML link, shown beside a red exclamation
 * mark; clicking the link queues a ChangelogLoadTask. Callers use refresh to show or hide the
 * banner from the stored version settings.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

class ChangelogBanner
extends JPanel {
    ChangelogBanner() {
        super(new MigLayout());
        HtmlPane pane = new HtmlPane("<span>Neues Änderungsverzeichnis verfügbar! (<a href=\"#ignored\">jetzt ansehen</a>)</span>");
        pane.addHyperlinkListener(ChangelogBanner::onHyperlink);
        this.add(pane, new CC().dockEast().gapY("7", "0"));
        HtmlPane htmlPane = new HtmlPane("<span style=\"color:red; font-weight: bold; font-size:16px;\">!</span>");
        this.add(htmlPane, new CC().dockWest());
        this.setBackground(Application.getConfig().getBackgroundColor());
    }

    private static void onHyperlink(HyperlinkEvent event) {
        // Only clicks count; hover enter and exit events also reach this listener and are ignored.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            ActionRunner.enqueueAction(new ChangelogLoadTask());
        }
    }

    /**
     * True when no seen version is stored yet, or when the seen version parses lower than the
     * current one; false whenever there is no previous version at all.
     */
    private boolean hasNewChangelog() {
        if (!ChangelogLoadTask.hasPreviousVersion()) {
            return false;
        }
        if (Config.getValue("version.changelogseen") == null) {
            return true;
        }
        return Stuff.parseVersion(Config.getValue("version.changelogseen")) < Stuff.parseVersion(Config.getValue("version.cur"));
    }

    public void refresh() {
        this.setVisible(this.hasNewChangelog());
    }
}
