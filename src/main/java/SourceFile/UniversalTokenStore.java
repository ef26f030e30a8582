/*
 * Finds the universal token of one course by joining tokens to the course through its auth domain.
 * Loading is lazy through getToken, and saveData writes nothing. On deletion, every such token is
 * removed together with its mail log and short link rows, and other tokens that reference it are
 * unlinked.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class UniversalTokenStore extends LoadableEntity<Course, Object> {

  private AccessToken token;

  public UniversalTokenStore(Course course) {
    super(course);
  }
  
  @Override
  protected boolean loadData(Object ignoredData) {
    if (entity.getIdChecked() == null)
      return false;
    else {
      // The token is reset first, so a course without a matching row yields null; if several rows
      // match, only the first is used.
      token = null;
      
      try (AbstractQuery query = Database.statement("SELECT textrep from token, authdomain, va2domain" +
          " WHERE tokentyp=? " +
          " AND token.authdomainid=authdomain.id " + 
          " AND authdomain.id = va2domain.authdomainid " + 
          " AND va2domain.veranstaltungid=?"))
      {
        query.setIntParam(1, TokenType2.UNIVERSALTOKEN.getCode());
        query.setIntParam(2, entity.getId());
        
        ResultSetWrapper rs = query.executeQuery();
        
        if (rs.next())
          token = AccessToken.findByText(rs.getString("textrep"));
      }
      
      return true;
    }
  }
  
  
  public AccessToken getToken() {
    load();
    
    return token;
  }

  @Override
  protected boolean saveData() {
    return true;        
  }

  /**
   * Collects all matching token texts first, then runs the four statements for each token in a
   * fixed order.
   */
  @Override
  protected void deleteRows(Connection connection) throws SQLException {
    List<String> tokens;
    try (PreparedStatement statement = connection.prepareStatement("SELECT textrep from token, authdomain, va2domain " +
        " WHERE tokentyp=?" +
        "   AND token.authdomainid=authdomain.id " +
        "   AND authdomain.id = va2domain.authdomainid " +
        "   AND va2domain.veranstaltungid=?")) {
      statement.setInt(1, TokenType2.UNIVERSALTOKEN.getCode());
      statement.setInt(2, entity.getId());

      try (ResultSet resultSet = statement.executeQuery()) {
        tokens = new ArrayList<String>();

        while (resultSet.next())
          tokens.add(resultSet.getString(1));
      }
    }

    // Mail log and short link rows and other tokens' universal references are removed or cleared
    // before the token itself is deleted, so nothing is left pointing at it.
    try (PreparedStatement deleteMailLogStatement = connection.prepareStatement("DELETE FROM tokenmaillog WHERE token=?");
         PreparedStatement deleteShortLinkStatement = connection.prepareStatement("DELETE FROM shortlink WHERE token=?");
         PreparedStatement updateTokenStatement = connection.prepareStatement("UPDATE token SET universal=?, expires=? WHERE universal=?");
         PreparedStatement deleteTokenStatement = connection.prepareStatement("DELETE FROM token WHERE textrep=?")) {
      for (String tokenToDelete : tokens) {
        //delete old log entries which are attached to the tokens which will be deleted

        deleteMailLogStatement.setString(1, tokenToDelete);
        deleteMailLogStatement.executeUpdate();

        deleteShortLinkStatement.setString(1, tokenToDelete);
        deleteShortLinkStatement.executeUpdate();

        // clear the universal reference of tokens pointing to this one and reset their expiry
        updateTokenStatement.setNull(1, Types.VARCHAR);
        // Timestamp(0) is zero milliseconds from the epoch, so every token that referenced the
        // deleted one gets an expiry in the past.
        updateTokenStatement.setTimestamp(2, new Timestamp(0));
        updateTokenStatement.setString(3, tokenToDelete);
        updateTokenStatement.executeUpdate();

        // finally delete token from db
        deleteTokenStatement.setString(1, tokenToDelete);
        deleteTokenStatement.executeUpdate();
      }
    }
  }
}
