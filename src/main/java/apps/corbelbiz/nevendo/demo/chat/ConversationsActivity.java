/*
 * Shows the signed-in user's chats from the Realtime Database node users/<uid>/conversations,
 * newest first. onCreate wires the toolbar and the New Chat button, then attaches a value
 * listener. Each time that listener fires, it rebuilds the shared conversations list, sorts it and
 * refreshes the adapter and the empty text. onDestroy removes that same listener. Tapping a row
 * and the delegate-list result both end in openChat, which starts ChatActivity for a one-to-one
 * chat.
 */
package apps.corbelbiz.nevendo.demo.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;

import apps.corbelbiz.nevendo.demo.DelegateListActivity;
import apps.corbelbiz.nevendo.demo.R;

/**
 * The signed-in user's chats, newest first: the other delegate's name and the last message, kept
 * in step with the chat database. A row reopens that chat; "New Chat" picks a delegate from the
 * delegate list (result 200) and opens a chat with them.
 */
public class ConversationsActivity extends AppCompatActivity {
    /**
     * Kept so that onDestroy can detach the listener from the same reference it was added to.
     */
    DatabaseReference conversationsRef;
    ValueEventListener listener;
    /**
     * Raw child snapshots, one per chat, refilled on every database change and read by position in
     * ConversationAdapter. Each key is passed on as the other user's id.
     */
    final ArrayList<DataSnapshot> conversations = new ArrayList<>();
    RecyclerView rvConversations;
    AppCompatTextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Chat");
        findViewById(R.id.ivleftIcon).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.btNewChat).setOnClickListener(view -> {
            Intent intent = new Intent(this, DelegateListActivity.class);
            // The delegate list's pick comes back through onActivityResult under request code 200,
            // the same number checked there.
            intent.putExtra("chat", true);
            startActivityForResult(intent, 200);
        });
        tvEmpty = findViewById(R.id.tvEmpty);
        rvConversations = findViewById(R.id.rvConversations);
        rvConversations.setLayoutManager(new LinearLayoutManager(this));
        rvConversations.setAdapter(new ConversationAdapter());

        // getCurrentUser() is dereferenced directly, so this screen expects a user who is already
        // signed in.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        conversationsRef = FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("conversations");
        // addValueEventListener returns the listener it was given, so the field holds this same
        // anonymous object, which onDestroy removes.
        listener = conversationsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Every callback delivers the whole conversations node, so the list is rebuilt
                // from scratch rather than patched.
                conversations.clear();
                for (DataSnapshot conversation : snapshot.getChildren()) {
                    conversations.add(conversation);
                }
                // Descending by timestamp because b is compared before a: a chat stamped 2000
                // sorts above one stamped 1000.
                conversations.sort((a, b) -> Long.compare(time(b), time(a)));
                rvConversations.getAdapter().notifyDataSetChanged();
                // The empty text shows only when the node has no children at all.
                tvEmpty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Errors are only logged, and the list keeps whatever it last showed.
                Log.e("chat", "conversations: " + error.getMessage());
            }
        });
    }

    /**
     * Reads the chat's timestamp child as a Long and unboxes it. It is used both for sorting and
     * for the row's time text.
     */
    private static long time(DataSnapshot conversation) {
        return conversation.child("timestamp").getValue(Long.class);
    }

    /** Opens the one-to-one chat with the user of that chat id. */
    private void openChat(String userId, String name) {
        // The same id is sent under both toID and touserid, and chattype "single" selects a
        // one-to-one chat.
        Intent i = new Intent(this, ChatActivity.class);
        i.putExtra("chattype", "single");
        i.putExtra("toID", userId);
        i.putExtra("tousername", name);
        i.putExtra("touserid", userId);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the delegate list answers 200 with the chosen delegate's badge and chat id
        if (requestCode == 200 && resultCode == 200 && data != null) {
            // The fcmid extra becomes the chat partner's id and the badge becomes the name shown
            // in the chat.
            openChat(data.getStringExtra("fcmid"), data.getStringExtra("badge"));
        }
    }

    @Override
    protected void onDestroy() {
        // Without this the listener would keep firing after the activity is gone and would touch
        // its destroyed views.
        conversationsRef.removeEventListener(listener);
        super.onDestroy();
    }

    /**
     * An inner, non-static class, so it can read conversations and call openChat on the enclosing
     * activity.
     */
    class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            final AppCompatTextView name, message, time;

            Holder(View v) {
                super(v);
                name = v.findViewById(R.id.tvName);
                message = v.findViewById(R.id.tvMessage);
                time = v.findViewById(R.id.tvTime);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_conversation, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            DataSnapshot c = conversations.get(position);
            String name = c.child("name").getValue(String.class);
            holder.name.setText(name);
            holder.message.setText(c.child("message").getValue(String.class));
            // Formats the timestamp with ChatActivity's shared TIME format.
            holder.time.setText(ChatActivity.TIME.format(new Date(time(c))));
            // The snapshot is captured at bind time, so a recycled row always opens the chat it
            // currently shows.
            holder.itemView.setOnClickListener(v -> openChat(c.getKey(), name));
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }
    }
}
