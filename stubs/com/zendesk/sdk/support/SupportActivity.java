// Stand-in for the Zendesk Support SDK's SupportActivity (com.zendesk.sdk). This is a small local
// replacement written from the app's callers: the real SDK is not served by any registry here.
// The real help centre is not rebuilt; this screen only shows who would be asking for help.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

/**
 * Shows, in one TextView built in code, the name and email of the identity last given to
 * ZendeskConfig.INSTANCE.
 */
public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String name = null;
        String email = null;
        Identity identity = ZendeskConfig.INSTANCE.getIdentity();
        if (identity instanceof AnonymousIdentity) {
            name = ((AnonymousIdentity) identity).getName();
            email = ((AnonymousIdentity) identity).getEmail();
        }

        // Dark text on white, so it reads whatever the host theme is.
        TextView txvIdentity = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        txvIdentity.setPadding(padding, padding, padding, padding);
        txvIdentity.setBackgroundColor(Color.WHITE);
        txvIdentity.setTextColor(Color.BLACK);
        txvIdentity.setTextSize(18);
        // A missing value shows as "-" rather than "null".
        txvIdentity.setText("Support\n\nName: " + (name == null ? "-" : name)
                + "\nEmail: " + (email == null ? "-" : email));
        setContentView(txvIdentity);
    }

    /**
     * Opens the support screen.
     */
    public static class Builder {
        public Builder() {
        }

        public void show(Context context) {
            Intent intent = new Intent(context, SupportActivity.class);
            // Started from a non-activity context, the activity needs a task of its own.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
