/*
 * Editable string column, labelled as the LDAP group, that reads and writes each row item's LDAP
 * group through the owning LdapSubjectTableModel. getValue and setRowValue delegate by row index
 * to getGroupName and setGroupName.
 */
package SourceFile;

class LdapGroupColumn extends TableColumn2<String> {
    final LdapSubjectTableModel table;

   LdapGroupColumn(final LdapSubjectTableModel table) {
      super();
      this.table = table;
   }

   @Override
   public boolean isEditable() {
      return true;
   }

   public String getGroupName(final int i) {
      // The index goes straight to getItem, so it must be a valid row of the owning model.
      return this.table.getItem(i).getLdapGroup();
   }

   protected void setGroupName(final String xValue, final int i) {
      this.table.getItem(i).setLdapGroup(xValue);
   }

   @Override
   public String getName3() {
      return "LDAP-Gruppe";
   }

   @Override
   protected Class<String> getType() {
      return String.class;
   }

   /**
    * A null value is passed on unchanged.
    */
   @Override
   protected void setRowValue(final String xValue, final int i) {
      setGroupName(xValue, i);
   }

   @Override
   public String getValue(final int i) {
      return getGroupName(i);
   }
}
