/*
 * Checks three plugin hosting pieces under Robolectric. ProxyService should run the service class
 * named in its "plugin" extra. StubContentProvider should move each request to the authority given
 * in its "plugin" query parameter. ViewStub should swap itself in its parent for an inflated
 * layout. The nested PluginService and PluginProvider are the targets, and ProxyService builds its
 * instance from a class name. So the test holds no reference to it, and each target records what
 * reaches it in a static list the test reads afterwards.
 */
package com.veltevio.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltevio.sdk.plugin.dynamic.widget.ViewStub;
import com.veltevio.sdk.plugin.proxy.ProxyService;
import com.veltevio.sdk.plugin.proxy.StubContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PluginProxiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each callback leaves a string, and the startId goes into it, so the test can tell which
     * entry point each start reached.
     */
    public static class PluginService extends Service {
        static final List<String> calls = new ArrayList<>();
        /**
         * A single shared binder, so the test can use assertSame on what ProxyService.onBind hands
         * back.
         */
        static final IBinder binder = new Binder();

        @Override
        public void onCreate() {
            calls.add("create");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            calls.add("startCommand " + startId);
            return START_NOT_STICKY;
        }

        @Override
        public void onStart(Intent intent, int startId) {
            calls.add("start " + startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return binder;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            calls.add("configuration");
        }
    }

    /**
     * Records every URI it receives, so the test can see where StubContentProvider sent a call.
     * query answers with a fixed one-row, one-column cursor, and insert appends the "name" value
     * to the URI as a path segment.
     */
    public static class PluginProvider extends ContentProvider {
        static final List<Uri> uris = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            uris.add(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{"name"});
            cursor.addRow(new Object[]{"sword"});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            uris.add(uri);
            return Uri.withAppendedPath(uri, values.getAsString("name"));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void proxyServiceRunsThePluginService() {
        // The "plugin" extra carries the fully qualified class name of the service that
        // ProxyService should run.
        Intent intent = new Intent(app, ProxyService.class).putExtra("plugin", PluginService.class.getName());
        // Two starts follow one create, with flags 0 and startIds 1 and 2.
        ServiceController<ProxyService> proxy = Robolectric.buildService(ProxyService.class, intent).create().startCommand(0, 1).startCommand(0, 2);
        // Counting the "create" entries proves the plugin service is created once for both starts,
        // not once per start.
        assertEquals(1, PluginService.calls.stream().filter("create"::equals).count());
        assertTrue(PluginService.calls.contains("startCommand 1"));
        // The first start shows up through onStartCommand and the second through onStart.
        assertTrue(PluginService.calls.contains("start 2"));
        assertSame(PluginService.binder, proxy.get().onBind(intent));
        // onBind gives null, rather than throwing, both for a class name that does not exist and
        // for an intent with no "plugin" extra.
        assertNull(proxy.get().onBind(new Intent().putExtra("plugin", "no.such.Service")));
        assertNull(proxy.get().onBind(new Intent()));
        proxy.get().onConfigurationChanged(new Configuration());
        assertTrue(PluginService.calls.contains("configuration"));
    }

    @Test
    public void stubProviderForwardsToThePluginAuthority() {
        // Registered under the authority that the stub URI below names in its plugin parameter.
        Robolectric.setupContentProvider(PluginProvider.class, "com.game.plugin");
        Robolectric.setupContentProvider(StubContentProvider.class, "com.veltevio.sdk.StubContentProvider");
        Uri uri = Uri.parse("content://com.veltevio.sdk.StubContentProvider/items?plugin=com.game.plugin");
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("sword", cursor.getString(0));
        }
        ContentValues values = new ContentValues();
        values.put("name", "shield");
        app.getContentResolver().insert(uri, values);
        // Expected rewrite. The authority becomes the plugin parameter's value, the plugin
        // parameter is dropped, and a host parameter is added with the stub's authority, while the
        // path "items" is kept.
        Uri real = Uri.parse("content://com.game.plugin/items?host=com.veltevio.sdk.StubContentProvider");
        // Entry 0 comes from the query and entry 1 from the insert, so both calls are rewritten
        // the same way.
        assertEquals(real, PluginProvider.uris.get(0));
        assertEquals(real, PluginProvider.uris.get(1));
    }

    @Test
    public void viewStubInflatesInItsPlace() {
        FrameLayout parent = new FrameLayout(app);
        ViewStub stub = new ViewStub(app), withId = new ViewStub(app);
        // A plain view at index 0 puts the stubs at 1 and 2, which shows that inflation keeps each
        // stub's position rather than appending.
        parent.addView(new View(app));
        parent.addView(stub);
        parent.addView(withId);
        List<View> inflated = new ArrayList<>();
        for (ViewStub each : new ViewStub[]{stub, withId}) {
            each.setLayoutResource(android.R.layout.simple_list_item_1);
            // The listener gathers inflated views in the order they inflate, so the first entry
            // belongs to stub.
            each.setOnInflateListener((s, view) -> inflated.add(view));
        }
        // Only withId gets an inflated id. stub keeps the layout root's own id,
        // android.R.id.text1.
        withId.setInflatedId(42);
        stub.setVisibility(View.VISIBLE);
        // INVISIBLE inflates as VISIBLE does, as the id 42 asserted at child 2 shows.
        withId.setVisibility(View.INVISIBLE);
        // The count stays at 3 because each stub is replaced one for one.
        assertEquals(3, parent.getChildCount());
        assertSame(inflated.get(0), parent.getChildAt(1));
        assertTrue(parent.getChildAt(1) instanceof TextView);
        assertEquals(android.R.id.text1, parent.getChildAt(1).getId());
        assertEquals(42, parent.getChildAt(2).getId());
        // Once inflated, a visibility change on the stub is passed on to the view that took its
        // place.
        stub.setVisibility(View.GONE);
        assertEquals(View.GONE, parent.getChildAt(1).getVisibility());
    }
}
