package com.fenrivel.base.fragments

import android.content.Context
import com.google.android.material.bottomsheet.a

/**
 * Adds nothing; all behaviour comes from the superclass, built with the given context.
 */
class OnboardingDialog(context: Context): a(context) {}
