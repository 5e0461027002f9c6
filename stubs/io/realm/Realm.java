// Stand-in for Realm Java's io.realm.Realm (Realm's AAR ships only Android-native code, so it can't run on
// a JVM). Own in-memory implementation of the members the app calls:
// - Realm.init(Context) installs the default configuration ("default.realm"); setDefaultConfiguration
//   replaces it. Data lives per configuration name in a static in-memory store (RealmStore), so every
//   instance opened on the same name sees the same data for the life of the process; deleteRealm empties it.
// - getDefaultInstance()/getInstance(config) hand out one cached instance per thread and name
//   (reference counted by close()), so a beginTransaction on one call pairs with a commitTransaction on
//   a later one, as with Realm.
// - Writes (copyToRealmOrUpdate, delete) need an open write transaction; beginTransaction inside an open
//   transaction and commitTransaction outside one throw IllegalStateException, as Realm does. There is no
//   rollback: cancelTransaction only ends the transaction.
// - Schema versions and migrations have nothing to act on (the store starts empty in each process).
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    /** Kotlin passes a lambda: executeTransaction { realm -> ... } */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static RealmConfiguration defaultConfiguration;
    private static Context applicationContext;
    private static final ThreadLocal<Map<String, Realm>> CACHED = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private int references;
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.forName(configuration.getRealmFileName());
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<String, Realm> cached = CACHED.get();
        // Instances are keyed by file name only, so a second configuration with the same name gets
        // the cached instance and keeps the first configuration; Realm rejects a differing
        // configuration for an open file with IllegalArgumentException.
        Realm realm = cached.get(configuration.getRealmFileName());
        if (realm == null) {
            realm = new Realm(configuration);
            cached.put(configuration.getRealmFileName(), realm);
        }
        realm.references++;
        return realm;
    }

    /** Empties the store of the configuration's name. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Empties the data even while instances are open, ending their transactions on this thread
        // only and leaving them unclosed; Realm throws IllegalStateException while any instance of
        // that file is open.
        RealmStore.drop(configuration.getRealmFileName());
        for (Realm realm : CACHED.get().values()) {
            if (realm.configuration.getRealmFileName().equals(configuration.getRealmFileName())) {
                realm.inTransaction = false;
            }
        }
        CACHED.get().remove(configuration.getRealmFileName());
        return true;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public void close() {
        if (closed) {
            return;
        }
        references--;
        if (references <= 0) {
            inTransaction = false;
            closed = true;
            Map<String, Realm> cached = CACHED.get();
            if (cached.get(configuration.getRealmFileName()) == this) {
                cached.remove(configuration.getRealmFileName());
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in "
                    + configuration.getRealmFileName());
        }
        // The flag is per instance and there is no lock, so write transactions on two threads
        // overlap; Realm's beginTransaction blocks until another thread's write transaction ends.
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Can't commit a non-existing write transaction");
        }
        inTransaction = false;
    }

    public void cancelTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        }
        inTransaction = false;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction) {
                inTransaction = false;
            }
            throw e;
        }
    }

    /** Upserts the object (and the models it links) into the store; returns the stored object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (RealmStore.primaryKeyField(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass().toString());
        }
        return (E) store.upsert(object);
    }

    /** A detached deep copy: changing it does not change what is stored. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        // Any object is copied, managed or not; Realm accepts only valid managed objects and
        // throws IllegalArgumentException for others.
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        return (E) RealmStore.detachedCopy(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        if (objects == null) {
            return new ArrayList<>(0);
        }
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add((E) RealmStore.detachedCopy(object, done));
        }
        return copies;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.deleteAll(clazz);
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }
}
