// Stand-in for Jira's GlobalPermissionKey, with the one permission this code asks for.
package com.atlassian.jira.permission;

public enum GlobalPermissionKey {
    SYSTEM_ADMIN
}
