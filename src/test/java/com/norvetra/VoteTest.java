/*
 * Checks the vote list's paging, the details page and sharing, all logged in against the local
 * ApiServer. Pages hold 10 items, and selecting the last row loads the next one until all 32 votes
 * are listed. A short last page must not trigger another request. The first row's vote then opens
 * in a WebView, and sharing through the first platform in the share dialog must carry that vote's
 * title and address.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.ihimee.chs.R;
import com.norvetra.activity.vote.VoteDetailsActivity;
import com.norvetra.activity.vote.VoteItem;
import com.norvetra.activity.vote.VoteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    @Test
    public void voteListPagesToTheEndAndOpensAndSharesAVote() throws Exception {
        Tests.api();
        Tests.grantStorage();
        Tests.login("zhangsan", "123456");
        VoteListActivity activity = Robolectric.buildActivity(VoteListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.pull_refresh_list);
        Tests.waitFor(() -> list.getCount() == 10);
        // waitFor returns silently after 10 s, so the assert is what fails on a timeout.
        assertEquals(10, list.getCount());
        assertTrue(Tests.screen(activity).contains("第32期“班级之星”投票"));
        // 滑到底部加载下一页，直到最后一页（共 32 条）
        for (int expected : new int[] {20, 30, 32}) {
            list.setSelection(list.getCount() - 1);
            Tests.waitFor(() -> list.getCount() == expected);
            assertEquals(expected, list.getCount());
        }
        // Votes are listed newest first, so the last row holds the oldest.
        assertEquals("第1期“班级之星”投票", ((VoteItem) list.getItemAtPosition(31)).getTitle());
        // 最后一页不足 10 条，不再请求
        list.setSelection(0);
        list.setSelection(31);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(32, list.getCount());

        // The first row is the newest vote, number 32.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoteDetailsActivity.class.getName(), details.getComponent().getClassName());
        VoteDetailsActivity detailsActivity = Robolectric.buildActivity(VoteDetailsActivity.class, details).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.norvetra.example/vote/32",
                shadowOf((android.webkit.WebView) detailsActivity.findViewById(R.id.web_webview)).getLastLoadedUrl().split("\\?")[0]);

        // Cleared first, so getLastShared can only return what this click shares.
        ShareSDK.clearShared();
        detailsActivity.findViewById(R.id.topbar_right_btn).performClick();
        GridView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid_view);
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);
        Tests.waitFor(() -> ShareSDK.getLastShared() != null);
        Platform.ShareParams shared = ShareSDK.getLastShared();
        assertEquals("第32期“班级之星”投票", shared.getTitle());
        assertEquals("http://www.norvetra.example/vote/32", shared.getUrl());
    }
}
