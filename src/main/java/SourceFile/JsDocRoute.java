/*
 * Indexed URL template that reports it uses no language prefix.
 */
package SourceFile;

class JsDocRoute extends IndexedUrlTemplate {
	JsDocRoute(String routePath, Param... params) {
		super(routePath, params);
	}

	@Override
	protected boolean usesLanguagePrefix() {
		return false;
	}
}
