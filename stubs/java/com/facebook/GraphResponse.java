package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API response; only the type is used.
 */
public class GraphResponse {
}
