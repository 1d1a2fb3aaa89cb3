/*
 * Lets Robolectric run a TabActivity with child activities. The three shadows with no methods
 * override nothing, so the framework's own code for those classes runs. LocalActivityManagerShadow
 * replaces starting a child: it uses Robolectric's activity builder, keeps one child per tab id
 * and makes the tab group the child's parent. AppTestBase lists these in its @Config, so tab
 * switches in RootActivity create and resume real child activities.
 */
package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of activity groups, which Robolectric doesn't play: the real TabHost code runs,
 * and LocalActivityManager starts each tab's child activity with the group as its parent.
 */
public final class HostShadows {
    /**
     * Extending ShadowActivityGroup gives the tab activity the group shadow whose current activity
     * startActivity sets.
     */
    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    @Implements(LocalActivityManager.class)
    public static class LocalActivityManagerShadow {
        @RealObject
        LocalActivityManager realObject;
        /**
         * Children by tab id; each tab's activity is built once and reused on later switches to
         * that tab.
         */
        private final Map<String, Activity> children = new HashMap<>();
        private String currentId;

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // mParent holds the activity that owns this manager, the tab group.
            Activity group = ReflectionHelpers.getField(realObject, "mParent");
            Activity child = children.get(id);
            // A new id builds the activity from the intent's component class name, so the intent
            // must name an explicit component.
            if (child == null) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
                child = controller.get();
                // The parent is set in both the real field and the shadow before create, so
                // getParent already works during the child's lifecycle calls.
                ReflectionHelpers.setField(Activity.class, child, "mParent", group);
                shadowOf(child).setParent(group);
                // Taken to resumed in one step; later switches don't pause or resume any child.
                controller.create().start().postCreate(null).resume();
                children.put(id, child);
            }
            // The current id and the group's current activity change on every call, including a
            // return to a tab already built.
            currentId = id;
            ((ShadowActivityGroup) Shadow.extract(group)).setCurrentActivity(child);
            // TabHost shows this window's decor view as the tab's content.
            return child.getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            // Null for an id that was never started.
            return children.get(id);
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // Null before the first startActivity.
            return children.get(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }
    }
}
