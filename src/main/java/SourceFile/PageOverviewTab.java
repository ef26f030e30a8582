/*
 * Base for overview tabs, each able to rebuild its view and name itself.
 */
package SourceFile;

public abstract class PageOverviewTab {

	public abstract void refresh();

	public abstract String getTitle();

}
