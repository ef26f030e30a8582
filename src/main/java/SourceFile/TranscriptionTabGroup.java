/*
 * Transcription perspective whose cached tab list always starts with the direct transcription
 * start panel. It adds a distributed typing page when the online portal feature is allowed, and a
 * categorization panel when free-text category questions are allowed.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * tabs for transcribing and categorizing uploaded handwriting images
 */
public class TranscriptionTabGroup extends CachedTabGroup {
    @Override
    public String getShortTitle() {
        // The short title equals the full title.
        return getTitle();
    }

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType groupType) {
        ArrayList<AbstractView[]> list = new ArrayList<>();
        list.add(asViewArray(new DirectTranscribeStartPanel()));
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            list.add(asViewArray(new DistributedOnlyTypingPage()));
        }
        if (Initializer.isFeatureAllowed(Feature.FREETEXT_CATEGORY_QUESTIONS)) {
            list.add(asViewArray(new FreeTextCategorizePanel()));
        }
        return list;
    }

    @Override
    public String getDescription() {
        // The description mentions categorizing only under the same feature flag that adds the
        // categorization panel.
        if (Initializer.isFeatureAllowed(Feature.FREETEXT_CATEGORY_QUESTIONS)) {
            return "Hochgeladene Handschriftbilder abtippen und kategorisieren";
        } else {
            return "Hochgeladene Handschriftbilder abtippen";
        }
    }

    @Override
    public String getKey() {
        return "mp_abtippen";
    }

    @Override
    public String getTitle() {
        return "Abtippen";
    }
}
