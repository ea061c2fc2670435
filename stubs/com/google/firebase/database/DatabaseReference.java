// Stand-in for a Firebase Realtime Database path: reads, writes and listens to a place in the in-memory tree.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Keys go unchecked here; Firebase refuses '.', '#', '$', '[' and ']'.
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A new child under a unique key that sorts after those pushed before it. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /** Writes the value here (null removes it); the listeners on this place and on those above and below it hear of it. */
    public void setValue(Object value) {
        // Returns nothing here; Firebase returns a Task<Void>.
        database.write(path, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(path, listener);
    }
}
