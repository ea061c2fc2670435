/*
 * Opens one chat in Firebase Realtime Database. onCreate reads the extras, derives the chat key
 * and attaches a value listener on chats/<key> that rebuilds the message list on every change.
 * send pushes a message under that key and rewrites the entry under
 * users/<owner>/conversations/<other> for both users, so each user's list shows the latest text.
 * The listener is added in onCreate and removed in onDestroy. A Firebase user must already be
 * signed in when the screen opens.
 */
package apps.corbelbiz.nevendo.demo.chat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;

/**
 * A chat with another delegate. Extras: "chattype" ("single": one-to-one, kept under the pair of
 * chat ids), "toID" (the other user's chat id), "tousername" (their name, the title) and
 * "touserid" (the chat id the messages go to). Messages show as they arrive; a sent message also
 * becomes the last message of the chat in both users' conversation lists.
 */
public class ChatActivity extends AppCompatActivity {
    /**
     * Shared by all rows. SimpleDateFormat is not thread-safe; here it is used only in
     * onBindViewHolder, on the main thread.
     */
    static final SimpleDateFormat TIME = new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault());
    SharedPreferences pref;
    DatabaseReference root, chatRef;
    ValueEventListener listener;
    /**
     * Holds the raw message snapshots in the order the database returned them, and the adapter
     * reads this list directly.
     */
    final ArrayList<DataSnapshot> messages = new ArrayList<>();
    String myID, toID, tousername, touserid;
    RecyclerView rvMessages;
    AppCompatEditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        String chattype = getIntent().getStringExtra("chattype");
        toID = getIntent().getStringExtra("toID");
        tousername = getIntent().getStringExtra("tousername");
        touserid = getIntent().getStringExtra("touserid");
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText(tousername);
        findViewById(R.id.ivleftIcon).setOnClickListener(view -> onBackPressed());

        // Precondition: with no signed-in user, getCurrentUser() returns null and this line
        // throws.
        myID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Ordering the two ids makes both users derive the same key: myID "b7" with toID "a3"
        // gives "a3_b7", and so does myID "a3" with toID "b7". Any other chattype uses toID itself
        // as the key.
        String chatID = "single".equals(chattype) ? (myID.compareTo(toID) < 0 ? myID + "_" + toID : toID + "_" + myID) : toID;
        root = FirebaseDatabase.getInstance().getReference();
        chatRef = root.child("chats").child(chatID);

        rvMessages = findViewById(R.id.rvMessages);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Messages fill the list from the bottom, as in a chat window.
        manager.setStackFromEnd(true);
        rvMessages.setLayoutManager(manager);
        rvMessages.setAdapter(new MessageAdapter());
        etMessage = findViewById(R.id.etMessage);
        findViewById(R.id.btSend).setOnClickListener(view -> send());

        // Fires once with the current data and again on each change, delivering the whole chat
        // every time.
        listener = chatRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Cleared first, so each callback replaces the list instead of appending
                // duplicates.
                messages.clear();
                // Children arrive in key order, and push keys grow with time, so this is send
                // order.
                for (DataSnapshot message : snapshot.getChildren()) {
                    messages.add(message);
                }
                rvMessages.getAdapter().notifyDataSetChanged();
                // Jumps to the newest message. It is skipped for an empty chat, where position -1
                // would be invalid.
                if (!messages.isEmpty()) rvMessages.scrollToPosition(messages.size() - 1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("chat", "messages: " + error.getMessage());
            }
        });
    }

    private void send() {
        String text = etMessage.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and keeps the field as it is.
        if (text.isEmpty()) return;
        Map<String, Object> message = new HashMap<>();
        message.put("from", myID);
        message.put("to", touserid);
        message.put("message", text);
        // A placeholder that the server replaces with its own time in milliseconds, so ordering
        // does not depend on the phone's clock.
        message.put("timestamp", ServerValue.TIMESTAMP);
        // push() makes a new unique key for each message, so messages never overwrite one another.
        chatRef.push().setValue(message);
        // the chat heads both users' conversation lists, each named after the other user
        conversation(myID, toID, tousername, text);
        // The other user's entry is named with my badge name from the preferences, or with empty
        // text if none was stored.
        conversation(toID, myID, pref.getString(GlobalStuffs.PrefBadge, ""), text);
        etMessage.setText("");
    }

    private void conversation(String owner, String with, String name, String text) {
        Map<String, Object> conversation = new HashMap<>();
        conversation.put("name", name);
        conversation.put("message", text);
        conversation.put("timestamp", ServerValue.TIMESTAMP);
        // setValue replaces the whole entry, so each user keeps one entry per chat partner,
        // holding only the latest message.
        root.child("users").child(owner).child("conversations").child(with).setValue(conversation);
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops database callbacks from reaching a destroyed activity and its
        // views.
        chatRef.removeEventListener(listener);
        super.onDestroy();
    }

    class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            final LinearLayout llMessage, llBubble;
            final AppCompatTextView message, time;

            Holder(View v) {
                super(v);
                llMessage = v.findViewById(R.id.llMessage);
                llBubble = v.findViewById(R.id.llBubble);
                message = v.findViewById(R.id.tvMessage);
                time = v.findViewById(R.id.tvTime);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            DataSnapshot m = messages.get(position);
            // my messages on the right, the other user's on the left
            boolean mine = myID.equals(m.child("from").getValue(String.class));
            holder.llMessage.setGravity(mine ? Gravity.END : Gravity.START);
            holder.llBubble.setBackgroundResource(mine ? R.color.chatMine : R.color.lightGrey);
            holder.message.setText(m.child("message").getValue(String.class));
            // The server timestamp is read as milliseconds since the epoch and shown as day, short
            // month, then 12-hour time with AM or PM.
            holder.time.setText(TIME.format(new Date(m.child("timestamp").getValue(Long.class))));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
