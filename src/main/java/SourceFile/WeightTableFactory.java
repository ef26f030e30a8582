package SourceFile;

/**
 * Catalog model that gives every catalog a weight edit page.
 */
public class WeightTableFactory extends CatalogModel<BaseElement<?>> {

    public WeightTableFactory(ElementController<?> elementController) {
        super(elementController);
    }

    @Override
    protected CatalogPage<BaseElement<?>> createPage(Catalog catalog) {
        return new WeightEditPage(this, catalog);
    }
}
