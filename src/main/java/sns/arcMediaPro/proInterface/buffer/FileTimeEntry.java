/*
 * Pairs a File with its modification time, which is read once in the constructor. Sorting entries
 * therefore orders them oldest first without touching the file system during comparisons.
 */
package sns.arcMediaPro.proInterface.buffer;

import java.io.File;

final class FileTimeEntry implements Comparable
{
   public File file;
   private long lastModified;
   
   public FileTimeEntry(File file)
   {
      this.file = file;
      this.lastModified = file.lastModified();
   }
   
   @Override
   public final int compareTo(Object o)
   {
      long lastMod = ((FileTimeEntry) o).lastModified;
      return (this.lastModified < lastMod ? -1 : (this.lastModified == lastMod ? 0 : 1));
   }
   
}
