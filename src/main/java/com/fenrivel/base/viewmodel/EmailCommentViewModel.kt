/*
 * Publishes through formValid whether an email-and-comment form may be submitted. Each change to
 * either field updates that field's flag, captured from init, then recomputes formValid from both
 * flags.
 */
package com.fenrivel.base.viewmodel

import android.util.Patterns
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class EmailCommentViewModel : ViewModel() {

    val email: MutableLiveData<String> = MutableLiveData()
    val comment: MutableLiveData<String> = MutableLiveData()

    val formValid: MediatorLiveData<Boolean> = MediatorLiveData()

    fun peekComment() {
        comment.value
    }

    init {

        var emailAddressValid: Boolean = true
        var commentValid: Boolean = false

        formValid.addSource(email) { emailString ->
            // An empty email is accepted; otherwise it has to look like an address
            emailAddressValid = if (emailString.isEmpty()) {
                true
            } else {
                isEmailValid(emailString)
            }

            formValid.value = commentValid && emailAddressValid
        }
        formValid.addSource(comment) { commentString ->
            commentValid = commentString != ""

            formValid.value = emailAddressValid && commentValid
        }
    }

    private fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

}
