/*
 * Holds the four known inventories as shared constants and builds catalogs from one of them.
 * buildCatalogs checks the given inventory against the list that getInventories fills lazily. It
 * then collects all, primary or secondary questions depending on requiredType.
 */
package SourceFile;

import java.util.Vector;

public class InventoryRegistry {
        public static final Inventory standardInventory = new Inventory01();
        public static final Inventory extendedInventory = new Inventory02();
        public static final Inventory courseTypeInventory = new CourseTypeInventory();
        public static final Inventory filterInventory = new FilterInventory();

        /**
         * Null until getInventories first runs; buildCatalogs triggers that before using the list.
         */
        private static Vector<Inventory> inventories;

        public static Vector<FragenkatalogQuestionCatalog> buildCatalogs(Inventory inventory, Evaluation evaluation,
                                                           int requiredType) {
            if (inventories == null) {
                getInventories();
            }
            // Vector.contains compares with equals, so anything other than one of the listed
            // inventories leads to IllegalArgumentException.
            if (inventories.contains(inventory)) {
                // 0 selects all questions, 1 the primary ones and 2 the secondary ones; any other
                // value raises a RuntimeException.
                switch (requiredType) {
                    case 0:
                        return inventory.collectAllQuestions(evaluation);
                    case 1:
                        return inventory.collectPrimaryQuestions(evaluation);
                    case 2:
                        return inventory.collectSecondaryQuestions(evaluation);
                    default:
                        throw new RuntimeException("Programmierfehler: Inventar oder Typ stimmen nicht.");
                }
            } else {
                throw new IllegalArgumentException("Ungültiges Inventar:" + inventory.getTitle());
            }
        }


        /**
         * Synchronized so that concurrent first calls fill the list only once; the order is course
         * type, standard, extended, filter.
         */
        public static synchronized Vector<Inventory> getInventories() {
            if (inventories == null) {
                inventories = new Vector<Inventory>();
                inventories.add(courseTypeInventory);
                inventories.add(standardInventory);
                inventories.add(extendedInventory);
                inventories.add(filterInventory);
            }
            return inventories;
        }
}
