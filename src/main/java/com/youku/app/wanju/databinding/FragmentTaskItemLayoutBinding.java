/*
 * Binds one task list item: it holds references to the item's views and copies a TaskInfo and
 * image DisplayImageOptions onto them. Callers get an instance through inflate or bind, then set
 * the two variables with setTask, setOptions or setVariable. Each setter records a dirty bit in
 * mDirtyFlags and requests a rebind. executeBindings later reads and clears those bits and updates
 * only the views that depend on what changed. Bit 0x1 marks the task, 0x2 the options and 0x4 a
 * full refresh; higher bits are set only on a local copy during one pass.
 */
package com.youku.app.wanju.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.MyTaskRecyclerViewAdapter;
import com.youku.app.wanju.databinding.plugin.ImageViewBindingAdatper;
import com.youku.app.wanju.vo.TaskButton;
import com.youku.app.wanju.vo.TaskInfo;
import com.youku.app.wanju.vo.TaskProgress;
import com.youku.base.util.StringUtil;

public class FragmentTaskItemLayoutBinding extends ViewDataBinding {
    /**
     * There are no included sub-layouts, so mapBindings is given null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding slots 8 to 10 for views found by id rather than by a binding tag;
     * the slots match the array indexes the constructor reads.
     */
    private static final SparseIntArray sViewsWithIds;
    public final Button taskItemBtnOperation;
    public final TextView taskItemDesc;
    public final LinearLayout taskItemOperation;
    public final ProgressBar taskItemProgress;
    public final RelativeLayout taskItemProgressContainer;
    public final TextView taskItemSubtitle;
    public final TextView taskItemTextProgress;
    public final ImageView taskItemThumbs;
    public final TextView taskItemTitle;
    public final LinearLayout taskItemTitleLayout;
    /**
     * Starts with every bit set, then the constructor's invalidateAll replaces it with 0x4; every
     * read and write shown happens under the instance lock.
     */
    private long mDirtyFlags = -1;
    private com.youku.app.wanju.vo.TaskInfo mTask;
    private com.nostra13.universalimageloader.core.DisplayImageOptions mOptions;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.task_item_title_layout, 8);
        sViewsWithIds.put(R.id.task_item_progress_container, 9);
        sViewsWithIds.put(R.id.task_item_operation, 10);
    }

    public FragmentTaskItemLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects 11 views into an array indexed by slot: slot 0 is the root, slots 1 to 7 are
        // tagged views, and slots 8 to 10 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout)bindings[0];
        // Each tagged view has its tag cleared once it is mapped; the three id-mapped views carry
        // no binding tag, so they are left alone.
        this.rootLayout.setTag(null);
        this.taskItemBtnOperation = (Button)bindings[7];
        this.taskItemBtnOperation.setTag(null);
        this.taskItemDesc = (TextView)bindings[4];
        this.taskItemDesc.setTag(null);
        this.taskItemOperation = (LinearLayout)bindings[10];
        this.taskItemProgress = (ProgressBar)bindings[5];
        this.taskItemProgress.setTag(null);
        this.taskItemProgressContainer = (RelativeLayout)bindings[9];
        this.taskItemSubtitle = (TextView)bindings[3];
        this.taskItemSubtitle.setTag(null);
        this.taskItemTextProgress = (TextView)bindings[6];
        this.taskItemTextProgress.setTag(null);
        this.taskItemThumbs = (ImageView)bindings[1];
        this.taskItemThumbs.setTag(null);
        this.taskItemTitle = (TextView)bindings[2];
        this.taskItemTitle.setTag(null);
        this.taskItemTitleLayout = (LinearLayout)bindings[8];
        // Stores this binding on the root view so it can be found again from the view;
        // invalidateAll then makes the first pass refresh everything.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which is enough because 0x4 matches both the 0x5 and
                // 0x7 masks in executeBindings and so refreshes every view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one left by a setter whose rebind has not
            // run yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 3 maps to the task and id 2 to the options; any other id is left unset and reported
        // by returning false.
        switch(variableId) {
            case 3 :
                setTask((com.youku.app.wanju.vo.TaskInfo) variable);
                break;
            case 2 :
                setOptions((com.nostra13.universalimageloader.core.DisplayImageOptions) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;    }

    public void setTask(com.youku.app.wanju.vo.TaskInfo Task) {
        // The field is written outside the lock; only the dirty bit is guarded, and the view
        // update happens later in executeBindings. Passing null is allowed: the pass then treats
        // every task field as absent.
        this.mTask = Task;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public com.youku.app.wanju.vo.TaskInfo getTask() {
        return mTask;
    }
    public void setOptions(com.nostra13.universalimageloader.core.DisplayImageOptions Options) {
        // Changing only the options sets 0x2, which in executeBindings reloads the thumbnail (mask
        // 0x7) but leaves the text views, progress bar and button untouched (mask 0x5).
        this.mOptions = Options;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public com.nostra13.universalimageloader.core.DisplayImageOptions getOptions() {
        return mOptions;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, because the super constructor was given 0, so there
        // is never a field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags under the lock, so a setter called during this pass sets
        // fresh bits and triggers another rebind rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String taskDesc = null;
        TaskButton taskButton = null;
        int taskItemDescViewVISIBLEViewGONE = 0;
        TaskInfo task = mTask;
        CharSequence taskItemDescTaskDesc = null;
        String taskTip = null;
        String taskButtonEnableTitle = null;
        String taskButtonDisableTitle = null;
        boolean taskButtonIsEnable = false;
        DisplayImageOptions options = mOptions;
        int taskProgressProgress = 0;
        TaskProgress taskProgress = null;
        int taskProgressTotal = 0;
        int taskItemProgressViewVISIBLEViewGONE = 0;
        boolean taskDescIsNull = false;
        boolean taskProgressIsNull = false;
        String taskTitle = null;
        String taskIcon = null;
        CharSequence taskItemTextProgressTaskProgress = null;
        CharSequence taskItemTitleTaskTitle = null;
        CharSequence taskItemSubtitleTaskTip = null;
        String taskItemBtnOperationTaskButtonDisableTitleTaskItemBtnOperationTaskButtonEnableTitle = null;
        int taskItemProgressMax = 0;
        int taskItemProgressValue = 0;

        // 0x7 means anything changed, and 0x5 means the task changed or a full refresh was asked;
        // an options-only change skips the task reads and goes straight to the icon read.
        if ((dirtyFlags & 0x7L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {

                // A null task leaves every derived value at its default: null strings, null
                // progress and button, and a false enable flag.
                if (task != null) {
                    // read task.desc
                    taskDesc = task.desc;
                    // read task.progress
                    taskProgress = task.progress;
                    // read task.title
                    taskTitle = task.title;
                    // read task.tip
                    taskTip = task.tip;
                    // read task.button
                    taskButton = task.button;
                }

                // read MyTaskRecyclerViewAdapter.formatText(taskDesc)
                taskItemDescTaskDesc = MyTaskRecyclerViewAdapter.formatText(taskDesc);
                // read StringUtil.isNull(taskDesc)
                taskDescIsNull = StringUtil.isNull(taskDesc);
                // read (taskProgress) == (null)
                taskProgressIsNull = taskProgress == null;
                // read MyTaskRecyclerViewAdapter.getProgressStatus(taskProgress)
                taskItemTextProgressTaskProgress = MyTaskRecyclerViewAdapter.getProgressStatus(taskProgress);
                // read MyTaskRecyclerViewAdapter.formatText(taskTitle)
                taskItemTitleTaskTitle = MyTaskRecyclerViewAdapter.formatText(taskTitle);
                // read MyTaskRecyclerViewAdapter.formatText(taskTip)
                taskItemSubtitleTaskTip = MyTaskRecyclerViewAdapter.formatText(taskTip);

                // The bits set here live only in the local copy and record which branch each
                // conditional takes, so later nested reads touch only the fields the chosen branch
                // needs: 0x400 and 0x200 for description absent or present, 0x10, 0x40 and 0x1000
                // for no progress, 0x8, 0x20 and 0x800 for progress present, and 0x100 and 0x80
                // for button enabled or disabled.
                if((dirtyFlags & 0x5L) != 0) {
                    if(taskDescIsNull) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(taskProgressIsNull) {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x800L;
                    }
                }

                // A null button leaves isEnable false, so the disabled branch is taken; the button
                // text stays null because disableTitle is read only when the button exists.
                if (taskButton != null) {
                    // read task.button.isEnable
                    taskButtonIsEnable = taskButton.isEnable;
                }

                if((dirtyFlags & 0x5L) != 0) {
                    if(taskButtonIsEnable) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }

                    // read StringUtil.isNull(taskDesc) ? View.GONE : View.VISIBLE
                    taskItemDescViewVISIBLEViewGONE = ((taskDescIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read (taskProgress) == (null) ? View.GONE : View.VISIBLE
                    taskItemProgressViewVISIBLEViewGONE = ((taskProgressIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // The icon is read under mask 0x7, outside the 0x5 block, so an options change reloads
            // the image with the current task's icon.
            if (task != null) {
                // read task.icon
                taskIcon = task.icon;
            }
        }

        // Each nested read is gated by its branch bit and a null check. Example: progress
        // {progress 3, total 10} sets 0x20 and 0x800, so both numbers are read and the bar later
        // gets max 10 and value 3; with no progress both stay 0 and the bar is hidden.
        if ((dirtyFlags & 0x80L) != 0 && taskButton != null) {
            // read task.button.disableTitle
            taskButtonDisableTitle = taskButton.disableTitle;
        }
        if ((dirtyFlags & 0x800L) != 0 && taskProgress != null) {
            // read task.progress.progress
            taskProgressProgress = taskProgress.progress;
        }
        if ((dirtyFlags & 0x20L) != 0 && taskProgress != null) {
            // read task.progress.total
            taskProgressTotal = taskProgress.total;
        }
        if ((dirtyFlags & 0x100L) != 0 && taskButton != null) {
            // read task.button.enableTitle
            taskButtonEnableTitle = taskButton.enableTitle;
        }

        // Picks the value each view shows; for example, a button with isEnable true shows
        // enableTitle, otherwise disableTitle.
        if ((dirtyFlags & 0x5L) != 0) {
                // read (taskProgress) == (null) ? 0 : (taskProgress).total
                taskItemProgressMax = ((taskProgressIsNull) ? (0) : (taskProgressTotal));
                // read taskButton.isEnable ? taskButton.enableTitle : taskButton.disableTitle
                taskItemBtnOperationTaskButtonDisableTitleTaskItemBtnOperationTaskButtonEnableTitle = ((taskButtonIsEnable) ? (taskButtonEnableTitle) : (taskButtonDisableTitle));
                // read (taskProgress) == (null) ? 0 : (taskProgress).progress
                taskItemProgressValue = ((taskProgressIsNull) ? (0) : (taskProgressProgress));
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.taskItemBtnOperation.setEnabled(taskButtonIsEnable);
            TextViewBindingAdapter.setText(this.taskItemBtnOperation, taskItemBtnOperationTaskButtonDisableTitleTaskItemBtnOperationTaskButtonEnableTitle);
            TextViewBindingAdapter.setText(this.taskItemDesc, taskItemDescTaskDesc);
            this.taskItemDesc.setVisibility(taskItemDescViewVISIBLEViewGONE);
            // Max is set before progress because ProgressBar clamps progress to the current max.
            // If the calls were reversed, a value of 3 could be cut to 0 when an earlier item with
            // no progress had left the max at 0.
            this.taskItemProgress.setMax(taskItemProgressMax);
            this.taskItemProgress.setProgress(taskItemProgressValue);
            this.taskItemProgress.setVisibility(taskItemProgressViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.taskItemSubtitle, taskItemSubtitleTaskTip);
            TextViewBindingAdapter.setText(this.taskItemTextProgress, taskItemTextProgressTaskProgress);
            TextViewBindingAdapter.setText(this.taskItemTitle, taskItemTitleTaskTitle);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Runs for a task, options or full change and passes the icon and options to the
            // adapter that chooses how to load the image.
            ImageViewBindingAdatper.setImageUrl(this.taskItemThumbs, taskIcon, options);
        }
    }
    public static FragmentTaskItemLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTaskItemLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates the item layout under the given parent through DataBindingUtil, which returns
        // this binding class for it.
        return (FragmentTaskItemLayoutBinding)DataBindingUtil.inflate(inflater, com.youku.app.wanju.R.layout.fragment_task_item_layout, root, attachToRoot, bindingComponent);
    }
    public static FragmentTaskItemLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTaskItemLayoutBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, then checks and wraps the root through bind.
        return bind(inflater.inflate(com.youku.app.wanju.R.layout.fragment_task_item_layout, null, false), bindingComponent);
    }
    public static FragmentTaskItemLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTaskItemLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's binding tag; a view from any other layout is rejected
        // with a RuntimeException rather than bound with wrong slot indexes.
        if (!"layout/fragment_task_item_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentTaskItemLayoutBinding(bindingComponent, view);
    }
}
