/*
 * Parses the authenticator parameters once into three flags and four lists of regular expressions,
 * then logs the resulting policy. It answers the checks the product authenticators make in order:
 * user blacklist, user whitelist, then group rules, with the callers reading the sysadmin flag
 * afterwards. All settings are final and fixed at construction, so changing them needs a new
 * instance. List entries are regex patterns matched against whole names, not plain names.
 */
package de.priritor.samlsso.authenticator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DenyPasswordSupport {

    private static final Logger logger = LoggerFactory.getLogger(DenyPasswordSupport.class);

    public static final String PARAM_ALLOW_SYSADMINS = "allowSysadmins";
    public static final String PARAM_GROUP_WHITELIST = "allowedGroups";
    public static final String PARAM_GROUP_BLACKLIST = "deniedGroups";
    public static final String PARAM_USER_WHITELIST = "allowedUsers";
    public static final String PARAM_USER_BLACKLIST = "deniedUsers";
    public static final String PARAM_GROUP_ALLOW_OVER_DENY = "groupAllowOverDeny";
    public static final String PARAM_ALLOW_WITHOUT_APPLICATION_ACCESS = "allowWithoutApplicationAccess";

    /**
     * Defaults to true: only a non-blank value equal to "false", ignoring case, turns it off, so
     * "no" or "0" leave it on.
     */
    private final boolean allowSysAdmins;
    /**
     * Decides whether a matching allowed group outweighs a matching denied group when both group
     * lists are set.
     */
    private final boolean groupAllowOverDeny;
    /**
     * Read only by the Jira authenticator, which uses it to let users with no application role log
     * in with a password.
     */
    private final boolean allowWithoutApplicationAccess;
    private final List<Pattern> groupWhitelist;
    private final List<Pattern> groupBlacklist;
    private final List<Pattern> userWhitelist;
    private final List<Pattern> userBlacklist;

    /**
     * A missing key and a blank value are treated the same, giving the default or an empty list.
     * An invalid regex in any list makes Pattern.compile throw, so construction fails.
     */
    public DenyPasswordSupport(Map<String, String> params) {

        logger.warn("=========================================================");
        logger.warn("== DenyPasswordAuthenticator is installed on this system.");

        if (params.containsKey(PARAM_ALLOW_SYSADMINS)) {
            String stringValue = params.get(PARAM_ALLOW_SYSADMINS);
            if (stringValue != null && !stringValue.trim().isEmpty()) {
                allowSysAdmins = !stringValue.equalsIgnoreCase("false");
            } else {
                allowSysAdmins = true;
            }
        } else {
            allowSysAdmins = true;
        }
        // Logged so the effective policy, including defaults for missing keys, is visible at
        // startup.
        if (allowSysAdmins) {
            logger.warn("== Users with SysAdmin-privileges can login with their password no matter what groups they are in.");
        } else {
            logger.warn("== Users with SysAdmin-privilege CAN NOT login with their password unless being member of an allowed group!");
        }

        if (params.containsKey(PARAM_ALLOW_WITHOUT_APPLICATION_ACCESS)) {
            String stringValue = params.get(PARAM_ALLOW_WITHOUT_APPLICATION_ACCESS);
            if (stringValue != null && !stringValue.trim().isEmpty()) {
                // Unlike allowSysAdmins, this defaults to false and only "true", ignoring case,
                // enables it; "yes" leaves it off.
                allowWithoutApplicationAccess = stringValue.equalsIgnoreCase("true");
            } else {
                allowWithoutApplicationAccess = false;
            }
        } else {
            allowWithoutApplicationAccess = false;
        }
        if (allowWithoutApplicationAccess) {
            logger.warn("== Jira-Users without application-access (JSM-customers) can use a password.");
        }

        if (params.containsKey(PARAM_GROUP_ALLOW_OVER_DENY)) {
            String stringValue = params.get(PARAM_GROUP_ALLOW_OVER_DENY);
            if (stringValue != null && !stringValue.trim().isEmpty()) {
                groupAllowOverDeny = stringValue.equalsIgnoreCase("true");
            } else {
                groupAllowOverDeny = false;
            }
        } else {
            groupAllowOverDeny = false;
        }
        if (groupAllowOverDeny) {
            logger.warn("== Members of an allowed group CAN login even if they are also member of a denied group.");
        } else {
            logger.warn("== Members of an allowed group CAN NOT login if they are also member of a denied group.");
        }

        if (params.containsKey(PARAM_USER_WHITELIST)) {
            String wlString = params.get(PARAM_USER_WHITELIST);

            if (wlString != null && !wlString.trim().isEmpty()) {
                // Splits on commas, then trims and compiles each entry, e.g. "admin, svc-.*" gives
                // the patterns admin and svc-.*. String.split drops trailing empty entries, so
                // "admin," yields one pattern, while "a,,b" yields an empty pattern that matches
                // only an empty name.
                userWhitelist = Arrays.stream(wlString.split(",")).map(String::trim).map(Pattern::compile).collect(Collectors.toList());
                // Logged from the stored patterns, so the log shows the trimmed entries.
                logger.warn("== User Whitelist: {}", getUserWhitelist());
            } else {
                logger.warn("== User Whitelist is empty");
                userWhitelist = Collections.emptyList();
            }
        } else {
            logger.warn("== User Whitelist is not configured");
            userWhitelist = Collections.emptyList();
        }

        if (params.containsKey(PARAM_USER_BLACKLIST)) {
            String blString = params.get(PARAM_USER_BLACKLIST);

            if (blString != null && !blString.trim().isEmpty()) {
                userBlacklist = Arrays.stream(blString.split(",")).map(String::trim).map(Pattern::compile).collect(Collectors.toList());
                logger.warn("== User Blacklist: {}", getUserBlacklist());
            } else {
                logger.warn("== User Blacklist is empty");
                userBlacklist = Collections.emptyList();
            }
        } else {
            logger.warn("== User Blacklist is not configured");
            userBlacklist = Collections.emptyList();
        }

        if (params.containsKey(PARAM_GROUP_WHITELIST)) {
            String wlString = params.get(PARAM_GROUP_WHITELIST);

            if (wlString != null && !wlString.trim().isEmpty()) {
                // Group patterns are later matched against group names, and the user lists against
                // usernames.
                groupWhitelist = Arrays.stream(wlString.split(",")).map(String::trim).map(Pattern::compile).collect(Collectors.toList());
                logger.warn("== Group Whitelist: {}", getGroupWhitelist());
            } else {
                logger.warn("== Group Whitelist is empty");
                groupWhitelist = Collections.emptyList();
            }
        } else {
            logger.warn("== Group Whitelist is not configured");
            groupWhitelist = Collections.emptyList();
        }

        if (params.containsKey(PARAM_GROUP_BLACKLIST)) {
            String blString = params.get(PARAM_GROUP_BLACKLIST);

            if (blString != null && !blString.trim().isEmpty()) {
                groupBlacklist = Arrays.stream(blString.split(",")).map(String::trim).map(Pattern::compile).collect(Collectors.toList());
                logger.warn("== Group Blacklist: {}", getGroupBlacklist());
            } else {
                logger.warn("== Group Blacklist is empty");
                groupBlacklist = Collections.emptyList();
            }
        } else {
            logger.warn("== Group Blacklist is not configured");
            groupBlacklist = Collections.emptyList();
        }

        logger.warn("== All other users must use a different method, e.g. SSO to authenticate.");

        // The user blacklist is left out of this test because it can only refuse.
        if (logger.isErrorEnabled()) {
            if (getUserWhitelist().isEmpty()
                    && getGroupBlacklist().isEmpty()
                    && getGroupWhitelist().isEmpty()
                    && !isAllowSysAdmins()) {
                logger.error("== Group lists and user whitelist are empty and password authentication is also disabled for SysAdmins!");
                logger.error("== PASSWORD ACCESS IS DISABLED FOR ALL USERS, THIS CONFIGURATION IS NOT RECOMMENDED!");
            }
        }
        logger.warn("=======================================================");
    }

    /**
     * Applies the group rules to a user's group names, and each pattern must match a whole group
     * name. Example with whitelist admins and blacklist ext.*: groups [admins, external] give
     * false, but true when groupAllowOverDeny is on; groups [staff] give false either way.
     */
    public boolean groupAllowsPasswordLogin(Collection<String> groupsForUser) {
        // if lists are empty, nobody can login, users must use another way to login.
        if (groupBlacklist.isEmpty() && groupWhitelist.isEmpty()) {
            // With no group lists, group membership never grants password login, and only the
            // callers' other paths remain.
            return false;
        }

        // only blacklist is defined, user needs to be not on this list
        if (groupWhitelist.isEmpty()) {
            // An empty group collection matches no denied group and so passes.
            return groupsForUser.stream().noneMatch(
                    grp -> groupBlacklist.stream().anyMatch(pattern -> pattern.matcher(grp).matches())
            );
        }

        // both lists are defined and allowOverDeny is not active: user needs an allowed group and no denied group
        if (!groupBlacklist.isEmpty() && !isGroupAllowOverDeny()) {
            // Each half scans all of the user's groups, so an allowed match in one group and a
            // denied match in another still give false.
            return groupsForUser.stream().anyMatch(
                    grp -> groupWhitelist.stream().anyMatch(pattern -> pattern.matcher(grp).matches()))
                    && groupsForUser.stream().noneMatch(
                    grp -> groupBlacklist.stream().anyMatch(pattern -> pattern.matcher(grp).matches()));
        }

        // only whitelist is defined or allowOverDeny is active
        return groupsForUser.stream().anyMatch(
                grp -> groupWhitelist.stream().anyMatch(pattern -> pattern.matcher(grp).matches())
        );
    }

    public boolean userOnWhitelist(String username) {
        // matches() needs the pattern to cover the whole name: the pattern joh does not match
        // john, but joh.* does.
        boolean result = userWhitelist.stream().anyMatch(pattern -> pattern.matcher(username).matches());
        if (result) {
            logger.debug("User {} is on the whitelist", username);
        }
        return result;
    }

    public boolean userOnBlacklist(String username) {
        // Callers check this before the whitelist, so it takes precedence.
        boolean result = userBlacklist.stream().anyMatch(pattern -> pattern.matcher(username).matches());
        if (result) {
            logger.debug("User {} is on the blacklist", username);
        }
        return result;
    }

    public boolean isAllowSysAdmins() {
        return allowSysAdmins;
    }

    public boolean isGroupAllowOverDeny() {
        return groupAllowOverDeny;
    }

    public boolean isAllowWithoutApplicationAccess() {
        return allowWithoutApplicationAccess;
    }

    /**
     * Builds a fresh list of the pattern sources on each call, so changing it leaves the stored
     * patterns untouched.
     */
    public List<String> getGroupWhitelist() {
        return groupWhitelist.stream().map(Pattern::toString).collect(Collectors.toList());
    }

    public List<String> getGroupBlacklist() {
        return groupBlacklist.stream().map(Pattern::toString).collect(Collectors.toList());
    }

    public List<String> getUserWhitelist() {
        return userWhitelist.stream().map(Pattern::toString).collect(Collectors.toList());
    }

    public List<String> getUserBlacklist() {
        return userBlacklist.stream().map(Pattern::toString).collect(Collectors.toList());
    }
}
