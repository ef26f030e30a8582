/*
 * Presents a JDBC ResultSet as a Swing table model by moving its cursor on each read, so every
 * count or cell access repositions the one shared cursor. SQL errors are logged and replaced by a
 * zero count, an error column name or an empty cell.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public class ResultSetTableModel extends AbstractTableModel
{

  private ResultSet resultSet;
  private ResultSetMetaData metaData;
  
  private static Logger LOGGER = Logger.getLogger(ResultSetTableModel.class.getName());
  
  public ResultSetTableModel(final ResultSet rs) throws SQLException
  {
    super();
    
    this.resultSet = rs;
    metaData = rs.getMetaData();
  }
  
  @Override
  public int getColumnCount()
  {
    try
    {
      return metaData.getColumnCount();
    } catch (SQLException e)
    {
      LOGGER.log(Level.SEVERE, e.getMessage(), e);
      return 0;
    }
  }

  @Override
  public String getColumnName(int column)
  {
    try
    {
      return metaData.getColumnName(column+1);
    } catch (SQLException e)
    {
      LOGGER.log(Level.SEVERE, e.getMessage(), e);
      return "<error>";
    }
  }

  @Override
  public int getRowCount()
  {
    try
    {
      // The row count is the row number of the last row. This moves the cursor, so it is reset to
      // before the first row afterwards. A forward-only result set fails here and gives 0.
      resultSet.last();
      int ret = resultSet.getRow();
      resultSet.beforeFirst();
      return ret;
    } catch (SQLException e)
    {
      LOGGER.log(Level.SEVERE, "getRowCount", e);
      return 0;
    }
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex)
  {
    try {
      // JDBC rows and columns are numbered from 1, table indices from 0.
      resultSet.absolute(rowIndex+1);
      
      Object value = resultSet.getObject(columnIndex+1);
      // In a column named xmlstring, ignoring case, text that does not start with "<?" is passed
      // through Stuff.decodeXml, and text that does is returned unchanged.
      if (value instanceof String && getColumnName(columnIndex).equalsIgnoreCase("xmlstring")) {
        String xml = (String) value;
        if (xml.startsWith("<?"))
          return value;
        
        return Stuff.decodeXml(xml);
      }
      return value;
    } catch (SQLException e)
    {
      LOGGER.log(Level.SEVERE, "getValueAt", e);
      return "";
    }
  }

}
