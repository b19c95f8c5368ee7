/*
 * Lets the user edit one named value passed in through navigation arguments and hands each change
 * back to the previous screen. The label from the args sets the title and the hint, and it is also
 * the saved-state key. Each keystroke writes the text to the previous back-stack entry's
 * SavedStateHandle under that label, where the calling screen can read it when it returns.
 * Shortcut views fill the field from string resources whose names are built from the upper-cased
 * label.
 */
package com.fenrivel.base.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import platform.core.base.sdk.ScreenManagement
import com.fenrivel.base.viewbinding.EditFieldBinding
import java.util.Locale

class EditFieldFragment : Fragment() {

    private val args by navArgs<EditFieldFragmentArgs>()

    private lateinit var binding: EditFieldBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = EditFieldBinding.inflate(inflater, container, false)
        (activity as AppCompatActivity).supportActionBar?.title = "Edit ${args.editLabel}"
        ScreenManagement(requireContext()).hideSystemBars()
        // For example, a label "url" becomes "URL", which gives the resource names LOAD_URL and
        // STAGING_URL.
        val usableLabel = args.editLabel.uppercase(Locale.getDefault())
        binding.tlEditFieldLabel.hint = args.editLabel
        binding.teEditFieldValue.setText(args.valuePlaceholder)
        binding.tvConfigurationLocalHost.setVisibilityForLabel(args.editLabel)
        binding.tvConfigurationStaging.setVisibilityForLabel(args.editLabel)
        binding.tvConfigurationLocalHost.setOnClickListener {
            binding.teEditFieldValue.setText(getStringByName("LOAD_${usableLabel}"))
        }
        binding.tvConfigurationStaging.setOnClickListener {
            binding.teEditFieldValue.setText(getStringByName("STAGING_${usableLabel}"))
        }
        binding.tvConfigurationPredefined.setOnClickListener {
            // This fills the field with a fixed partial prefix for the user to complete.
            binding.teEditFieldValue.setText("http://10.10.")
        }
        binding.teEditFieldValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // If there is no previous back-stack entry, the value is not stored anywhere.
                findNavController().previousBackStackEntry?.savedStateHandle?.set(args.editLabel, s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        return binding.root
    }

    private fun getStringByName(name: String): String {
        val packageName = requireActivity().packageName
        // getIdentifier returns 0 when no string of that name exists, and getString then throws,
        // so each label that shows these shortcuts needs matching resources.
        return getString(resources.getIdentifier(name, "string", packageName))
    }

    private fun TextView.setVisibilityForLabel(label: String) {
        // Only the exact label "IDFA" hides the view, because the comparison is case-sensitive.
        visibility = if (label == "IDFA") View.GONE else View.VISIBLE
    }
}
