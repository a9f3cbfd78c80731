// Stand-in for Seraph's AuthenticationContextAwareAuthenticator, the annotation marking an authenticator.
package com.atlassian.seraph.auth;

public @interface AuthenticationContextAwareAuthenticator {
}
