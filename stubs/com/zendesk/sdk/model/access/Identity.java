// Stand-in for the Zendesk Support SDK's Identity type (com.zendesk.sdk). This is a small local
// replacement written from the app's callers: the real SDK is not served by any registry here.
package com.zendesk.sdk.model.access;

/**
 * Who the user is to the support service. The app only builds one and hands it to ZendeskConfig.
 */
public interface Identity {
}
