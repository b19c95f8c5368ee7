/*
 * Shows the app's log file as a searchable list, and its options menu offers search, a move to the
 * configuration screen and sharing. onViewCreated reads log.txt under the activity's files
 * directory once and hands the lines to a LogsAdapter. The search listener passes each submitted
 * query and each keystroke into that adapter's filter, so logsAdapter must exist before search is
 * used. Sharing reads the file again at that moment and sends the joined lines as plain text
 * through a chooser. The lifecycle runs onCreateView before onViewCreated, so binding is set there
 * before it is used.
 */
package com.fenrivel.base.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.logging.readLog
import platform.core.base.sdk.ScreenManagement
import com.fenrivel.base.viewbinding.DebugViewBinding
import com.fenrivel.vipspades.R

class DebugLogFragment : Fragment() {

    private lateinit var binding: DebugViewBinding
    private lateinit var logsAdapter: LogsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called for the action bar menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.debug_view_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DebugViewBinding.inflate(inflater, container, false)
        (activity as AppCompatActivity).supportActionBar?.title = "Debug Logs"
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The query listener is attached when the search item is selected, not when the menu
            // is created. Both callbacks return false, which leaves the SearchView's default
            // handling in place.
            R.id.action_search -> {
                (item.actionView as SearchView).setOnQueryTextListener(object :
                    SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        logsAdapter.filter.filter(query)
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        logsAdapter.filter.filter(newText)
                        return false
                    }
                })
                true
            }

            R.id.action_configuration -> {
                findNavController().navigate(R.id.actionShowConfigurations)
                true
            }

            R.id.action_share -> {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                // The file is read again here, so the shared text includes lines written after the
                // list was shown. The lines are joined with newlines.
                val logs =
                    readLog("${requireActivity().filesDir.path}/log.txt").joinToString("\n")
                with(sharingIntent) {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "Debug log")
                    putExtra(Intent.EXTRA_TEXT, logs)
                }
                startActivity(Intent.createChooser(sharingIntent, "Share via"))
                true

            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the system bars are hidden again after returning from
        // another screen or from the share chooser.
        ScreenManagement(requireContext()).hideSystemBars()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lines are read once per view creation; later writes to the file appear in the list
        // only after the view is created again.
        val logs = readLog("${requireActivity().filesDir.path}/log.txt")
        logsAdapter = LogsAdapter(logs)
        binding.rvLogs.apply {
            adapter = logsAdapter
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(DividerItemDecoration(binding.rvLogs.context, LinearLayout.VERTICAL))
        }
    }
}
