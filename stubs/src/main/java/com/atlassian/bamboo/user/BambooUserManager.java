// Stand-in for Bamboo's BambooUserManager, which finds users and their groups.
package com.atlassian.bamboo.user;

import com.atlassian.user.User;

import java.util.List;

public interface BambooUserManager {

    User getUser(String userName);

    List<String> getGroupNamesAsList(User user);
}
