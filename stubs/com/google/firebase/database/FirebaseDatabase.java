// Stands in for the Firebase Realtime Database client: one in-memory tree for the whole process,
// with value listeners called on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Keeps the whole database as one in-memory tree for this process: a write swaps in a new root
 * under a lock, then posts the new value to the main looper for each registered listener whose
 * path's value changed. Unlike the real Firebase client, nothing is sent to or loaded from a
 * server, so the data lasts only as long as the process and other devices never see it.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final Object lock = new Object();
    /** The whole tree; maps in it are never changed once published, so snapshots can share them. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Replaces the value at path and tells every listener whose value changed by it. */
    void write(String[] path, Object tree) {
        synchronized (lock) {
            Object before = root;
            root = Mapper.with(root, path, 0, tree);
            for (Registration r : registrations) {
                if (!Mapper.related(r.ref.path, path)) continue;
                Object now = Mapper.at(root, r.ref.path);
                if (!Objects.equals(Mapper.at(before, r.ref.path), now)) deliver(r, now);
            }
        }
    }

    void listen(DatabaseReference ref, ValueEventListener listener, boolean once) {
        synchronized (lock) {
            Registration r = new Registration(ref, listener, once);
            if (!once) registrations.add(r);
            deliver(r, Mapper.at(root, ref.path));
        }
    }

    void unlisten(DatabaseReference ref, ValueEventListener listener) {
        synchronized (lock) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && Arrays.equals(r.ref.path, ref.path)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private void deliver(final Registration r, final Object node) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!r.active) return;
                if (r.once) r.active = false;
                r.listener.onDataChange(new DataSnapshot(r.ref, node));
            }
        });
    }

    /** 8 characters of milliseconds, then 12 random ones that count up within the same millisecond. */
    String pushKey() {
        synchronized (lock) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            if (now == lastPushTime) {
                int i = lastRandom.length - 1;
                for (; i >= 0 && lastRandom[i] == 63; i--) lastRandom[i] = 0;
                if (i >= 0) lastRandom[i]++;
            } else {
                for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = random.nextInt(64);
                lastPushTime = now;
            }
            char[] key = new char[20];
            for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
            for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
            return new String(key);
        }
    }

    private static final class Registration {
        final DatabaseReference ref;
        final ValueEventListener listener;
        final boolean once;
        volatile boolean active = true;

        Registration(DatabaseReference ref, ValueEventListener listener, boolean once) {
            this.ref = ref;
            this.listener = listener;
            this.once = once;
        }
    }
}
