// Stand-in for Firebase App Indexing's DigitalDocumentBuilder: builds an index entry. The index keeps
// nothing here (see FirebaseAppIndex), so the entry holds no fields.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public class DigitalDocumentBuilder {

    DigitalDocumentBuilder() {
    }

    public DigitalDocumentBuilder setName(String name) {
        return this;
    }

    public DigitalDocumentBuilder setUrl(String url) {
        return this;
    }

    public DigitalDocumentBuilder setImage(String url) {
        return this;
    }

    public Indexable build() {
        return new Indexable() {
        };
    }
}
