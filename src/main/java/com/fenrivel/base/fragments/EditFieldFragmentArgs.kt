/*
 * Holds the two navigation arguments of the edit screen and rebuilds them from a Bundle;
 * EditFieldFragment reads them through navArgs.
 */
package com.fenrivel.base.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class EditFieldFragmentArgs(
  val editLabel: String,
  val valuePlaceholder: String?
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EditFieldFragmentArgs {
      bundle.setClassLoader(EditFieldFragmentArgs::class.java.classLoader)
      // editLabel must be present and non-null; a missing key or a null value throws
      // IllegalArgumentException.
      val __editLabel : String?
      if (bundle.containsKey("editLabel")) {
        __editLabel = bundle.getString("editLabel")
        if (__editLabel == null) {
          throw IllegalArgumentException("Argument \"editLabel\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"editLabel\" is missing and does not have an android:defaultValue")
      }
      val __valuePlaceholder : String?
      if (bundle.containsKey("valuePlaceholder")) {
        __valuePlaceholder = bundle.getString("valuePlaceholder")
      } else {
        throw IllegalArgumentException("Required argument \"valuePlaceholder\" is missing and does not have an android:defaultValue")
      }
      return EditFieldFragmentArgs(__editLabel, __valuePlaceholder)
    }
  }
}
