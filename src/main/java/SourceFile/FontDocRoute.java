/*
 * Indexed URL template that reports it uses no language prefix.
 */
package SourceFile;

class FontDocRoute extends IndexedUrlTemplate {
	FontDocRoute(String routePath, Param... params) {
		super(routePath, params);
	}

	@Override
	protected boolean usesLanguagePrefix() {
		return false;
	}
}
