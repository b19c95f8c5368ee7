/*
 * Declares the views and the view model that DialogBinding binds. A subclass passes seven found
 * views up through the constructor and implements setViewModel. In DialogBinding, setViewModel
 * stores the model and schedules a rebind. getViewModel returns whatever was last stored.
 */
package com.fenrivel.base.viewbinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.fenrivel.base.viewmodel.EmailCommentViewModel;

public abstract class ViewModelBindingBase extends ViewDataBinding {
  @NonNull
  public final Button confirmButton;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final EditText commentInput;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @Bindable
  protected EmailCommentViewModel mViewModel;

  /**
   * _localFieldCount sets how many observable slots the binding can register.
   */
  protected ViewModelBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      Button confirmButton, EditText emailInput, EditText commentInput, ImageView ivClose,
      ImageView ivIcon, TextView tvSubtitle, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.emailInput = emailInput;
    this.commentInput = commentInput;
    this.ivClose = ivClose;
    this.ivIcon = ivIcon;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  public abstract void setViewModel(@Nullable EmailCommentViewModel viewModel);

  @Nullable
  public EmailCommentViewModel getViewModel() {
    return mViewModel;
  }
}
