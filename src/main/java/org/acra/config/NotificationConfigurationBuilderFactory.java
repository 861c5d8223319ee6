/*
 * Supplies a notification configuration builder bound to the given context, and keeps the
 * interface's default rule for whether it is enabled.
 */
package org.acra.config;

import android.content.Context;

public class NotificationConfigurationBuilderFactory implements ConfigurationBuilderFactory {

    @Override
    public boolean enabled(CoreConfiguration config) {
        return ConfigurationBuilderFactory.super.enabled(config);
    }

    @Override
    public ConfigurationBuilder create(Context context) {
        return new NotificationConfigurationBuilderImpl(context);
    }
}
