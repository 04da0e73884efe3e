package com.twitter.sdk.android.tweetui.internal.o;

/**
 * Chained hash table keyed by primitive int, so keys are stored without boxing. Entries in one
 * bucket form a singly linked list through field d.
 */
public class b
{
        /**
         * The hash table data.
         */
        private a a[];

        /**
         * The total number of entries in the hash table.
         */
        private int b;

        /**
         * Rehashes the table when count reaches this threshold.
         */
        private int c;

        /**
         * The load factor for the hashtable.
         */
        private float d;

        /**
         * Constructs a new, empty hashtable with an initial capacity of 20
         * and default load factor, which is <tt>0.75</tt>.
         */
        public b() {
            this(20, 0.75f);
        }

         /**
         * Constructs a new, empty hashtable with the specified initial 
         * capacity and default load factor, which is <tt>0.75</tt>.
         *
         * @param     initialCapacity   the initial capacity of the hashtable.
         */
        public b(int initialCapacity) {
            this(initialCapacity, 0.75f);
        }

        /**
         * Constructs a new, empty hashtable with the specified initial capacity  
         * and the specified load factor.
         *
         * @param     initialCapacity   the initial capacity of the hashtable.
         * @param     loadFactor        the load factor of the hashtable.
         */
        public b(int initialCapacity, float loadFactor) {
            super();
            if (initialCapacity < 0)
                throw new IllegalArgumentException("Illegal Capacity: "+initialCapacity);
            if (loadFactor <= 0)
                throw new IllegalArgumentException("Illegal Load: "+loadFactor);

            // A zero-length array would make every index computation divide by zero, so capacity 0
            // becomes 1. Its threshold is (int)(1 * 0.75) = 0, so the first insert grows the table
            // to 3 slots.
            if (initialCapacity==0)
                initialCapacity = 1;
            this.d = loadFactor;
            a = new a[initialCapacity];
            // Truncated toward zero: capacity 20 at 0.75 gives threshold 15.
            c = (int)(initialCapacity * loadFactor);
        }

        /**
         * Clears all entries
         */
        public synchronized void a() {
            a tab[] = a;
            // Capacity and threshold stay as they are; the table never shrinks.
            for (int index = tab.length; --index >= 0; )
                tab[index] = null;
            b = 0;
        }

        /**
         * Tests if some key maps into the specified value in this hashtable.
         * This operation is more expensive than the <code>c</code>
         * method.
         *
         * @param      value   a value to search for.
         * @return     <code>true</code> if and only if some key maps to the
         *             <code>value</code> argument in this hashtable as 
         *             determined by the <tt>equals</tt> method;
         *             <code>false</code> otherwise.
         * @exception  NullPointerException  if the value is <code>null</code>.
         * @see        java.lang.Object#equals(java.lang.Object)
         */
        public boolean b(Object value) {
            if (value == null) {
                throw new NullPointerException();
            }

            a tab[] = a;
            // Scans every bucket, so cost grows with capacity, not only with the entry count.
            for (int i = tab.length ; i-- > 0 ;) {
                for (a e = tab[i] ; e != null ; e = e.d) {
                    if (e.c.equals(value)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Tests if the specified int is a key in this hashtable.
         *
         * @param   key   possible key.
         * @return  <code>true</code> if and only if the specified int 
         *          is a key in this hashtable; <code>false</code> otherwise.
         */
        public boolean c(int key) {
            a tab[] = a;
            // Masking clears the sign bit so negative keys give a non-negative index: key -5
            // becomes 2147483643, which is bucket 3 of 20.
            int index = (0x7FFFFFFF & key) % tab.length;
            for (a e = tab[index] ; e != null ; e = e.d) {
                // g stores the key as the hash, so comparing field a is an exact key match.
                if (e.a == key) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns <code>true</code> if this hashtable maps one or more keys
         * to this value.
         *
         * <p>Note that this method is identical in functionality to 
         * {@link #b(java.lang.Object)}.
         * 
         * @param          value a value to search for.
         * @return         <code>true</code> if and only if some key maps to the
         *                 <code>value</code> argument in this hashtable as 
         *                 determined by the <tt>equals</tt> method; 
         *                 <code>false</code> otherwise.
         * @exception      NullPointerException  if the value is <code>null</code>.
         * @see            #b(java.lang.Object)
         */
        public boolean d(Object value) {
            return b(value);
        }

        /**
         * Returns the value to which the key is mapped in this hashtable.
         *
         * @param   key   a key in the hashtable.
         * @return  the value to which the key is mapped in this hashtable;
         *          <code>null</code> if the key is not mapped to any value in
         *          this hashtable.
         */
        public Object e(int key) {
            a tab[] = a;
            int index = (0x7FFFFFFF & key) % tab.length;
            for (a e = tab[index] ; e != null ; e = e.d) {
                if ((e.a == key))
                    return e.c;
            }
            return null;
        }

        /**
         * Returns <code>true</code> if this hashtable maps no keys to value.
         *
         * @return <code>true</code> if this hashtable maps no keys to values;
         *         <code>false</code> otherwise.
         */
        public boolean f() {
            return b == 0;
        }

        /**
         * Maps the key to the value, replacing any earlier mapping.
         *
         * @return  the previous value of the key, or <code>null</code> if it
         *          had none.
         */
        public Object g(int key, Object value) {
            // Makes sure the key is not already in the hashtable.
            a tab[] = a;
            int hash = key;
            int index = (hash & 0x7FFFFFFF) % tab.length;
            // An existing key keeps its entry and position; only the value is swapped, and the
            // count is unchanged.
            for (a e = tab[index] ; e != null ; e = e.d) {
                if (e.a == hash) {
                    Object old = e.c;
                    e.c = value;
                    return old;
                }
            }

            // This is checked before adding. With threshold 15 the table holds 15 entries and
            // grows while inserting the 16th new key. Replacing a value never grows it.
            if (b >= c) {
                // Rehash the table if the threshold is reached
                h();

                // Growth replaces the array, so the index must be recomputed against the new
                // length.
                tab = a;
                index = (hash & 0x7FFFFFFF) % tab.length;
            }

            // Creates the new entry.
            a e = new a(hash, key, value, tab[index]);
            tab[index] = e;
            b++;
            return null;
        }

        /**
         * Rehashes the content of the table into a bigger table.
         * This method is called automatically when the hashtable's 
         * size reaches the threshold.
         */
        protected void h() {
            int oldCapacity = a.length;
            a oldTable[] = a;

            // 20 slots grow to 41, then 83. The threshold follows from the new capacity: 41 * 0.75
            // = 30.75, truncated to 30.
            int newCapacity = oldCapacity * 2 + 1;
            a newTable[] = new a[newCapacity];

            c = (int)(newCapacity * d);
            a = newTable;

            // Entries are relinked, not copied, and each lands at the head of its new bucket, so
            // order within a bucket may reverse.
            for (int i = oldCapacity ; i-- > 0 ;) {
                for (a old = oldTable[i] ; old != null ; ) {
                    a e = old;
                    // The next link must be read before d is overwritten below, or the walk would
                    // continue along the new bucket's list instead of the old one.
                    old = old.d;

                    int index = (e.a & 0x7FFFFFFF) % newCapacity;
                    e.d = newTable[index];
                    newTable[index] = e;
                }
            }
        }

        /**
         * Removes the key (and its corresponding value) from this 
         * hashtable.
         *
         * @param   key   the key that needs to be removed.
         * @return  the value to which the key had been mapped in this hashtable,
         *          or <code>null</code> if the key did not have a mapping.
         */
        public Object i(int key) {
            a tab[] = a;
            int hash = key;
            int index = (hash & 0x7FFFFFFF) % tab.length;
            a e = tab[index];
            for(a prev = null ; e != null ; prev = e, e = e.d) {
                if (e.a == hash) {
                    // The head has no predecessor, so removing it updates the bucket slot itself.
                    if (prev != null) {
                        prev.d = e.d;
                    } else {
                        tab[index] = e.d;
                    }

                    b--;
                    Object oldValue = e.c;
                    // Drops the unlinked entry's reference to the value.
                    e.c = null;
                    return oldValue;
                }
            }
            return null;
        }

            /**
         * Returns the number of keys in this hashtable.
         *
         * @return  the number of keys in this hashtable.
         */
        public int j() {
            return b;
        }

        /**
         * Hashtable collision list.
         */
        private static class a {

            /**
             * Equal to the key for every entry g creates; all lookups compare this field.
             */
            public final int a;          // hash
            public int b;                // key
            public Object c;             // value
            public a d;                  // next entry in the same bucket

            // Creates new entry.
            protected a(int hash, int key, Object value, a next) {
                this.a = hash;
                this.b = key;
                this.c = value;
                this.d = next;
            }
        }
}
