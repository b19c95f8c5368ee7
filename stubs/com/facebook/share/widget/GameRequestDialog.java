// Stand-in for the Facebook SDK's GameRequestDialog: opens the request screen (message, preset
// recipients, filter); a RESULT_OK result carries the request id ("request") and recipients ("to").
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode());
    }

    @Override
    protected Intent createIntent(GameRequestContent content) {
        // Only the message, recipients and filter reach the screen; the SDK also sends the
        // request's title, data, action type and object id.
        Intent intent = new Intent()
                .setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra("message", content.getMessage());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra("to", new ArrayList<>(content.getRecipients()));
        }
        if (content.getFilters() != null) {
            intent.putExtra("filters", content.getFilters().name());
        }
        return intent;
    }

    @Override
    protected Result parseResult(Intent data) {
        List<String> recipients = data.getStringArrayListExtra("to");
        return new Result(data.getStringExtra("request"), recipients == null ? new ArrayList<>() : recipients);
    }
}
