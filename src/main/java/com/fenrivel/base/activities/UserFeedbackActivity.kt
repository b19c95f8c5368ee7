/*
 * Shows the data-bound email and comment form, keeps the window in immersive fullscreen and goes
 * back to InitialActivity on submit or close. Listeners set in onCreate call companion helpers
 * with the activity, which reach back into its private members; losing focus in either field hides
 * the keyboard and reapplies the fullscreen flags.
 */
package com.fenrivel.base.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.fenrivel.base.viewbinding.ViewModelBindingBase
import com.fenrivel.base.viewmodel.EmailCommentViewModel
import com.fenrivel.vipspades.R
import com.safedk.android.utils.Logger

class UserFeedbackActivity: AppCompatActivity() {

    lateinit var binding: ViewModelBindingBase
    private lateinit var viewModel: EmailCommentViewModel
    /**
     * The LAYOUT flags lay content out as if the bars were hidden, HIDE_NAVIGATION and FULLSCREEN
     * hide them, and IMMERSIVE_STICKY lets a swipe show them briefly without clearing the flags.
     */
    private var fullscreenFlags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(EmailCommentViewModel::class.java)

        binding = DataBindingUtil.setContentView(this, R.layout.userfeedback_layout)
        // Setting lifecycleOwner lets LiveData values in the layout expressions update the views.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        binding.confirmButton.setOnClickListener {
            onSubmitClicked(this, it)
        }

        binding.ivClose.setOnClickListener {
            onCloseClicked(this, it)
        }

        binding.commentInput.setOnFocusChangeListener{ view, isFocus ->
            onCommentFocusLost(this, view, isFocus)
        }

        binding.emailInput.setOnFocusChangeListener{ view, isFocus ->
            onEmailFocusLost(this, view, isFocus)
        }

        // Only two flags are set here; the full fullscreenFlags set is applied once the window
        // gains focus in onWindowFocusChanged.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.systemUiVisibility = fullscreenFlags
        }
    }

    companion object {
        private fun onSubmitClicked(activity: UserFeedbackActivity, view: View) {
            activity.viewModel.peekComment()
            activity.returnToInitial()
        }

        private fun onCloseClicked(activity: UserFeedbackActivity, view:View) {
            // Close
            activity.returnToInitial()
        }

        /**
         * Only a loss of focus acts; gaining focus leaves the keyboard to the field.
         */
        private fun onCommentFocusLost(activity: UserFeedbackActivity, view: View, isFocus: Boolean) {
            if (!isFocus) {
                activity.hideKeyboardAndFullscreen(view)
            }
        }

        private fun onEmailFocusLost(activity: UserFeedbackActivity, view: View, isFocus: Boolean) {
            if (!isFocus) {
                activity.hideKeyboardAndFullscreen(view)
            }
        }

        @JvmStatic
        fun startActivityWithLogging(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            // A null intent starts nothing, but the log line is written either way.
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Starts a new InitialActivity and finishes this one, so submit and close both return through
     * the startup activity.
     */
    private fun returnToInitial() {
        val initial = Intent(this, InitialActivity::class.java)
        startActivityWithLogging(this, initial)
        finish()
    }

    private fun hideKeyboardAndFullscreen(view: View) {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Passing 0 sets no hide flags; the view's window token selects the window whose keyboard
        // is closed.
        imm.hideSoftInputFromWindow(view.windowToken, 0)

        window.decorView.systemUiVisibility = fullscreenFlags
    }
}
