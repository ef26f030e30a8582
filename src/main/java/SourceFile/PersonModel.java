/*
 * Wraps a Person so it can be handed out through the ModelHolder interface.
 */
package SourceFile;

public class PersonModel implements ModelHolder {
	private Person model;

	PersonModel(Person model) {
		this.model = model;
	}

	@Override
	public Person getModel() {
		return model;
	}
}
