/*
 * Picks server, IP, image-server and tips addresses from string resources according to the current
 * app mode. Every getter follows the same three-way branch: DEVELOPMENT and STAGING each select
 * their own resource, and any other value, PRODUCTION included, selects the production one.
 */
package com.cyvetro.parentportal2.entities;

import android.content.Context;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.managers.PortalApplication;

public final class ConfigParams {
    /**
     * Reads the mode through Constants.getMode() up to twice per call and loads resources through
     * the PortalApplication instance, so that instance must be available before any of these
     * getters is called.
     */
    public static String getServerDomain() {
        if (Constants.getMode() == Constants.MODE.DEVELOPMENT)
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_server_domain_development);
        else if (Constants.getMode() == Constants.MODE.STAGING)
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_server_domain_staging);
        else
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_server_domain_production);
    }

    /**
     * Uses the same mode branching as getServerDomain, selecting among the three IP string
     * resources.
     */
    public static String getServerIP() {
        if (Constants.getMode() == Constants.MODE.DEVELOPMENT)
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_tdk_server_development_ip);
        else if (Constants.getMode() == Constants.MODE.STAGING)
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_tdk_server_staging_ip);
        else
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_tdk_server_production_ip);
    }

    /**
     * Uses the same mode branching, selecting among the image-server domain resources.
     */
    public static String getImageServerDomain() {
        if (Constants.getMode() == Constants.MODE.DEVELOPMENT)
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_images_server_domain_development);
        else if (Constants.getMode() == Constants.MODE.STAGING)
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_images_server_domain_staging);
        else
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_images_server_domain_production);
    }

    /**
     * Get tips url
     */
    public static String getTipsUrl() {
        if (Constants.getMode() == Constants.MODE.DEVELOPMENT)
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_tdk_tips_development);
        else if (Constants.getMode() == Constants.MODE.STAGING)
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_tdk_tips_staging);
        else
            return PortalApplication.getinstance().getApplicationContext().getString(R.string.url_tdk_tips_production);
    }

    public static void initMode(Context context) {
    }
}
