/*
 * Gathers token counts for one evaluation: standard tokens in its evaluation domains, distinct
 * standard tokens in its course domains, how many of each were used, and how many sit in domains
 * linked to a single course. It also counts used external tokens. loadData zeroes every field,
 * then runs the queries in order, deriving the unused and multi-domain counts by subtraction right
 * after the counts they depend on. A failed query returns false and leaves the later fields at
 * zero. Getters call load() first.
 */
package SourceFile;

import java.sql.Connection;

class TokenStats extends LoadableEntity<Evaluation, Object> {

   private int standardTokenCount; //Anzahl aller Standard-Token fuer die Evaluation (unabhaengig von wurdebenutzt)
   private int usedStandardTokenCount; //Anzahl der benutzen Standard-Token
   private int unusedStandardTokenCount; //Anzahl der noch freie Standard-Token

   private int distinctTokenCount; //Anzahl der unterschiedlichen Token (allDistinctTokens)
   private int usedDistinctTokenCount; //Anzahl der verwendeten unterschiedlichen Token (auf wurdebenutzt bezogen)
   private int unusedDistinctTokenCount; //Anzahl der noch freie unterschiedlichen Token (auf wurdebenutzt bezogen)

   private int singleDomainTokenCount; //Anzal der Token, die nur fuer einen Scan genutzt werden koennen
   private int multiDomainTokenCount; //Anzal der Token, die fuer mehrere scans genutzt werden koennen

   /**
    * Sum of the used standard tokens reached through course domains and those reached through
    * evaluation domains, computed by a single query.
    */
   private int usedTokenTotal;
   private int externalUsedTokenCount; //Anzahl der benutzten externer Token

   public TokenStats(Evaluation eval) {
      super(eval);
   }

   @Override
   protected boolean loadData(Object params) {
      standardTokenCount = 0;
      usedStandardTokenCount = 0;
      unusedStandardTokenCount = 0;
      distinctTokenCount = 0;
      usedDistinctTokenCount = 0;
      unusedDistinctTokenCount = 0;
      singleDomainTokenCount = 0;
      multiDomainTokenCount = 0;
      usedTokenTotal = 0;
      externalUsedTokenCount = 0;

      //Anzahl aller Standard-Token fuer die Evaluation
      try (AbstractQuery statSTC = loaderCache.prepareStatement(
            "SELECT COUNT(*) FROM token, authdomain, eval2domain WHERE eval2domain.evalid=? " +
            "  AND eval2domain.authdomainid=authdomain.id " +
            "  AND token.authdomainid=authdomain.id " +
            "  AND token.tokentyp=?")) {
         statSTC.setIntParam(1, entity.getId().intValue());
         statSTC.setIntParam(2, TokenType2.STANDARD.getCode());
         ResultSetWrapper rs = statSTC.executeQuery();
         if (statSTC.hasError()) {
            return false;
         }
         // COUNT always yields one row, so next() needs no check here or in the queries below.
         rs.next();
         standardTokenCount = rs.getInt(1);
      }

      //Anzahl der benutzten Standard-Token fuer die Evaluation
      try (AbstractQuery statUSTC = loaderCache.prepareStatement(
            "SELECT COUNT(*) FROM wurdebenutzt, token, authdomain, eval2domain WHERE wurdebenutzt.token=token.textrep " +
            "  AND eval2domain.evalid=? " +
            "  AND eval2domain.authdomainid=authdomain.id " +
            "  AND token.authdomainid=authdomain.id " +
            "  AND token.tokentyp=?")) {
         statUSTC.setIntParam(1, entity.getId().intValue());
         statUSTC.setIntParam(2, TokenType2.STANDARD.getCode());
         ResultSetWrapper rs = statUSTC.executeQuery();
         if (statUSTC.hasError()) {
            return false;
         }
         rs.next();
         // Counts joined rows, so a token with several wurdebenutzt rows adds one for each. The
         // subtraction below needs both this count and the one before it; for example, 100
         // standard and 30 used leave 70 unused.
         usedStandardTokenCount = rs.getInt(1);
      }

      //Anzahl der noch freien Standard-Token
      unusedStandardTokenCount = standardTokenCount - usedStandardTokenCount;

      //Anzahl der verschiednene Token (distinctToken) in Evaluation
      try (AbstractQuery statDTC = loaderCache.prepareStatement(
            "SELECT COUNT(DISTINCT token.textrep) FROM token, authdomain, va2domain, veranstaltung WHERE veranstaltung.evalid=? " +
            "  AND va2domain.veranstaltungid=veranstaltung.id " +
            "  AND va2domain.authdomainid=authdomain.id " +
            "  AND token.authdomainid=authdomain.id " +
            "  AND token.universal IS NULL " +
            "  AND token.tokentyp=?")) {
         statDTC.setIntParam(1, entity.getId().intValue());
         statDTC.setIntParam(2, TokenType2.STANDARD.getCode());
         ResultSetWrapper rs = statDTC.executeQuery();
         if (statDTC.hasError()) {
            return false;
         }
         rs.next();
         // Reached through course domains (va2domain) and limited to non-universal tokens; each
         // textrep counts once even if it appears in several domains.
         distinctTokenCount = rs.getInt(1);
      }

      //Anzahl der benutzten verschiednen Token (distinctToken) in Evaluation
      try (AbstractQuery statUDTC = loaderCache.prepareStatement(
            "SELECT COUNT(DISTINCT token.textrep) FROM wurdebenutzt, token, authdomain, va2domain, veranstaltung WHERE wurdebenutzt.token=token.textrep " +
            "  AND veranstaltung.evalid=? " +
            "  AND va2domain.veranstaltungid=veranstaltung.id " +
            "  AND va2domain.authdomainid=authdomain.id " +
            "  AND token.authdomainid=authdomain.id " +
            "  AND token.universal IS NULL " +
            "  AND token.tokentyp=?")) {
         statUDTC.setIntParam(1, entity.getId().intValue());
         statUDTC.setIntParam(2, TokenType2.STANDARD.getCode());
         ResultSetWrapper rs = statUDTC.executeQuery();
         if (statUDTC.hasError()) {
            return false;
         }
         rs.next();
         // Same filters as the distinct count, restricted to tokens with a wurdebenutzt row; for
         // example, 40 distinct and 25 used distinct leave 15 unused.
         usedDistinctTokenCount = rs.getInt(1);
      }

      //Anzahl der noch freien unterschiedlichen Token fuer die Evaluation
      unusedDistinctTokenCount = distinctTokenCount - usedDistinctTokenCount;

      //Anzahl der Token (distinct und standard), die nur in genau eine Domaene geladen haben (also nur fuer einen Scan benutzt werden koennen)
      try (AbstractQuery statSDTC = loaderCache.prepareStatement(
            "SELECT COUNT(DISTINCT token.textrep) FROM token, authdomain, va2domain, veranstaltung " +
            "WHERE veranstaltung.evalid=? " +
            "  AND va2domain.veranstaltungid=veranstaltung.id " +
            "  AND va2domain.authdomainid=authdomain.id " +
            "  AND token.authdomainid=authdomain.id " +
            "  AND token.tokentyp=? " +
            "  AND token.universal IS NULL " +
            "  AND token.authdomainid IN (SELECT authdomainid " +
            "                               FROM va2domain " +
            "                              GROUP BY authdomainid HAVING COUNT(*) = 1)")) {
         // The subquery keeps the domains that appear in exactly one va2domain row overall, since
         // it groups without an evaluation filter.
         statSDTC.setIntParam(1, entity.getId().intValue());
         statSDTC.setIntParam(2, TokenType2.STANDARD.getCode());
         ResultSetWrapper rs = statSDTC.executeQuery();
         if (statSDTC.hasError()) {
            return false;
         }
         rs.next();
         // The following subtraction gives the multi-domain count; for example, 40 distinct tokens
         // with 15 in single-course domains give 25.
         singleDomainTokenCount = rs.getInt(1);
      }

      //Anzal der Token, die fuer mehrere scans genutzt werden koennen
      multiDomainTokenCount = distinctTokenCount - singleDomainTokenCount;

      //Gesamtzahl der verwendeten Token (ueber Veranstaltungs- und Evaluationsdomaenen)
      try (AbstractQuery statUTT = loaderCache.prepareStatement(
               "SELECT (" +
               "  SELECT COUNT(DISTINCT w.token)" +
               "  FROM wurdebenutzt w, token, authdomain, va2domain, veranstaltung" +
               "  WHERE w.token=textrep" +
               "    AND veranstaltung.evalid=?" +
               "    AND va2domain.veranstaltungid=veranstaltung.id" +
               "    AND va2domain.authdomainid=authdomain.id" +
               "    AND token.authdomainid=authdomain.id" +
               "    AND token.tokentyp=?) + (" +
               " SELECT COUNT(DISTINCT w.token)" +
               "  FROM wurdebenutzt w, token, authdomain, eval2domain" +
               "  WHERE w.token=textrep" +
               "    AND eval2domain.evalid=?" +
               "    AND eval2domain.authdomainid=authdomain.id" +
               "    AND token.authdomainid=authdomain.id" +
               "    AND token.tokentyp=?)" +
               " FROM fach AS usedtokens")) {
         // Four parameters, because each of the two added subqueries needs the evaluation id and
         // the token type. The course-domain subquery has no universal filter, and a token reached
         // both ways is counted in each.
         statUTT.setIntParam(1, entity.getId().intValue());
         statUTT.setIntParam(2, TokenType2.STANDARD.getCode());
         statUTT.setIntParam(3, entity.getId().intValue());
         statUTT.setIntParam(4, TokenType2.STANDARD.getCode());
         ResultSetWrapper rs = statUTT.executeQuery();
         if (statUTT.hasError()) {
            return false;
         }
         rs.next();
         usedTokenTotal = rs.getInt(1);
      }

      // Anzahl benutzter externer Token
      try (AbstractQuery statUTET = loaderCache.prepareStatement(
            "SELECT COUNT(DISTINCT w.token)" +
            "  FROM veranstaltung v, wurdebenutzt w, token" +
            "  WHERE v.evalid=? " +
            "   AND w.veranstaltungid=v.id " +
            "   AND token.textrep=w.token " +
            "   AND token.tokentyp=?")) {
         // External tokens are matched through the course recorded in wurdebenutzt, not through
         // domains.
         statUTET.setIntParam(1, entity.getId().intValue());
         statUTET.setIntParam(2, TokenType2.EXTERNAL.getCode());
         ResultSetWrapper rs = statUTET.executeQuery();
         if (statUTET.hasError()) {
            return false;
         }
         rs.next();
         externalUsedTokenCount = rs.getInt(1);
         return true;
      }
   }

   @Override
   protected boolean saveData() {
      return true;
   }

   @Override
   protected void deleteRows(Connection conn) {
   }

   /**
    * Adds the evaluation-domain standard tokens to the distinct course-domain tokens; for example,
    * 100 and 40 give 140, and a token present in both kinds of domain counts twice.
    */
   public int getTokenTotal() {
      load();
      return standardTokenCount + distinctTokenCount;
   }

   public int getUsedTokenTotal() {
      load();
      return usedTokenTotal;
   }

   public int getStandardTokenCount() {
      load();
      return standardTokenCount;
   }

   public int getUnusedStandardTokenCount() {
      load();
      return unusedStandardTokenCount;
   }

}
