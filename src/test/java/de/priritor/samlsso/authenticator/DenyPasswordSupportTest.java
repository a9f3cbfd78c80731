/*
 * Tests the parameter parsing and rule checks the authenticators share, with no host product
 * involved: each case builds a DenyPasswordSupport from name=value strings and queries its flags,
 * lists and group and user matching. The params helper also feeds init in the authenticator test.
 */
package de.priritor.samlsso.authenticator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DenyPasswordSupportTest {

    /**
     * split with limit 2 cuts at the first = only, so a=b=c maps a to b=c, and deniedUsers= keeps
     * an empty value instead of losing the key.
     */
    static Map<String, String> params(String... entries) {
        Map<String, String> params = new HashMap<>();
        for (String entry : entries) {
            String[] pair = entry.split("=", 2);
            params.put(pair[0], pair[1]);
        }
        return params;
    }

    private static DenyPasswordSupport support(String... entries) {
        return new DenyPasswordSupport(params(entries));
    }

    @Test
    public void missingAndEmptyParamsTakeTheirDefaults() {
        // The empty map and the map of blank values must give identical defaults, so a blank value
        // counts as unset.
        for (DenyPasswordSupport support : Arrays.asList(support(), support("allowSysadmins= ", "groupAllowOverDeny=",
                "allowWithoutApplicationAccess=", "allowedGroups= ", "deniedGroups=", "allowedUsers=", "deniedUsers="))) {
            assertTrue(support.isAllowSysAdmins());
            assertFalse(support.isGroupAllowOverDeny());
            assertFalse(support.isAllowWithoutApplicationAccess());
            assertEquals(Collections.emptyList(), support.getGroupWhitelist());
            assertEquals(Collections.emptyList(), support.getGroupBlacklist());
            // An empty regex would match the empty name, so these false results show that blank
            // list params yield no patterns at all.
            assertFalse(support.userOnWhitelist(""));
            assertFalse(support.userOnBlacklist(""));
        }
    }

    @Test
    public void flagsAreReadIgnoringCase() {
        DenyPasswordSupport set = support("allowSysadmins=FALSE", "groupAllowOverDeny=True", "allowWithoutApplicationAccess=TRUE");
        assertFalse(set.isAllowSysAdmins());
        assertTrue(set.isGroupAllowOverDeny());
        assertTrue(set.isAllowWithoutApplicationAccess());

        DenyPasswordSupport other = support("allowSysadmins=no", "groupAllowOverDeny=yes", "allowWithoutApplicationAccess=1");
        // The test expects only false, in any case, to turn sysadmins off, and only true to turn
        // the other two flags on; no, yes and 1 leave the defaults.
        assertTrue(other.isAllowSysAdmins());
        assertFalse(other.isGroupAllowOverDeny());
        assertFalse(other.isAllowWithoutApplicationAccess());
    }

    @Test
    public void userListsAreTrimmedRegularExpressionsMatchingWholeNames() {
        DenyPasswordSupport support = support("allowedUsers= svc-.* , admin", "deniedUsers=intruder|guest");
        assertEquals(Arrays.asList("svc-.*", "admin"), support.getUserWhitelist());
        assertTrue(support.userOnWhitelist("svc-ci"));
        assertTrue(support.userOnWhitelist("admin"));
        // administrator starts with admin but is refused, so a pattern must match the whole name,
        // not a part of it.
        assertFalse(support.userOnWhitelist("administrator"));
        // intruder|guest is one entry, since lists split only on commas, and its alternation
        // matches guest.
        assertTrue(support.userOnBlacklist("guest"));
        assertFalse(support.userOnBlacklist("svc-ci"));
    }

    @Test
    public void groupRules() {
        List<String> admin = Arrays.asList("developers", "jira-administrators");
        List<String> contractingAdmin = Arrays.asList("jira-administrators", "contractors");
        List<String> developer = Collections.singletonList("developers");

        // With no lists configured, the group rule refuses even an administrator.
        assertFalse(support().groupAllowsPasswordLogin(admin));

        DenyPasswordSupport denyOnly = support("deniedGroups=contractors");
        // With only a deny list, any user outside the denied groups passes.
        assertTrue(denyOnly.groupAllowsPasswordLogin(developer));
        assertFalse(denyOnly.groupAllowsPasswordLogin(contractingAdmin));

        DenyPasswordSupport allowOnly = support("allowedGroups=.*-administrators");
        assertTrue(allowOnly.groupAllowsPasswordLogin(admin));
        // With an allow list, a user needs at least one matching group.
        assertFalse(allowOnly.groupAllowsPasswordLogin(developer));

        DenyPasswordSupport denyWins = support("allowedGroups=.*-administrators", "deniedGroups=contractors");
        assertTrue(denyWins.groupAllowsPasswordLogin(admin));
        // contractingAdmin matches both lists and is refused, because by default a denied group
        // beats an allowed one.
        assertFalse(denyWins.groupAllowsPasswordLogin(contractingAdmin));
        assertFalse(denyWins.groupAllowsPasswordLogin(developer));

        DenyPasswordSupport allowWins = support("allowedGroups=.*-administrators", "deniedGroups=contractors", "groupAllowOverDeny=true");
        // groupAllowOverDeny=true reverses that tie: the same user is now let in.
        assertTrue(allowWins.groupAllowsPasswordLogin(contractingAdmin));
        // The override only decides users in both lists; developer matches no allowed group and
        // stays refused.
        assertFalse(allowWins.groupAllowsPasswordLogin(developer));
    }
}
