// Stand-in for Jira's ApplicationRole, an application a user may use, such as jira-software.
package com.atlassian.jira.application;

public interface ApplicationRole {

    String getName();
}
