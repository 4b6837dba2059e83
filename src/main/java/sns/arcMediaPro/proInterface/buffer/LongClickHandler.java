/*
 * On any long click, sets arcMediaPro.networkConnect and opens NetworkLogin from the owner.
 * Returning true consumes the event, so no ordinary click follows.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.Intent;
import android.view.View;

final class LongClickHandler implements View.OnLongClickListener
{
   private arcMediaPro owner;
   
   LongClickHandler(arcMediaPro owner)
   {
      this.owner = owner;
   }

   @Override
   public final boolean onLongClick(View v)
   {
      /* start NetworkLogin activity */
      arcMediaPro.networkConnect = true;
      Intent intent = new Intent(owner, NetworkLogin.class);
      owner.startActivity(intent);

      return true;
   }
   
}
