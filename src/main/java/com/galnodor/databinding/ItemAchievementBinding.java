/*
 * Wraps item_achievement so callers get its single text view typed. inflate builds the tree and
 * passes its top view to bind, which checks for text_view_achievement and either builds the
 * binding or throws naming the missing id.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

/**
 * Binds R.layout.item_achievement: one achievement chip of the rating screen.
 */
public final class ItemAchievementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewAchievement;

  private ItemAchievementBinding(@NonNull LinearLayout rootView, @NonNull TextView textViewAchievement) {
    this.rootView = rootView;
    this.textViewAchievement = textViewAchievement;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAchievementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAchievementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the item's own LinearLayout; adding it
    // afterwards keeps that, but needs a non-null parent.
    View root = inflater.inflate(R.layout.item_achievement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAchievementBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.text_view_achievement;
      TextView textViewAchievement = ViewBindings.findChildViewById(rootView, id);
      if (textViewAchievement == null) {
        break missingId;
      }

      return new ItemAchievementBinding((LinearLayout) rootView, textViewAchievement);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
