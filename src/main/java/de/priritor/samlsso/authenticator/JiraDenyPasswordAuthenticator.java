/*
 * Restricts password login in Jira in the same rule order as the other authenticators, with one
 * extra step. When allowWithoutApplicationAccess is set, a user holding no application role goes
 * straight to the inherited password check. The order is null principal, user blacklist, user
 * whitelist, the no-role check, group rules, then the system-admin global permission when
 * sysadmins are allowed. Settings come from a DenyPasswordSupport built in init, which must run
 * first.
 */
package de.priritor.samlsso.authenticator;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.application.ApplicationRole;
import com.atlassian.jira.application.ApplicationRoleManager;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.login.JiraSeraphAuthenticator;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.seraph.auth.AuthenticationContextAwareAuthenticator;
import com.atlassian.seraph.auth.AuthenticatorException;
import com.atlassian.seraph.config.SecurityConfig;

import java.security.Principal;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AuthenticationContextAwareAuthenticator
public class JiraDenyPasswordAuthenticator extends JiraSeraphAuthenticator implements ConfigurableDenyPasswordAuthenticator {

    private static final Logger logger = LoggerFactory.getLogger(JiraDenyPasswordAuthenticator.class);

    /**
     * Marked transient, so Java serialization skips it and it would be null after deserialization
     * until init runs again.
     */
    private transient DenyPasswordSupport denyPasswordSupport;

    @Override
    public void init(Map<String, String> params, SecurityConfig config) {
        super.init(params, config);
        this.denyPasswordSupport = new DenyPasswordSupport(params);
    }

    /**
     * Returns true only when the user exists and has an empty set of application roles; an unknown
     * user gives false and cannot use this route to a password login.
     */
    private boolean hasNoApplicationRole(@Nonnull String username) {
        UserManager userManager = ComponentLocator.getComponent(UserManager.class);
        ApplicationUser applicationUser = userManager.getUserByName(username);
        if (applicationUser == null) {
            logger.warn("ApplicationUser is null!");
            return false;
        }
        ApplicationRoleManager applicationRoleManager = ComponentLocator.getComponent(ApplicationRoleManager.class);
        Set<ApplicationRole> roles = applicationRoleManager.getRolesForUser(applicationUser);
        if (roles.isEmpty()) {
            logger.debug("User {} has no ApplicationRoles", username);
            return true;
        } else if (logger.isDebugEnabled()) {
            logger.debug("{} has the roles {}", username, roles.stream().map(ApplicationRole::getName).collect(Collectors.joining(",")));
        }
        return false;
    }

    @Override
    public boolean authenticate(Principal principal, String password) throws AuthenticatorException {
        if (principal == null) {
            logger.error("Principal is null!");
            return false;
        }

        // The blacklist comes first, so a name on both user lists is refused even if it also has
        // no application role.
        if (denyPasswordSupport.userOnBlacklist(principal.getName())) {
            logger.warn("Denying password access for principal {}, username is on the blacklist.", principal.getName());
            return false;
        }

        if (denyPasswordSupport.userOnWhitelist(principal.getName())) {
            return super.authenticate(principal, password);
        }

        // A user who has a role, or has no record, falls through to the group rules.
        if (denyPasswordSupport.isAllowWithoutApplicationAccess()) {
            // user without application access (JSM customer)
            if (hasNoApplicationRole(principal.getName())) {
                return super.authenticate(principal, password);
            }
        }

        GroupManager groupManager = ComponentLocator.getComponent(GroupManager.class);
        // Group objects are reduced to names before matching, since the patterns work on strings.
        Collection<Group> groups = groupManager.getGroupsForUser(principal.getName());

        if (denyPasswordSupport.groupAllowsPasswordLogin(groups.stream().map(Group::getName).collect(Collectors.toList()))) {
            return super.authenticate(principal, password);
        }

        if (!isAllowSysAdmins()) {
            logger.warn("Denying password access for principal {}", principal.getName());
            return false;
        }

        UserManager userManager = ComponentLocator.getComponent(UserManager.class);
        ApplicationUser user = userManager.getUserByName(principal.getName());
        // Only reached when sysadmins may use passwords; an unresolved user is refused rather than
        // checked.
        if (user == null) {
            logger.warn("Could not load ApplicationUser for {}, denying authentication.", principal.getName());
            return false;
        }
        GlobalPermissionManager permissionManager = ComponentLocator.getComponent(GlobalPermissionManager.class);
        // System administrator here means holding the SYSTEM_ADMIN global permission.
        if (permissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, user)) {
            return super.authenticate(principal, password);
        }
        logger.warn("Denying password access for principal {}", principal.getName());
        return false;
    }

    @Override
    public DenyPasswordSupport getDenyPasswordSupport() {
        return denyPasswordSupport;
    }
}
