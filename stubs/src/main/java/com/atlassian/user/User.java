// Stand-in for atlassian-user's User, a user of Confluence and Bamboo.
package com.atlassian.user;

public interface User {

    String getName();
}
