// Stand-in for Firebase App Indexing's Indexable: an entry for the on-device index.
package com.google.firebase.appindexing;

public interface Indexable {
}
