// Stand-in for Jira's JiraSeraphAuthenticator, which checks a password against Jira's users.
package com.atlassian.jira.security.login;

import host.ProductAuthenticator;

public class JiraSeraphAuthenticator extends ProductAuthenticator {
}
