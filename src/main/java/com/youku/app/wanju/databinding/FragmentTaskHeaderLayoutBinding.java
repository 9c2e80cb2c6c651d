/*
 * Binds a TaskHeader to a header view. setTask stores the task and sets dirty bit 0x1, and
 * invalidateAll sets bit 0x2. When either bit is set, executeBindings reads the task's desc,
 * title, avatar and points and writes them to four views, passing desc and title through
 * MyTaskRecyclerViewAdapter.formatText first. The static inflate and bind methods build the
 * binding from this layout's root view.
 */
package com.youku.app.wanju.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.MyTaskRecyclerViewAdapter;
import com.youku.app.wanju.vo.TaskHeader;

public class FragmentTaskHeaderLayoutBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the title layout is listed here, mapped to binding slot 5; it has no bound value and is
     * located by its id, not by a binding tag.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.task_header_title_layout, 5);
    }
    // views
    private final android.widget.LinearLayout headerLayout;
    public final android.widget.TextView taskHeaderDesc;
    public final android.widget.TextView taskHeaderScore;
    public final com.youku.app.wanju.widget.CircleImageView taskHeaderThumbs;
    public final android.widget.TextView taskHeaderTitle;
    public final android.widget.LinearLayout taskHeaderTitleLayout;
    // variables
    private TaskHeader mTask;

    public FragmentTaskHeaderLayoutBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // Six slots are used: 0 is the root headerLayout, 1 to 4 are the bound views, and 5 is the
        // id-only title layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.headerLayout = (android.widget.LinearLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.taskHeaderDesc = (android.widget.TextView) bindings[4];
        this.taskHeaderDesc.setTag(null);
        this.taskHeaderScore = (android.widget.TextView) bindings[3];
        this.taskHeaderScore.setTag(null);
        this.taskHeaderThumbs = (com.youku.app.wanju.widget.CircleImageView) bindings[1];
        this.taskHeaderThumbs.setTag(null);
        this.taskHeaderTitle = (android.widget.TextView) bindings[2];
        this.taskHeaderTitle.setTag(null);
        // There is no setTag(null) here, unlike the views above, because this view was found by id
        // and never carried a binding tag.
        this.taskHeaderTitleLayout = (android.widget.LinearLayout) bindings[5];
        setRootTag(root);
        // This overwrites the all-ones initial flags with 0x2 and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            // Id 3 is also the id passed to notifyPropertyChanged in setTask; any other id returns
            // false.
            case 3 :
                setTask((TaskHeader) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setTask(TaskHeader Task) {
        this.mTask = Task;
        synchronized(this) {
            // The bit is set under the lock that executeBindings uses when it snapshots and clears
            // the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public TaskHeader getTask() {
        return mTask;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and reset atomically, so a setTask during binding sets a new bit
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.text.Spanned titleText = null;
        java.lang.String taskTaskDesc = null;
        android.text.Spanned descText = null;
        com.youku.app.wanju.vo.TaskHeader task = mTask;
        java.lang.String taskTaskTitle = null;
        java.lang.String taskTaskAvatar = null;
        java.lang.String taskTaskPoints = null;

        // 0x3 matches either a new task (0x1) or a full invalidate (0x2).
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null task all four strings stay null, and formatText is still called with
            // null for desc and title.
            if (task != null) {
                // read task.desc
                taskTaskDesc = task.desc;
                // read task.title
                taskTaskTitle = task.title;
                // read task.avatar
                taskTaskAvatar = task.avatar;
                // read task.points
                taskTaskPoints = task.points;
            }
            // read MyTaskRecyclerViewAdapter.formatText(task.desc)
            descText = MyTaskRecyclerViewAdapter.formatText(taskTaskDesc);
            // read MyTaskRecyclerViewAdapter.formatText(task.title)
            titleText = MyTaskRecyclerViewAdapter.formatText(taskTaskTitle);
        }

        // Desc and title are set as Spanned values from formatText, while points is set as its raw
        // string; all four views are updated together whenever 0x3 matches.
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.taskHeaderDesc, (descText));
            android.databinding.adapters.TextViewBindingAdapter.setText(this.taskHeaderScore, taskTaskPoints);
            // ucenter_noavatar_small is the fallback drawable passed with a null or unloadable
            // avatar.
            com.youku.app.wanju.databinding.plugin.ImageViewBindingAdatper.setImageUri(this.taskHeaderThumbs, taskTaskAvatar, DynamicUtil.getDrawableFromResource(this.taskHeaderThumbs, R.drawable.ucenter_noavatar_small));
            android.databinding.adapters.TextViewBindingAdapter.setText(this.taskHeaderTitle, (titleText));
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;

    public static FragmentTaskHeaderLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentTaskHeaderLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the header layout and returns its binding, which is cast to
        // this class.
        return (FragmentTaskHeaderLayoutBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_task_header_layout, root, attachToRoot, bindingComponent);
    }

    public static FragmentTaskHeaderLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentTaskHeaderLayoutBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The layout is inflated without a parent and not attached; the caller is responsible for
        // placing the root view.
        return bind(inflater.inflate(R.layout.fragment_task_header_layout, null, false), bindingComponent);
    }

    public static FragmentTaskHeaderLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentTaskHeaderLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root whose tag is not exactly this layout tag, null included, throws a
        // RuntimeException that reports the tag it found.
        if (!"layout/fragment_task_header_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentTaskHeaderLayoutBinding(bindingComponent, view);
    }
}
