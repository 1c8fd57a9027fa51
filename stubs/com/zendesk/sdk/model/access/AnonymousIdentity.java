// Stand-in for the Zendesk Support SDK's AnonymousIdentity (com.zendesk.sdk). This is a small local
// replacement written from the app's callers: the real SDK is not served by any registry here.
package com.zendesk.sdk.model.access;

/**
 * An identity made of an optional name and an optional email, either of which may be null.
 */
public class AnonymousIdentity implements Identity {
    private final String name;
    private final String email;

    private AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The with* calls change this builder and return it; the app ignores the return value.
     */
    public static class Builder {
        private String name;
        private String email;

        public Builder() {
        }

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(name, email);
        }
    }
}
