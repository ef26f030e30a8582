package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.EnumSet;

import org.jetbrains.annotations.Nullable;

/**
 * Represents questionnaire channels as bits of a mask.
 */
public enum QuestionnaireChannel {
    PAPER(1),
    ONLINE(2);

    private final int mask;

    public static final EnumSet<QuestionnaireChannel> all = EnumSet.allOf(QuestionnaireChannel.class) ;

    private QuestionnaireChannel(int mask) {
        this.mask = mask;
    }

    /**
     * @return true if both paper and online questionnaires are available.
     */
    public static boolean isAvailable() {
        // Needs the Pro edition plus both the paper and online features.
        return Initializer.isQuestorPro() && Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES) && Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL);
    }
    /**
     * @param set EnumSet to filter.
     * @return null if set contains every element or Integer string for mask.
     */
    @Nullable
    public static String toMask(EnumSet<QuestionnaireChannel> set) {
        int val = 0;
        for (QuestionnaireChannel qc : set) {
            val = val | qc.mask;
        }
        // 3 is PAPER|ONLINE, so both channels are stored as null rather than "3".
        if (val == 3) {
            return null;
        }
        return String.valueOf(val);
    }

    /**
     * @param mask String value to create EnumSet.
     * @return EnumSet of represented channels.
     */
    public static EnumSet<QuestionnaireChannel> fromMask(@Nullable String mask) {
        if (mask == null) {
            // Null means all channels; a copy is returned so callers cannot change the shared set.
            return EnumSet.copyOf(all);
        }
        try {
            int val = Integer.parseInt(mask);
            EnumSet<QuestionnaireChannel> set = EnumSet.noneOf(QuestionnaireChannel.class);
            for (QuestionnaireChannel qc : QuestionnaireChannel.values()) {
                // Example: mask "2" gives only ONLINE, "0" gives an empty set.
                if ((val & qc.mask) > 0) {
                    set.add(qc);
                }
            }
            return set;
        }
        catch (NumberFormatException e) {}
        // Unparsable text falls back to all channels.
        return EnumSet.copyOf(all);
    }

    /**
     * @param channels
     * @param kind Questionnaire kind.
     * @return true if the questionnaire kind is not among the channels
     */
    public static boolean isBlocked(EnumSet<QuestionnaireChannel> channels, int kind) {
        if (channels != null) {
            // Kind 4 needs PAPER and kind 2 needs ONLINE; other kinds and null channels are never
            // blocked.
            if (kind == 4) {
                return !channels.contains(PAPER);
            }
            if (kind == 2) {
                return !channels.contains(ONLINE);
            }
        }
        return false;
    }
}
