/*
 * A preference that saves and restores only the state its base class keeps, wrapped in its own
 * SavedState type.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * A settings entry with no dialog of its own: it acts only through its click listener.
 */
public class NoDialogPreference extends Preference {

	public NoDialogPreference(Context context) {
		super(context);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState());
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state built by onSaveInstanceState above.
		super.onRestoreInstanceState(((SavedState) state).getSuperState());
	}

	/**
	 * The entry has no value of its own to keep: the state only wraps the base preference state.
	 */
	static class SavedState extends BaseSavedState {

		/**
		 * Parcelable requires a static CREATOR to rebuild the state from a Parcel.
		 */
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

		SavedState(Parcel source) {
			super(source);
		}

		SavedState(Parcelable superState) {
			super(superState);
		}
	}
}
