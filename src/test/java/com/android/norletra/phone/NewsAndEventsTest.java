/*
 * Covers the news page and the offline events page opened from the slide menu. It checks their
 * lists against the test server's data, opens article and event details, registers for events, and
 * checks that closed, full or repeated registrations are refused. The headline gallery is also
 * checked to stop its turning thread once the page is removed. Helpers read texts from rows the
 * adapters build and build activities from the last started intent.
 */
package com.android.norletra.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norletra.phone.fragment.NewsFragment;
import com.android.norletra.phone.fragment.OfflineActivityFragment;
import com.android.norletra.phone.hk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsAndEventsTest extends AppTestBase {

    /**
     * Reads the text of a TextView by id, on adapter rows as well as activity windows.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The article's HTML is the data last handed to the WebView together with a base URL.
     */
    private static String shown(NewsDetailActivity detail) {
        return shadowOf((WebView) detail.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theNewsShowItsHeadlinesAndFirstPageAndOpenAnArticle() throws Exception {
        ManagerActivity manager = loggedIn();
        // Threads named "Thread-" that exist before the page opens are recorded so the one the
        // headlines start can be singled out later.
        java.util.Set<Thread> before = threads("Thread-");
        // Position 5 of the slide menu is the news page.
        NewsFragment news = (NewsFragment) page(manager, 5, NewsFragment.TAG);
        ListView list = (ListView) news.getView().findViewById(R.id.news_list);
        // The list is ready once it has its adapter and the single header view that holds the
        // headlines.
        await(() -> list.getAdapter() != null && list.getHeaderViewsCount() == 1);
        // the headlines above the first page of ten, newest first
        assertEquals(1 + 10, list.getAdapter().getCount());
        // Position 1 is the first news row, since position 0 is the header.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("读书会招募", text(first, R.id.title));
        assertEquals("2013-12-22", text(first, R.id.date_txt));
        assertEquals("通知", text(first, R.id.type));
        Gallery gallery = (Gallery) news.getView().findViewById(R.id.home_gallery);
        // The caption under the gallery shows the current headline's title, and the dot row has
        // one dot for each of the three headlines.
        await(() -> "读书会招募".equals(text(news.getView(), R.id.home_dec)));
        assertEquals(3, ((android.widget.LinearLayout) news.getView().findViewById(R.id.home_dot)).getChildCount());

        first.findViewById(R.id.rl).performClick();
        // The article is built from the intent the row click started.
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, nextStarted()).setup().get();
        await(() -> shadowOf((WebView) article.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL() != null);
        assertEquals("<h3>读书会招募</h3><p>读书会招募的详细介绍。</p>", shown(article));

        // Gallery position 1 is the second headline, whose news id is "11".
        gallery.performItemClick(null, 1, 1);
        Intent headline = nextStarted();
        assertEquals("11", headline.getStringExtra("news_id"));

        // Refresh reloads the first page, so the count comes back to 11 (header plus ten) and the
        // newest row stays first.
        news.getView().findViewById(R.id.refresh_btn).performClick();
        await(() -> list.getAdapter().getCount() == 11);
        assertEquals("2013-12-22", text(list.getAdapter().getView(1, null, list), R.id.date_txt));

        // the page's view goes, and its headlines stop turning
        java.util.Set<Thread> turning = threads("Thread-");
        turning.removeAll(before);
        // Exactly one new thread must have appeared, the one turning the headlines.
        assertEquals(1, turning.size());
        // Removing the fragment and executing the transaction at once destroys its view; every
        // turning thread then has three seconds to end.
        manager.getSupportFragmentManager().beginTransaction().remove(news).commit();
        manager.getSupportFragmentManager().executePendingTransactions();
        for (Thread thread : turning) {
            thread.join(3000);
            assertFalse(thread.isAlive());
        }
    }

    /** The events page, once its list shows */
    private static ListView events(ManagerActivity manager) throws InterruptedException {
        // Position 4 of the slide menu is the events page, which must list all four events the
        // server holds.
        OfflineActivityFragment events = (OfflineActivityFragment) page(manager, 4, OfflineActivityFragment.TAG);
        ListView list = (ListView) events.getView().findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    /**
     * Clicks the row at that position and builds the detail screen from the intent the click
     * started.
     */
    private static OfflineActivityActivity event(ListView list, int position) {
        list.performItemClick(null, position, position);
        return Robolectric.buildActivity(OfflineActivityActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void anEventShowsItsDetailAndTakesARegistration() throws Exception {
        ManagerActivity manager = loggedIn();
        ListView list = events(manager);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("新员工见面会", text(first, R.id.activity_title));
        // The figure before the slash is the registration count, which becomes 2 after ann
        // registers; the check mark is hidden on this event and shown on the one at row 3.
        assertEquals("1/30", text(first, R.id.joined_num));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.check_rl).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.check_rl).getVisibility());

        OfflineActivityActivity detail = event(list, 0);
        assertEquals("新员工见面会", text(detail.getWindow().getDecorView(), R.id.offline_name));
        ListView rows = (ListView) detail.findViewById(R.id.list_view);
        // In the detail rows, row 2 carries the place and row 0 the start time.
        assertEquals("总部三楼会议室", text(rows.getAdapter().getView(2, null, rows), R.id.below_txt));
        assertEquals("2013-12-20 14:00:00", text(rows.getAdapter().getView(0, null, rows), R.id.start_time));
        detail.findViewById(R.id.attend_btn).performClick();
        await(() -> lastToast() != null);
        assertEquals(app().getString(R.string.offline_attend_success), lastToast());
        // The server's first event now holds two registrations instead of one.
        assertEquals(2, api.social.events.get(0).getJSONArray("registrations").length());

        // a closed event takes none, a full one is refused
        OfflineActivityActivity closed = event(list, 2);
        // The closed event's attend button is not clickable, so no request can be sent.
        assertFalse(closed.findViewById(R.id.attend_btn).isClickable());
        OfflineActivityActivity full = event(list, 1);
        full.findViewById(R.id.attend_btn).performClick();
        // The full event is refused by the server and keeps its single registration.
        await(() -> app().getString(R.string.offline_attend_failed).equals(lastToast()));
        assertEquals(app().getString(R.string.offline_attend_failed), lastToast());
        assertEquals(1, api.social.events.get(1).getJSONArray("registrations").length());
    }

    @Test
    public void aLearnerCannotRegisterTwiceForTheSameEvent() throws Exception {
        ManagerActivity manager = loggedIn();
        ListView list = events(manager);
        // the same event open twice, from the list as it was
        OfflineActivityActivity one = event(list, 0);
        // Both detail screens come from the same list, so both show the event as still taking
        // registrations.
        OfflineActivityActivity two = event(list, 0);
        one.findViewById(R.id.attend_btn).performClick();
        await(() -> lastToast() != null);
        // The second tap on the same screen is refused on the spot with the re-attend toast, which
        // is read without waiting.
        one.findViewById(R.id.attend_btn).performClick();
        assertEquals(app().getString(R.string.offline_reattend), lastToast());
        // The other screen does send a request, yet the server still holds two registrations, so
        // the repeat is refused there.
        two.findViewById(R.id.attend_btn).performClick();
        settle();
        assertEquals(2, api.social.events.get(0).getJSONArray("registrations").length());

        // the list, read again, shows the registration, and the event no longer takes one
        manager.getSupportFragmentManager().findFragmentByTag(OfflineActivityFragment.TAG).getView()
                .findViewById(R.id.refresh_btn).performClick();
        // After refresh the row shows "2/30" and its check mark, and a newly opened detail no
        // longer lets ann register.
        await(() -> "2/30".equals(text(list.getAdapter().getView(0, null, list), R.id.joined_num)));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.check_rl).getVisibility());
        assertFalse(event(list, 0).findViewById(R.id.attend_btn).isClickable());
    }
}
