/*
 * Binds the edit-field layout to typed references. inflate creates it, and bind finds a table, a
 * text input with its enclosing layout, and three text views under a RelativeLayout root. Lookups
 * run in declaration order and stop at the first missing view, whose resource name goes into a
 * NullPointerException.
 */
package com.fenrivel.base.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.fenrivel.vipspades.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class EditFieldBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TableLayout tableEditFields;

  @NonNull
  public final TextInputEditText teEditFieldValue;

  @NonNull
  public final TextInputLayout tlEditFieldLabel;

  @NonNull
  public final AppCompatTextView tvConfigurationLocalHost;

  @NonNull
  public final AppCompatTextView tvConfigurationPredefined;

  @NonNull
  public final AppCompatTextView tvConfigurationStaging;

  /**
   * The constructor is private, so every instance is built by bind with all six children already
   * checked as non-null.
   */
  private EditFieldBinding(@NonNull RelativeLayout rootView, @NonNull TableLayout tableEditFields,
      @NonNull TextInputEditText teEditFieldValue, @NonNull TextInputLayout tlEditFieldLabel,
      @NonNull AppCompatTextView tvConfigurationLocalHost,
      @NonNull AppCompatTextView tvConfigurationPredefined,
      @NonNull AppCompatTextView tvConfigurationStaging) {
    this.rootView = rootView;
    this.tableEditFields = tableEditFields;
    this.teEditFieldValue = teEditFieldValue;
    this.tlEditFieldLabel = tlEditFieldLabel;
    this.tvConfigurationLocalHost = tvConfigurationLocalHost;
    this.tvConfigurationPredefined = tvConfigurationPredefined;
    this.tvConfigurationStaging = tvConfigurationStaging;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; parent still shapes the root's layout
    // parameters. addView below attaches the root only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_edit_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditFieldBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so the code after the block can report which lookup
    // failed.
    int id;
    missingId: {
      id = R.id.tableEditFields;
      TableLayout tableEditFields = rootView.findViewById(id);
      if (tableEditFields == null) {
        break missingId;
      }

      // Example: if teEditFieldValue is absent, the block exits here with id set to
      // R.id.teEditFieldValue. tlEditFieldLabel and the three text views are then never looked up.
      id = R.id.teEditFieldValue;
      TextInputEditText teEditFieldValue = rootView.findViewById(id);
      if (teEditFieldValue == null) {
        break missingId;
      }

      id = R.id.tlEditFieldLabel;
      TextInputLayout tlEditFieldLabel = rootView.findViewById(id);
      if (tlEditFieldLabel == null) {
        break missingId;
      }

      id = R.id.tvConfigurationLocalHost;
      AppCompatTextView tvConfigurationLocalHost = rootView.findViewById(id);
      if (tvConfigurationLocalHost == null) {
        break missingId;
      }

      id = R.id.tvConfigurationPredefined;
      AppCompatTextView tvConfigurationPredefined = rootView.findViewById(id);
      if (tvConfigurationPredefined == null) {
        break missingId;
      }

      id = R.id.tvConfigurationStaging;
      AppCompatTextView tvConfigurationStaging = rootView.findViewById(id);
      if (tvConfigurationStaging == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout, so a root of any other type fails here with
      // ClassCastException.
      return new EditFieldBinding((RelativeLayout) rootView, tableEditFields, teEditFieldValue,
          tlEditFieldLabel, tvConfigurationLocalHost, tvConfigurationPredefined,
          tvConfigurationStaging);
    }
    // Reached only by a break. The thrown message is the fixed prefix followed by the resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
