/*
 * Vote summary card with three fixed option rows, each showing how many users picked that option
 * as a number and as a bar. setItemData fills a row from the list of users at the same index in
 * the item's options, stores that list and index as view tags, and hides rows with no data. A tap
 * on a row reads the tags back and opens the list of that option's users.
 */
package com.dorvetro.ushow.view.card.comment;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.DetailItem;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.ui.user.OptionUsersActivity;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.item_collocation_detail_vote_title)
public class VoteTitleCard extends BaseDetailItemCard {

    /**
     * Always holds three rows, indexes 0 to 2, so at most three options are ever shown.
     */
    private List<OptionItem> mOptionItems;

    public VoteTitleCard(Context context) {
        super(context);
        init();
    }

    /**
     * mItemClickListener is a field initializer, and those run before the constructor body, so it
     * is already set when each OptionItem attaches it here.
     */
    private void init() {
        mOptionItems = new ArrayList<>();
        mOptionItems.add(new OptionItem(findViewById(R.id.item_option_0), 0));
        mOptionItems.add(new OptionItem(findViewById(R.id.item_option_1), 1));
        mOptionItems.add(new OptionItem(findViewById(R.id.item_option_2), 2));
    }

    @Override
    public void setItemData(DetailItem bean) {
        // Becomes the bar maximum for every row, so the bars compare against one shared scale.
        int max = bean.getOptionCount();

        for (int i = 0; i < mOptionItems.size(); i++) {
            // Rows past the end of options, or with a null entry, are hidden; with two options the
            // third row is GONE.
            if(i < bean.options.size() && bean.options.get(i) != null) {
                mOptionItems.get(i).setData(bean.options.get(i), max);
                // The tags are how the shared click listener knows which option's users and index
                // to open.
                mOptionItems.get(i).itemView.setTag(R.id.tag_bean, bean.options.get(i));
                mOptionItems.get(i).itemView.setTag(R.id.tag_index, i);
                mOptionItems.get(i).itemView.setVisibility(View.VISIBLE);
            } else {
                mOptionItems.get(i).itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the views of one option row; the child views are found under ids named by the row
     * index.
     */
    private class OptionItem {
        public View itemView;
        public TextView tvTitle;
        public TextView tvCount;
        public ProgressBar progressBar;

        public OptionItem(View view, int index) {
            itemView = view;
            // For index 1 this looks up the ids named tv_option_title_1, tv_option_count_1 and
            // option_bar_1 inside the row view.
            tvTitle = (TextView) itemView.findViewById(CommonUtil.getId(view.getContext(), "tv_option_title_" + index));
            tvCount = (TextView) itemView.findViewById(CommonUtil.getId(view.getContext(), "tv_option_count_" + index));
            progressBar = (ProgressBar) itemView.findViewById(CommonUtil.getId(view.getContext(), "option_bar_" + index));
            itemView.setOnClickListener(mItemClickListener);
        }

        /**
         * With max 10 and 4 users, the bar shows 4 of 10 and the count text reads 4.
         */
        public void setData(List<User> data, int max) {
            progressBar.setMax(max);
            progressBar.setProgress(data.size());
            tvCount.setText(String.valueOf(data.size()));
        }
    }

    /**
     * Shared by all three rows; the view passed in tells them apart by its tags.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // get view data.
            int index = (int) v.getTag(R.id.tag_index);
            List<User> data = (List<User>) v.getTag(R.id.tag_bean);

            // Skips the launch when no user list was stored on the row.
            if (data != null) {
                OptionUsersActivity.start(v.getContext(), index, data);
            }
        }
    };
}
