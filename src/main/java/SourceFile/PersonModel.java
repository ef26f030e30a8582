package SourceFile;

/**
 * Thin wrapper that exposes the wrapped Person unchanged.
 */
public class PersonModel {
	private Person model;

	PersonModel(Person model) {
		this.model = model;
	}

	public Person getModel() {
		return model;
	}
}
