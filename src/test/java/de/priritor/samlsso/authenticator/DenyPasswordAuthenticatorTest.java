/*
 * Checks the Jira, Confluence and Bamboo deny-password authenticators end to end against an
 * in-memory user directory. Each test builds an authenticator from name=value init params and
 * asserts whether login accepts a password. The @Before step installs the directory as the
 * process-wide current one before every test, so the authenticators and the host stubs behind them
 * all see the same users. Each user is described by a password, groups, roles and a sysadmin flag,
 * and the cases combine these to reach each rule.
 */
package de.priritor.samlsso.authenticator;

import host.ProductAuthenticator;
import host.UserDirectory;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DenyPasswordAuthenticatorTest {

    @Before
    public void installUsers() throws IOException {
        Properties users = new Properties();
        // Every user shares the password secret, so a refusal with the right password comes from
        // the group or user rules and not from the password check; nobody has no entries at all
        // and stands for an unknown user.
        users.load(new StringReader(String.join("\n",
                "admin.password=secret", "admin.roles=jira-software",
                "admin.groups=jira-administrators, confluence-administrators, bamboo-users",
                "dev.password=secret", "dev.roles=jira-software", "dev.groups=developers, confluence-users, bamboo-guests",
                "root.password=secret", "root.roles=jira-software", "root.sysadmin=true",
                "root.groups=developers, confluence-users, bamboo-guests",
                "build-agent.password=secret", "build-agent.groups=bamboo-guests",
                "intruder.password=secret", "intruder.groups=jira-administrators, confluence-administrators, bamboo-users",
                "customer.password=secret", "customer.groups=developers")));
        // install swaps a static field, so each test starts from this directory whatever an
        // earlier test installed.
        UserDirectory.install(new UserDirectory(users));
    }

    /**
     * The generic return keeps the concrete type, so callers can call login without a cast; init
     * gets a null SecurityConfig.
     */
    private static <T extends ProductAuthenticator> T init(T authenticator, String... params) {
        authenticator.init(DenyPasswordSupportTest.params(params), null);
        return authenticator;
    }

    @Test
    public void jira() throws Exception {
        JiraDenyPasswordAuthenticator jira = init(new JiraDenyPasswordAuthenticator(),
                "allowedGroups=.*-administrators", "allowedUsers=build-.*", "deniedUsers=intruder");
        assertTrue(jira.login("admin", "secret"));
        assertFalse(jira.login("admin", "wrong"));
        // dev has the right password but none of its groups matches .*-administrators, so it is
        // refused.
        assertFalse(jira.login("dev", "secret"));
        // build-agent matches no allowed group and gets in through the allowedUsers pattern alone.
        assertTrue(jira.login("build-agent", "secret"));
        // intruder has exactly admin's groups, so this refusal shows the user blacklist winning
        // over an allowed group.
        assertFalse(jira.login("intruder", "secret"));
        assertFalse(jira.login("customer", "secret"));
        assertFalse(jira.login("nobody", "secret"));
    }

    @Test
    public void jiraLetsUsersWithoutApplicationAccessAndSysadminsIn() throws Exception {
        JiraDenyPasswordAuthenticator jira = init(new JiraDenyPasswordAuthenticator(),
                "allowedGroups=.*-administrators", "allowWithoutApplicationAccess=true");
        // customer has no roles entry, so it lacks application access and
        // allowWithoutApplicationAccess lets it in without an allowed group.
        assertTrue(jira.login("customer", "secret"));
        assertFalse(jira.login("customer", "wrong"));
        // root matches no allowed group and is let in as a sysadmin, since allowSysadmins was not
        // given and defaults to true.
        assertTrue(jira.login("root", "secret"));
        assertFalse(jira.login("root", "wrong"));
        // dev holds the jira-software role, so the application-access exception does not apply and
        // the group rule refuses it.
        assertFalse(jira.login("dev", "secret"));
    }

    @Test
    public void confluence() throws Exception {
        ConfluenceDenyPasswordAuthenticator confluence = init(new ConfluenceDenyPasswordAuthenticator(),
                "allowedGroups=confluence-administrators", "deniedUsers=intruder");
        assertTrue(confluence.login("admin", "secret"));
        assertFalse(confluence.login("admin", "wrong"));
        assertFalse(confluence.login("dev", "secret"));
        assertFalse(confluence.login("intruder", "secret"));
        assertTrue(confluence.login("root", "secret"));
        assertFalse(confluence.login("nobody", "secret"));
    }

    @Test
    public void bamboo() throws Exception {
        BambooDenyPasswordAuthenticator bamboo = init(new BambooDenyPasswordAuthenticator(),
                "deniedGroups=bamboo-guests", "allowedUsers=build-.*", "deniedUsers=intruder");
        assertTrue(bamboo.login("admin", "secret"));
        assertFalse(bamboo.login("admin", "wrong"));
        // With only a denied group configured, dev is refused for being in bamboo-guests.
        assertFalse(bamboo.login("dev", "secret"));
        // build-agent is also in bamboo-guests, so the user whitelist must win over a denied
        // group.
        assertTrue(bamboo.login("build-agent", "secret"));
        assertFalse(bamboo.login("intruder", "secret"));
        // root is in bamboo-guests too and still gets in, so sysadmin status wins over a denied
        // group.
        assertTrue(bamboo.login("root", "secret"));
        assertFalse(bamboo.login("nobody", "secret"));
    }

    @Test
    public void sysadminsNeedAnAllowedGroupWhenNotAllowed() throws Exception {
        String[] params = {"allowedGroups=.*-administrators", "allowSysadmins=false"};
        // With allowSysadmins=false, root's sysadmin flag no longer helps and its groups match no
        // allowed pattern.
        assertFalse(init(new JiraDenyPasswordAuthenticator(), params).login("root", "secret"));
        assertFalse(init(new ConfluenceDenyPasswordAuthenticator(), params).login("root", "secret"));
        assertFalse(init(new BambooDenyPasswordAuthenticator(), params).login("root", "secret"));
    }

    @Test
    public void configurationIsHandedToCallers() {
        ConfigurableDenyPasswordAuthenticator authenticator = init(new BambooDenyPasswordAuthenticator(),
                "allowedGroups= jira-administrators ,bamboo-.*", "deniedGroups=contractors", "allowSysadmins=false");
        // The spaces around the first entry are trimmed, and the patterns come back as the strings
        // given, not compiled.
        assertEquals(Arrays.asList("jira-administrators", "bamboo-.*"), authenticator.getGroupWhitelist());
        assertEquals(Collections.singletonList("contractors"), authenticator.getGroupBlacklist());
        assertFalse(authenticator.isAllowSysAdmins());
    }
}
