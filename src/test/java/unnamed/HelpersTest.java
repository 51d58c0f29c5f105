/*
 * Robolectric tests that run each helper in unnamed against Play-services objects built by hand
 * from lambdas and fixed values, then check what the helper changed on real Android objects:
 * children of a container, counters, a JsResult, posted notifications, a saved-state bundle and a
 * view's scroll observer. The Play-services objects are the only path into a helper, so each test
 * picks the values the helper will read (delegate, host state, client, listener, clock) and then
 * checks the result. Only the application context is shared, and each test makes its own views,
 * bundles and counters, so the tests do not depend on their order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JsResult;
import android.widget.FrameLayout;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zaak;
import com.google.android.gms.common.api.internal.zzc;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.internal.ads.zzamf;
import com.google.android.gms.internal.ads.zzavd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

/**
 * The helper classes in unnamed, through the Play-services stand-ins they call.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both runs take the same delegate, and each one makes a new view. The container ends with one
     * child, the second view made, so each run clears the container before it adds its own view.
     */
    @Test
    public void deferredViewCreatorKeepsOnlyTheDelegatesNewestView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout container = new FrameLayout(context);
        FrameLayout parent = new FrameLayout(context);
        Bundle saved = new Bundle();
        List<View> made = new ArrayList<>();
        // The delegate checks that the creator passes the inflater, parent and saved bundle it was
        // given straight to onCreateView, unchanged.
        DeferredLifecycleHelper helper = new DeferredLifecycleHelper((inf, par, state) -> {
            assertSame(inflater, inf);
            assertSame(parent, par);
            assertSame(saved, state);
            View view = new View(context);
            made.add(view);
            return view;
        });
        // A child placed here first shows that the creator also removes views it did not make, not
        // only its own earlier view.
        container.addView(new View(context));
        DeferredViewCreator creator = new DeferredViewCreator(helper, container, inflater, parent, saved);

        // The delegate comes from the helper's static accessor b, which returns the one delegate
        // the helper was built with.
        creator.a(DeferredLifecycleHelper.b(helper));
        creator.a(DeferredLifecycleHelper.b(helper));

        assertEquals(2, made.size());
        assertEquals(1, container.getChildCount());
        assertSame(made.get(1), container.getChildAt(0));
    }

    @Test
    public void callbacksAreForwarded() {
        // One counter serves two of the forwarders, so the expected total rises from 1 to 2 only
        // if each one calls through exactly once.
        int[] calls = {0};
        DelegateAdapter.wrap(() -> calls[0]++).zzsb();
        assertEquals(1, calls[0]);

        JsResult result = new JsResult(done -> { });
        // The positive button still cancels the result. The dialog is null, so the listener must
        // never touch it.
        new JsCancelClickListener(result).onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(result).wasCancelled());

        new LeftApplicationNotifier(new zzamf(() -> calls[0]++)).run();
        assertEquals(2, calls[0]);

        // The listener throws here. run must catch the exception, or the test would fail, and must
        // log it at error level with this same exception attached.
        RemoteException gone = new RemoteException("gone");
        new LeftApplicationNotifier(new zzamf(() -> {
            throw gone;
        })).run();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR && log.throwable == gone));
    }

    @Test
    public void lifecycleStarterReplaysTheStepsTheHostHasPassed() {
        Bundle saved = new Bundle();
        Bundle own = new Bundle();
        own.putString("id", "own");
        saved.putBundle("key", own);

        // State 1 replays only onCreate. The callback gets the bundle stored under its own key
        // ("own"), not the host's whole bundle.
        assertEquals(List.of("create own"), replay(1, saved));
        // With a null host bundle, onCreate gets null, and state 3 adds start and resume in order.
        assertEquals(List.of("create null", "start", "resume"), replay(3, null));
        // State 5 replays every step in host order up to destroy, so a callback added late still
        // sees each step once.
        assertEquals(List.of("create own", "start", "resume", "stop", "destroy"), replay(5, saved));
    }

    /**
     * Records each callback by name. onCreate is labelled with the "id" of the bundle it got, or
     * with "null" when that bundle is null.
     */
    private static List<String> replay(int state, Bundle saved) {
        List<String> steps = new ArrayList<>();
        new LifecycleStarter(new zzc(state, saved), new LifecycleCallback() {
            @Override public void onCreate(Bundle b) { steps.add("create " + (b == null ? null : b.getString("id"))); }
            @Override public void onStart() { steps.add("start"); }
            @Override public void onResume() { steps.add("resume"); }
            @Override public void onStop() { steps.add("stop"); }
            @Override public void onDestroy() { steps.add("destroy"); }
        }, "key").run();
        return steps;
    }

    @Test
    public void notificationCancelerCancelsTheAvailabilityNotification() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification notification = new Notification.Builder(context, "channel").build();
        manager.notify(GoogleApiAvailabilityLight.AVAILABILITY_NOTIFICATION_ID, notification);
        // A second notification with another id shows that the canceler removes only the
        // availability notification, not every notification.
        manager.notify(7, notification);

        // The canceler gets both the context and the availability object from the zaak.
        new NotificationCanceler(new zaak(context, new GoogleApiAvailabilityLight())).run();

        assertNull(shadowOf(manager).getNotification(GoogleApiAvailabilityLight.AVAILABILITY_NOTIFICATION_ID));
        assertNotNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void openCloseTimerKeepsTheLatestTimes() {
        // The timer reads time from the zzavd clock, which here is the same SystemClock that
        // stepClock moves, so the expected times match exactly.
        OpenCloseTimer timer = new OpenCloseTimer(new zzavd(SystemClock::elapsedRealtime));
        // getLong returns 0 for a missing key, so reading -1 shows that toBundle writes both keys
        // as -1 before anything is recorded.
        assertTimes(timer, -1, -1);

        // Robolectric's clock: sleep moves it on at once.
        long open = stepClock();
        timer.recordOpen();
        assertTimes(timer, open, -1);
        long close = stepClock();
        timer.recordClose();
        assertTimes(timer, open, close);
        open = stepClock();
        timer.recordOpen();
        // A new open replaces topen but keeps the earlier tclose. Each step adds 250 ms, so from a
        // start t this gives topen t+750 and tclose t+500 until the next close.
        assertTimes(timer, open, close);
        close = stepClock();
        timer.recordClose();
        assertTimes(timer, open, close);
    }

    /**
     * Each step moves the clock by 250 ms, so no two recorded times are equal. The value returned
     * is the time the next record will read, because nothing else moves the clock.
     */
    private static long stepClock() {
        SystemClock.sleep(250);
        return SystemClock.elapsedRealtime();
    }

    private static void assertTimes(OpenCloseTimer timer, long open, long close) {
        Bundle bundle = timer.toBundle();
        assertEquals(open, bundle.getLong("topen"));
        assertEquals(close, bundle.getLong("tclose"));
    }

    @Test
    public void weakScrollListenerForwardsWhileItsListenerLivesThenDetaches() {
        // Counts calls to getViewTreeObserver, which shows when the wrapper looks up the observer
        // to unregister itself.
        int[] observerLookups = {0};
        View view = new View(context) {
            @Override
            public ViewTreeObserver getViewTreeObserver() {
                observerLookups[0]++;
                return super.getViewTreeObserver();
            }
        };
        ViewTreeObserver observer = view.getViewTreeObserver();
        int[] scrolls = {0, 0};
        // This second listener counts every dispatch, so it shows that the observer keeps
        // dispatching after the wrapper stops forwarding.
        observer.addOnScrollChangedListener(() -> scrolls[1]++);
        ViewTreeObserver.OnScrollChangedListener listener = () -> scrolls[0]++;
        WeakScrollListener weak = new WeakScrollListener(view, listener);
        weak.register(observer);

        scroll(observer);
        scroll(observer);
        assertEquals(2, scrolls[0]);
        // Keeps the listener strongly reachable up to this point, so garbage collection cannot
        // clear the wrapper's reference during the first two scrolls.
        Reference.reachabilityFence(listener);

        // As if the listener had been collected: the next scroll makes the wrapper detach itself
        // from the view's observer.
        weak.listenerRef.clear();
        // Reset so the count covers only lookups made by the wrapper, not the test's own lookup
        // above.
        observerLookups[0] = 0;
        scroll(observer);
        assertEquals(2, scrolls[0]);
        // The cleared reference stops forwarding, so the count stays at 2, and the wrapper looks
        // up the observer exactly once to remove itself.
        assertEquals(1, observerLookups[0]);

        // Off the observer, so later scrolls no longer reach it.
        scroll(observer);
        // Still 1, so the observer no longer calls the wrapper, while the plain listener has
        // received all four scrolls.
        assertEquals(1, observerLookups[0]);
        assertEquals(4, scrolls[1]);
    }

    // Robolectric has no drawing surface, so the frame that would report the scroll never runs:
    // call the observer's own (package-private) dispatch instead.
    private static void scroll(ViewTreeObserver observer) {
        ReflectionHelpers.callInstanceMethod(observer, "dispatchOnScrollChanged");
    }
}
