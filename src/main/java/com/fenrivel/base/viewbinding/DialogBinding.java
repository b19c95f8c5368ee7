/*
 * Connects a layout to an EmailCommentViewModel through data binding. Model changes set dirty-flag
 * bits, and a scheduled executeBindings pass pushes the affected values into the views. Text edits
 * flow back into the model through two inverse listeners, so comment and email are bound both
 * ways, and the confirm button's enabled state follows form validity. Flag updates happen under
 * the object's lock, and executeBindings claims and clears all flags in one step before it reads
 * the model.
 */
package com.fenrivel.base.viewbinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenrivel.base.viewmodel.EmailCommentViewModel;
import com.fenrivel.vipspades.R;

/**
 * Binds commentInput two-way to getComment and emailInput two-way to getEmail. confirmButton
 * is enabled from getFormValid.
 */
public class DialogBinding extends ViewModelBindingBase {
    /**
     * There are no included layouts. sViewsWithIds maps ivClose, ivIcon, tvSubtitle and tvTitle to
     * slots 4 to 7 of the bindings array, while slots 0 to 3 hold the root and the three bound
     * widgets.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ivClose, 4);
        sViewsWithIds.put(R.id.ivIcon, 5);
        sViewsWithIds.put(R.id.tvSubtitle, 6);
        sViewsWithIds.put(R.id.tvTitle, 7);
    }

    @NonNull
    private final ScrollView mboundView0;
    /**
     * Runs when commentInput's text changes and copies the text into the comment LiveData. It does
     * nothing if there is no view model or if the view model returns null for the comment.
     */
    private InverseBindingListener commentInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the edited text back into viewModel.getComment()
            String userSpecifiedValue = TextViewBindingAdapter.getTextString(commentInput);
            boolean viewModelJavaLangObjectNull = false;
            EmailCommentViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                MutableLiveData<String> viewModelComment = viewModel.getComment();
                boolean viewModelCommentJavaLangObjectNull = false;

                viewModelCommentJavaLangObjectNull = (viewModelComment) != (null);
                if (viewModelCommentJavaLangObjectNull) {
                    viewModelComment.setValue(((String) (userSpecifiedValue)));
                }
            }
        }
    };
    /**
     * Same pattern for emailInput, writing into the email LiveData under the same null checks.
     */
    private InverseBindingListener emailInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the edited text back into viewModel.getEmail()
            String userSpecifiedValue = TextViewBindingAdapter.getTextString(emailInput);
            boolean viewModelJavaLangObjectNull = false;
            EmailCommentViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                MutableLiveData<String> viewModelEmail = viewModel.getEmail();
                boolean viewModelEmailJavaLangObjectNull = false;

                viewModelEmailJavaLangObjectNull = (viewModelEmail) != (null);
                if (viewModelEmailJavaLangObjectNull) {
                    viewModelEmail.setValue(((String) (userSpecifiedValue)));
                }
            }
        }
    };
    // Dirty flags: 0x1 comment, 0x2 email, 0x4 form validity, 0x8 view model, 0x10 full rebind
    private long mDirtyFlags = -1L;
    /**
     * mapBindings fills an eight-slot array from the root. The private constructor then hands
     * slots 1 to 7 to the base class in the base class's own order.
     */
    public DialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable slots: 0 for comment, 1 for email and 2 for form validity.
        // These match onFieldChange and the registrations in executeBindings.
        super(bindingComponent, root, 3
                , (Button) bindings[3]
                , (EditText) bindings[1]
                , (EditText) bindings[2]
                , (ImageView) bindings[4]
                , (ImageView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
        );
        // Clears the tags on the bound views now that they have been mapped.
        this.confirmButton.setTag(null);
        this.emailInput.setTag(null);
        this.commentInput.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts with a full rebind, so the first pass sets the text, the button state and the
        // text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. The 0x10 bit alone is covered by every mask in
            // executeBindings, so keeping earlier bits would add nothing.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the 0x10 full-rebind bit, means a binding pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable ID 1 is accepted; for any other ID the method returns false and nothing
        // changes. A value that is not an EmailCommentViewModel throws ClassCastException.
        if (1 == variableId) {
            setViewModel((EmailCommentViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable EmailCommentViewModel ViewModel) {
        // The field is written before the flag, so the pass requested below reads the new model.
        // ID 1 is also the ID that setVariable accepts.
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration. fieldId 0 is the only
        // change that marks a bit, so any other field ID returns false.
        switch (localFieldId) {
            case 0:
                return onFieldChangeViewModelComment((MutableLiveData<String>) object, fieldId);
            case 1:
                return onFieldChangeViewModelEmail((MutableLiveData<String>) object, fieldId);
            case 2:
                return onFieldChangeViewModelFormValid((MediatorLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onFieldChangeViewModelComment(MutableLiveData<String> ViewModelComment, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onFieldChangeViewModelEmail(MutableLiveData<String> ViewModelEmail, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onFieldChangeViewModelFormValid(MediatorLiveData<Boolean> ViewModelFormValid, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flags atomically. A change arriving during this pass sets fresh
        // bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MutableLiveData<String> viewModelComment = null;
        String viewModelCommentValue = null;
        MediatorLiveData<Boolean> viewModelFormValid = null;
        MutableLiveData<String> viewModelEmail = null;
        boolean viewModelFormValidValue = false;
        Boolean viewModelFormValidGetValue = null;
        String viewModelEmailValue = null;
        EmailCommentViewModel viewModel = mViewModel;
        String viewModelCommentGetValue = null;

        // 0x1f covers every bit, and each inner mask adds the view-model and full-rebind bits to
        // one LiveData bit. Example: if only the email LiveData changed, flags are 0x2. Then 0x2 &
        // 0x1a is non-zero while 0x19 and 0x1c give zero, so only emailInput's text is refreshed.
        if ((dirtyFlags & 0x1fL) != 0) {

            if ((dirtyFlags & 0x19L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getComment()
                    viewModelComment = viewModel.getComment();
                }
                // Re-registers slot 0 against the current comment LiveData on each such pass, so a
                // new view model's LiveData replaces the old one. With no view model, null is
                // passed.
                updateLiveDataRegistration(0, viewModelComment);

                if (viewModelComment != null) {
                    viewModelCommentGetValue = viewModelComment.getValue();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                if (viewModel != null) {
                    // read viewModel.getEmail()
                    viewModelEmail = viewModel.getEmail();
                }
                updateLiveDataRegistration(1, viewModelEmail);

                if (viewModelEmail != null) {
                    viewModelEmailValue = viewModelEmail.getValue();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                if (viewModel != null) {
                    // read viewModel.getFormValid()
                    viewModelFormValid = viewModel.getFormValid();
                }
                updateLiveDataRegistration(2, viewModelFormValid);

                if (viewModelFormValid != null) {
                    viewModelFormValidGetValue = viewModelFormValid.getValue();
                }

                // safeUnbox maps a null Boolean to false, so the button is disabled when validity
                // is unknown or there is no view model.
                viewModelFormValidValue = ViewDataBinding.safeUnbox(viewModelFormValidGetValue);
            }

            viewModelCommentValue = viewModelCommentGetValue;
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            this.confirmButton.setEnabled(viewModelFormValidValue);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.emailInput, viewModelEmailValue);
        }
        // Text watchers are attached only on a full rebind, so invalidateAll sets them up, not
        // per-value changes.
        if ((dirtyFlags & 0x10L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.commentInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, commentInputandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.emailInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, emailInputandroidTextAttrChanged);
        }
        // Comment text is pushed only when the comment LiveData, the view model or the full-rebind
        // bit has changed.
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.commentInput, viewModelCommentValue);
        }
    }
}
