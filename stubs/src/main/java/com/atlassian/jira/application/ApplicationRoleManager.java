// Stand-in for Jira's ApplicationRoleManager, which tells the application roles of a user.
package com.atlassian.jira.application;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Set;

public interface ApplicationRoleManager {

    Set<ApplicationRole> getRolesForUser(ApplicationUser user);
}
