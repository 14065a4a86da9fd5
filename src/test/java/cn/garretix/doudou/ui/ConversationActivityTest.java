package cn.garretix.doudou.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;
import cn.garretix.doudou.bean.Contact;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 16: the IM's link opens the conversation; title, call, back and portrait clicks. */
public class ConversationActivityTest extends AppTest {

    /**
     * Checks that the manifest's intent filter maps the link to ConversationActivity, then
     * launches with that same intent so the targetId arrives in the data Uri.
     */
    private ConversationActivity open(String id) {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.garretix.doudou/conversation/private?targetId=" + id));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(ConversationActivity.class.getName(), info.activityInfo.name);
        return launch(ConversationActivity.class, link);
    }

    private static String title(ConversationActivity chat) {
        return ((TextView) chat.findViewById(R.id.txt1)).getText().toString();
    }

    /**
     * Asserts the click is not consumed for these ids, then returns the activity the chat started
     * for a result. Callers must expect one to start.
     */
    private static IntentForResult clickPortrait(ConversationActivity chat, String id) {
        assertFalse(RongIM.getInstance().clickUserPortrait(chat, new UserInfo(id, "", null)));
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    @Test
    public void contactChatCallsAndCloses() {
        // Saved before opening, so the title is set at once from local storage with no await.
        new Contact(1, "13912345678", "张三", "13912345678").save();
        ConversationActivity chat = open("1");
        assertEquals("张三", title(chat));
        chat.findViewById(R.id.call).performClick();
        // The click starts the call at once; the session targets the conversation's id with video
        // media.
        RongCallSession call = RongCallClient.getInstance().getCallSession();
        assertEquals("1", call.getTargetId());
        assertEquals(RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO, call.getMediaType());
        chat.findViewById(0x7f0f00bd).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void callDuringCallToasts() {
        ConversationActivity chat = open("1");
        // A call to "3" already runs, so the click leaves that session in place and only toasts.
        RongCallKit.startSingleCall(chat, "3", RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
        chat.findViewById(R.id.call).performClick();
        assertEquals("3", RongCallClient.getInstance().getCallSession().getTargetId());
        assertEquals("正在通话中，请稍后再播...", toast());
    }

    @Test
    public void contactPortraitOpensDetail() {
        Contact contact = new Contact(1, "13912345678", "张三", "13912345678");
        contact.save();
        ConversationActivity chat = open("1");
        IntentForResult detail = clickPortrait(chat, "1");
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1, detail.intent.getIntExtra("account_id", 0));
        contact.setMark("老张");
        contact.save();
        // Result code 3 reloads the contact, so the new mark "老张" becomes the title and the chat
        // stays open. Code 2 finishes it.
        shadowOf(chat).receiveResult(detail.intent, 3, null);
        assertEquals("老张", title(chat));
        assertFalse(chat.isFinishing());
        shadowOf(chat).receiveResult(detail.intent, 2, null);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void strangerTitledByServerAndPortraitOpensStrangerDetail() {
        // Account 1 is now the signed-in user, so its portrait click returns true and starts
        // nothing.
        AppContext.instance().setPrefAccountId(1);
        ConversationActivity chat = open("2");
        // No contact 2 is saved, so the title arrives from the server on another thread.
        await(() -> title(chat).equals("李四"));
        assertTrue(RongIM.getInstance().clickUserPortrait(chat, new UserInfo("1", "", null)));
        assertNull(shadowOf(chat).getNextStartedActivityForResult());
        IntentForResult add = clickPortrait(chat, "2");
        assertEquals(AddPersonDetailActivity.class.getName(), add.intent.getComponent().getClassName());
        Contact contact = new Contact(2, "13800000002", "李四", "13800000002");
        contact.setMark("老李");
        contact.save();
        // With contact 2 now saved under a mark, result code 2 from the stranger screen retitles
        // the chat to "老李".
        shadowOf(chat).receiveResult(add.intent, 2, null);
        assertEquals("老李", title(chat));
    }
}
