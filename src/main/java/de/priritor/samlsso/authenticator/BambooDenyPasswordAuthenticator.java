/*
 * Restricts password login in Bamboo. A null principal or a blacklisted username is refused. A
 * whitelisted username, a user whose groups pass the group rules, or, when enabled, a system
 * administrator goes on to the inherited password check, and everyone else is refused. The rules
 * come from a DenyPasswordSupport built from the same init parameters, so init must run before
 * authenticate.
 */
package de.priritor.samlsso.authenticator;

import com.atlassian.bamboo.security.BambooPermissionManager;
import com.atlassian.bamboo.user.BambooUserManager;
import com.atlassian.bamboo.user.authentication.BambooAuthenticator;
import com.atlassian.seraph.config.SecurityConfig;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

import java.security.Principal;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BambooDenyPasswordAuthenticator extends BambooAuthenticator implements ConfigurableDenyPasswordAuthenticator {

    private static final Logger logger = LoggerFactory.getLogger(BambooDenyPasswordAuthenticator.class);

    /**
     * Set only in init and null until then, so calling authenticate first would fail with a
     * NullPointerException.
     */
    private DenyPasswordSupport denyPasswordSupport;

    @Override
    public void init(Map<String, String> params, SecurityConfig config) {
        super.init(params, config);
        this.denyPasswordSupport = new DenyPasswordSupport(params);
    }

    @Override
    protected boolean authenticate(Principal principal, String password) {
        if (principal == null) {
            logger.error("Principal is null!");
            return false;
        }

        String username = principal.getName();
        // The blacklist is checked before the whitelist, so a name matching both lists is refused.
        if (denyPasswordSupport.userOnBlacklist(username)) {
            logger.warn("Denying password access for principal {}, username is on the blacklist.", username);
            return false;
        }

        if (denyPasswordSupport.userOnWhitelist(username)) {
            return super.authenticate(principal, password);
        }

        // Bamboo components are looked up from the container on each call rather than held in
        // fields.
        BambooUserManager bambooUserManager = ContainerManager.getComponent("bambooUserManager", BambooUserManager.class);
        User user = bambooUserManager.getUser(username);
        // A name the user manager cannot resolve is refused here, before any group or admin check.
        if (user == null) {
            logger.warn("User {} is null, denying password authentication", username);
            return false;
        }
        List<String> groupNames = bambooUserManager.getGroupNamesAsList(user);
        if (denyPasswordSupport.groupAllowsPasswordLogin(groupNames)) {
            return super.authenticate(principal, password);
        }

        // isAllowSysAdmins comes from the interface default and reads the same support object.
        if (!isAllowSysAdmins()) {
            logger.warn("Denying password access for principal {}", username);
            return false;
        }

        BambooPermissionManager bambooPermissionManager = ContainerManager.getComponent("bambooPermissionManager", BambooPermissionManager.class);
        if (!bambooPermissionManager.isSystemAdmin(username)) {
            logger.warn("Denying password access for principal {}", username);
            return false;
        }
        return super.authenticate(principal, password);
    }

    @Override
    public DenyPasswordSupport getDenyPasswordSupport() {
        return denyPasswordSupport;
    }
}
