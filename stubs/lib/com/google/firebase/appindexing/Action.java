// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing, not served here): Action.
package com.google.firebase.appindexing;

/** Something the user does with a piece of content, e.g. viewing it. */
public interface Action {
    String getType();

    String getName();

    String getUrl();
}
