/*
 * Indexed URL template that reports it uses no language prefix.
 */
package SourceFile;

class ImgQuestRoute extends IndexedUrlTemplate {
	ImgQuestRoute(String routePath, Param... params) {
		super(routePath, params);
	}

	@Override
	protected boolean usesLanguagePrefix() {
		return false;
	}
}
