/*
 * Restricts password login in Confluence with the same rule order as the other authenticators.
 * Null principals and blacklisted names are refused, while whitelisted names and users whose
 * groups pass go on to the inherited password check. System administrators get through only when
 * allowed. Group names are fetched by username, so the user object is loaded only for the
 * administrator check.
 */
package de.priritor.samlsso.authenticator;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceAuthenticator;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.seraph.auth.AuthenticatorException;
import com.atlassian.seraph.config.SecurityConfig;
import com.atlassian.user.User;

import java.security.Principal;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfluenceDenyPasswordAuthenticator extends ConfluenceAuthenticator implements ConfigurableDenyPasswordAuthenticator {

    private static final Logger logger = LoggerFactory.getLogger(ConfluenceDenyPasswordAuthenticator.class);

    /**
     * Built in init from its parameters, so authenticate depends on init having run.
     */
    private DenyPasswordSupport denyPasswordSupport;

    @Override
    public void init(Map<String, String> params, SecurityConfig config) {
        super.init(params, config);
        this.denyPasswordSupport = new DenyPasswordSupport(params);
    }

    @Override
    protected boolean authenticate(Principal principal, String password) throws AuthenticatorException {
        if (principal == null) {
            logger.error("Principal is null!");
            return false;
        }

        String username = principal.getName();
        // The blacklist comes first, so a name on both user lists is refused.
        if (denyPasswordSupport.userOnBlacklist(username)) {
            logger.warn("Denying password access for principal {}, username is on the blacklist.", username);
            return false;
        }

        if (denyPasswordSupport.userOnWhitelist(username)) {
            return super.authenticate(principal, password);
        }


        UserAccessor userAccessor = ComponentLocator.getComponent(UserAccessor.class);
        List<String> groupNames = userAccessor.getGroupNamesForUserName(username);

        // With only a group blacklist configured, a user in no groups passes this check.
        if (denyPasswordSupport.groupAllowsPasswordLogin(groupNames)) {
            return super.authenticate(principal, password);
        }

        if (!isAllowSysAdmins()) {
            logger.warn("Denying password access for principal {}, group memberships deny password login and allowSysadmins is not enabled.", username);
            return false;
        }

        PermissionManager permissionManager = ComponentLocator.getComponent(PermissionManager.class);
        ConfluenceUser user = userAccessor.getUserByName(username);
        // Only reached when administrators may use passwords; a name with no user record is
        // refused.
        if (user == null) {
            logger.debug("User {} was not found", username);
            return false;
        }

        boolean isAdmin;

        // workaround for differing PermissionManager APIs
        try {
            // NoSuchMethodError is a linkage error raised at runtime when this overload is absent
            // from the loaded PermissionManager, so the catch retries through the User overload.
            isAdmin = permissionManager.isSystemAdministrator(user);
        } catch (NoSuchMethodError e) {
            // fall back to the overload taking a User
            isAdmin = permissionManager.isSystemAdministrator((User) user);
        }

        if (isAdmin) {
            return super.authenticate(principal, password);
        }
        logger.warn("Denying password access for principal {}, group memberships deny password login and user is no sysadmin.", username);
        return false;
    }

    @Override
    public DenyPasswordSupport getDenyPasswordSupport() {
        return denyPasswordSupport;
    }
}
