/*
 * Fans one afterDelete call out to each wrapped handler in list order. A handler that throws stops
 * those after it.
 */
package SourceFile;

import java.util.List;

public class CompositeHandler implements AfterDelete {

	private final List<AfterDelete> handlers;

	public CompositeHandler( List<AfterDelete> handlers ) {
		this.handlers = handlers;
	}

	@Override
	public void afterDelete() {
		for( AfterDelete handler : handlers ) {
			handler.afterDelete();
		}
	}
}
