/*
 * Base for forum forms: a subclass supplies the hints and performs the request in send, which runs
 * in a background task. onCreate hides each field whose hint is 0 and labels the button with the
 * activity title. submit trims every field and stops at the first shown field left empty.
 * Otherwise it passes all three values to send in on-screen order, hidden fields included.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;

import api.ForumClient;
import common.AppTask;
import nigerian.job.updates.appachi.R;
import util.ErrorLogger;

/**
 * A forum form: up to three fields and a button that sends them. An empty field, or a refusal by
 * the server, shows a message; success closes the screen with result 1.
 */
public abstract class ForumFormActivity extends AppCompatActivity {

    public ApplicationContext app;
    public long moduleId;
    /**
     * The three fields in layout order; index i matches hints[i] and values[i] in send.
     */
    public EditText[] fields;

    /**
     * A hint per field; 0 leaves the field out.
     */
    public abstract int[] getHints();

    public abstract ForumClient.ServiceResult<Void> send(String[] values) throws Exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationContext) getApplicationContext();
        // Defaults to 0 when the intent carries no module id.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        setContentView(R.layout.forum_form);
        fields = new EditText[]{findViewById(R.id.form_first), findViewById(R.id.form_second), findViewById(R.id.form_third)};
        int[] hints = getHints();
        for (int i = 0; i < fields.length; i++) {
            // getHints must return at least three entries, one for each field.
            if (hints[i] == 0) {
                fields[i].setVisibility(View.GONE);
            } else {
                fields[i].setHint(hints[i]);
            }
        }
        Button send = findViewById(R.id.form_send);
        // The button shows the screen's title as its label.
        send.setText(getTitle());
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public void submit() {
        final String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].getText().toString().trim();
            // Hidden fields are still read into values but may be empty; only shown fields are
            // required.
            if (fields[i].getVisibility() == View.VISIBLE && TextUtils.isEmpty(values[i])) {
                Toast.makeText(this, R.string.fields_required, Toast.LENGTH_LONG).show();
                return;
            }
        }
        new AppTask<Void, Void, ForumClient.ServiceResult<Void>>() {
            @Override
            public ForumClient.ServiceResult<Void> doInBackground(Void... params) {
                try {
                    return send(values);
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                    // A null result makes onPostExecute show the generic error message.
                    return null;
                }
            }

            @Override
            public void onPostExecute(ForumClient.ServiceResult<Void> result) {
                if (result != null && result.success) {
                    // Result code 1 lets the opener tell a sent form from one left with back,
                    // which finishes with the default RESULT_CANCELED (0).
                    setResult(1);
                    finish();
                } else {
                    // The server's text is shown when it has any; after an exception or an empty
                    // message, the generic text is shown.
                    String message = result != null && !TextUtils.isEmpty(result.message) ? result.message
                            : getString(R.string.standard_error_message);
                    Toast.makeText(ForumFormActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
