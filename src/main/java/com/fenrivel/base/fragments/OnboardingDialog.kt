/*
 * A BottomSheetDialog with no behaviour of its own, built on the given context.
 */
package com.fenrivel.base.fragments

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

class OnboardingDialog(context: Context): BottomSheetDialog(context) {}
