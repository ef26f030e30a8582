/*
 * Packs files into zip archives and extracts whole archives or single entries to disk. Zipping
 * first derives a unique entry name per file, either relative to an optional base directory or as
 * the bare file name. writeZipEntries then normalises separators, adds explicit directory entries,
 * and streams each file's bytes while reporting progress and checking for cancellation. unzip
 * writes every entry below a destination directory and rejects entries whose canonical path lies
 * outside it. extractEntryTo and extractFirstMatch copy only the first matching entry into a new
 * temporary file.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;


import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NonNls;

public final class ZipUtil {
   private static final Logger LOG = Logger.getLogger(ZipUtil.class.getName());
   
   private ZipUtil() {}

   public static void zipFiles(File zipFile, File[] fileList, ProgressReporter2 listener)
         throws DataException {
      // With no base directory the entries are bare file names, and progress spans 1 to 99
      // percent.
      zipFilesWithBase(zipFile, fileList, (File) null, listener, 1, 99);
   }

   public static void zipFilesWithBase(File zipFile, File[] fileList, File baseDir,
         ProgressReporter2 listener, int minPercentage, int maxPercentage)
         throws DataException {

      // An IOException from opening or closing the file becomes a DataException here; zipToStream
      // converts its own write errors.
      try (FileOutputStream fos = new FileOutputStream(zipFile)) {
         zipToStream(fos, fileList, baseDir, listener, minPercentage, maxPercentage);
      }
      catch (IOException ioe) {
         LOG.log(Level.SEVERE, "While zipping", ioe);
         throw new DataException("Beim Komprimieren von Dateien ist ein Fehler aufgetreten.", ioe);
      }
   }
   
   
   public static void zipToStream(OutputStream out, File[] fileList, File baseDir, 
         ProgressReporter2 listener, int minPercentage, int maxPercentage) throws DataException {
      // Insertion order keeps name i aligned with fileList[i], which writeZipEntries relies on;
      // each file adds exactly one distinct name.
      LinkedHashSet<String> zipEntryNames = new LinkedHashSet<>(fileList.length);

      // entry names are relative to the base directory, if one is given
      String prefix = null;
      if (baseDir != null) {
         String basePath;
         try {
            basePath = baseDir.getCanonicalPath();
         }
         catch (IOException e) {
            LOG.log(Level.SEVERE, "", e);
            basePath = baseDir.getAbsolutePath();
         }
         // A trailing separator makes the prefix strip the separator as well. For example, base
         // /data and file /data/a/b.txt give a/b.txt.
         if (!basePath.endsWith(FileSelector.fileSeparator)) {
            basePath += FileSelector.fileSeparator;
         }

         // Quoting makes replaceFirst treat the path literally, since Windows backslashes would
         // otherwise act as regex escapes.
         prefix = Pattern.quote(basePath);
      }

      for (File file : fileList) {
         String entryName;
         if (prefix != null) {
            String path;
            try {
               path = file.getCanonicalPath();
            }
            catch (IOException e) {
               LOG.log(Level.SEVERE, "", e);
               path = file.getAbsolutePath();
            }
            // replaceFirst is not anchored, so a file outside baseDir whose path does not contain
            // the base path keeps its whole canonical path as its name.
            entryName = path.replaceFirst(prefix, "");
         }
         else {
            entryName = file.getName();
         }

         // A repeated name, such as two report.txt files from different folders without a base, is
         // replaced by Stuff.uniqueName, built from the name without extension plus the extension.
         if (zipEntryNames.contains(entryName)) {
            String prefix2 = FileSelector.removeExtension(entryName);
            String suffix = FileSelector.extractExtension(entryName);
            entryName = Stuff.uniqueName(zipEntryNames, prefix2, suffix);
         }

         zipEntryNames.add(entryName);
      }

      String[] entryNames = zipEntryNames.toArray(new String[0]);

      // finally save the files as zip file
      writeZipEntries(out, fileList, entryNames, listener, minPercentage, maxPercentage);
   }

   private static void writeZipEntries(OutputStream out, File[] files, String[] entryNames,
         ProgressReporter2 listener, int minPercentage, int maxPercentage) throws DataException {

      Set<String> dirs = new HashSet<>();
      StringBuilder sb = new StringBuilder();
      for (int i = 0, entryNamesLength = entryNames.length; i < entryNamesLength; i++) {
         sb.setLength(0);
         String entryName = entryNames[i];

         if (!FileSelector.fileSeparator.equals("/")) {   //$NON-NLS-1$
            // a slash is not a path separator here, so it must not
            // become one inside the archive
            entryName = entryName.replaceAll("/", "_");  //$NON-NLS-1$//$NON-NLS-2$
         }

         // Windows separators
         String key = entryName
               .replaceAll(Pattern.quote(FileSelector.fileSeparator), "/") //$NON-NLS-1$   
         // Backslash
               .replaceAll("\\\\", "_") //$NON-NLS-1$   //$NON-NLS-2$   
         // Colon
               .replaceAll(":", "_");   //$NON-NLS-1$   //$NON-NLS-2$  
         // The normalised name replaces the array element, so the write loop below uses it. For
         // example, on Windows a\b:c.txt becomes a/b_c.txt.
         entryNames[i] = key;

         // Each parent path ending in a slash is collected; for example, a/b/c.txt adds a/ and
         // a/b/, and the last token, the file itself, is skipped.
         String[] tokens = key.split("/"); //$NON-NLS-1$
         for (int j = 0, l = tokens.length - 1; j < l; j++) {
            String str = tokens[j];
            sb.append(str).append("/"); //$NON-NLS-1$
            dirs.add(sb.toString());
         }
      }

      try (ZipOutputStream zipOut = new ZipOutputStream(out)) {
         List<String> sortedDirs = new ArrayList<>(dirs);
         // Sorting puts a parent before its children, because a/ sorts before a/b/, and all
         // directories are written before any file entry.
         Collections.sort(sortedDirs);
         for (String dir : sortedDirs) {
            zipOut.putNextEntry(new ZipEntry(dir));
         }

         // Create a buffer for reading the files
         byte[] buf = new byte[1024];

         // Compress the files
         for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String entryName = entryNames[i];

            ZipEntry entry = new ZipEntry(entryName);
            zipOut.putNextEntry(entry);

            // Transfer bytes from the file to the ZIP file
            try (FileInputStream fis = new FileInputStream(file)) {
               if (listener != null) {
                  // Cancellation is checked and progress is reported once per file, before its
                  // bytes are copied, using the file index, the total and the percentage range.
                  listener.checkCanceled();

                  listener.fireProgress(
                        i, files.length, minPercentage, maxPercentage, Messages.getString("savezip.it.saving"), entryName); //$NON-NLS-1$
               }
               int len;
               while ((len = fis.read(buf)) > 0) {
                  zipOut.write(buf, 0, len);
               }
            }
            // Complete the entry
            zipOut.closeEntry();
         }
      }
      catch (IOException ioe) {
         LOG.log(Level.SEVERE, "While zipping", ioe); //$NON-NLS-1$
         throw new DataException(Messages.getString("stuff.er.while.packing.files"), ioe); //$NON-NLS-1$ 
      }
   }

   public static void unzip(File zipFile, File destDir) throws IOException {

      try (ZipFile zf = new ZipFile(zipFile)) {
         byte[] buf = new byte[1024];
         Enumeration zipEntries = zf.entries();
         while (zipEntries.hasMoreElements()) {
            ZipEntry entry = ((ZipEntry) zipEntries.nextElement());

            File file = new File(destDir, entry.getName());
            // Canonical comparison rejects names such as ../x that resolve outside destDir before
            // anything is written.
            if (!isInsideDirectory(destDir, file)) {
               throw new IOException("Zip entry outside of target directory: " + entry.getName());
            }
            // mkdirs creates any missing parents; a directory that already exists is accepted.
            if (entry.isDirectory()) {
               // Assume directories are stored parents first then children.
               if (!file.exists() && !file.mkdirs()) {
                  throw new IOException("Could not create directory: " + file);
               }
            }
            else {
               // Parents are created for files too, so archives without directory entries still
               // extract.
               File parent = file.getParentFile();
               if (parent != null && !parent.exists() && !parent.mkdirs()) {
                  throw new IOException("Could not create directory: " + parent);
               }
               // An existing file at the target path is overwritten.
               try (FileOutputStream fos = new FileOutputStream(file);
                     InputStream is = zf.getInputStream(entry)) {

                  int n;
                  while ((n = is.read(buf)) > 0) {
                     fos.write(buf, 0, n);
                  }
               }
            }
         }
      }
   }

   private static boolean isInsideDirectory(File dir, File file) throws IOException {
      String dirPath = dir.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      // The directory itself counts as inside. Otherwise the path must start with the directory
      // plus a separator, so /data/outx is not inside /data/out.
      if (filePath.equals(dirPath)) {
         return true;
      }
      String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
      return filePath.startsWith(dirPrefix);
   }

   public static File extractEntry(File zip, String entryName) throws IOException {
      return extractEntryTo(zip, entryName, "oqfdata", ".xml"); //NON-NLS
   }
   
   /**
    * Returns a temporary copy of the first entry whose name matches by collated comparison, or
    * null if none does.
    */
   public static File extractEntryTo(File zip, String entryName, @NonNls String prefix, String postfix) throws IOException {
      try (ZipFile zf = new ZipFile(zip)) {
         Enumeration entries = zf.entries();
         while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            
            if (!Messages.equalsCollated(entry.getName(), entryName)) {
               continue;
            }

            
            // The temporary file is created only after a match, so returning null leaves no file
            // behind.
            File outFile = TempFiles.createTempFile(prefix, postfix);
            
            try (FileOutputStream fos = new FileOutputStream(outFile);
                  InputStream is = zf.getInputStream(entry)) {

               IOUtils.copy(is, fos);
            }

            return outFile;
         }
         
         return null;
      }
      
   }

   public static File extractFirstMatch(File zip, String matcher, String prefix, String postfix) throws IOException {
      try (ZipFile zf = new ZipFile(zip)) {
         byte[] buf = new byte[1024];
         
         // The pattern is compiled once and must match the whole entry name, because matches is
         // used rather than find; for example, .*\.xml matches data/a.xml.
         Pattern pattern = Pattern.compile(matcher);
         
         Enumeration entries = zf.entries();
         while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            
            if (!pattern.matcher(entry.getName()).matches()) {
               continue;
            }

            
            File outFile = TempFiles.createTempFile(prefix, postfix);
            
            try (FileOutputStream fos = new FileOutputStream(outFile);
                  InputStream is = zf.getInputStream(entry)) {

               int n;
               while ((n = is.read(buf)) > 0) {
                  fos.write(buf, 0, n);
               }
            }
            
            // Returns on the first match in the zip's entry order; later matches are ignored.
            return outFile;
         }
         
         return null;
      }
   }

}
