// Stand-in for what the Jira, Confluence and Bamboo authenticators share: init from seraph-config.xml, the login form and the password check.
package host;

import com.atlassian.seraph.auth.AuthenticatorException;
import com.atlassian.seraph.config.SecurityConfig;

import java.security.Principal;
import java.util.Map;

public class ProductAuthenticator {

    public void init(Map<String, String> params, SecurityConfig config) {
    }

    public boolean login(String username, String password) throws AuthenticatorException {
        return authenticate(() -> username, password);
    }

    protected boolean authenticate(Principal principal, String password) throws AuthenticatorException {
        return UserDirectory.current().checkPassword(principal.getName(), password);
    }
}
