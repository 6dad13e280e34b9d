package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import cn.jiguang.appinfo.MessageDispatcher;
import cn.jiguang.appinfo.ServiceRouter;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.core.ActionRegistry;
import cn.jiguang.internal.JConstants;
import cn.jpush.android.l.ActionHandler;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.DActivity;
import cn.jpush.android.service.DaemonService;
import cn.jpush.android.service.DownloadProvider;
import cn.jpush.android.service.JCommonService;
import cn.jpush.android.service.JNotifyActivity;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.SchedulerReceiver;
import cn.jpush.android.service.TagAliasReceiver;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.ui.PushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The push library starts with the game, and Android finds its components in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PushStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // AppActivity's onCreate hands the context to SDKWrapper.init, which starts the push library: the push side's
    // action is registered with the core, and the core's start-up runs to its app-key check
    @Test
    public void launchStartsThePushLibrary() {
        JConstants.mApplicationContext = null;
        Robolectric.buildActivity(AppActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        assertTrue(ActionRegistry.getInstance().getAction("") instanceof ActionHandler);
        assertSame(app, JConstants.mApplicationContext);
    }

    // each component is found as the core looks it up, and the core's routing reaches its service through the manifest:
    // the action is handled in this process, through JCommonService, and no service is started for it
    @Test
    public void componentsAreFoundAndRoutingReachesTheCoreService() {
        // the router keeps the names it found (or "") in statics: earlier tests' apps may have set them
        ReflectionHelpers.setStaticField(ServiceRouter.class, "serviceName", null);
        ReflectionHelpers.setStaticField(ServiceRouter.class, "processName", null);
        for (Class<?> component : new Class<?>[] {JCommonService.class, DaemonService.class, PushReceiver.class,
                AlarmReceiver.class, SchedulerReceiver.class, TagAliasReceiver.class, DownloadProvider.class,
                DActivity.class, JNotifyActivity.class, PushActivity.class, PopWinActivity.class}) {
            assertNotNull(component.getName(), PackageHelper.findComponentInfo(app, app.getPackageName(), component));
        }
        String service = ServiceRouter.getServiceName(app);
        assertEquals(JCommonService.class.getName(), service);
        assertTrue(MessageDispatcher.getInstance().sendAction(app, service, "", new Bundle()));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
