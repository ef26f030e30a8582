/*
 * Tracks navigation state: a history stack of question pages, the open document filter and an
 * optional page view, and reports page and document changes to registered listeners. pushPage and
 * popPage move through the history; setPageView opens a grouping as the document, and popPage may
 * close it again when leaving.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class ViewNavigator {
	private Questionnaire2 questionList;
	private QuestionnaireFilter document;
	private final Stack<QuestionPanel2> history;
	private final Set<NavigationListener> listeners;
	private StatementCollector viewState;
	private Statement2 pageView;

	public ViewNavigator() {
		this.history = new Stack<QuestionPanel2>();
		this.listeners = new HashSet<NavigationListener>();
	}

	public Questionnaire2 getQuestionList() {
		return this.questionList;
	}

	public void setQuestionList(final Questionnaire2 value) {
		this.questionList = value;
	}

	public void setDocument(final QuestionnaireFilter value) {
		// Setting the same document again does nothing; a different one first closes the old one,
		// so listeners see documentClosed before documentOpened, and a null value still produces
		// documentOpened with null.
		if (this.document == value) {
			return;
		}
		if (this.document != null) {
			this.closeDocument();
		}
		this.document = value;
		// Iterates over a copy, so a listener may register further listeners during the callback
		// without a ConcurrentModificationException.
		for (final NavigationListener listener : new ArrayList<>(this.listeners)) {
			listener.documentOpened(value);
		}
	}

	public QuestionPanel2 currentPage() {
		// Stack.peek throws EmptyStackException when no page has been pushed yet.
		return this.history.peek();
	}

	public void pushPage(final QuestionPanel2 value) {
		// prev stays null for the first page pushed.
		QuestionPanel2 prev = null;
		if (!this.history.empty()) {
			prev = this.history.peek();
		}
		this.history.push(value);
		for (final NavigationListener listener : this.listeners) {
			listener.pageChanged(value, prev, false);
		}
	}

	public void addListener(final NavigationListener e) {
		this.listeners.add(e);
	}

	public QuestionnaireFilter getDocument() {
		return this.document;
	}

	/**
	 * Same as {@link #getDocument()}: the filter that is open as the document.
	 */
	public QuestionnaireFilter getFilter() {
		return this.document;
	}

	public Statement2 getPageView() {
		return this.pageView;
	}

	public StatementCollector getViewState() {
		return this.viewState;
	}

	public void setViewState(final StatementCollector viewState) {
		this.viewState = viewState;
	}

	public void closeDocument() {
		if (this.document == null) {
			return;
		}
		final QuestionnaireFilter doc = this.document;
		this.document = null;
		for (final NavigationListener listener : this.listeners) {
			listener.documentClosed(doc);
		}
	}

	public QuestionPanel2 popPage(final boolean all) {
		// The bottom page is never removed; with one page or none nothing changes and null is
		// returned.
		if (this.history.size() <= 1) {
			return null;
		}
		final boolean closeDoc = this.document != null && this.document.isEditable();
		// Looks at the page just below the top, which is the one shown after a single pop.
		final boolean fromDidYouKnow = this.history.get(this.history.size() - 2) instanceof DidYouKnowPanel;
		// Since && binds before ||, the document is closed when a page view is set and the
		// document is editable, or when that lower page is a DidYouKnowPanel.
		if (this.pageView != null && closeDoc || fromDidYouKnow) {
			this.closeDocument();
		}
		// The page view is dropped on every pop that gets this far, whether or not the document
		// was closed.
		if (this.pageView != null) {
			this.pageView = null;
		}
		QuestionPanel2 page = null;
		// With all false one page is removed; with all true pages are popped down to the bottom
		// one, firing pageChanged for each step, e.g. a stack of 4 gives three events and returns
		// the bottom page.
		while (this.history.size() > 1) {
			final QuestionPanel2 last = this.history.pop();
			page = this.history.peek();
			for (final NavigationListener listener : this.listeners) {
				listener.pageChanged(page, last, true);
			}
			if (!all) {
				break;
			}
		}
		return page;
	}

	public void setPageView(final Statement2 panel) {
		// The grouping filter is opened as the document first, so listeners see it before pageView
		// is set; popPage closes it again when it is editable.
		if (panel instanceof GroupProvider) {
			final GroupProvider group = (GroupProvider) panel;
			this.setDocument(group.getGrouping());
		}
		this.pageView = panel;
	}
}
