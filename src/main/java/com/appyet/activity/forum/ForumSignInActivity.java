/*
 * Sign-in form with user name and password fields; send hands both to the forum client's signIn
 * for this module.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.InputType;

import api.ForumClient;
import nigerian.job.updates.appachi.R;

/**
 * Signs in to the forum of ARG_MODULE_ID; the client keeps the account.
 */
public class ForumSignInActivity extends ForumFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.sign_in);
        super.onCreate(savedInstanceState);
        // Masks the second field, the one hinted as password, so typed characters are hidden.
        fields[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public int[] getHints() {
        // 0 leaves the third slot without a hint; send reads only values[0] and values[1].
        return new int[]{R.string.user_name, R.string.password, 0};
    }

    @Override
    public ForumClient.ServiceResult<Void> send(String[] values) throws Exception {
        return app.forumManager.signIn(moduleId, values[0], values[1]);
    }
}
