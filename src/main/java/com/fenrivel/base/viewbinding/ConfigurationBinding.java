/*
 * Gives typed access to the views of the configuration layout. inflate builds the layout, and bind
 * looks up each required child by ID and fails fast if one is absent. A finished object holds a
 * NestedScrollView root plus one ConstraintLayout, one table, eight table rows and four text
 * views. All of these are final and non-null once construction succeeds.
 */
package com.fenrivel.base.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.fenrivel.vipspades.R;

public final class ConfigurationBinding implements ViewBinding {
  /**
   * Root of the layout; it is private and is handed out only through getRoot.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ConstraintLayout rvLogs;

  @NonNull
  public final TableLayout tableConfigurations;

  @NonNull
  public final TableRow trAPI;

  @NonNull
  public final TableRow trApply;

  @NonNull
  public final TableRow trCrash;

  @NonNull
  public final TableRow trIDFA;

  @NonNull
  public final TableRow trReload;

  @NonNull
  public final TableRow trSocket;

  @NonNull
  public final TableRow trURL;

  @NonNull
  public final TableRow trWebViewConsole;

  @NonNull
  public final AppCompatTextView tvAPI;

  @NonNull
  public final AppCompatTextView tvIDFA;

  @NonNull
  public final AppCompatTextView tvSocket;

  @NonNull
  public final AppCompatTextView tvURL;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument for null.
   */
  private ConfigurationBinding(@NonNull NestedScrollView rootView,
      @NonNull ConstraintLayout rvLogs, @NonNull TableLayout tableConfigurations,
      @NonNull TableRow trAPI, @NonNull TableRow trApply, @NonNull TableRow trCrash,
      @NonNull TableRow trIDFA, @NonNull TableRow trReload, @NonNull TableRow trSocket,
      @NonNull TableRow trURL, @NonNull TableRow trWebViewConsole,
      @NonNull AppCompatTextView tvAPI, @NonNull AppCompatTextView tvIDFA,
      @NonNull AppCompatTextView tvSocket, @NonNull AppCompatTextView tvURL) {
    this.rootView = rootView;
    this.rvLogs = rvLogs;
    this.tableConfigurations = tableConfigurations;
    this.trAPI = trAPI;
    this.trApply = trApply;
    this.trCrash = trCrash;
    this.trIDFA = trIDFA;
    this.trReload = trReload;
    this.trSocket = trSocket;
    this.trURL = trURL;
    this.trWebViewConsole = trWebViewConsole;
    this.tvAPI = tvAPI;
    this.tvIDFA = tvIDFA;
    this.tvSocket = tvSocket;
    this.tvURL = tvURL;
  }

  /**
   * Satisfies ViewBinding by returning the NestedScrollView root that was given to the
   * constructor.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only supplies layout parameters. When attachToParent
    // is true the root is added explicitly, and it is then bound the same way in both cases.
    View root = inflater.inflate(R.layout.fragment_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigurationBinding bind(@NonNull View rootView) {
    // id always holds the ID currently being looked up, so after a break it names the view that
    // was missing.
    int id;
    // Each lookup breaks out of this labeled block on null. Reaching its end means all fourteen
    // children were found.
    missingId: {
      id = R.id.rvLogs;
      ConstraintLayout rvLogs = rootView.findViewById(id);
      if (rvLogs == null) {
        break missingId;
      }

      id = R.id.tableConfigurations;
      TableLayout tableConfigurations = rootView.findViewById(id);
      if (tableConfigurations == null) {
        break missingId;
      }

      id = R.id.trAPI;
      TableRow trAPI = rootView.findViewById(id);
      if (trAPI == null) {
        break missingId;
      }

      id = R.id.trApply;
      TableRow trApply = rootView.findViewById(id);
      if (trApply == null) {
        break missingId;
      }

      // Example: if the layout lacks trCrash, id is R.id.trCrash at the break, the later lookups
      // never run, and the exception message carries that ID's resource name.
      id = R.id.trCrash;
      TableRow trCrash = rootView.findViewById(id);
      if (trCrash == null) {
        break missingId;
      }

      id = R.id.trIDFA;
      TableRow trIDFA = rootView.findViewById(id);
      if (trIDFA == null) {
        break missingId;
      }

      id = R.id.trReload;
      TableRow trReload = rootView.findViewById(id);
      if (trReload == null) {
        break missingId;
      }

      id = R.id.trSocket;
      TableRow trSocket = rootView.findViewById(id);
      if (trSocket == null) {
        break missingId;
      }

      id = R.id.trURL;
      TableRow trURL = rootView.findViewById(id);
      if (trURL == null) {
        break missingId;
      }

      id = R.id.trWebViewConsole;
      TableRow trWebViewConsole = rootView.findViewById(id);
      if (trWebViewConsole == null) {
        break missingId;
      }

      id = R.id.tvAPI;
      AppCompatTextView tvAPI = rootView.findViewById(id);
      if (tvAPI == null) {
        break missingId;
      }

      id = R.id.tvIDFA;
      AppCompatTextView tvIDFA = rootView.findViewById(id);
      if (tvIDFA == null) {
        break missingId;
      }

      id = R.id.tvSocket;
      AppCompatTextView tvSocket = rootView.findViewById(id);
      if (tvSocket == null) {
        break missingId;
      }

      id = R.id.tvURL;
      AppCompatTextView tvURL = rootView.findViewById(id);
      if (tvURL == null) {
        break missingId;
      }

      // The root itself is cast, so bind throws ClassCastException if it is given a view that is
      // not a NestedScrollView.
      return new ConfigurationBinding((NestedScrollView) rootView, rvLogs, tableConfigurations,
          trAPI, trApply, trCrash, trIDFA, trReload, trSocket, trURL, trWebViewConsole, tvAPI,
          tvIDFA, tvSocket, tvURL);
    }
    // Reached only after a break. getResourceName turns the numeric ID into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
