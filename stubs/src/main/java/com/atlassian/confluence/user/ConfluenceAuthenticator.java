// Stand-in for Confluence's ConfluenceAuthenticator, which checks a password against Confluence's users.
package com.atlassian.confluence.user;

import host.ProductAuthenticator;

public class ConfluenceAuthenticator extends ProductAuthenticator {
}
