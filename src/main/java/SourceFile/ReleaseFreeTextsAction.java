/*
 * Releases typed free texts. execute walks the entries, applies the quarantine choice to those
 * whose state needs release, and reports how many could not be released. Subclasses change which
 * entries are handled by overriding getEntries, which by default returns the selected value.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

public class ReleaseFreeTextsAction extends ParameterizedAction {
    private static final Logger log = Logger.getLogger(ReleaseFreeTextsAction.class.getName());

    @Override
    public void execute() {
        int count = 0;
        int errorCount = 0;
        // The total includes entries that need no release, so progress advances on every entry,
        // not just on released ones.
        int cnt = getEntries().size();
        for (ImageComment comment : getEntries()) {
            fireProgress(count++, cnt, "Freitexte freigeben", "Freitext wird freigegeben");
            if (comment.getState().needsRelease()) {
                // A false return counts as a failure, and the loop still goes on with the
                // remaining entries.
                if (!comment.applyQuarantineChoice()) {
                    errorCount++;
                }
            }
        }
        if (errorCount > 0) {
            // Singular and plural messages are kept apart; with no failures nothing is reported.
            if (errorCount == 1) {
                MessageBus.error("Ein Freitext konnte nicht freigegeben werden.");
            } else {
                MessageBus.error(errorCount + " Freitexte konnten nicht freigegeben werden.");
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected List<ImageComment> getEntries() {
        return (List<ImageComment>) value;
    }

    @Override
    public String getName() {
        return "Freigeben";
    }

    @Override
    public String getImageIconName() {
        return "tb_decontrol";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    /**
     * Returns null if at least one entry needs release; an empty selection gets the message.
     */
    public String validateSelection(List<ImageComment> selection) {
        for (ImageComment distribution : selection) {
            if (distribution.getState().needsRelease()) {
                return null;
            }
        }
        return "Keiner der gewählten Einträge muss freigegeben werden.";
    }

    @Override
    public String getDescription() {
        return "Abgetippte Freitexte freigeben";
    }

    @SuppressWarnings("unchecked")
    @Override
    public String check(Object value) {
        return validateSelection((List<ImageComment>) value);
    }
}
