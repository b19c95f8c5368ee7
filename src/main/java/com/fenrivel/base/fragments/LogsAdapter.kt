/*
 * Lists log lines in a RecyclerView, narrows them by a text search and colours the leading
 * bracketed fields of each line. The full list stays unchanged in logs, while filteredLogs holds
 * what is shown. The Filter builds a new match list in performFiltering, and publishResults swaps
 * it in and redraws. Each row binds through LogViewHolder, which parses the line with a regex.
 */
package com.fenrivel.base.fragments

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrivel.vipspades.R
import java.util.ArrayList
import java.util.regex.Pattern

class LogsAdapter(private val logs: List<String>) : RecyclerView.Adapter<LogsAdapter.LogViewHolder>(), Filterable {

    var filteredLogs: List<String> = ArrayList()

    init {
        // Every line is shown until the first filter result arrives.
        filteredLogs = logs
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val logsSearchText = charSequence.toString()
                // The shown list changes only in publishResults, on the main thread.
                val matchingLogs = if (logsSearchText.isEmpty()) logs else {
                    // Matching is a case-sensitive substring test. For example, the query "Err"
                    // keeps a line containing "Error" but not one containing only "error".
                    logs.filter { it.contains(charSequence) }
                }
                val filterResults = FilterResults()
                filterResults.values = matchingLogs
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, results: FilterResults) {
                // A null result value becomes an empty list, which shows no rows.
                // notifyDataSetChanged then redraws every row, because the new list may differ in
                // any position.
                filteredLogs = results.values as ArrayList<String>? ?: arrayListOf()
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = filteredLogs.size

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        holder.bindLog(filteredLogs[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        return LogViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.debug_log_item, parent, false))
    }

    inner class LogViewHolder(logView: View) : RecyclerView.ViewHolder(logView) {

        private val logText: TextView = itemView.findViewById<TextView>(R.id.tvLog)!!

        // Highlights the first two bracketed parts of the log line
        fun bindLog(log: String) {
            val matches = mutableListOf<String>()

            // The pattern is non-greedy, so "[12:00][Main]: hi" yields the groups "12:00" and
            // "Main" rather than one group spanning both.
            val pattern = "\\[(.*?)]"
            val regex = Pattern.compile(pattern)
            val matcher = regex.matcher(log)

            while (matcher.find()) {
                matches.add(matcher.group(1))
            }
            // A line without the [time][class] parts (the rest of a multi-line entry) shows as it is.
            if (matches.size < 2) {
                logText.text = log
                return
            }
            // The message is all that follows "]: ", without the brackets of a logged message (its
            // text may hold brackets of its own); exception lines have no brackets.
            val message = log.substringAfter("]: ").removePrefix("[").removeSuffix("] ")

            // The Html.fromHtml overload with a flags argument exists from API 24, and older
            // versions use the single-argument form. The first two bracketed groups are wrapped in
            // bold with two fixed colours, and the message follows unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                logText.setText(
                    Html.fromHtml(
                        "[<b><font color=#f4a31d>${matches[0]}</font></b>][<b><font color=#3ca05c>${matches[1]}</font></b>]${message}",
                        Html.FROM_HTML_MODE_LEGACY
                    ), TextView.BufferType.SPANNABLE
                )
            } else {
                logText.setText(
                    Html.fromHtml("[<b><font color=#f4a31d>${matches[0]}</font></b>][<b><font color=#3ca05c>${matches[1]}</font></b>]${message}"),
                    TextView.BufferType.SPANNABLE
                )
            }
        }
    }
}
