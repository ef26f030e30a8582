/*
 * Lists the repeat choices, each with a German display label and a length in minutes, NONE having
 * null and MONTH the marker -1.
 */
package SourceFile;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public enum RepeatInterval
{
    // @formatter:off
    NONE("keine", null),
    MINUTE("jede Minute", 1),
    HOUR("jede Stunde", 60),
    DAY("täglich", 24 * 60),
    WEEK("wöchentlich", 7 * 24 * 60),
    MONTH("monatlich", -1);
    
    // @formatter:on

    private final String label;
    private final Integer minutes;

    private RepeatInterval(String label, Integer minutes)
    {
        this.label = label;
        this.minutes = minutes;
    }

    public String getLabel()
    {
        return label;
    }

    public Integer getMinutes()
    {
        return minutes;
    }

    @Nullable 
    public static RepeatInterval fromMinutes(int minutes){
        // Matches by equality on the minutes, so NONE never matches; fromMinutes(60) gives HOUR,
        // fromMinutes(30) gives null.
        return StreamEx.of(values()).filterBy(RepeatInterval::getMinutes, minutes).findAny().orElse(null);
    }
}
