/*
 * Refills the perspective's schema box after the schema editor dialog is submitted.
 */
package SourceFile;

class SubmitListener2 implements SubmitListener3 {
		final GradeSchemaPerspective perspective;

		SubmitListener2(GradeSchemaPerspective perspective) {
			this.perspective = perspective;
		}

		@Override
		public void submitted() {
			perspective.reloadSchemas();
		}
	}
