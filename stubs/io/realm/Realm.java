// Stand-in for Realm's io.realm.Realm: Realm's AAR is served, but its native core exists only for
// Android devices and cannot load under Robolectric. This one keeps the records of each
// configuration in memory while the file is open and writes them, as JSON, to the configuration's
// file in the app's files directory on every commit, so they outlive the screen and the process.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm {

    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    /** The open files, by path: every instance of one file shares its records and listeners. */
    private static final Map<String, Store> stores = new HashMap<String, Store>();
    private static final Gson gson = new Gson();

    private final Store store;
    private boolean closed;
    private List<RealmObject> beforeTransaction;
    /** The listeners registered on results of this instance, with the looper each runs on. */
    final List<Registration> registrations = new ArrayList<Registration>();

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (stores) {
            String path = configuration.getFile().getAbsolutePath();
            Store store = stores.get(path);
            if (store == null) {
                store = new Store(configuration.getFile());
                stores.put(path, store);
            }
            Realm realm = new Realm(store);
            store.instances.add(realm);
            return realm;
        }
    }

    /** Rewrites the file of a configuration none holds open; false while an instance is open. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        synchronized (stores) {
            if (stores.containsKey(configuration.getFile().getAbsolutePath())) {
                return false;
            }
            new Store(configuration.getFile()).save();
            return true;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<E>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        synchronized (store) {
            beforeTransaction = new ArrayList<RealmObject>(store.objects);
        }
    }

    public void commitTransaction() {
        checkOpen();
        beforeTransaction = null;
        store.save();
        List<Realm> instances;
        synchronized (stores) {
            instances = new ArrayList<Realm>(store.instances);
        }
        for (Realm realm : instances) {
            for (final Registration registration : new ArrayList<Registration>(realm.registrations)) {
                registration.post();
            }
        }
    }

    /** Stores a copy of the object (its fields as they are now) and returns the stored copy. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        E copy = (E) gson.fromJson(gson.toJsonTree(object), object.getClass());
        synchronized (store) {
            store.objects.add(copy);
            store.version++;
        }
        return copy;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        synchronized (store) {
            for (Iterator<RealmObject> it = store.objects.iterator(); it.hasNext(); ) {
                if (it.next().getClass() == clazz) {
                    it.remove();
                }
            }
            store.version++;
        }
    }

    /**
     * Runs the transaction and commits it, or on an exception puts the records back as they were;
     * then tells the outcome on the calling thread's looper.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        Realm realm = getInstance(new RealmConfiguration(store.file));
        Runnable outcome;
        try {
            realm.beginTransaction();
            transaction.execute(realm);
            realm.commitTransaction();
            outcome = new Runnable() {
                @Override
                public void run() {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                }
            };
        } catch (final Throwable error) {
            realm.cancelTransaction();
            outcome = new Runnable() {
                @Override
                public void run() {
                    if (onError != null) {
                        onError.onError(error);
                    }
                }
            };
        } finally {
            realm.close();
        }
        if (Looper.myLooper() != null) {
            new Handler(Looper.myLooper()).post(outcome);
        } else {
            outcome.run();
        }
    }

    private void cancelTransaction() {
        if (beforeTransaction != null) {
            synchronized (store) {
                store.objects.clear();
                store.objects.addAll(beforeTransaction);
                store.version++;
            }
            beforeTransaction = null;
        }
    }

    public void close() {
        synchronized (stores) {
            if (closed) {
                return;
            }
            closed = true;
            registrations.clear();
            store.instances.remove(this);
            if (store.instances.isEmpty()) {
                stores.remove(store.file.getAbsolutePath());
            }
        }
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** The records of this file, read by RealmQuery and RealmResults. */
    Store store() {
        return store;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /** A listener on results, told on the looper it was added on, while its Realm stays open. */
    static final class Registration {
        final RealmResults<?> results;
        final RealmChangeListener<RealmResults<?>> listener;
        final Handler handler;
        final Realm realm;

        @SuppressWarnings("unchecked")
        Registration(Realm realm, RealmResults<?> results, RealmChangeListener<?> listener) {
            if (Looper.myLooper() == null) {
                throw new IllegalStateException("Change listeners can only be added on a thread with a Looper.");
            }
            this.realm = realm;
            this.results = results;
            this.listener = (RealmChangeListener<RealmResults<?>>) listener;
            this.handler = new Handler(Looper.myLooper());
        }

        void post() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!realm.closed) {
                        listener.onChange(results);
                    }
                }
            });
        }
    }

    /** The records of one file and the instances that hold it open. */
    static final class Store {
        final File file;
        final List<RealmObject> objects = new ArrayList<RealmObject>();
        final List<Realm> instances = new ArrayList<Realm>();
        /** Counts the changes, so that results know when to read the records again. */
        int version;

        Store(File file) {
            this.file = file;
            if (file.exists()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                        JsonObject entry = element.getAsJsonObject();
                        Class<?> clazz = Class.forName(entry.get("class").getAsString(), true, Realm.class.getClassLoader());
                        objects.add((RealmObject) gson.fromJson(entry.get("fields"), clazz));
                    }
                } catch (IOException | ClassNotFoundException | RuntimeException e) {
                    throw new IllegalStateException("Cannot read the Realm file " + file, e);
                }
            } else {
                // Opening a file that does not exist yet creates it, empty.
                save();
            }
        }

        synchronized void save() {
            JsonArray array = new JsonArray();
            for (RealmObject object : objects) {
                JsonObject entry = new JsonObject();
                entry.addProperty("class", object.getClass().getName());
                entry.add("fields", gson.toJsonTree(object));
                array.add(entry);
            }
            file.getParentFile().mkdirs();
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                gson.toJson(array, writer);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write the Realm file " + file, e);
            }
        }
    }
}
