/*
 * Names the two population kinds. Each carries the id stored in the database and message keys for
 * its label and its tooltip.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum PopulationType implements DbEnum
{
    VOTES("vote",
            "population.vote.text", "population.vote.tooltiptext"),

    QUESTIONNAIRE("questionnaire",
            "population.questionnaire.text", "population.questionnaire.tooltiptext");

    @NonNls
    private final String dbId;
    private final String displayNameKey;
    private final String tooltipKey;


    PopulationType(String dbId, String displayNameKey, String tooltipKey)
    {
        this.dbId = dbId;
        this.displayNameKey = displayNameKey;
        this.tooltipKey = tooltipKey;
    }


    @Override
    public String getDbId()
    {
        return dbId;
    }


    /**
     * The label is looked up through Messages on every call.
     */
    @Override
    public String getDisplayName()
    {
        return Messages.getString(displayNameKey);
    }

}
