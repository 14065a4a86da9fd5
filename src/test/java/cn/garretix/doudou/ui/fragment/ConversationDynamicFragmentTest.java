package cn.garretix.doudou.ui.fragment;

import static org.junit.Assert.*;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;
import cn.garretix.doudou.bean.Contact;
import cn.garretix.doudou.response.Account;
import cn.garretix.doudou.ui.HomeActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.junit.Test;

/** Job 15: the messages tab hosts the IM's conversation list and names its users. */
public class ConversationDynamicFragmentTest extends AppTest {

    private ListView openTab() {
        HomeActivity home = launch(HomeActivity.class);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.rong_converstion_list)
                instanceof ConversationListFragment);
        return (ListView) home.getSupportFragmentManager().findFragmentById(R.id.rong_converstion_list).getView();
    }

    @Test
    public void listShowsContactAndMe() {
        Account me = signIn("13977770001").getAccount();
        new Contact(1, "13912345678", "张三", "13912345678").save();
        ListView list = openTab();
        RongIM.getInstance().deliverMessage(new Message("1", new MessageContent() { }));
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("张三", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertEquals("rong://cn.garretix.doudou/conversation/private?targetId=1", nextActivity().getDataString());
        String id = String.valueOf(me.getId());
        assertEquals(me.getName(), RongIM.getInstance().getUserInfo(id).getName());
        assertTrue(RongIM.getInstance().getUserInfo(id).getPortraitUri().toString().contains("/avatar/" + id + ".png"));
    }

    @Test
    public void unknownIdIsFetchedAndCached() {
        signIn("13977770002");
        openTab();
        assertNull(RongIM.getInstance().getUserInfo("2"));
        await(() -> RongIM.getInstance().getCachedUserInfo("2") != null);
        assertEquals("李四", RongIM.getInstance().getCachedUserInfo("2").getName());
    }
}
