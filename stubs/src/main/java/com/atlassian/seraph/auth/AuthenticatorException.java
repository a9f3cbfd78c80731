// Stand-in for Seraph's AuthenticatorException, the checked exception of an authenticator's password check.
package com.atlassian.seraph.auth;

public class AuthenticatorException extends Exception {
}
