/*
 * Adds a check that a mark lies under the highlight before the base action creates and stores the
 * type.
 */
package SourceFile;

class NewAnswerTypeAction extends AnswerTypeAction {
	final AnswerTypeEditor answertype;

	NewAnswerTypeAction(AnswerTypeEditor answertype) {
		super(answertype);
		this.answertype=answertype;
	}

	@Override
	public void execute() throws DetailedException {
		answertype.validatePosition();
		super.execute();
	}
}
