// Stand-in for the Zendesk Support SDK's ZendeskConfig (com.zendesk.sdk). This is a small local
// replacement written from the app's callers: the real SDK is not served by any registry here.
// It talks to no server; it only keeps the identity for the local SupportActivity.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.Identity;

/**
 * Process-wide holder of the current support identity.
 */
public enum ZendeskConfig {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    /**
     * Null until setIdentity has been called.
     */
    public Identity getIdentity() {
        return identity;
    }
}
