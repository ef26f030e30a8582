/*
 * Decides whether a course's report text is built by checking up to three optional sources: one
 * that can be rendered, one that is finished, and one that is printable. If any enabled source
 * reports ready, the text comes from the inherited builder; otherwise the result is null. Each
 * flag stays false until setEnabledSources is called, so until then no text is built. The filter
 * part always returns the empty page-image pair.
 */
package SourceFile;

import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class ConditionalTextFilter extends ReportBuilder {

	private static final Logger LOG = Logger.getLogger(ConditionalTextFilter.class.getName());
	private AbstractIndicatorTable settings;
	private ResultTableRenderer groupInfo;
	private RowRenderer statusProvider;
	private boolean useSettings;
	private boolean useGroup;
	private boolean useStatus;

	public ConditionalTextFilter(AbstractIndicatorTable settings, ResultTableRenderer groupInfo, RowRenderer statusProvider) {
		this.settings = settings;
		this.groupInfo = groupInfo;
		this.statusProvider = statusProvider;
	}

	public void setEnabledSources(boolean useSettings, boolean useGroup, boolean useStatus){
		this.useSettings = useSettings;
		this.useGroup = useGroup;
		this.useStatus = useStatus;
	}

	@Override
	protected String buildText(Course course, Person pLecturer) {
		// A source that is enabled but null is skipped. The checks run in the order settings,
		// group, status, and every branch returns the same inherited result, so the order only
		// decides which accessors are called.
		if(useSettings && settings != null && settings.isRendered()) {
			return super.buildText(course, pLecturer);
		}
		if(useGroup && groupInfo != null && groupInfo.isFinished()) {
			return super.buildText(course, pLecturer);
		}
		if(useStatus && statusProvider != null && statusProvider.isPrintable()) {
			return super.buildText(course, pLecturer);
		}
		return null;
	}

	@Override
	@NotNull
	PageImagePair buildFilter(Course course) {
		return PageImagePair.EMPTY_PAIR;
	}


}
