/*
 * Hosts a stylist's tabbed collocation lists: three StylistPagerFragment pages, each given a type
 * of 1, 2 or 3 in its arguments, under an indicator strip. Selecting a page asks its fragment to
 * refresh. Tab badges come from stored config on resume and from MessageEvent posts on the event
 * bus. The first tab shows a count and the last tab shows a new-message icon.
 */
package com.dorvetro.ushow.ui.stylist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.event.CollocationRefreshEvent;
import com.dorvetro.ushow.event.MessageEvent;
import com.dorvetro.ushow.ui.base.LoadPageFragment;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.fragment_stylist_guide)
public class StylistGuideFragment extends LoadPageFragment {
	
	@ViewById(R.id.indicator_view)
	private FixedIndicatorView mIndicatorView;
	
	@ViewById(R.id.view_pager)
	private ViewPager mViewPager;
	
	private IndicatorViewPager mIndicatorViewPager; 
	private IndicatorPagerAdapter mAdapter;  
	
	@Override
	protected void onViewInitalized(Bundle savedInstanceState) {
		mIndicatorView.setScrollBar(new ColorBar(getActivity(), getResources().getColor(R.color.purple), 5));
		// 预加载三页
		mViewPager.setOffscreenPageLimit(3);
		// 设置ViewPager
		mIndicatorViewPager = new IndicatorViewPager(mIndicatorView, mViewPager);
		mAdapter = new IndicatorPagerAdapter(getChildFragmentManager());
		mIndicatorViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Pages are indexed by position because they were added in tab order. The isAdded
				// check skips a fragment that is not currently attached.
				StylistPagerFragment pager = mAdapter.mFragments.get(position);
				if (pager != null && pager.isAdded()){
					pager.refreshData();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  }
			
			@Override
			public void onPageScrollStateChanged(int state) {  }
		});
		
		initPager();
		
		// 注册广播事件
		EventBusUtils.register(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Badges are reset from stored config on each resume. This picks up values written
		// elsewhere, such as the detail screen clearing the message flag and count.
		if (ConfigUtil.hasNewMessage(getActivity())){
			mAdapter.onNewMessage();
		} else {
			mAdapter.clearNewMessage();
		}
		mAdapter.setCount(ConfigUtil.getMessageCount(getActivity()));
	}
	
	private void initPager(){
		// The integer becomes the page's "type" argument. This order also decides which tab gets
		// the count badge (first) and which gets the new-message icon (last).
		mAdapter.addPage(new StylistPagerFragment(), 1, R.string.tab_on_handle);
		mAdapter.addPage(new StylistPagerFragment(), 2, R.string.tab_confirm);
		mAdapter.addPage(new StylistPagerFragment(), 3, R.string.tab_wait);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 搭配信息更新
	 */
	public void onEvent(MessageEvent event){
		switch(event.type){
		case MessageEvent.EVENT_CLEAR:
			mAdapter.clearNewMessage();
			break;
		case MessageEvent.EVENT_SHOW:
			mAdapter.onNewMessage();
			break;
		case MessageEvent.EVENT_SHOW_COUNT:
			mAdapter.setCount(event.count);
			// A new count also posts a CollocationRefreshEvent so collocation lists reload.
			EventBusUtils.post(new CollocationRefreshEvent(1));
			break;
		case MessageEvent.EVENT_CLEAR_COUNT:
			mAdapter.setCount(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with the register in onViewInitalized, so the subscription follows the view's
		// lifetime.
		EventBusUtils.unregister(this);
		super.onDestroyView();
	}
	
	/** 指示器适配器 */
	private class IndicatorPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{
		/**
		 * Parallel lists: entry i of mFragments and of mTitles both describe tab i.
		 */
		private List<StylistPagerFragment> mFragments = new ArrayList<StylistPagerFragment>();
		private List<Integer> mTitles = new ArrayList<Integer>();
		/**
		 * Captured when the first and last tab views are inflated, so the badge methods can reach
		 * them later. Both are null until then.
		 */
		private IndicatorViewHolder progressHolder;
		private IndicatorViewHolder waitHolder;
		
		public IndicatorPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		
		public void addPage(StylistPagerFragment fragment, int status, int titleRes){
			Bundle bundle = new Bundle();
			bundle.putInt("type", status);
			fragment.setArguments(bundle);
			mFragments.add(fragment);
			mTitles.add(titleRes);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public View getViewForTab(int i, View convertview, ViewGroup viewGroup) {
			IndicatorViewHolder holder = null;
			
			if (convertview == null){
				convertview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.indicator_stylist, viewGroup, false);
				holder = new IndicatorViewHolder(convertview);
				convertview.setTag(holder);
				
				if (i == 0){
					progressHolder = holder;
				} else if (i == getCount() - 1){
					waitHolder = holder;
				}
			} else {
				// A reused tab view already carries its holder in the tag. The title is reset in
				// both branches.
				holder = (IndicatorViewHolder) convertview.getTag();
			}
			
			int titleRes = mTitles.get(i);			
			holder.textView.setText(titleRes);
			
			return convertview;
		}

		@Override
		public Fragment getFragmentForPage(int i) {
			return mFragments.get(i);
		}
		
		public void onNewMessage(){
			// The null check covers calls made before the last tab's view has been inflated.
			if (waitHolder != null){
				waitHolder.iconNew.setVisibility(View.VISIBLE);
			}
		}
		
		public void clearNewMessage(){
			if (waitHolder != null){
				waitHolder.iconNew.setVisibility(View.GONE);
			}
		}
		
		public void setCount(int count){
			// A count of 0 hides the badge; 3 shows "3".
			progressHolder.tvCount.setText(String.valueOf(count));
			progressHolder.tvCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		}
		
		private class IndicatorViewHolder{
			public TextView textView;
			public TextView tvCount;
			public ImageView iconNew;
			
			public IndicatorViewHolder(View convertview){
				textView = ((TextView) convertview.findViewById(R.id.text));
				tvCount = ((TextView) convertview.findViewById(R.id.tv_count));
				iconNew = ((ImageView) convertview.findViewById(R.id.icon_new));
			}
		}
		
	}
}
