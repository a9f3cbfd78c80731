// Stand-in for Bamboo's BambooAuthenticator, which checks a password against Bamboo's users and throws no checked exception.
package com.atlassian.bamboo.user.authentication;

import host.ProductAuthenticator;
import host.UserDirectory;

import java.security.Principal;

public class BambooAuthenticator extends ProductAuthenticator {

    @Override
    protected boolean authenticate(Principal principal, String password) {
        return UserDirectory.current().checkPassword(principal.getName(), password);
    }
}
