// Stand-in for atlassian-spring's ContainerManager: hands out the host's component by its bean key, served by the user directory.
package com.atlassian.spring.container;

import host.UserDirectory;

public class ContainerManager {

    public static <T> T getComponent(String key, Class<T> type) {
        String beanName = Character.toLowerCase(type.getSimpleName().charAt(0)) + type.getSimpleName().substring(1);
        return key.equals(beanName) ? type.cast(UserDirectory.current()) : null;
    }
}
