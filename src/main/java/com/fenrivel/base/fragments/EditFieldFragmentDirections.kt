/*
 * Builds the navigation action that opens the edit screen and packs its two arguments into a
 * Bundle.
 */
package com.fenrivel.base.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.fenrivel.vipspades.R

class EditFieldFragmentDirections private constructor() {
  private data class ActionEditField(
    val editLabel: String,
    val valuePlaceholder: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.actionEditField

    /**
     * These keys match the ones EditFieldFragmentArgs.fromBundle reads. Both are always written,
     * even a null placeholder, so the key-presence checks there pass.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("editLabel", this.editLabel)
      result.putString("valuePlaceholder", this.valuePlaceholder)
      return result
    }
  }

  companion object {
    fun actionEditField(editLabel: String, valuePlaceholder: String?): NavDirections =
        ActionEditField(editLabel, valuePlaceholder)
  }
}
