/*
 * Implements Android's Parcelable.Creator contract for NoDialogPreference.SavedState, rebuilding a
 * state from a Parcel and allocating arrays typed as SavedState.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator
{

   private static NoDialogPreference.SavedState createState(Parcel in) { return new NoDialogPreference.SavedState(in); }
   
   private static NoDialogPreference.SavedState[] newStateArray(int size) { return new NoDialogPreference.SavedState[size]; }

   @Override
   public final Object createFromParcel(Parcel source)
   {
      return new NoDialogPreference.SavedState(source);
   }

   @Override
   public final Object[] newArray(int size)
   {
      return new NoDialogPreference.SavedState[size];
   }
   
}
