// Stand-in for Jira's UserManager, which finds users by name.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

public interface UserManager {

    ApplicationUser getUserByName(String userName);
}
