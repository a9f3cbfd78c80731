// Stand-in for SAL's ComponentLocator: hands out the host's component for a type, served by the user directory.
package com.atlassian.sal.api.component;

import host.UserDirectory;

public class ComponentLocator {

    public static <T> T getComponent(Class<T> type) {
        return type.cast(UserDirectory.current());
    }
}
