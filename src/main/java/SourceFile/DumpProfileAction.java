/*
 * Prints to standard output, under three headings, the key and name of every parameter of the
 * lecturer profile section, the lecturer detail report and the wide detail settings. The
 * constructor ignores its window argument. Name, description and course description all return
 * null.
 */
package SourceFile;

class DumpProfileAction extends ParameterizedAction
{
   DumpProfileAction(EvaluationWindow appWindow)
   {

   }

   @Override
   public String getDescription()
   {
      return null;
   }

   @Override
   public void execute()
   {
      System.out.println("Profillinie");

      // Prints one line per parameter: a key k1 named Foo prints as k1;Foo.
      for (Setting2 p : LecturerProfileSection.getInstance().getParams())
         System.out.println(p.getKey() + ";" + p.getName());

      System.out.println("Detail");

      for (Setting2 p : LecturerDetailReport.getInstance().getParams())
         System.out.println(p.getKey() + ";" + p.getName());

      System.out.println("EvalGesamtdetail");

      for (Setting2 p : WideDetailSettings.getInstance().getParams())
         System.out.println(p.getKey() + ";" + p.getName());
   }

   @Override
   public String getName()
   {
      return null;
   }

   @Override
   public DuplexMode progressDialogLevel()
   {
      return DuplexMode.NONE;
   }

   public String describeCourse(Area2 p)
   {
      return null;
   }

   @Override
   public String check(Object conn) {
      // Casts the value to Area2, so any other type throws ClassCastException.
      return describeCourse((Area2) conn);
   }
}
