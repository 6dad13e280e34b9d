/*
 * Checks whether an installed package declares one particular service. It loads the package's
 * service list from PackageManager and compares each name, ignoring case, with a fixed name.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.log.Logger2;

public final class ServiceChecker
{
    public static boolean hasService(Context context, String packageName)
    {
        ServiceInfo services[] = null;
        boolean found;
        String tag;
        try
        {
            // Flag 4 is PackageManager.GET_SERVICES; without it the services array stays null. An
            // uninstalled package also leaves it null.
            services = context.getPackageManager().getPackageInfo(packageName, 4).services;
        } catch(PackageManager.NameNotFoundException e) { }
        tag = StringResolver._se_v1("").intern();
        // A package that declares no services gives null too and ends here.
        if (services == null)
        {
            Logger2.debug(tag, (new StringBuilder(StringResolver._se_v1("").intern())).append(packageName).toString());
            found = false;
        } else
        {
            for (int i = 0; i < services.length; i++)
            {
                Logger2.debug(tag, (new StringBuilder(StringResolver._se_v1("").intern())).append(services[i].name).toString());
                String serviceName = services[i].name;
                // The loop returns at the first match, after logging every name checked up to that
                // point.
                if (StringResolver._se_v1("").intern().equalsIgnoreCase(serviceName))
                    return true;
            }

            found = false;
        }
        return found;
    }
}
