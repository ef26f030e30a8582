/*
 * Participant table model for the access overview panel; it keeps a reference to that panel and
 * stores its column configuration under its own name.
 */
package SourceFile;

import java.util.List;

class OnlinePublishTableModel extends ParticipantsTableModel {
    final AccessOverviewPanel panel;

    OnlinePublishTableModel(AccessOverviewPanel panel, List list) {
        super(list);
        this.panel = panel;
    }

    @Override
    protected String getConfigName() {
        return "TableModelKlausParticipants.OnlinePublish";
    }
}
