/*
 * Gives typed access to the twelve child views of the codebox_page layout. The inflate overloads
 * create the view tree and pass it to bind, which looks up each id in turn. Only when every one is
 * found does bind hand the views, with the root, to the private constructor. A binding therefore
 * never holds a null field, and getRoot returns the top view those fields sit under.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.galnodor.R;

public final class CodeboxPageBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, whose return type is narrowed from View to RelativeLayout
   * for callers.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout codeboxContent;

  @NonNull
  public final EditText codeboxEdittext;

  @NonNull
  public final ImageView codeboxEdittextLine;

  @NonNull
  public final LinearLayout codeboxLoader;

  @NonNull
  public final ProgressBar codeboxProgressBar;

  @NonNull
  public final Button codeboxSubmit;

  @NonNull
  public final TextView codeboxTitle;

  @NonNull
  public final LinearLayout pageCodebox;

  @NonNull
  public final TabLayout pageTabs;

  @NonNull
  public final LinearLayout pageToolbar;

  @NonNull
  public final ViewPager2 pageViewpager;

  /**
   * Private, so instances come only from bind, which has already checked that no argument is null;
   * nothing is checked again here.
   */
  private CodeboxPageBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backButton,
      @NonNull LinearLayout codeboxContent, @NonNull EditText codeboxEdittext,
      @NonNull ImageView codeboxEdittextLine, @NonNull LinearLayout codeboxLoader,
      @NonNull ProgressBar codeboxProgressBar, @NonNull Button codeboxSubmit,
      @NonNull TextView codeboxTitle, @NonNull LinearLayout pageCodebox, @NonNull TabLayout pageTabs,
      @NonNull LinearLayout pageToolbar, @NonNull ViewPager2 pageViewpager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.codeboxContent = codeboxContent;
    this.codeboxEdittext = codeboxEdittext;
    this.codeboxEdittextLine = codeboxEdittextLine;
    this.codeboxLoader = codeboxLoader;
    this.codeboxProgressBar = codeboxProgressBar;
    this.codeboxSubmit = codeboxSubmit;
    this.codeboxTitle = codeboxTitle;
    this.pageCodebox = pageCodebox;
    this.pageTabs = pageTabs;
    this.pageToolbar = pageToolbar;
    this.pageViewpager = pageViewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CodeboxPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CodeboxPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only lends layout params and inflate returns
    // the layout's own root, not the parent. Attaching is done separately below.
    View root = inflater.inflate(R.layout.codebox_page, parent, false);
    // attachToParent true needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CodeboxPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in a fixed order and stop at the first null, so only the earliest missing view
    // is reported. For example, if codeboxSubmit and pageTabs are both absent, id holds
    // R.id.codeboxSubmit when the block is left.
    missingId: {
      id = R.id.backButton;
      // findChildViewById returns null rather than throwing when the id is absent, which lets each
      // step fall through to the break.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.codeboxContent;
      LinearLayout codeboxContent = ViewBindings.findChildViewById(rootView, id);
      if (codeboxContent == null) {
        break missingId;
      }

      id = R.id.codeboxEdittext;
      EditText codeboxEdittext = ViewBindings.findChildViewById(rootView, id);
      if (codeboxEdittext == null) {
        break missingId;
      }

      id = R.id.codeboxEdittextLine;
      ImageView codeboxEdittextLine = ViewBindings.findChildViewById(rootView, id);
      if (codeboxEdittextLine == null) {
        break missingId;
      }

      id = R.id.codeboxLoader;
      LinearLayout codeboxLoader = ViewBindings.findChildViewById(rootView, id);
      if (codeboxLoader == null) {
        break missingId;
      }

      id = R.id.codeboxProgressBar;
      ProgressBar codeboxProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (codeboxProgressBar == null) {
        break missingId;
      }

      id = R.id.codeboxSubmit;
      Button codeboxSubmit = ViewBindings.findChildViewById(rootView, id);
      if (codeboxSubmit == null) {
        break missingId;
      }

      id = R.id.codeboxTitle;
      TextView codeboxTitle = ViewBindings.findChildViewById(rootView, id);
      if (codeboxTitle == null) {
        break missingId;
      }

      id = R.id.pageCodebox;
      LinearLayout pageCodebox = ViewBindings.findChildViewById(rootView, id);
      if (pageCodebox == null) {
        break missingId;
      }

      id = R.id.pageTabs;
      TabLayout pageTabs = ViewBindings.findChildViewById(rootView, id);
      if (pageTabs == null) {
        break missingId;
      }

      id = R.id.pageToolbar;
      LinearLayout pageToolbar = ViewBindings.findChildViewById(rootView, id);
      if (pageToolbar == null) {
        break missingId;
      }

      id = R.id.pageViewpager;
      ViewPager2 pageViewpager = ViewBindings.findChildViewById(rootView, id);
      if (pageViewpager == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new CodeboxPageBinding((RelativeLayout) rootView, backButton, codeboxContent,
          codeboxEdittext, codeboxEdittextLine, codeboxLoader, codeboxProgressBar, codeboxSubmit,
          codeboxTitle, pageCodebox, pageTabs, pageToolbar, pageViewpager);
    }
    // Runs only after a break. getResourceName turns the numeric id into its full package:id/entry
    // name, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
