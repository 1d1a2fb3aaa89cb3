/*
 * Holds one shared Configuration for signalling settings. Every caller gets the same instance, so
 * a change made through one screen is seen by all.
 */
package com.elvalio.itelmobiledialer.signalling;

/**
 * The signalling side's configuration that the screens read.
 */
public final class SIPProvider {
    private static final Configuration configuration = new Configuration();

    private SIPProvider() {
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static final class Configuration {
        /**
         * Customization is on unless code sets it to false.
         */
        public boolean enableCustomization = true;
    }
}
