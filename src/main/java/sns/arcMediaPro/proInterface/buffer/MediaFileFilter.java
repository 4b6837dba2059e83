/*
 * Decides which SMB entries a network scan lists, using the owning scan thread's preferences.
 */
package sns.arcMediaPro.proInterface.buffer;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

final class MediaFileFilter implements SmbFileFilter
{
   private NetworkScanThread owner;
   
   MediaFileFilter(NetworkScanThread owner)
   {
      this.owner = owner;
   }

   @Override
   public final boolean accept(SmbFile file)
   {  
      boolean allowMedia = true;
      String fileName = file.getPath();
      if (!fileName.endsWith("/")) // directories are always accepted
      {
         String ext;
         // The extension keeps its dot and is taken from the last dot anywhere in the path, so
         // "//h/a.b/file" yields ".b/file".
         if (fileName.indexOf(".") >= 0)
         {
            ext = fileName.substring(fileName.lastIndexOf("."));
         }
         else
         {
            ext = "";
         }
         if (!owner.prefs.getBoolean("display_all", false)) // allow display of all file types
         {
            allowMedia = arcMediaPro.mediaExtensionList.contains(ext);
         }
         // This check runs after display_all, so with net_show_audio off the listed audio types
         // stay hidden even when all types are shown.
         if (!owner.prefs.getBoolean("net_show_audio", false)) // allow display of audio files
         {
            if (ext.equals(".aac") || ext.equals(".mp3") ||
                ext.equals(".rma") || ext.equals(".wav") ||
                ext.equals(".wma"))
            { allowMedia = false; }
         }
      }      
      return allowMedia;
   }

}
