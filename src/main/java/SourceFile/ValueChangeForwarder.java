/*
 * Passes a text field's change to an optional delegate first, then to the owning row so it updates
 * its warning icon.
 */
package SourceFile;

public class ValueChangeForwarder
		implements ValueChangeListener {

	private ValueChangeListener delegate;
	final LanguageTextRow owner;

	public ValueChangeForwarder(LanguageTextRow owner, ValueChangeListener delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}

	@Override
	public void valueChanged() {
		if(delegate != null) {
			delegate.valueChanged();
		}
		owner.valueChanged();
	}
}
