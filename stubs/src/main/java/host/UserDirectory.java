// Stand-in for the user management of Jira, Confluence and Bamboo: users read from a properties file, NAME.password, NAME.groups, NAME.roles and NAME.sysadmin.
package host;

import com.atlassian.bamboo.security.BambooPermissionManager;
import com.atlassian.bamboo.user.BambooUserManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.application.ApplicationRole;
import com.atlassian.jira.application.ApplicationRoleManager;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.user.User;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UserDirectory implements UserManager, ApplicationRoleManager, GroupManager, GlobalPermissionManager,
        UserAccessor, PermissionManager, BambooUserManager, BambooPermissionManager {

    private static UserDirectory current = new UserDirectory(new Properties());

    private final Properties users;

    public UserDirectory(Properties users) {
        this.users = users;
    }

    public static UserDirectory load(String file) throws IOException {
        Properties users = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(file))) {
            users.load(reader);
        }
        return new UserDirectory(users);
    }

    public static void install(UserDirectory directory) {
        current = directory;
    }

    public static UserDirectory current() {
        return current;
    }

    public boolean checkPassword(String userName, String password) {
        return password != null && password.equals(users.getProperty(userName + ".password"));
    }

    @Override
    public DirectoryUser getUserByName(String userName) {
        boolean known = Stream.of(".password", ".groups", ".roles", ".sysadmin").anyMatch(key -> users.containsKey(userName + key));
        return known ? new DirectoryUser(userName) : null;
    }

    @Override
    public User getUser(String userName) {
        return getUserByName(userName);
    }

    @Override
    public List<String> getGroupNamesForUserName(String userName) {
        return list(userName + ".groups");
    }

    @Override
    public List<String> getGroupNamesAsList(User user) {
        return getGroupNamesForUserName(user.getName());
    }

    @Override
    public Collection<Group> getGroupsForUser(String userName) {
        return getGroupNamesForUserName(userName).stream().map(name -> (Group) () -> name).collect(Collectors.toList());
    }

    @Override
    public Set<ApplicationRole> getRolesForUser(ApplicationUser user) {
        return list(user.getName() + ".roles").stream().map(name -> (ApplicationRole) () -> name).collect(Collectors.toSet());
    }

    @Override
    public boolean isSystemAdmin(String userName) {
        // Bamboo decides system administrators from granted global permissions; this stub reads a
        // NAME.sysadmin flag, where any value but true, ignoring case, gives false.
        return Boolean.parseBoolean(users.getProperty(userName + ".sysadmin"));
    }

    @Override
    public boolean isSystemAdministrator(User user) {
        return isSystemAdmin(user.getName());
    }

    @Override
    public boolean hasPermission(GlobalPermissionKey permissionKey, ApplicationUser user) {
        // Only SYSTEM_ADMIN can ever be granted here, unlike Jira, which answers for every global
        // permission key.
        return permissionKey == GlobalPermissionKey.SYSTEM_ADMIN && isSystemAdmin(user.getName());
    }

    private List<String> list(String key) {
        String value = users.getProperty(key, "").trim();
        return value.isEmpty() ? Collections.emptyList() : Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.toList());
    }

    public static class DirectoryUser implements ApplicationUser, ConfluenceUser {

        private final String name;

        DirectoryUser(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
