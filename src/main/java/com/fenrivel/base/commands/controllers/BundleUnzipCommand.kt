package com.fenrivel.base.commands.controllers

import android.app.Activity
import app.logging.logActivityException
import app.logging.logActivityMessage
import core.base.common.content.BundleStorage
import core.base.common.content.BundleUnzipTask
import com.fenrivel.base.callbacks.BooleanCallback
import com.fenrivel.base.firebase.FirebaseTracker
import com.fenrivel.base.tasks.Command
import com.fenrivel.utils.helpers.AppConfig
import com.fenrivel.utils.helpers.DialogHelper
import com.fenrivel.vipspades.BuildConfig
import com.fenrivel.vipspades.R
import java.io.File

/**
 * Extracts every stored content reference into the content directory once per bundle version, then
 * calls onComplete. Failures log an event and show a retry dialog.
 */
class BundleUnzipCommand(
    private val activity: Activity,
    private val onComplete: () -> Unit
) : Command {

    private val contentStore = BundleStorage(activity)
    /**
     * Ids whose extraction has finished, and whether any of them failed. Both are cleared on each
     * execute, so a retry counts from zero.
     */
    private var extractedIds: MutableList<String> = mutableListOf()
    private var extractionFailed = false

    private fun onOldContentDeleted() {
        activity.logActivityMessage("Old content deleted!", true)
        unzipBundle { hadError ->
            onUnzipComplete(hadError)
        }
    }

    private fun onUnzipComplete(hadError: Boolean) {
        if (!hadError) {
            activity.logActivityMessage("Unzipping complete!", true)
            // The next execute skips extraction once this is stored, so it must equal the string
            // compared in execute.
            AppConfig.setAppCurrentVersion(BuildConfig.VERSION_NAME)
            onComplete()
        } else {
            activity.logActivityMessage("Error occurred while unzipping bundle content", true)
            reportUpdateFailure()
        }
    }

    private fun unzipBundle(callback: BooleanCallback) {
        try {
            // One task runs per reference. With an empty list there is nothing to extract, so the
            // run is complete at once.
            val references = contentStore.getContentReferences()
            if (references.isEmpty()) {
                callback.onResult(false)
            }

            for (key in references) {
                BundleUnzipTask(
                    null,
                    source = contentStore.getContentPath(key),
                    target = contentStore.getContentDirectory(),
                    onCompleted = { isError ->
                        onContentUnzipped(callback, key, references, isError)
                    }
                )
            }
        } catch (error: Exception) {
            reportUpdateFailure()
            activity.logActivityException(error, false)
        }
    }

    private fun onContentUnzipped(
        callback: BooleanCallback,
        contentReferenceId: String,
        references: List<String>,
        isError: Boolean
    ) {
        // A failure is reported with the run's result, so one run reports once, after its last
        // task, and a retry starts only when no task of this run is left.
        if (isError) {
            extractionFailed = true
        }

        // The result is reported once every content reference has been extracted or has failed.
        extractedIds.add(contentReferenceId)
        // With 3 references, the third result makes 3 == 3 and reports once.
        if (extractedIds.size == references.size) {
            callback.onResult(extractionFailed)
        }
    }

    private fun reportUpdateFailure() {
        FirebaseTracker.logEvent("update_failed", null)
        try {
            activity.runOnUiThread {
                showUpdateFailedDialog()
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    private fun showUpdateFailedDialog() {
        DialogHelper.showDialog(
            activity.resources.getString(R.string.alert_title_FailedToUpdateVersion),
            activity.resources.getString(R.string.alert_message_FailedToUpdateVersion),
            activity.resources.getString(R.string.alert_button_Retry),
            {
                retryUpdate()
            },
            null,
            null,
            activity,
            activity.isFinishing
        )
    }

    /**
     * A retry reruns the whole command, including deleting old content.
     */
    private fun retryUpdate() {
        execute()
    }

    override fun execute() {
        try {
            extractedIds.clear()
            extractionFailed = false
        } catch (error: Exception) {
            activity.logActivityException(error, false)
        }

        // Content is deleted and extracted again only when the stored version differs. Extraction
        // starts in the delete callback, after the directory is cleared.
        if (AppConfig.getAppCurrentVersion() != BuildConfig.VERSION_NAME) {
            activity.logActivityMessage("Bundle is not zipped.", true)
            contentStore.deleteContent(File(contentStore.getContentDirectory())) {
                onOldContentDeleted()
            }
        } else {
            activity.logActivityMessage("Bundle Already zipped.", true)
            onComplete()
        }
    }
}
