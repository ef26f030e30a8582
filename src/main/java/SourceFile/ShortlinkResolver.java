/*
 * Returns the token's existing shortlink URL, and only when there is none creates one targeting
 * the course's evaluation id.
 */
package SourceFile;

public class ShortlinkResolver extends AbstractShortlinkBase {

   public static String resolveShortlink(AccessToken token, Course course) {
      String link = ShortlinkService.shortlinkUrl(token);
      if (link != null) {
         return link;
      }
      
      return ShortlinkService.createShortlink(token, course.getEvaluation().getId(), ShortlinkTarget.ZENSUS_SHORTLINK);

   }
   
}
