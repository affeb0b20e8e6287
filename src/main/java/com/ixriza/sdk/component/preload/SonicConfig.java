/*
 * Carries the preload settings SonicEngine reads; the builder collects them, and build() copies
 * them into final fields, so later builder calls leave a built config as it was.
 */
package com.ixriza.sdk.component.preload;

import java.util.concurrent.Executor;

/**
 * The H5 preload's settings: the executor it fetches on, whether it preloads at all, and where
 * its failures go.
 */
public class SonicConfig {
    /**
     * Null unless setExecutor was called.
     */
    final Executor executor;
    /**
     * False unless enablePreload(true) was called; while false, SonicEngine.preload returns at
     * once.
     */
    final boolean preloadEnabled;
    /**
     * May be null, and SonicEngine then drops a preload failure without reporting it.
     */
    final EventReportProvider eventProvider;

    private SonicConfig(SonicConfigBuilder builder) {
        executor = builder.executor;
        preloadEnabled = builder.preloadEnabled;
        eventProvider = builder.eventProvider;
    }

    public static class SonicConfigBuilder {
        private Executor executor;
        private boolean preloadEnabled;
        private EventReportProvider eventProvider;

        public static SonicConfigBuilder newBuilder() {
            return new SonicConfigBuilder();
        }

        public SonicConfigBuilder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public SonicConfigBuilder enablePreload(boolean enable) {
            preloadEnabled = enable;
            return this;
        }

        public SonicConfigBuilder setEventProvider(EventReportProvider eventProvider) {
            this.eventProvider = eventProvider;
            return this;
        }

        public SonicConfig build() {
            return new SonicConfig(this);
        }
    }
}
