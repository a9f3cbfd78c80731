// Stand-in for Jira's ApplicationUser.
package com.atlassian.jira.user;

public interface ApplicationUser {

    String getName();
}
