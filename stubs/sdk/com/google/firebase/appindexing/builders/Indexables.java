// Stand-in for Firebase App Indexing's Indexables: the builders of index entries.
package com.google.firebase.appindexing.builders;

public final class Indexables {

    private Indexables() {
    }

    public static DigitalDocumentBuilder digitalDocumentBuilder() {
        return new DigitalDocumentBuilder();
    }
}
