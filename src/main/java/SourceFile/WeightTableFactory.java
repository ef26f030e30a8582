/*
 * Catalog model that creates a weight edit page for each survey catalog it is given, passing
 * itself as that page's parent.
 */
package SourceFile;

public class WeightTableFactory extends CatalogModel<AbstractQuestion<?>> {

    public WeightTableFactory(ElementController<?> elementController) {
        super(elementController);
    }

    @Override
    protected CatalogPage<AbstractQuestion<?>> createPage(Survey catalog) {
        return new WeightEditPage(this, catalog);
    }
}
