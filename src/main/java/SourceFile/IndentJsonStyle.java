package SourceFile;

import java.io.IOException;

import net.minidev.json.JSONStyle;

/**
 * Format json with indents.
 *
 */
public class IndentJsonStyle extends JSONStyle {

   /**
    * Indentation is one indent character per nesting level, so a depth of three yields three
    * spaces after each newline.
    */
   char indentChar = ' ';
   String newline = "\n";

   /**
    * Nesting depth shared by all calls on this style instance, so one instance must not format two
    * documents at the same time.
    */
   int indentLevel = 0;

   /**
    * Insert new line and indent according to current level.
    *
    * @param out
    * @throws IOException
    */
   private void appendIndent(final Appendable out) throws IOException {
      // The newline always comes first, so every indented line begins on a fresh line, including
      // the one right after an opening bracket.
      out.append(newline);
      for (int i = 0; i < indentLevel; i++) {
         out.append(indentChar);
      }
   }

   /**
    * Call when starting a new object.
    */
   @Override
   public void objectStart(final Appendable out) {
      try {
         out.append('{');
         // The level rises before the indent is written, so the first member sits one level deeper
         // than the brace.
         indentLevel++;
         appendIndent(out);

      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Call when ending an object.
    */
   @Override
   public void objectStop(final Appendable out) {
      try {
         // The level falls before the indent is written, so the closing brace lines up with the
         // line that opened the object.
         indentLevel--;
         appendIndent(out);
         out.append('}');

      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Call when inserting a new attribute.
    */
   @Override
   public void objectNext(final Appendable out) {
      try {
         // The comma stays on the previous line and the next attribute starts on a new, indented
         // line.
         out.append(',');
         appendIndent(out);

      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Call when starting a new array.
    */
   @Override
   public void arrayStart(final Appendable out) {
      try {
         out.append('[');
         indentLevel++;
         appendIndent(out);

      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Call when ending an array.
    */
   @Override
   public void arrayStop(final Appendable out) {
      try {
         // Mirrors objectStop: decrement first, so the bracket lands at the outer level.
         indentLevel--;
         appendIndent(out);
         out.append(']');

      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Call when inserting a new element.
    */
   @Override
   public void arrayNextElm(final Appendable out) {
      try {
         out.append(',');
         appendIndent(out);

      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Rethrows the given throwable unchanged, without declaring it.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
      // The unchecked cast lets a checked IOException leave a method that declares none, because
      // the caller only sees the inferred type.
      throw (T) thrown;
   }
}
