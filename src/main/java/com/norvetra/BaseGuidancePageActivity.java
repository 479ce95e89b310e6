/*
 * Runs a swipeable sequence of full-screen images from the GUIDANCE_PAGE array resource and ends
 * with RESULT_OK once the user taps the start button. onCreate wires the button, loads the
 * resource ids through getImageData, and then either builds the pager in initViewPager or finishes
 * at once when there are no images. The page-change listener keeps the flow indicator in step with
 * the pager. It shows the start button only while the last page is selected.
 */
package com.norvetra;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.view.FlowIndicator;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class BaseGuidancePageActivity extends BaseActivity {

    private FlowIndicator point;
    private Button startBtn;
    private int[] imageList;

    /**
     * Copies every entry of the typed array into a plain int array, using 0 for an entry that has
     * no resource id. The TypedArray is recycled before returning because it is a pooled resource.
     * An empty array resource yields a zero-length result, which onCreate treats like null.
     */
    public int[] getImageData() {
        TypedArray imgs = getResources().obtainTypedArray(R.array.GUIDANCE_PAGE);
        int len = imgs.length();
        int[] resIds = new int[len];

        for (int i = 0; i < len; i++)
            resIds[i] = imgs.getResourceId(i, 0);

        imgs.recycle();
        return resIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field already holds false while the base class's
        // onCreate runs.
        PERMISSION_SDCARD_PARENT = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_guidance_page);

        startBtn = (Button) findViewById(R.id.welcome_start);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        point = (FlowIndicator) findViewById(R.id.welcome_point);

        imageList = getImageData();
        // With nothing to show, the guide reports success and closes, so the caller continues as
        // if it had been viewed.
        if (imageList != null && imageList.length != 0) {
            initViewPager();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initViewPager() {
        ViewPager mPager = (ViewPager) findViewById(R.id.welcome_vPager);
        ArrayList<View> mViews = new ArrayList<View>();

        // One ImageView per resource id, in array order, so pager position i shows imageList[i].
        for (int i = 0; i < imageList.length; i++) {
            ImageView icon = new ImageView(this);
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            icon.setLayoutParams(mParams);
            icon.setImageResource(imageList[i]);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViews.add(icon);
        }

        MyPagerAdapter adapter = new MyPagerAdapter(mViews);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                point.setSeletion(position);
                // Example: with 3 images the button is visible only at position 2 and gone again
                // if the user swipes back to 0 or 1.
                startBtn.setVisibility(
                        position == imageList.length - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The indicator gets one dot per page, which matches the positions passed to setSeletion
        // above.
        point.setCount(mViews.size());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void main() {

    }

}
