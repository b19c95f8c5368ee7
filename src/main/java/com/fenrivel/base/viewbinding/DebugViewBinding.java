/*
 * Binds the debug layout. inflate builds it, and bind requires one RecyclerView child, which it
 * exposes beside a NestedScrollView root. A missing child stops binding with a
 * NullPointerException that names the missing ID.
 */
package com.fenrivel.base.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenrivel.vipspades.R;

public final class DebugViewBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView rvLogs;

  private DebugViewBinding(@NonNull NestedScrollView rootView, @NonNull RecyclerView rvLogs) {
    this.rootView = rootView;
    this.rvLogs = rvLogs;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only uses parent for layout parameters. Attaching is done separately, and only
    // when it is requested.
    View root = inflater.inflate(R.layout.fragment_debug_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rvLogs;
      RecyclerView rvLogs = rootView.findViewById(id);
      if (rvLogs == null) {
        break missingId;
      }

      // rootView must itself be a NestedScrollView, or this cast throws.
      return new DebugViewBinding((NestedScrollView) rootView, rvLogs);
    }
    // Reached only when rvLogs was not found; id still holds its ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
