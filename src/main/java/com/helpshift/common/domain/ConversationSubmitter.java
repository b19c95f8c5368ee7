/*
 * Runs the platform's conversation submission as a Task through the domain's runParallel. It then
 * calls the callback with the same conversation or with the RootAPIException, and it separately
 * deletes files that a conversation marks as temporary.
 */
package com.helpshift.common.domain;

import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.dto.ConversationDTO;

import java.io.File;

/**
 *
 * Submits a conversation in the background and reports the result to a callback.
 *
 */
public class ConversationSubmitter {

    Platform platform;
    private Domain dataModel;
    public ConversationSubmitter(Domain dataModel, Platform platform) {
        this.dataModel = dataModel;
        this.platform = platform;
    }

    public interface SubmitCallback {
        void onSuccess(ConversationDTO conversation);
        void onFailure(RootAPIException e);
    }

    public void submit(final ConversationDTO conversation, final SubmitCallback callback) {
        // submit returns once the task is handed to runParallel, and the callbacks fire from
        // inside the task.
        dataModel.runParallel(new Task() {
            @Override
            public void execute() {
                try {
                    platform.submitConversation(conversation);
                    // It sits inside the try, so a RootAPIException thrown by onSuccess also
                    // reaches onFailure.
                    callback.onSuccess(conversation);
                } catch (RootAPIException e) {
                    callback.onFailure(e);
                    // It is rethrown after the callback, so the task runner still sees the
                    // failure.
                    throw e;
                }
            }
        });
    }

    public void deleteTempFile(ConversationDTO conversationFromDb) {
        if (conversationFromDb == null || conversationFromDb.filePath == null) {
            return;
        }
        // Only files flagged temporary are removed, and the boolean from delete is not checked.
        if (conversationFromDb.isTempFile) {
            File conversationFile = new File(conversationFromDb.filePath);
            conversationFile.delete();
        }
    }
}
