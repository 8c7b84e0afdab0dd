/*
 * Opens the notification box from the main screen's footer and checks a member's message list and
 * a guest's empty notice. openBox clicks the footer item, settles, and returns the
 * NotificationsFragment view found by its class-name tag. The member test then waits for the list
 * reply, checks that the unread count was cleared and the member number sent, and taps the first
 * row to follow its link.
 */
package com.valmefen.app.stay.fragment;

import static com.valmefen.app.stay.activity.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.activity.MainScreens;
import com.valmefen.app.stay.consts.FCMConst;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    @Rule
    public final MainScreens.Server server = new MainScreens.Server();
    /**
     * Taken from Robolectric's RuntimeEnvironment, the same application the activity uses, so the
     * FCMConst counts read here are the ones the screen changes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private View openBox(MainActivity main) {
        main.findViewById(R.id.main_footer_menu_notification).performClick();
        MainScreens.settle();
        return main.getSupportFragmentManager().findFragmentByTag(NotificationsFragment.class.getName()).getView();
    }

    @Test
    public void memberSeesTheirMessagesAndATapOpensItsLink() throws Exception {
        // Set to 5 before start so that opening the box can be seen resetting it to 0.
        FCMConst.setNotificationCount(app, 5);
        MainActivity main = MainScreens.start(true);
        RecyclerView list = openBox(main).findViewById(R.id.recycler_view);
        // Rows come from a server reply, so the test polls for three items and settles so they are
        // laid out; findViewHolderForAdapterPosition returns null for a row not yet bound.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        MainScreens.settle();
        assertEquals(0, FCMConst.getNotificationCount(app));
        // The message request must carry the session's member number as mem_no.
        assertEquals(com.valmefen.app.stay.util.SessionDBSingleton.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getSessionDBQuery().select().getMemNo(), server.requests("/ntf/message/index.html").get(0).param("mem_no"));

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("주말 특가 숙소를 만나보세요", first.<TextView>findViewById(R.id.title).getText().toString());
        assertEquals("2024.06.01", first.<TextView>findViewById(R.id.date).getText().toString());
        // Tapping a row loads its link in the main WebView and closes the box, so the tag lookup
        // must then return null.
        first.performClick();
        MainScreens.settle();
        assertEquals("http://mtour.stayapp.example/checkinnow/Event?gubun=weekend", shadowOf(main.getWebView()).getLastLoadedUrl());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(NotificationsFragment.class.getName()));
    }

    @Test
    public void guestSeesTheNoMessagesNotice() throws Exception {
        View box = openBox(MainScreens.start(false));
        // For a guest the no-data layout appears after the request, and the data layout stays
        // hidden.
        waitFor(() -> box.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, box.findViewById(R.id.layout_ok_data).getVisibility());
    }
}
