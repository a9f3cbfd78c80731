// Stand-in for Confluence's UserAccessor, which finds users and their groups.
package com.atlassian.confluence.user;

import java.util.List;

public interface UserAccessor {

    List<String> getGroupNamesForUserName(String userName);

    ConfluenceUser getUserByName(String userName);
}
