/*
 * Abstract base for activities whose edit mode subclasses switch and activate themselves.
 */
package com.youku.app.wanju.activity;

import com.android.base.BaseFragmentActivity;

public abstract class EditableActivity extends BaseFragmentActivity {
	
	public abstract void setEditModel(boolean isEditMode);
	
	public abstract void activeEditModel(boolean isEdited);
	
}
