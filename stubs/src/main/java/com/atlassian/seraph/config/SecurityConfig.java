// Stand-in for Seraph's SecurityConfig, the parsed seraph-config.xml handed to an authenticator's init.
package com.atlassian.seraph.config;

public interface SecurityConfig {
}
