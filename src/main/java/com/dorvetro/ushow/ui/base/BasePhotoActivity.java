package com.dorvetro.ushow.ui.base;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.TitleView;

import java.util.ArrayList;

/**
 * Pages through the images of the "images" extra, starting at the "index" extra. The title shows
 * the position, e.g. "2/5". Subclasses give the layout.
 */
public class BasePhotoActivity extends LoadPageActivity {

    @ViewById(R.id.view_pager)
    protected ViewPager mViewPager;
    @ViewById(R.id.title_view)
    protected TitleView mTitleView;

    protected PhotoPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        int index = getIntent().getIntExtra("index", 0);

        mAdapter = new PhotoPagerAdapter(images);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(index);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                resetTitle();
            }
        });
        resetTitle();
    }

    /**
     * Shows the current page, counted from 1, over the number of images.
     */
    protected void resetTitle() {
        mTitleView.setTitle((mViewPager.getCurrentItem() + 1) + "/" + mAdapter.getCount());
    }

    /**
     * One ImageView per image.
     */
    protected class PhotoPagerAdapter extends PagerAdapter {

        private ArrayList<String> mData;

        public PhotoPagerAdapter(ArrayList<String> data) {
            mData = data;
        }

        public String getImageUrl(int position) {
            return mData.get(position);
        }

        /**
         * Removes the image from the list the screen was given and redraws every page.
         */
        public void remove(int position) {
            mData.remove(position);
            notifyDataSetChanged();
        }

        public ArrayList<String> getData() {
            return mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            ImageUtils.loadImage(getImageUrl(position), imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Pages are rebuilt after a change, so a removed image does not stay on screen.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
