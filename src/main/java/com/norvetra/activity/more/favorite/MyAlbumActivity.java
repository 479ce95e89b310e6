/*
 * Shows the signed-in user's albums, fetched from the server, in a list with pull-down refresh.
 * onCreate wires the views and registers a notice receiver; main creates the shared list and the
 * adapter; startLoadAnimation then fires the first request, so it depends on main having run. Each
 * successful response replaces the list's contents in place and redraws. Tapping an image opens
 * the album browser over all images of all albums, positioned at the tapped one, and a delete
 * notice removes the matching image from the list shown here.
 */
package com.norvetra.activity.more.favorite;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.AlbumBrowseActivity;
import com.norvetra.priview.BaseBrowseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的相册
 */
public class MyAlbumActivity extends BaseActivity{

    private ListView mListView;
    
    private CustomRefreshLayout refreshLayout;
    
    /**
     * Created once in main and then only changed in place (clear, addAll, remove), because the
     * adapter holds this same list object.
     */
    private ArrayList<AlbumItem> datas;
    
    private ImageListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_album);
        initTopBar();
        initListView();
        // Registered here and unregistered in onDestroy, so delete notices are handled for the
        // whole life of the screen.
        registerReceiver();
    }
    
    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        TopBar mTopBar = (TopBar)findViewById(R.id.my_ablum_topbar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
            }
            
            @Override
            public void leftBtnClick() {
                // The left top-bar button behaves exactly like the system back key.
                onBackPressed();
            }
        });
    }
    
    private void initListView() {
        refreshLayout = (CustomRefreshLayout)findViewById(R.id.refresh_layout);
        mListView = (ListView)findViewById(R.id.pull_refresh_list);
        mListView.setDivider(getResources().getDrawable(R.color.transparent));
        // Pulling down reruns the same request; the indicator is turned off again in the request's
        // onFinish.
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                requestAlbumList();
            }
        });
    }

    @Override
    protected void main() {
        datas = new ArrayList<AlbumItem>();
        mAdapter = new ImageListAdapter(datas, new ImageListAdapter.OnGroupClickListener() {
            
            @Override
            public void onGroupClick(View v, int groupPosition, int childPosition) {
                previewImage(groupPosition, childPosition);
            }
        });
        mListView.setAdapter(mAdapter);
    }
    
    @Override
    protected void startLoadAnimation() {
        // Loads only when nothing is shown yet and no refresh is running, so returning to a screen
        // that already has albums does not request them again or start a second request.
        if(datas.size() == 0 && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            requestAlbumList();
        }
    }
    
    /**
     * 打开相册浏览，定位到被点击的图片
     */
    private void previewImage(int groupPosition, int childPosition) {
        // Flattens every album into one list so the browser can swipe across album borders, then
        // finds the tapped image by id. Example: albums of 3 and 2 images, tap group 1 child 0,
        // giving flattened index 3. With duplicate ids the first match wins.
        BaseImage childImage = datas.get(groupPosition).getFolderData().get(childPosition);
        ArrayList<BaseImage> imageList = new ArrayList<BaseImage>();
        for(int i = 0;i < datas.size();i++) {
            ArrayList<BaseImage> mList = datas.get(i).getFolderData();
            imageList.addAll(mList);
        }
        int currentPosition = 0;
        for(int i = 0;i < imageList.size();i++) {
            if(imageList.get(i).getId() == childImage.getId()) {
                currentPosition = i;
                break;
            }
        }
        Intent intent = new Intent(MyAlbumActivity.this,AlbumBrowseActivity.class);
        intent.putParcelableArrayListExtra(BaseBrowseActivity.PHOTO_LIST, imageList);
        intent.putExtra(BaseBrowseActivity.POSITION, currentPosition);
        startActivity(intent);
    }
    
    private void requestAlbumList() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        // The request carries only the value from getKey under the name "Key".
        params.put("Key", getKey());
        IhimeeClient.get(this, "https://mapi.example/api/getAlbumList.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                albumListHttpSuccess(jsonObject);
            }
            
            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                // On failure the error text is shown as a toast and the current list is left
                // unchanged.
                Helper.toast(MyAlbumActivity.this, errorResponse);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the refresh indicator, whether it was started by startLoadAnimation or by
                // a pull-down.
                refreshLayout.setRefreshing(false);
            }
        });
    }
    
    private void albumListHttpSuccess(JSONObject jsonObject) {
        BaseList<AlbumItem> baseList = ParseJSON.parseMyAlbum(jsonObject);
        // The list is replaced only when baseModel accepts the parsed result; otherwise the albums
        // already shown stay.
        if(ParseJSON.baseModel(MyAlbumActivity.this, baseList)) {
            datas.clear();
            datas.addAll(baseList.getList());
            // An empty result still clears the old rows and redraws, and a toast says there is no
            // content.
            if(datas.size() == 0) {
                Helper.toast(MyAlbumActivity.this, getString(R.string.no_content));
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Removes the image whose id arrives in the notice and drops its album once that album is
     * empty. A notice without "image_id" yields -1 and removes nothing unless an image has that
     * id. The method returns right after the first match, so the removal inside the loops never
     * leaves a loop running over a changed list, and at most one image goes per notice.
     */
    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        
        @Override
        public void onReceive(Intent intent) {
            int imageId = intent.getIntExtra("image_id", -1);
            for(int i = 0;i < datas.size();i++) {
                AlbumItem albumItem = datas.get(i);
                ArrayList<BaseImage> imageList = albumItem.getFolderData();
                for(int j = 0;j < imageList.size();j++) {
                    if(imageId == imageList.get(j).getId()) {
                        imageList.remove(j);
                        if(imageList.size() == 0) {
                            datas.remove(i);
                        }
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
            
        }
    };
    
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only the favorites image-delete action is delivered to this receiver.
        filter.addAction(NoticeAction.DELETE_FAVORITES_IMAGE);
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering lets the notice center drop its reference to this receiver, which points
        // back to this activity.
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
    }
    
}
