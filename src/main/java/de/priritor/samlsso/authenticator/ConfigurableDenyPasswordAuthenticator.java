/*
 * Lets an authenticator expose its deny-password settings: default methods forward the group lists
 * and the sysadmin flag to whatever getDenyPasswordSupport returns.
 */
package de.priritor.samlsso.authenticator;

import java.util.List;

public interface ConfigurableDenyPasswordAuthenticator extends DenyPasswordAuthenticator {

    DenyPasswordSupport getDenyPasswordSupport();

    default List<String> getGroupWhitelist() {
        return getDenyPasswordSupport().getGroupWhitelist();
    }

    default List<String> getGroupBlacklist() {
        return getDenyPasswordSupport().getGroupBlacklist();
    }

    default boolean isAllowSysAdmins() {
        return getDenyPasswordSupport().isAllowSysAdmins();
    }
}
