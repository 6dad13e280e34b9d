/*
 * Keeps key/value entries in a doubly linked list in insertion order, with linear key lookup and
 * no value replacement. Each iterator handed out is registered as a removal listener in a weakly
 * keyed map. remove() calls every listener before unlinking the node, so iterators can step off it
 * while its links are still intact. Ascending and descending iterators walk between ends fixed at
 * their creation, while the forward iterator follows the live links from the current head.
 */
package app.collections;

import apkmanager.stringen.v1.Hfb866664;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * Linked map that keeps insertion order and notifies its live iterators of removals.
 * @param <K> key type
 * @param <V> value type
 */
public class WeakLinkedMap<K,V> implements Iterable<Map.Entry<K,V>>{

    Node<K,V> head;
    private Node<K, V> tail;
    /**
     * Weak keys let an abandoned iterator be garbage collected without any unregister call; the
     * Boolean values carry no meaning.
     */
    private WeakHashMap<RemovalListener<K,V>,Boolean> iterators = new WeakHashMap<>();
    private int count = 0;

    public Map.Entry<K,V> getEldest(){
        return head;
    }

    protected Node<K, V> findNode(K key) {
        Node<K, V> cur = head;
        while(cur != null && !cur.key.equals(key)) {
            cur = cur.next;
        }
        return cur;
    }

    /**
     * Unlike the other iterators, this one reads head and the next links live, so entries appended
     * after its creation are still visited.
     */
    public ForwardIterator forwardIterator() {
        ForwardIterator iter = new ForwardIterator();
        iterators.put(iter, Boolean.FALSE);
        return iter;
    }

    public Map.Entry<K,V> getNewest(){
        return tail;
    }

    public Iterator<Entry<K,V>> descendingIterator() {
        // Passes tail as the starting node and head as the end node, so the walk runs from newest
        // to eldest.
        DescendingIterator<K, V> iter = new DescendingIterator<>(this.tail,this.head);
        iterators.put(iter, Boolean.FALSE);
        return iter;
    }

    protected Node<K, V> addNode(K key, V value) {
        Node<K, V> nn = new Node<K, V>(key, value);
        count++;
        if (tail == null) {
            head = nn;
        } else {
            tail.next = nn;
            nn.prev = tail;
        }
        tail = nn;
        return nn;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WeakLinkedMap)) {
            return false;
        }

        WeakLinkedMap<?, ?> other = (WeakLinkedMap<?, ?>) obj;
        // A size mismatch fails without walking; otherwise entries are compared pairwise in order,
        // so the same entries in a different order are unequal.
        if (this.size() != other.size()) {
            return false;
        }

        Iterator<Entry<K, V>> i1 = this.iterator();
        Iterator<?> i2 = other.iterator();
        while (i1.hasNext() && i2.hasNext()) {
            Entry<K, V> e1 = i1.next();
            Object e2 = i2.next();
            if (!(e1 == null ? e2 == null : e1.equals(e2))) {
                return false;
            }
        }
        return !(i1.hasNext() || i2.hasNext());
    }

    /**
     * An existing value is returned and left unchanged: putIfAbsent(k,1) then putIfAbsent(k,2)
     * returns 1 and keeps 1.
     */
    public V putIfAbsent(K key, V value) {
        WeakLinkedMap.Node<K, V> node = findNode(key);
        if (node != null) {
            return node.value;
        }

        addNode(key, value);
        return null;
    }

    public V remove(K key) {
        WeakLinkedMap.Node<K, V> node = findNode(key);
        if (node == null) {
            return null;
        }
        count--;
        // Listeners run before unlinking because they call successor and predecessor on the
        // removed node, whose links still point at its neighbours only at this point.
        if (!iterators.isEmpty()) {
            for (WeakLinkedMap.RemovalListener<K, V> i : iterators.keySet()) {
                i.onRemove(node);
            }
        }

        Node<K, V> prev = node.prev;
        Node<K, V> next = node.next;
        if (prev != null) {
            prev.next = next;
        } else {
            head = next;
        }
        if (node.next != null) {
            node.next.prev = prev;
        } else {
            tail = prev;
        }
        node.next = null;
        node.prev = null;
        return node.value;
    }

    @Override
    public int hashCode() {
        int h = 0;
        Iterator<Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            // Summing entry hashes ignores order, while equals does not; equal maps still get
            // equal hashes.
            h += i.next().hashCode();
        }
        return h;
    }

    @Override
    public Iterator<Entry<K, V>> iterator(){
        AscendingIterator<K, V> iter = new AscendingIterator<>(this.head,this.tail);
        iterators.put(iter, Boolean.FALSE);
        return iter;
    }

    public int size() {
        return count;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Hfb866664._se_v1("").intern());
        Iterator<Entry<K, V>> iter = iterator();
        while (iter.hasNext()) {
            buffer.append(iter.next().toString());
            if (iter.hasNext()) {
                buffer.append(Hfb866664._se_v1("").intern());
            }
        }
        buffer.append(Hfb866664._se_v1("").intern());
        return buffer.toString();
    }

    static class Node<K, V> implements Entry<K, V> {

        final K key;
        final V value;
        Node<K,V> prev;
        Node<K,V> next;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node<K, V> other = (Node<K, V>) obj;
            return key.equals(other.key) && value.equals(other.value);
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        public V setValue(V object) {
            // Node values are final, so an in-place replacement is always rejected.
            throw new UnsupportedOperationException(Hfb866664._se_v1("").intern());
        }

        @Override
        public String toString() {
            return key + Hfb866664._se_v1("").intern() + value;
        }
    }

    interface RemovalListener<K, V> {
        void onRemove(Node<K, V> node);
    }

    private static abstract class LinkedIterator<K, V> implements Iterator<Entry<K, V>>,WeakLinkedMap.RemovalListener<K, V>{

        Node<K, V> next;
        Node<K, V> end;

        LinkedIterator(Node<K, V> head, Node<K, V> tail) {
            // The end node is fixed here, so a walk stops at the entry that was last when the
            // iterator was made and misses later appends.
            end = tail;
            next = head;
        }

        private Node<K, V> computeNext() {
            // Yields null once the current node is the end node, which is how hasNext turns false.
            return  next != end && end != null ? successor(next) : null;
        }

        @Override
        public void onRemove(Node<K, V> node) {
            // Example, ascending over A,B,C with next at B and end at C: removing B sets next to
            // C; removing C moves end back to B so the walk ends after B; removing a node that is
            // both next and end clears both.
            if(end == node && node == next) {
                next = end = null;
            }
            if (end == node) {
                end = predecessor(end);
            }

            if (next == node) {
                next = computeNext();
            }
        }

        abstract Node<K, V> predecessor(Node<K, V> node);

        @Override
        public Entry<K, V> next() {
            Node<K, V> next = this.next;
            this.next = computeNext();
            return next;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        abstract Node<K, V> successor(Node<K, V> node);
    }

    private static class DescendingIterator<K, V>  extends LinkedIterator<K, V>{

        DescendingIterator(Node<K, V> head, Node<K, V> tail) {
            super(head,tail);
        }

        /**
         * This iterator is built with the tail as its first argument, so successor moves toward
         * the head through prev and predecessor moves back through next.
         */
        @Override
        Node<K, V> predecessor(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> successor(Node<K, V> node) {
            return node.prev;
        }
    }

    static class AscendingIterator<K, V> extends LinkedIterator<K, V>{

        AscendingIterator(Node<K, V> head, Node<K, V> tail) {
            super(head,tail);
        }

        @Override
        Node<K, V> predecessor(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> successor(Node<K, V> node) {
            return node.next;
        }
    }
    /**
     * List Iterator
     */
    private class ForwardIterator implements Iterator<Entry<K, V>>, RemovalListener<K, V> {

        private Node<K, V> current;
        private boolean atStart = true;

        ForwardIterator() {
        }

        @Override
        public void onRemove(Node<K, V> node) {
            // When the current node is removed, the iterator steps back to its predecessor so the
            // following next() yields the removed node's successor; with no predecessor it resets
            // to start and begins again from the new head.
            if (node == current) {
                current = current.prev;
                atStart = current == null;
            }
        }

        @Override
        public Entry<K, V> next() {
            if (atStart) {
                current = head;
                atStart = false;
            } else {
                current = current != null ? current.next : null;
            }
            return current;
        }

        @Override
        public boolean hasNext() {
            // Before the first next() this depends only on whether the map has a head; afterwards
            // it depends on whether the current node has a successor.
            if (atStart) {
                return head != null;
            }

            return current != null && current.next != null;
        }
    }
}
