/*
 * Hands out one EmailCacheService for the whole process, created when the class loads.
 */
package com.ixriza.sdk.user.email;

public class EmailCacheServiceFactory {
    private static final EmailCacheService emailCacheService = new EmailCacheService();

    public static EmailCacheService getEmailCacheService() {
        return emailCacheService;
    }
}
