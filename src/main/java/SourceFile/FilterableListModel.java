/*
 * Filters a Swing list model by a regular expression. filter compiles the pattern, keeps each
 * element whose toString contains a match, and hands the kept elements to the subclass's
 * createFilteredModel. The matcher is stored in a field so that matches can reuse it for every
 * element, which means matches works only after filter has set it.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ListModel;

public abstract class FilterableListModel<T> {
	private static final Logger LOGGER = Logger.getLogger(FilterableListModel.class.getName());
	protected Matcher matcher;

	/**
	 * An empty regex returns the given model object itself, not a new model built by the subclass.
	 */
	public ListModel<T> filter(ListModel<T> model, String regex) {
		if (regex.isEmpty()) {
			return model;
		} else {
			Pattern pattern = null;
			try {
				pattern = Pattern.compile(regex);
			} catch (PatternSyntaxException e) {
			}

			// an invalid expression leaves the model unfiltered
			if (pattern == null) {
				return model;
			} else {
				// A single matcher is created on an empty string and reset for each element in
				// matches, instead of building a new matcher per item.
				this.matcher = pattern.matcher("");
				ArrayList filtered = new ArrayList(model.getSize());

				for (int i = 0; i < model.getSize(); ++i) {
					Object element = model.getElementAt(i);
					if (this.matches((T) element)) {
						filtered.add(element);
					}
				}

				return this.createFilteredModel(filtered);
			}
		}
	}

	protected abstract ListModel<T> createFilteredModel(List<T> items);

	protected boolean matches(T item) {
		if (item == null) {
			return false;
		} else {
			this.matcher.reset(item.toString());
			// find accepts a match anywhere in the text, so the regex "ab" keeps "cabin". A null
			// item is rejected before toString could be called.
			return this.matcher.find();
		}
	}
}
