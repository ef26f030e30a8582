/*
 * Catalog view backed by a WeightTableFactory built from the given controller, which serves as
 * both its model and its component. Change notifications always refresh the view, insert
 * notifications only when matchesFlags accepts the item, level and path, and onRefresh resets the
 * factory. insertInto does nothing.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class ElementPanel2 extends AbstractCatalogView {

	private static final Logger logger = Logger
			.getLogger(ElementPanel2.class.getName());

	private WeightTableFactory view;

	public ElementPanel2(SurveyContext ctx,
			ElementController<?> controller) {
		super(ctx, false);
		view = new WeightTableFactory(controller);
	}

	@Override
	protected CatalogModel<AbstractQuestion<?>> getModel() {
		return view;
	}

	@Override
	public int getFlags() {
		return 16;
	}

	@Override
	public JComponent createComponent() {
		return view.getComponent();
	}

	@Override
	public void insertInto(Item<?> qi, QuestionBlock<?> nextAbsQuestion) {
	}

	@Override
	public void notifyChange(Item<?> q, QuestionBlock<?> p) {
		refresh();
	}

	@Override
	public void insertElements(QuestionBlock<?> src, QuestionBlock<?> target,
			Item<?> qi, Integer level, Integer... path) {
		// Inserts that matchesFlags rejects leave the view untouched.
		if (matchesFlags(qi, level, path)) {
			refresh();
		}
	}

	@Override
	public void insertElement(QuestionBlock<?> p, Item<?> qi, Integer level,
			Integer... path) {
		if (matchesFlags(qi, level, path)) {
			refresh();
		}
	}

	@Override
	public void insertGroup(QuestionBlock<?> target, QuestionBlock<?> block,
			Integer level, Integer... path) {
		// Here the target block, not the inserted group, is tested against the flags.
		if (matchesFlags(target, level, path)) {
			refresh();
		}
	}

	public List<? extends Item<?>> getItems() {
		return view.getItems();
	}

	@Override
	public void onRefresh() {
		view.reset();
	}

}
