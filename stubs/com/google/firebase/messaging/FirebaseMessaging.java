// Stands in for Firebase Cloud Messaging: this install's token, and per-token queues of data messages
// (send by the notification server stand-in, takeMessages by the device side of a run or test).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Map<String, List<RemoteMessage>> queues = new HashMap<>();
    private final String token = "fcm_" + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> done = new TaskCompletionSource<>();
        done.setResult(token);
        return done.getTask();
    }

    public static void send(String token, Map<String, String> data) {
        synchronized (queues) {
            List<RemoteMessage> queue = queues.get(token);
            if (queue == null) queues.put(token, queue = new ArrayList<>());
            queue.add(new RemoteMessage(new HashMap<>(data)));
        }
    }

    /** The messages queued for token, oldest first; the queue is emptied. */
    public static List<RemoteMessage> takeMessages(String token) {
        synchronized (queues) {
            List<RemoteMessage> queue = queues.remove(token);
            return queue == null ? new ArrayList<RemoteMessage>() : queue;
        }
    }
}
