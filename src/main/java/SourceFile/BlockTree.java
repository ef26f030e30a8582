package SourceFile;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

/**
 * Database wrapper modul for question block tree access.
 */
class BlockTree extends LoadableEntity<FragenkatalogQuestionCatalog, Object> {

    /**
     * The root block of the Tree.
     */
    private QuestionBlock3 rootBlock;

    /**
     * Block part of the tree.
     */
    private Set<QuestionBlock3> blocks = new HashSet<QuestionBlock3>();

    /**
     * Creates a new instance, load didn't happen yet.
     *
     * @param owner the Catalogelement belonging to.
     */
    public BlockTree(FragenkatalogQuestionCatalog owner) {
        super(owner);
    }

    /**
     * Loads the Blocks of a Catalog.
     */
    @Override
    protected boolean loadData(Object parameters) {
        rootBlock = null;
        blocks.clear();

        try (AbstractQuery blockQuery = loaderCache.createQuery("SELECT id, parentid "
                + "FROM questionblock WHERE catid=?")) {
            blockQuery.setIntParam(1, entity.getId());

            ResultSetWrapper rs = blockQuery.executeQuery();
            if (blockQuery.hasError()) {
                return false;
            } else {

                Integer top = null;
                Set<Integer> rest = new HashSet<Integer>();

                while (rs.next()) {
                    int id = rs.getInt(1);
                    // A NULL parentid marks the root; if several rows have one, the last row wins.
                    if (rs.getNullableInt(2) == null) {
                        top = id;
                    } else {
                        rest.add(id);
                    }
                }

                if (top == null) {
                    // Every stored catalog must have exactly one top block; without it loading
                    // fails hard.
                    throw new IllegalStateException("Catalog with id " + entity.getId() + " has no top block");
                }

                rootBlock = QuestionBlock3.load(top);

                for (Integer blockId : rest) {
                    // Non-root blocks are kept in a set, so their order is not preserved.
                    blocks.add(QuestionBlock3.load(blockId));
                }

                return true;
            }
        }
    }

    /**
     * Nothing to save.
     */
    @Override
    protected boolean saveData() {
        return true; // nothing saved at the moment
    }

    /**
     * Nothing to delete.
     */
    @Override
    protected void deleteRows(Connection connection) {
    }

    /**
     * Gets the root block of the tree.
     *
     * @return the top block of the tree.
     */
    public QuestionBlock3 getRootBlock() {
        load();
        return rootBlock;
    }
}
