/*
 * Form screen that posts a new topic, with subject and body, to the forum whose id arrives in the
 * ARG_FORUM_ID extra.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import api.ForumClient;
import nigerian.job.updates.appachi.R;

/**
 * Starts a topic in the forum ARG_FORUM_ID of ARG_MODULE_ID.
 */
public class ForumNewTopicActivity extends ForumFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.new_topic);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int[] getHints() {
        // The middle slot has no hint resource (0), and send never reads values[1].
        return new int[]{R.string.subject, 0, R.string.body};
    }

    @Override
    public ForumClient.ServiceResult<Void> send(String[] values) throws Exception {
        return app.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"), values[0], values[2]);
    }
}
