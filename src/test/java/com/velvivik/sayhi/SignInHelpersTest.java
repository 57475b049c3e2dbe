/*
 * Exercises GACSignInLoader and the ISignInService binder interface with hand-built collaborators.
 * Client is a GoogleApiClient whose maybeSignIn records the listener it gets and, when asked,
 * calls onComplete from a new thread after a set delay. loadMillis starts a loader and measures
 * how long its null result takes to arrive through the main looper. Service is an
 * ISignInService.Stub that logs every transaction code and every decoded call. This lets the tests
 * compare what the proxy sends with what the stub reads back.
 */
package com.velvivik.sayhi;

import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GACSignInLoader;
import com.google.android.gms.auth.api.signin.internal.ISignInCallbacks;
import com.google.android.gms.auth.api.signin.internal.ISignInService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in helpers: GACSignInLoader over GoogleApiClients, and the ISignInService Binder. */
@RunWith(RobolectricTestRunner.class)
public class SignInHelpersTest {

    /** A client as a caller would hand one in: maybeSignIn starts (or not) a sign-in that completes after a delay. */
    static class Client extends GoogleApiClient {
        /**
         * starts is what maybeSignIn returns. A negative completeAfterMs means no completion ever
         * comes.
         */
        final boolean starts; final long completeAfterMs;
        /**
         * The listener given to the most recent maybeSignIn call, kept so tests can check it was
         * the loader.
         */
        SignInConnectionListener listener;
        Client(boolean starts, long completeAfterMs) { this.starts = starts; this.completeAfterMs = completeAfterMs; }
        @Override public boolean maybeSignIn(final SignInConnectionListener l) {
            listener = l;
            // Completion arrives on a separate thread after the delay. With starts false or a
            // negative delay, nothing ever calls onComplete.
            if (starts && completeAfterMs >= 0) new Thread(() -> {
                try { Thread.sleep(completeAfterMs); } catch (InterruptedException ignored) { }
                l.onComplete();
            }).start();
            return starts;
        }
        /**
         * Every other override does nothing and returns false or null.
         */
        @Override public boolean hasConnectedApi(Api<?> api) { return false; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return null; }
        @Override public void connect() { }
        @Override public ConnectionResult blockingConnect() { return null; }
        @Override public ConnectionResult blockingConnect(long t, TimeUnit u) { return null; }
        @Override public void disconnect() { }
        @Override public void reconnect() { }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { return null; }
        @Override public void stopAutoManage(FragmentActivity a) { }
        @Override public boolean isConnected() { return false; }
        @Override public boolean isConnecting() { return false; }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks c) { }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) { return false; }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks c) { }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener l) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { }
        @Override public void dump(String p, FileDescriptor f, PrintWriter w, String[] a) { }
    }

    /** Starts the loader as a LoaderManager does and returns the ms until its result is delivered (null asserted). */
    private static long loadMillis(GACSignInLoader loader) {
        // Written by the listener on the main thread and read by the polling loop, hence atomic.
        final AtomicBoolean delivered = new AtomicBoolean();
        // Registers with id 1, as a LoaderManager would, and asserts that the delivered result is
        // null.
        loader.registerListener(1, (Loader.OnLoadCompleteListener<Object>) (l, data) -> {
            assertNull(data);
            delivered.set(true);
        });
        long start = System.nanoTime();
        loader.startLoading();
        // Waits at most 10 s of wall time. Each round runs the main looper so a posted result gets
        // delivered, then sleeps 20 ms. The measured time can therefore overshoot the real
        // delivery by about one round.
        while (!delivered.get() && System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        assertTrue("load result delivered", delivered.get());
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    }

    @Test
    public void loaderWaitsForEveryStartedSignInAndReturnsNull() {
        // slow completes after 600 ms and fast at once. idle reports no sign-in started and never
        // completes.
        Client slow = new Client(true, 600), fast = new Client(true, 0), idle = new Client(false, -1);
        GACSignInLoader loader = new GACSignInLoader(RuntimeEnvironment.getApplication(), new HashSet<GoogleApiClient>(Arrays.asList(slow, fast, idle)));
        long ms = loadMillis(loader);
        // The loader hands itself as the listener to every client, including one that starts
        // nothing.
        assertSame(loader, slow.listener);
        assertSame(loader, idle.listener);
        // At least 550 ms shows the load waited for slow's 600 ms, less timing slack. Under 4000
        // ms shows it did not wait for idle, whose completion never comes, until the five-second
        // limit checked in the next test.
        assertTrue("waited for the slow client: " + ms, ms >= 550);
        assertTrue("did not wait for the client that started none: " + ms, ms < 4000);
    }

    @Test
    public void leftoverPermitsAreDroppedAndTheWaitEndsAfterFiveSeconds() {
        // A sign-in that starts but never completes, so only the loader's own limit can end the
        // wait.
        Client never = new Client(true, -1);
        GACSignInLoader loader = new GACSignInLoader(RuntimeEnvironment.getApplication(), new HashSet<GoogleApiClient>(Arrays.asList(never)));
        // A completion delivered before startLoading must not count toward the new load; if it
        // did, this load would end almost at once.
        loader.onComplete(); // a completion left over from an earlier load
        long ms = loadMillis(loader);
        // The 4900–8000 ms window brackets a five-second give-up, with slack for polling.
        assertTrue("gave up after 5 s: " + ms, ms >= 4900 && ms < 8000);
    }

    /** The receiving side as a service would implement it: records each call. */
    static class Service extends ISignInService.Stub {
        /**
         * calls holds transaction codes, as strings, interleaved with the method names a, b and c
         * in arrival order. seen holds, for each decoded call, the callbacks binder followed by
         * the options.
         */
        final List<String> calls = new ArrayList<>();
        final List<Object> seen = new ArrayList<>();
        @Override public IBinder asBinder() { return this; }
        /**
         * Records the raw code before the stub decodes it. So each call adds its code and then its
         * method name, and codes the stub does not handle are still recorded.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            calls.add(String.valueOf(code));
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Stores cb.asBinder(), which for these in-process Callbacks is the Callbacks object
         * itself.
         */
        private void got(String name, ISignInCallbacks cb, GoogleSignInOptions o) { calls.add(name); seen.add(cb.asBinder()); seen.add(o); }
        @Override public void a(ISignInCallbacks cb, GoogleSignInOptions o) { got("a", cb, o); }
        @Override public void b(ISignInCallbacks cb, GoogleSignInOptions o) { got("b", cb, o); }
        @Override public void c(ISignInCallbacks cb, GoogleSignInOptions o) { got("c", cb, o); }
    }

    static class Callbacks extends ISignInCallbacks.Stub {
        /**
         * Returning this lets the proxy write this object into the Parcel as the callbacks binder.
         */
        @Override public IBinder asBinder() { return this; }
    }

    @Test
    public void proxySendsEachCallWithItsCallbacksAndOptions() throws Exception {
        Service service = new Service();
        ISignInService proxy = ISignInService.Stub.asInterface(service);
        // The assertion requires asInterface to return a proxy, so every call is written to a
        // Parcel and read back by the stub's onTransact.
        assertNotSame(service, proxy); // no local interface: the calls go through Parcels
        Callbacks cb = new Callbacks();
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("client-1").requestEmail().build();

        proxy.a(cb, options);
        proxy.b(cb, options);
        proxy.c(cb, options);

        // Codes 101, 102 and 103 carry a, b and c in that order.
        assertEquals(Arrays.asList("101", "a", "102", "b", "103", "c"), service.calls);
        // i steps over the pairs in seen. The callbacks arrive as the very same object, while the
        // options arrive as an equal but separate copy rebuilt from the Parcel.
        for (int i = 0; i < 6; i += 2) {
            assertSame(cb, service.seen.get(i));
            assertNotSame(options, service.seen.get(i + 1));
            assertEquals(options, service.seen.get(i + 1));
        }
    }

    @Test
    public void missingOptionsArriveAsNullAndUnknownCodesGoToBinder() throws Exception {
        Service service = new Service();
        ISignInService proxy = ISignInService.Stub.asInterface(service);
        Callbacks cb = new Callbacks();
        proxy.a(cb, null);
        proxy.b(cb, null);
        proxy.c(cb, null);
        // Null options survive the Parcel and reach the methods as null.
        assertEquals(Arrays.asList(cb, null, cb, null, cb, null), service.seen);

        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        // Writes the interface token as a real call would, then sends code 104, which the stub
        // does not handle.
        data.writeInterfaceToken("com.google.android.gms.auth.api.signin.internal.ISignInService");
        assertFalse(proxy.asBinder().transact(104, data, reply, 0)); // Binder's own answer for a code it doesn't know
        data.recycle();
        reply.recycle();
        // Service.onTransact still recorded 104 before passing it on.
        assertEquals(Arrays.asList("101", "a", "102", "b", "103", "c", "104"), service.calls);
    }
}
