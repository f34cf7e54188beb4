/*
 * Form screen for starting a private conversation: recipient, subject and body fields whose values
 * go to the forum client's newConversation for this module.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import api.ForumClient;
import nigerian.job.updates.appachi.R;

public class ForumNewConversationActivity extends ForumFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.new_conversation);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int[] getHints() {
        return new int[]{R.string.recipient, R.string.subject, R.string.body};
    }

    @Override
    public ForumClient.ServiceResult<Void> send(String[] values) throws Exception {
        // values[0], values[1] and values[2] follow the order of the hints in getHints.
        return app.forumManager.newConversation(moduleId, values[0], values[1], values[2]);
    }
}
