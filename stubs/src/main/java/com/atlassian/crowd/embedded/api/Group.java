// Stand-in for Crowd's Group, a group of Jira users.
package com.atlassian.crowd.embedded.api;

public interface Group {

    String getName();
}
