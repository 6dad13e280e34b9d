package cn.jpush.android.notification;

import java.util.LinkedList;

// Ids of the notifications shown, oldest first.
public class KeyValueStore {
    private static final LinkedList<Integer> ids = new LinkedList<>();

    public static synchronized boolean contains(int id) {
        return ids.contains(id);
    }

    public static synchronized void add(int id) {
        ids.add(id);
    }

    public static synchronized int size() {
        return ids.size();
    }

    public static synchronized int poll() {
        Integer id = ids.poll();
        return id == null ? 0 : id;
    }
}
