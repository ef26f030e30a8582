package SourceFile;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ReportFilterSet implements RowCondition
{
    private final boolean exclude;

    private final List<ParticipantType> types;

    private ReportFilterSet(List<ParticipantType> types, boolean exclude)
    {
        this.exclude = exclude;
        this.types = types;
    }

    /**
     * A set built here matches evaluations whose participant type is in the list.
     */
    public static synchronized ReportFilterSet of(ParticipantType... type)
    {
        return new ReportFilterSet(Arrays.asList(type), false);
    }

    /**
     * A set built here matches evaluations whose participant type is not in the list.
     */
    public static synchronized ReportFilterSet excluding(ParticipantType... type)
    {
        return new ReportFilterSet(Arrays.asList(type), true);
    }

    @Override
    public boolean matches(@Nullable Evaluation toMatch)
    {
        // A null evaluation never matches, even when the set excludes types.
        boolean result = false;
        if (toMatch != null)
        {
            // The XOR with exclude inverts the membership test: with exclude set, listed types
            // give false.
            result = exclude != types.contains(toMatch.getParticipantType());
        }
        return result;
    }
}
