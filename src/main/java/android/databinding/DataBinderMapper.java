/*
 * Maps layouts to their generated binding classes for the data binding runtime. getLayoutId turns
 * a layout's root tag into a layout id, getDataBinder turns that id and an inflated view into the
 * matching binding, and convertBrIdToString turns a variable id back into its name. Unknown input
 * gives 0 or null, so callers must check.
 */
package android.databinding;

import android.view.View;

import com.youku.app.wanju.R;
import com.youku.app.wanju.databinding.FragmentMessageItemMessageBinding;
import com.youku.app.wanju.databinding.FragmentTaskHeaderLayoutBinding;
import com.youku.app.wanju.databinding.FragmentTaskItemLayoutBinding;

class DataBinderMapper {

    static final int TARGET_MIN_SDK = 19;

    /**
     * Binding variable names by id, in the ids that the binding classes' setVariable uses.
     */
    private static final String[] BR_NAMES = {"_all", "message", "options", "task"};

    /**
     * Binds the already inflated view to a new binding of its layout; any layout not listed here
     * gives null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_message_item_message) {
            return FragmentMessageItemMessageBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_task_header_layout) {
            return FragmentTaskHeaderLayoutBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_task_item_layout) {
            return FragmentTaskItemLayoutBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Only layouts with a merge root bind several views, and none of the app's do.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Tags look like "layout/NAME_0"; equals is called on the literals, so a null tag also gives 0
     * rather than throwing.
     */
    int getLayoutId(String tag) {
        if ("layout/fragment_message_item_message_0".equals(tag)) {
            return R.layout.fragment_message_item_message;
        } else if ("layout/fragment_task_header_layout_0".equals(tag)) {
            return R.layout.fragment_task_header_layout;
        } else if ("layout/fragment_task_item_layout_0".equals(tag)) {
            return R.layout.fragment_task_item_layout;
        }
        return 0;
    }

    /**
     * An id outside 0 to 3 gives null instead of throwing; e.g. 2 gives "options".
     */
    String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
