// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing, not served here): FirebaseUserActions.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/** Records the user actions in progress: start adds one, end removes it. */
public class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();
    private final List<Action> started = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> start(Action action) {
        started.add(action);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> end(Action action) {
        for (int i = 0; i < started.size(); i++) {
            Action a = started.get(i);
            if (a.getType().equals(action.getType()) && String.valueOf(a.getUrl()).equals(String.valueOf(action.getUrl()))) {
                started.remove(i);
                break;
            }
        }
        return Tasks.forResult(null);
    }
}
