/*
 * Shows a paged list of vote items and opens VoteDetailsActivity for the tapped one. requestList
 * sends key, CurrentPage and PageSize to BaseURL.VOTE_LIST. onRequestListSuccess parses the JSON
 * into a BaseList, appends the page to the list shared with VoteListAdapter, and advances
 * currentPage. The scroll listener starts the next request when the last row shows, more data is
 * expected and no request is in flight. Because main() creates the list and adapter, main() must
 * run before any scroll or response handling touches them.
 */
package com.norvetra.activity.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Page size sent to the server and also used to judge whether another page may exist and to
     * compute the next page number.
     */
    public static final int PAGE_SIZE = 10;
    private ArrayList<VoteItem> list;
    private VoteListAdapter mAdapter;
    /**
     * 1-based page to request next; page 1 also means the next success replaces the list instead
     * of appending.
     */
    private int currentPage = 1;
    /**
     * Set only after a response: true when the last page came back full, so no extra request
     * happens before the first load completes.
     */
    private boolean loadMore;
    /**
     * Guards against overlapping requests; set before the call and cleared in onFinish, whatever
     * the outcome.
     */
    private boolean loading;

    private ListView mListView;
    private TopBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_list);

        topBar = (TopBar) findViewById(R.id.topbar);
        topBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }
        });

        mListView = (ListView) findViewById(R.id.pull_refresh_list);
        mListView.setOnItemClickListener(this);
        // 滑到底部时加载下一页
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the end of the data, e.g. first 5 + 6
                // visible >= 11 total; the totalItemCount > 0 check keeps an empty list from
                // triggering a load.
                if (loadMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestList();
                }
            }
        });
    }

    @Override
    protected void main() {
        // The same list instance is handed to the adapter, so later clear/addAll calls change what
        // the adapter shows once notified.
        list = new ArrayList<VoteItem>();
        mAdapter = new VoteListAdapter(this, list);
        mListView.setAdapter(mAdapter);
        requestList();
    }

    private void requestList() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("key", getKey());
        params.put("CurrentPage", currentPage);
        params.put("PageSize", PAGE_SIZE);
        loading = true;
        IhimeeClient.get(this, BaseURL.VOTE_LIST, params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                onRequestListSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                Helper.toast(VoteListActivity.this, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Reset in onFinish so a failed request also re-enables scroll loading.
                loading = false;
            }
        });
    }

    /**
     * ResultCode 1 yields the item list, 0 yields only ErrorInfo, and other codes yield just the
     * code; any exception while parsing makes the method return null.
     */
    private BaseList<VoteItem> parseVoteListJson(JSONObject jsonObj) {
        BaseList<VoteItem> model;
        try {

            int resultCode = jsonObj.optInt("ResultCode");
            model = new BaseList<VoteItem>();
            model.setCode(resultCode);

            if (resultCode == 1) {

                // optJSONArray returns null when "Result" is missing or not an array; the length()
                // call below then throws and the catch turns the result into null.
                JSONArray resultArray = jsonObj.optJSONArray("Result");
                ArrayList<VoteItem> list = new ArrayList<VoteItem>();

                VoteItem item;
                JSONObject itemObj;
                for (int i = 0; i < resultArray.length(); i++) {
                    item = new VoteItem();
                    itemObj = resultArray.getJSONObject(i);

                    item.setId(itemObj.optString("Id"));
                    item.setTitle(itemObj.optString("Title"));
                    item.setImageUrl(itemObj.optString("ImgUrl"));
                    item.setContent(itemObj.optString("Content"));
                    item.setDesc(itemObj.optString("Desc"));
                    item.setDate(itemObj.optString("Date"));
                    // Type is read as an int, defaulting to 0 when absent; the other fields
                    // default to empty strings through optString.
                    item.setType(itemObj.optInt("Type"));
                    item.setShareUrl(itemObj.optString("ShareUrl"));

                    list.add(item);
                }
                model.setList(list);
            } else if (resultCode == 0) {
                model.setErrorInfo(jsonObj.optString("ErrorInfo"));
            }

        } catch (Exception e) {
            model = null;
            e.printStackTrace();
        }

        return model;
    }

    private void onRequestListSuccess(JSONObject jsonObj) {
        BaseList<VoteItem> voteModel = parseVoteListJson(jsonObj);

        // Items are used only when ParseJSON.baseModel accepts the model; otherwise the list and
        // adapter stay untouched.
        if (ParseJSON.baseModel(this, voteModel)) {
            ArrayList<VoteItem> list = voteModel.getList();

            if (currentPage == 1) {
                this.list.clear();
            }

            // A full page means another may follow; e.g. 10 items keeps loading on, 7 items turns
            // it off.
            loadMore = list.size() >= PAGE_SIZE;

            if (list.size() == 0) {
                Helper.toast(this, getString(R.string.no_content));
                // Returning here also skips the page update at the end, so currentPage stays where
                // it was.
                return;
            }

            this.list.addAll(list);

            mAdapter.notifyDataSetChanged();
        }
        // Refers to the field list, since the local one is scoped to the if; the next page is the
        // count of pages held plus one, e.g. 20 items gives (20 + 9) / 10 + 1 = 3 and 15 items
        // gives (15 + 9) / 10 + 1 = 3.
        currentPage = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position indexes the backing list directly, which holds because the list view has no
        // header rows.
        VoteItem item = list.get(position);

        Intent intent = new Intent(this, VoteDetailsActivity.class);
        intent.putExtra("VoteItem", item);
        startActivity(intent);
    }
}
