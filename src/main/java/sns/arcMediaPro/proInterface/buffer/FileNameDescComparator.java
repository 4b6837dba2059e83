/*
 * Orders File objects by name, descending and ignoring case, so "b.mp3" sorts before "A.mp3". Only
 * the last path element counts, and any argument that is not a File throws ClassCastException.
 */
package sns.arcMediaPro.proInterface.buffer;

import java.io.File;
import java.util.Comparator;

final class FileNameDescComparator implements Comparator
{
   private arcMediaPro owner;
   
   FileNameDescComparator(arcMediaPro owner)
   {
      this.owner = owner;
   }

   private static int compareNamesDesc(File file1, File file2)
   {
      // Comparing the second name against the first reverses the order without negating a result.
      return file2.getName().toLowerCase().compareTo(file1.getName().toLowerCase());
   }

   @Override
   public final int compare(Object lhs, Object rhs)
   {
      /* -------------------------------------------------------------------
       * both arguments are File objects
       * ------------------------------------------------------------------- */
      return compareNamesDesc((File)lhs, (File)rhs);

   }
   
}
