// Stand-in for Jira's GroupManager, which tells the groups of a user.
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;

import java.util.Collection;

public interface GroupManager {

    Collection<Group> getGroupsForUser(String userName);
}
