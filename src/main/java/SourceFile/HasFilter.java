/*
 * Lets a view hand out the StatisticsModel that filters its data.
 */
package SourceFile;

public interface HasFilter {

    public StatisticsModel getFilter();

}
