// Stand-in for Bamboo's BambooPermissionManager, which tells who is a system administrator.
package com.atlassian.bamboo.security;

public interface BambooPermissionManager {

    boolean isSystemAdmin(String userName);
}
