/*
 * Feeds a RecyclerView for a collocation's detail screen from three lists: pinned rows that are
 * always shown first, then one of two tab lists picked by the current tab. setDetailData rebuilds
 * all three from a CollocationDetail. The pinned rows are an optional guide title with its
 * comments, followed by a switch bar. Tab 0 holds the discussions, and tab 1 holds either liking
 * users or vote options followed by voters. getItem maps adapter positions onto these lists, and
 * getItemCount, getItemViewType and bindCardView all go through it. The switch-bar card writes
 * mCurrentTab, and removeComment edits the lists and the counters kept on the guide and switch-bar
 * rows.
 */
package com.dorvetro.ushow.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.bean.CollocationDetail;
import com.dorvetro.ushow.bean.Comment;
import com.dorvetro.ushow.bean.DetailItem;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.view.card.CollocationDetailCardFactory;
import com.dorvetro.ushow.view.card.comment.BaseDetailItemCard;
import com.dorvetro.ushow.view.card.comment.DetailTabCard;
import com.library.framework.adapter.RecyclerCardAdapter;
import com.library.framework.view.PullRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搭配详情的适配器
 *
 */
public class CollocationDetailRecyclerAdapter extends RecyclerCardAdapter<DetailItem>{
    /**
     * Selects the list shown after the pinned rows: 0 means mItemsTab0, and any other value means
     * mItemsTab1.
     */
    private int mCurrentTab = 0;
    /**
     * Copied from detail.col.colType in setDetailData; it decides whether the switch bar is the
     * like-style row or the vote-style row.
     */
    private int mColType = 1;
    private List<DetailItem> mItems = new ArrayList<>(); //置顶数据
    private List<DetailItem> mItemsTab0 = new ArrayList<>(); //讨论的数据
    private List<DetailItem> mItemsTab1 = new ArrayList<>(); //投票、喜欢的数据

    private View.OnLongClickListener mItemOnLongClickListener;
    private View.OnClickListener mUserItemClickListener;

    private DetailTabCard mTabCard;
    private PullRecyclerView mRecyclerView;

    public CollocationDetailRecyclerAdapter(PullRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setItemOnLongClickListener(View.OnLongClickListener itemOnLongClickListener) {
        mItemOnLongClickListener = itemOnLongClickListener;
    }

    public void setUserItemClickListener(View.OnClickListener userItemClickListener) {
        mUserItemClickListener = userItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Example: a guide, 2 comments and the switch bar make 4 pinned rows, and 5 discussions on
        // tab 0 give a count of 9.
        int tabCount = mCurrentTab == 0 ? mItemsTab0.size() : mItemsTab1.size();
        return mItems.size() + tabCount;
    }

    /**
     * Rows match by comment id, so every row holding that id is removed from the pinned list and
     * from the discussion list. mItems must not be empty, which holds after setDetailData because
     * the switch bar is always added.
     */
    public void removeComment(Comment comment) {
        Iterator<DetailItem> it1 = mItems.iterator();
        while (it1.hasNext()) {
            DetailItem detailItem = it1.next();
            if (detailItem.comment != null && detailItem.comment.id ==  comment.id) {
                it1.remove();
                // the guide title, first of the pinned rows, counts them
                mItems.get(0).guideConnt--;
            }
        }
        // The itemType 0 check means only a guide title is dropped once its count reaches zero.
        // When there is no guide, the first row is the switch bar, and it stays.
        if (mItems.get(0).itemType == 0 && mItems.get(0).guideConnt == 0) {
            mItems.remove(0);
        }

        Iterator<DetailItem> it2 = mItemsTab0.iterator();
        while (it2.hasNext()) {
            DetailItem detailItem = it2.next();
            if (detailItem.comment != null && detailItem.comment.id ==  comment.id) {
                it2.remove();
                // the switch bar, last of the pinned rows, counts the discussions
                mItems.get(mItems.size() - 1).commentConnt--;
            }
        }

        // A full refresh is used because rows may have left both the pinned range and the tab
        // range.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public DetailItem getItem(int position) {
        // Positions past the pinned rows are offset by their count. For example, with 4 pinned
        // rows, position 6 reads index 2 of the current tab's list.
        if (position < mItems.size()) return mItems.get(position);
        return mCurrentTab == 0 ? mItemsTab0.get(position - mItems.size()) : mItemsTab1.get(position - mItems.size());
    }

    /**
     * detail.col must be non-null because its colType is read unconditionally. The null and empty
     * lists in detail are each skipped.
     */
    public void setDetailData(CollocationDetail detail) {
        mItems.clear();
        mItemsTab0.clear();
        mItemsTab1.clear();

        if (detail.commentList != null && detail.commentList.size() > 0) {
            DetailItem detailItem = new DetailItem(0); // 评论引导标题
            // Storing the count lets removeComment decrement it and drop the title when it hits
            // zero.
            detailItem.guideConnt = detail.commentList.size();
            mItems.add(detailItem);

            for (Comment comment : detail.commentList) {
                // The card factory chooses each comment row's view type from the comment itself.
                detailItem = new DetailItem(CollocationDetailCardFactory.getCommentType(comment));
                detailItem.comment = comment;
                mItems.add(detailItem);
            }
        }

        if (detail.discussList != null && detail.discussList.size() > 0) {
            for (Comment comment : detail.discussList) {
                DetailItem detailItem = new DetailItem(CollocationDetailCardFactory.getCommentType(comment));
                detailItem.comment = comment;
                mItemsTab0.add(detailItem);
            }
        }

        mColType = detail.col.colType;
        DetailItem detailItem;
        if (mColType == Collocation.TYPE_COLLOCATION) {

            // In the like-style bar, commentConnt counts discussions, and likeConnt is set only
            // when at least one user liked.
            detailItem = new DetailItem(1); // 讨论/喜欢切换条
            detailItem.commentConnt = detail.discussList != null ? detail.discussList.size() : 0;
            if (detail.likeList != null && detail.likeList.size() > 0) {
                detailItem.likeConnt = detail.likeList.size();

                for (User user : detail.likeList) {
                    DetailItem userItem = new DetailItem(5); // 用户条目
                    userItem.user = user;
                    mItemsTab1.add(userItem);
                }
            }
        } else {
            detailItem = new DetailItem(6); // 讨论/投票切换条
            detailItem.commentConnt = detail.discussList != null ? detail.discussList.size() : 0;

            if (detail.voteList != null) {
                // Tab 1 starts with a single row carrying all three options. One voter row per
                // user follows, and voteConnt is set only when the voter list exists.
                DetailItem tabItem = new DetailItem(7); // 投票选项
                tabItem.options.add(detail.voteList.option1);
                tabItem.options.add(detail.voteList.option2);
                tabItem.options.add(detail.voteList.option3);
                mItemsTab1.add(tabItem);

                if (detail.voteList.all != null) {
                    detailItem.voteConnt = detail.voteList.all.size();

                    for (User user : detail.voteList.all) {
                        DetailItem userItem = new DetailItem(8); // 投票用户条目
                        userItem.user = user;
                        mItemsTab1.add(userItem);
                    }
                }
            }
        }

        // The switch bar is appended after the guide and comments so that it is always the last
        // pinned row, which removeComment relies on.
        mItems.add(detailItem); //切换条

        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).itemType;
    }

    @Override
    public View createCardView(ViewGroup parent, int viewType) {
        BaseDetailItemCard itemCard = CollocationDetailCardFactory.createDetailItemCard(parent.getContext(), viewType);

        // Types 1 and 6 are the switch bars, and only the most recently created one is kept in
        // mTabCard. A tab change rewrites mCurrentTab and refreshes, which changes getItemCount
        // and what later positions map to.
        if (viewType == 1 || viewType == 6) {
            mTabCard  = (DetailTabCard)itemCard;
            mTabCard.setTabChangeListener(new DetailTabCard.OnTabChangeListener() {

                @Override
                public void onTabChange(int position) {
                    mCurrentTab = position;
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        } else if (viewType == 5 || viewType == 8) {
            // User rows (types 5 and 8) get the click listener, and every other row gets the
            // long-click listener. Both are read when the card is created, so the setters must run
            // before cards exist.
            itemCard.setOnClickListener(mUserItemClickListener);
        } else {
            itemCard.setOnLongClickListener(mItemOnLongClickListener);
        }

        return itemCard;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        final View itemView = createCardView(parent, viewType);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the card.
        return new RecyclerView.ViewHolder(itemView) {

        };
    }

    @Override
    public void bindCardView(View view, int position) {
        // The cast assumes the factory returns a BaseDetailItemCard for every view type.
        BaseDetailItemCard detailCard = (BaseDetailItemCard)view;

        DetailItem detailItem = getItem(position);
        detailCard.setItemData(detailItem);
        // The row's bean is stored under R.id.tag_bean so click and long-click handlers can read
        // it back from the view.
        detailCard.setTag(R.id.tag_bean, detailItem);
    }
}
