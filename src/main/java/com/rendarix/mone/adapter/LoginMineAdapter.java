/*
 * Shows rows of icons given as drawable ids, with an unread-count badge only on the online service
 * icon. updateMsgNum changes the count and rebinds just that row.
 */
package com.rendarix.mone.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rendarix.mone.R;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int mMsgNum = 0;

    public LoginMineAdapter(List<Integer> list) {
        super(R.layout.login_item_mine, list);
    }


    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item, item);
        TextView tvItem = helper.getView(R.id.tv_item);
        if (item == R.mipmap.icon_set_online_server) {
            if (mMsgNum > 0) {
                tvItem.setVisibility(View.VISIBLE);
                // Counts above 99 show as 99+. For example, 150 shows 99+ and 7 shows 7.
                tvItem.setText((mMsgNum > 99) ? "99+" : "" + mMsgNum);
            } else {
                tvItem.setVisibility(View.GONE);
            }
        } else {
            tvItem.setVisibility(View.GONE);
        }
    }

    public void updateMsgNum(int num){
        // An unchanged count skips the rebind.
        if(mMsgNum == num) {
            return;
        }
        mMsgNum = num;
        // The row is found by looking up that icon id in the data list.
        notifyItemChanged(getItemPosition(R.mipmap.icon_set_online_server));
    }
}
