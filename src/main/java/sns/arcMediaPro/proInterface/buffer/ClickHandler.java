/*
 * Forwards every click on a view it is registered with straight to the owning arcMediaPro's
 * handleClick method.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.view.View;

final class ClickHandler implements View.OnClickListener
{
   private arcMediaPro owner;
   
   ClickHandler(arcMediaPro owner)
   {
      this.owner = owner;
   }

   @Override
   public final void onClick(View v)
   {
      owner.handleClick(v);
   }

}
