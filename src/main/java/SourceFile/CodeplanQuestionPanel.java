/*
 * Catalog model whose pages are new CodeplanController instances, one made for each Survey passed
 * to createPage.
 */
package SourceFile;

@SuppressWarnings("TypeMayBeWeakened")
public class CodeplanQuestionPanel extends CatalogModel<AbstractQuestion<?>> {

    public CodeplanQuestionPanel(ElementController<?> treeHost) {
        super(treeHost);
    }

    @Override
    protected CatalogPage<AbstractQuestion<?>> createPage(Survey treeHost) {
        return new CodeplanController(treeHost);
    }

}
