/*
 * Shows a settings screen for four AppConfig values: the target URL, API URL, socket URL and
 * advert id. Tapping a row navigates to an edit-field destination with a label and the stored
 * value. A string set under that same label in this entry's savedStateHandle is written into the
 * matching text field. The Apply row copies all four fields back into AppConfig, and the Reload
 * row restarts the app process. Other rows throw a test crash or turn on WebView debugging.
 */
package com.fenrivel.base.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import platform.core.base.sdk.ScreenManagement
import com.fenrivel.base.viewbinding.ConfigurationBinding
import com.fenrivel.utils.helpers.AppConfig
import com.safedk.android.utils.Logger

class ConfigurationFragment : Fragment() {

    /**
     * Set in onCreateView before any listener or observer that uses it is attached.
     */
    private lateinit var binding: ConfigurationBinding

    private fun setUrlValue(binding: ConfigurationBinding, value: String) {
        binding.tvURL.setText(value)
    }

    private fun openUrlSettings(urlLabel: String, fragment: ConfigurationFragment, view: View) {
        // The editor starts from the value saved in AppConfig, not from the text shown, which may
        // hold an edit that has not been applied yet.
        val directions = EditFieldFragmentDirections.actionEditField(urlLabel, AppConfig.getTargetUrl())
        fragment.findNavController().navigate(directions)
    }

    private fun applyConfiguration(binding: ConfigurationBinding, fragment: ConfigurationFragment, view: View) {
        // All four fields are stored as typed, including empty text. Nothing restarts here, so the
        // toast asks for a reload.
        AppConfig.setTargetUrl(binding.tvURL.text.toString())
        AppConfig.setApiUrl(binding.tvAPI.text.toString())
        AppConfig.setSocketUrl(binding.tvSocket.text.toString())
        AppConfig.setAdvertId(binding.tvIDFA.text.toString())
        val toast = Toast.makeText(fragment.requireContext(),"Successfully applied data. Please reload!", Toast.LENGTH_LONG)
        toast.show()
    }

    /**
     * Restarts the app by launching a task for the package's launch component and then ending this
     * process.
     */
    private fun restartApp(fragment: ConfigurationFragment, view: View) {
        val context = fragment.context!!
        val packageManager = context.packageManager
        // The package must have a launch intent, since the !! on the next line throws
        // NullPointerException when it is null.
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
        val restartIntent = Intent.makeRestartActivityTask(intent!!.component)
        safedkStartActivity(context, restartIntent)
        // Exits only after startActivity has been called, so the restart task is already requested
        // when the process ends.
        Runtime.getRuntime().exit(0)
    }

    private fun setApiValue(binding: ConfigurationBinding, value: String) {
        binding.tvAPI.setText(value)
    }

    private fun openApiSettings(apiLabel: String, fragment: ConfigurationFragment, view: View) {
        val directions = EditFieldFragmentDirections.actionEditField(apiLabel, AppConfig.getApiUrl())
        fragment.findNavController().navigate(directions)
    }

    private fun setSocketValue(binding: ConfigurationBinding, value: String) {
        binding.tvSocket.setText(value)
    }

    private fun openSocketSettings(socketLabel: String, fragment: ConfigurationFragment, view: View) {
        val directions = EditFieldFragmentDirections.actionEditField(socketLabel, AppConfig.getSocketUrl())
        fragment.findNavController().navigate(directions)
    }

    private fun setIdfaValue(binding: ConfigurationBinding, value: String) {
        binding.tvIDFA.setText(value)
    }

    private fun openIdfaSettings(idfaLabel: String, fragment: ConfigurationFragment, view: View) {
        val directions = EditFieldFragmentDirections.actionEditField(idfaLabel, AppConfig.getAdvertId())
        fragment.findNavController().navigate(directions)
    }

    /**
     * Thrown from a click listener on the main thread, this exception is uncaught and ends the
     * app.
     */
    private fun throwTestCrash(view: View) {
        throw RuntimeException("This is a test crash")
    }

    /**
     * This static switch affects every WebView in the process, not just one view.
     */
    private fun enableWebDebugging(view: View) {
        WebView.setWebContentsDebuggingEnabled(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated with attachToParent false, because the fragment attaches the returned root
        // itself.
        binding = ConfigurationBinding.inflate(inflater, container, false)

        (activity as AppCompatActivity).supportActionBar?.title = "Configurations"

        ScreenManagement(requireContext()).hideSystemBars()

        binding.tvURL.setText(AppConfig.getTargetUrl())
        binding.tvAPI.setText(AppConfig.getApiUrl())
        binding.tvSocket.setText(AppConfig.getSocketUrl())
        binding.tvIDFA.setText(AppConfig.getAdvertId())

        // The observer is tied to viewLifecycleOwner, so it is removed with the view. LiveData
        // delivers the latest value once the view starts, which overwrites the AppConfig text
        // prefilled above. For example, a returned "URL" value replaces getTargetUrl's text.
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>("URL")?.observe(
            viewLifecycleOwner) { value ->
            setUrlValue(binding, value)
        }

        binding.trURL.setOnClickListener { view ->
            openUrlSettings("URL", this, view)
        }

        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>("API")?.observe(
            viewLifecycleOwner) { value ->
            setApiValue(binding, value)
        }

        binding.trAPI.setOnClickListener { view ->
            openApiSettings("API", this, view)
        }

        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>("Socket")?.observe(
            viewLifecycleOwner) { value ->
            setSocketValue(binding, value)
        }

        binding.trSocket.setOnClickListener { view ->
            openSocketSettings("Socket", this, view)
        }

        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>("IDFA")?.observe(
            viewLifecycleOwner) { value ->
            setIdfaValue(binding, value)
        }

        binding.trIDFA.setOnClickListener { view ->
            openIdfaSettings("IDFA", this, view)
        }

        binding.trCrash.setOnClickListener { view ->
            throwTestCrash(view)
        }

        binding.trWebViewConsole.setOnClickListener { view ->
            enableWebDebugging(view)
        }

        binding.trApply.setOnClickListener { view ->
            applyConfiguration(binding, this, view)
        }

        binding.trReload.setOnClickListener { view ->
            restartApp(this, view)
        }

        // The root returned here becomes the fragment's view.
        return binding.root
    }

    companion object {
        // Starts the activity through SafeDK's logging hook; a null intent is ignored.
        @JvmStatic
        fun safedkStartActivity(context: Context?, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            // A non-null intent needs a non-null context, because !! throws otherwise.
            context!!.startActivity(intent)
        }
    }
}
