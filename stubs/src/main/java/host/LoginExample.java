// Stand-in for the host product's login: reads seraph-config.xml, creates and inits the authenticator it names, and logs a user in.
package host;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoginExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: CONFIG USERS USERNAME PASSWORD");
            System.exit(2);
        }
        ProductAuthenticator authenticator = fromSeraphConfig(new File(args[0]));
        UserDirectory.install(UserDirectory.load(args[1]));
        System.out.println(args[2] + ": " + (authenticator.login(args[2], args[3]) ? "accepted" : "refused"));
    }

    private static ProductAuthenticator fromSeraphConfig(File config) throws Exception {
        Element element = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
                .getElementsByTagName("authenticator").item(0);
        Map<String, String> params = new HashMap<>();
        NodeList initParams = element.getElementsByTagName("init-param");
        for (int i = 0; i < initParams.getLength(); i++) {
            Element param = (Element) initParams.item(i);
            params.put(text(param, "param-name"), text(param, "param-value"));
        }
        ProductAuthenticator authenticator = (ProductAuthenticator) Class.forName(element.getAttribute("class")).getDeclaredConstructor().newInstance();
        // Init gets null for the SecurityConfig here, where the host product passes its parsed
        // seraph-config.xml.
        authenticator.init(params, null);
        return authenticator;
    }

    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
