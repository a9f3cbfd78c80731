// Stand-in for Confluence's PermissionManager, which tells who is a system administrator.
package com.atlassian.confluence.security;

import com.atlassian.user.User;

public interface PermissionManager {

    boolean isSystemAdministrator(User user);
}
