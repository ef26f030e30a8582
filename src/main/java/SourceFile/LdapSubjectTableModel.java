/*
 * Archive table model whose columns are those of the superclass followed by an editable LDAP group
 * column, saved under its own configuration name.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

@SuppressWarnings("unused")
class LdapSubjectTableModel extends ArchiveModel {
    final LdapAreaAccessPanel panel;


   public LdapSubjectTableModel(final LdapAreaAccessPanel area) {
      super(true, false, Messages.getString("areaeditor.ti"));
      this.panel = area;
   }

   @Override
   protected String getConfigName() {
      return "de.talvano.zensus.gui.views.LdapConfigView...TableModelFaecherLdap";
   }

   @SuppressWarnings("unchecked")
   @Override
   public TableColumn2<?>[] getColumns() {
      final List<TableColumn2<?>> list = new ArrayList();
      CollectionUtils.addAll(list, super.getColumns());
      // Appended last, so the LDAP group column comes after every inherited column; a new column
      // instance is built on each getColumns call.
      list.add(new LdapGroupColumn(this));
      return (TableColumn2<?>[]) list.toArray(new TableColumn2[0]);
   }
}
