/*
 * Robolectric tests for chat on Firebase: the storage permission flow from home, the conversation
 * list and one-to-one messages between two delegates. Before each test the whole database root is
 * cleared, so every test starts with no chats. chatIn signs a delegate in and returns their
 * Firebase user ID, which is the address other delegates send messages to. The tests switch the
 * current user by signing in again, and activities built before the switch keep receiving updates,
 * which the cross-user assertions depend on. say waits for each sent message to show before the
 * next step.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.chat.ChatActivity;
import apps.corbelbiz.nevendo.demo.chat.ConversationsActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Chat from home, the conversation list and one-to-one chats between two signed-in delegates. */
public class ChatTest extends AppCase {

    @Before
    public void emptyChatDatabase() {
        // Setting the root to null removes every conversation and message left by earlier tests.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    /** Signs the delegate in (which signs them in to chat too) and returns their chat id. */
    private static String chatIn(String id, String password) {
        signIn(id, password);
        // Assumes signIn left a Firebase user signed in; the returned ID is what the extras call
        // toID and touserid.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** A chat opened as the exhibitor's chat button opens it. */
    private static ChatActivity chatWith(String chatId, String name) {
        // Passes the same chat ID as both toID and touserid, as that button does.
        Intent i = new Intent().putExtra("chattype", "single").putExtra("toID", chatId)
                .putExtra("tousername", name).putExtra("touserid", chatId);
        return Robolectric.buildActivity(ChatActivity.class, i).setup().get();
    }

    private static void say(ChatActivity chat, String text) {
        RecyclerView messages = chat.findViewById(R.id.rvMessages);
        // Counts the messages before sending so the wait can require exactly one more, which keeps
        // messages sent back to back in order.
        int before = messages.getAdapter().getItemCount();
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.btSend).performClick();
        assertTrue(waitFor(() -> messages.getAdapter().getItemCount() == before + 1));
    }

    @Test
    public void chatOpensFromHomeOnceStorageIsAllowed() {
        HomeScreenActivity home = home();
        // The granted result is reused for both permission prompts.
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        tapGrid(home, "Chat");
        // The first tap asks with request code 34; denying it shows a toast and opens nothing.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(34, asked.requestCode);
        home.onRequestPermissionsResult(34, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Chat requires storage permission", ShadowToast.getTextOfLatestToast());

        tapGrid(home, "Chat");
        // Granting the first request brings a second one with code 35, and only when both are
        // granted does the conversation list start.
        home.onRequestPermissionsResult(34, shadowOf(home).getLastRequestedPermission().requestedPermissions, granted);
        asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(35, asked.requestCode);
        home.onRequestPermissionsResult(35, asked.requestedPermissions, granted);
        Intent next = nextStarted(home);
        assertEquals(ConversationsActivity.class.getName(), next.getComponent().getClassName());
        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class, next).setup().get();
        // With the database cleared, the list has nothing to show and turns on its empty view.
        assertTrue(waitFor(() -> list.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aMessageReachesTheOtherDelegatesChatAndList() {
        String rahul = chatIn("1002", "735104");
        // Both delegates sign in so that each has a chat ID; the last sign-in leaves the second
        // delegate as the current user.
        String anna = chatIn("1001", "482913");
        ConversationsActivity annaList = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        // a new chat: Anna picks Rahul from the delegate list
        annaList.findViewById(R.id.btNewChat).performClick();
        Intent picker = nextStarted(annaList);
        assertEquals("apps.corbelbiz.nevendo.demo.DelegateListActivity", picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("chat", false));
        // The picker reports success with result code 200 instead of RESULT_OK, and its fcmid
        // extra carries the invitee's chat ID.
        shadowOf(annaList).receiveResult(picker, 200, new Intent().putExtra("delegid", "1002")
                .putExtra("badge", "Dr. Rahul Menon").putExtra("comp", "Kerala Data Labs").putExtra("fcmid", rahul));
        Intent open = nextStarted(annaList);
        assertEquals(rahul, open.getStringExtra("toID"));
        ChatActivity annaChat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("Dr. Rahul Menon", ((TextView) annaChat.findViewById(R.id.tvToolbarTitle)).getText().toString());
        say(annaChat, "Hello Rahul");
        say(annaChat, "Are you free at 3?");

        // Switches to the invitee; the sender's chat screen built earlier stays open and later
        // receives the reply.
        signIn("1002", "735104");
        ConversationsActivity rahulList = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        assertTrue(waitFor(() -> count(rahulList, R.id.rvConversations) == 1));
        View conversation = bound(rahulList, R.id.rvConversations, 0);
        assertEquals("Anna Weber", text(conversation, R.id.tvName));
        // The list's preview shows the newest message of the conversation.
        assertEquals("Are you free at 3?", text(conversation, R.id.tvMessage));
        conversation.performClick();
        open = nextStarted(rahulList);
        // Opening from the list addresses the chat back to the sender's chat ID.
        assertEquals(anna, open.getStringExtra("touserid"));
        ChatActivity rahulChat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The invitee's chat loads both earlier messages from its history.
        assertTrue(waitFor(() -> count(rahulChat, R.id.rvMessages) == 2));
        say(rahulChat, "Yes, see you at 3");

        // Anna's open chat and list hear of the reply: hers on the right, his on the left
        assertTrue(waitFor(() -> count(annaChat, R.id.rvMessages) == 3));
        View reply = bound(annaChat, R.id.rvMessages, 2);
        assertEquals("Yes, see you at 3", text(reply, R.id.tvMessage));
        // Masking keeps only the horizontal gravity bits, so incoming messages read as START and
        // the user's own as END.
        assertEquals(Gravity.START, ((LinearLayout) reply).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.END, ((LinearLayout) bound(annaChat, R.id.rvMessages, 0)).getGravity()
                & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // The sender's list also updates its preview to the reply.
        assertTrue(waitFor(() -> "Yes, see you at 3".equals(text(bound(annaList, R.id.rvConversations, 0), R.id.tvMessage))));
    }

    @Test
    public void theLatestChatComesFirst() {
        // The two chat partners sign in first only so that they have chat IDs; the third sign-in
        // makes the sender the current user.
        String rahul = chatIn("1002", "735104");
        String somchai = chatIn("1003", "260548");
        signIn("1001", "482913");
        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        ChatActivity withRahul = chatWith(rahul, "Dr. Rahul Menon");
        say(withRahul, "Hi Rahul");
        say(chatWith(somchai, "Somchai Prasert"), "Hi Somchai");
        // The list orders conversations by their latest message, so the chat written second is
        // first.
        assertTrue(waitFor(() -> count(list, R.id.rvConversations) == 2));
        assertEquals("Somchai Prasert", text(bound(list, R.id.rvConversations, 0), R.id.tvName));

        say(withRahul, "Lunch?");
        // A new message in the older chat moves it back to the top, while the other chat keeps its
        // own last message.
        assertTrue(waitFor(() -> "Dr. Rahul Menon".equals(text(bound(list, R.id.rvConversations, 0), R.id.tvName))));
        assertEquals("Lunch?", text(bound(list, R.id.rvConversations, 0), R.id.tvMessage));
        assertEquals("Hi Somchai", text(bound(list, R.id.rvConversations, 1), R.id.tvMessage));
    }
}
