/*
 * Shows the saved recording drafts and lets the user reopen one in its editor or delete drafts,
 * either one by one or in bulk. fillData runs on every onResume and reloads mRecordList from
 * RecordOutputDao. The first time the list is non-empty, it also creates the adapter with its
 * click listener and the swipe helper. mRecordList is shared by the adapter and every click
 * handler. Each RecordOutput carries its own check flag, and mDelCount counts the checked records
 * so that checkDelBtn and the select-all toggle stay consistent. In check mode, back, cancel and
 * the back key all leave check mode first rather than closing the screen.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.DraftRecyclerViewAdapter;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.record.RecordActivity;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.utils.RecordOutputUtils;
import com.youku.app.wanju.utils.PermissionCheckUtils;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.app.wanju.widget.swipopenhelper.SwipeOpenItemTouchHelper;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.annotation.view.ViewInjector;

/**
 * 草稿页
 */
public class DraftActivity extends BaseToolsActivity implements View.OnClickListener {
    /**
     * Created once in onCreate and reused by every fillData reload.
     */
    private RecordOutputDao mRecordDao;
    @ViewInject(id = R.id.recyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(click = "onClick", id = R.id.fl_del)
    private View mBtnDel;
    @ViewInject(id = R.id.view_empty)
    private View mEmptyView;
    @ViewInject(click = "onClick", id = R.id.txt_edit)
    private TextView mTxtEdit;
    @ViewInject(click = "onClick", id = R.id.txt_cancel)
    private TextView mTxtCancel;
    @ViewInject(id = R.id.txt_del)
    private TextView mTxtDel;
    @ViewInject(click = "onClick", id = R.id.iv_back)
    private View mIvBack;

    private List<RecordOutput> mRecordList;
    private DraftRecyclerViewAdapter mAdapter;
    private SwipeOpenItemTouchHelper mHelper;
    /**
     * Must equal the number of records whose isCheck() is true. The select-all toggle compares it
     * with the list size, and checkDelBtn uses it for the delete label.
     */
    private int mDelCount;

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
     * flag is added only in that case.
     */
    public static void launch(Context activity) {
        Intent intent = new Intent(activity, DraftActivity.class);
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        // With the window background cleared, only the layout's own background is drawn behind the
        // list.
        getWindow().setBackgroundDrawable(null);
        ViewInjector.initInjectedView(this);
        mRecordDao = new RecordOutputDao(getApplicationContext());
        initView();
    }

    private void initView() {
        // Promises RecyclerView that content changes do not alter its own size, so adapter updates
        // can skip a full relayout.
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // Turning off change animations keeps rows from cross-fading each time a check flag
        // toggles and the adapter is notified.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up drafts saved or deleted in the editor screens opened
        // from this list.
        fillData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to ShareDialog so a share flow started from this screen can
        // finish.
        ShareDialog.onActivityResult(this, requestCode, resultCode, data);
    }

    private void fillData() {
        try {
            // Freshly queried records replace the old ones, so the checked count is reset to
            // match, and the delete button is refreshed.
            mRecordList = mRecordDao.queryAll("createTime", false);
            mDelCount = 0;
            checkDelBtn();
        } catch (SQLException e) {
            // If the query fails, mRecordList keeps its previous value (null on the first run),
            // and the code below continues with it.
            e.printStackTrace();
        }
        if (mRecordList == null || mRecordList.isEmpty()) {
            // 显示空页面
            if (mHelper == null) {
                // Until a non-empty load has happened, mHelper is null and only a bare adapter is
                // attached. Once the full setup below has run, an empty reload just swaps the
                // data.
                mAdapter = new DraftRecyclerViewAdapter(this, mRecordList);
                mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setDataList(mRecordList);
            }
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            // the empty-page adapter has no listener and no swipe helper yet
            if(mAdapter == null || mHelper == null) {
                // mHelper doubles as the marker that the full setup has run. Later reloads take
                // the else branch and only replace the adapter's data.
                mAdapter = new DraftRecyclerViewAdapter(this, mRecordList);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));

                // Rows can be swiped open only toward the start edge. The helper is attached once,
                // together with the listener below.
                mHelper = new SwipeOpenItemTouchHelper(new SwipeOpenItemTouchHelper.SimpleCallback(ItemTouchHelper.START));
                mHelper.attachToRecyclerView(mRecyclerView);
                
                mAdapter.setOnItemClickListener(new DraftRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // In check mode a tap toggles the record and moves mDelCount by ±1. For
                        // example, with 2 records checked, tapping a checked one leaves 1, and the
                        // button reads "删除（1）".
                        if (mAdapter.isCheckView()) {
                            final RecordOutput record = mRecordList.get(position);
                            record.setCheck(!record.isCheck());
                            mDelCount += record.isCheck() ? 1 : -1;
                            checkDelBtn();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Outside check mode, opening a draft requires the storage permission.
                            if (!PermissionCheckUtils.checkSdcardPermission()) {
                                PermissionCheckUtils.showNoSdcardPermissionDialog(DraftActivity.this, false);
                            } else {
                                RecordOutput recordOutput = mRecordList.get(position);
                                // The record type selects the editor: 1 opens RecordActivity, 2
                                // opens CompleteFaceRecordActivity, and 3 opens
                                // RecordRenderActivity. Any other type does nothing.
                                if (recordOutput.getRecordType() == 1) {
                                    Intent intent = new Intent(DraftActivity.this, RecordActivity.class);
                                    intent.putExtra("record", recordOutput);
                                    intent.putExtra("isDraft", true);
                                    startActivity(intent);
                                } else if (recordOutput.getRecordType() == 2) {
                                    CompleteFaceRecordActivity.launch(DraftActivity.this, recordOutput, true, 1);
                                } else if (recordOutput.getRecordType() == 3) {
                                    Intent intent = new Intent(DraftActivity.this, RecordRenderActivity.class);
                                    intent.putExtra("record", recordOutput);
                                    intent.putExtra("isDraft", true);
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void onDelClick(final int position) {
                        DialogManager.createDialog(DraftActivity.this, new DialogManager.OnDialogClickListener() {
                            @Override
                            public boolean onClick(int cPosition) {
                                // Only callback index 2 deletes; any other index closes the dialog
                                // with the record kept.
                                if (cPosition == 2) {
                                    RecordOutput record = mRecordList.get(position);
                                    // The stored draft is deleted through RecordOutputUtils before
                                    // its entry leaves the in-memory list.
                                    RecordOutputUtils.delete(record);

                                    // The removal is announced at the old position before the list
                                    // shrinks. The row that then slides into that position is
                                    // refreshed, with the new item count passed as the payload.
                                    mAdapter.notifyItemRemoved(position);
                                    mRecordList.remove(position);
                                    mAdapter.notifyItemChanged(position, mAdapter.getItemCount());
                                    // Shows the empty view when this was the last draft.
                                    checkEmptyView();
                                    ToastUtil.showToast("删除成功");
                                }
                                return true;
                            }
                        }, "确认删除", null, "否", "是").show();
                    }

                    @Override
                    public void onCheckClick(int position) {

                    }
                });
            } else {
                mAdapter.setDataList(mRecordList);
            }
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void checkEmptyView() {
        if (mRecordList == null || mRecordList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Bulk delete removes every checked record after confirmation.
        if (v.getId() == R.id.fl_del) {
            DialogManager.createDialog(DraftActivity.this, new DialogManager.OnDialogClickListener() {
                @Override
                public boolean onClick(int position) {
                    if (position == 2) {
                        // Iterator.remove lets checked records be dropped while walking the list
                        // without a ConcurrentModificationException.
                        Iterator<RecordOutput> it = mRecordList.iterator();
                        while (it.hasNext()) {
                            RecordOutput record = it.next();
                            if (record.isCheck()) {
                                RecordOutputUtils.delete(record);
                                it.remove();
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        checkEmptyView();
                        ToastUtil.showToast("删除成功");
                        // back() then leaves check mode, clears the remaining flags and resets
                        // mDelCount to 0.
                        back();
                    }
                    return true;
                }
            }, "确认删除选中", null, "否", "是").show();
        } else if (v.getId() == R.id.iv_back) {
            back();
        } else if (v.getId() == R.id.txt_edit) {
            // Swiped-open rows are closed before any mode change. The guard skips this when the
            // list is empty, since mHelper may still be null then.
            if (mRecordList != null && !mRecordList.isEmpty()) {
                mHelper.closeAllOpenPositions();
            }
            // In check mode this button toggles all records. If every record is checked, it
            // unchecks them all; otherwise it checks them all. For example, with 3 of 5 checked,
            // all 5 become checked and mDelCount becomes 5.
            if (mAdapter.isCheckView()) {
                if (mDelCount == mRecordList.size()) {
                    // 全不选
                    for (RecordOutput record : mRecordList) {
                        record.setCheck(false);
                    }
                    mDelCount = 0;
                    mAdapter.notifyDataSetChanged();
                } else {
                    // 全选
                    for (RecordOutput record : mRecordList) {
                        record.setCheck(true);
                    }
                    mDelCount = mRecordList.size();
                    mAdapter.notifyDataSetChanged();
                }
                checkDelBtn();
            } else {
                // 进入选中模式
                for (RecordOutput record : mRecordList) {
                    record.setCheck(false);
                }
                mDelCount = 0;
                // Entering check mode swaps the back icon for cancel, shows the delete bar and
                // relabels the button as select-all. The delete button starts disabled because
                // mDelCount is 0.
                mAdapter.setCheckView(true);
                mTxtEdit.setText("全选");
                mIvBack.setVisibility(View.GONE);
                mTxtCancel.setVisibility(View.VISIBLE);
                mBtnDel.setVisibility(View.VISIBLE);
                mTxtDel.setText("删除");
                mAdapter.notifyDataSetChanged();
                checkDelBtn();
            }
        } else if (v.getId() == R.id.txt_cancel) {
            back();
        }
    }

    @Override
    public void onMenuClick(View v) {

    }

    private void checkDelBtn() {
        // With nothing checked, the delete button is disabled and unclickable. Otherwise its label
        // shows the count, for example "删除（3）".
        if (mDelCount <= 0) {
            mTxtDel.setEnabled(false);
            mBtnDel.setClickable(false);
            mTxtDel.setText("删除");
        } else {
            mTxtDel.setEnabled(true);
            mBtnDel.setClickable(true);
            mTxtDel.setText(String.format("删除（%d）", mDelCount));
        }
    }

    @Override
    public void onBackPressed() {
        // Routing the back key through back() makes it leave check mode first instead of closing
        // the screen.
        back();
    }

    private void back() {
        // Leaving check mode restores the header, clears every check flag and hides the delete
        // bar. The activity closes only when check mode is already off.
        if (mAdapter.isCheckView()) {
            // 退出选中模式
            mIvBack.setVisibility(View.VISIBLE);
            mTxtCancel.setVisibility(View.GONE);
            mTxtEdit.setText("管理");
            for (RecordOutput record : mRecordList) {
                record.setCheck(false);
            }
            mAdapter.setCheckView(false);
            mAdapter.notifyDataSetChanged();
            mBtnDel.setVisibility(View.GONE);
            mDelCount = 0;
        } else {
            super.onBackPressed();
        }
    }
}
