/*
 * Orders File objects by name, ascending and ignoring case, by lower-casing both names and
 * comparing them as strings. Only the last path element counts, so "a.mp3" sorts before "B.mp3"
 * whatever folders they are in, and any argument that is not a File throws ClassCastException.
 */
package sns.arcMediaPro.proInterface.buffer;

import java.io.File;
import java.util.Comparator;

final class FileNameAscComparator implements Comparator
{
   private arcMediaPro owner;
   
   FileNameAscComparator(arcMediaPro owner)
   {
      this.owner = owner;
   }

   private static int compareNamesAsc(File file1, File file2)
   {
      return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
   }

   @Override
   public final int compare(Object lhs, Object rhs)
   {
      /* -------------------------------------------------------------------
       * both arguments are File objects
       * ------------------------------------------------------------------- */
      return compareNamesAsc((File)lhs, (File)rhs);

   }
   
}
